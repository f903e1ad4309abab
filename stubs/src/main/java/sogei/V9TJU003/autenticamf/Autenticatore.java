/*
 * STAND-IN for the Entratel authentication module: checks the security environment (the
 * keystore UTENTE.KS in the key folder and its signing certificate) and authenticates a file:
 * the .ccf is a CMS SignedData (Bouncy Castle) holding the file, signed SHA256withRSA by the
 * signing key, with its certificate.
 */
package sogei.V9TJU003.autenticamf;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import sogei.V9TJS000.sicurezza.GestoreCertificato;
import sogei.V9TJS000.sicurezza.GestoreKeyStoreException;
import sogei.V9TJS000.sicurezza.GestoreKeystore;

public class Autenticatore
{
	private final PrintWriter log;
	private final String dir;
	private String pathKey = "", password = "", cfCert = "";
	private boolean reale;
	private PrivateKey chiave;
	private X509Certificate certificato;

	public Autenticatore(PrintWriter log, String dir)
	{
		this.log = log;
		this.dir = dir;
	}

	public void setPathKey(String pathKey)
	{
		this.pathKey = pathKey;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setTrasmissioneReale(boolean reale)
	{
		this.reale = reale;
	}

	/** apre il keystore e controlla che il certificato di firma sia valido */
	public boolean checkEnvironment()
	{
		try
		{
			GestoreKeystore gk = new GestoreKeystore(pathKey + File.separator + "UTENTE.KS", password);
			GestoreCertificato gc = gk.getX509Firma();
			chiave = gk.getChiaveFirma();
			gk.closeRepository();
			certificato = gc.getCertificato();
			cfCert = gc.getCF();
			int stato = gc.getValidityStatus();
			log.println("Certificato di firma di " + cfCert + " valido dal " + gc.getStartValidity() + " al " + gc.getEndValidity()
					+ (reale ? ", trasmissione reale" : ", prova"));
			return stato == 2 || stato == 4;
		}
		catch (GestoreKeyStoreException e)
		{
			log.println(e.getMessaggio());
			return false;
		}
	}

	public String getCFCert()
	{
		return cfCert;
	}

	public String autentica(String filein, String fileOut)
	{
		try
		{
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(chiave), certificato));
			gen.addCertificates(new JcaCertStore(List.of(certificato)));
			byte[] firmato = gen.generate(new CMSProcessableByteArray(Files.readAllBytes(Path.of(filein))), true).getEncoded();
			Files.write(Path.of(dir, fileOut), firmato);
			log.println("File " + filein + " autenticato in " + dir + fileOut);
			return "OK";
		}
		catch (Exception e)
		{
			log.println("Errore autenticazione: " + e.getMessage());
			return e.getMessage();
		}
	}
}
