/*
 * STAND-IN for the Entratel security library: the user's keystore UTENTE.KS, a Java keystore
 * (PKCS12 or JKS) opened with its password. The stand-in fixes the aliases: "firma" holds the
 * signing key and certificate, "cifra" the encryption ones (stubs/sogei/dati_prova.sh makes one).
 */
package sogei.V9TJS000.sicurezza;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class GestoreKeystore
{
	public static final String FIRMA = "firma", CIFRA = "cifra";

	private KeyStore ks;
	private final char[] password;

	public GestoreKeystore(String file, String password) throws GestoreKeyStoreException
	{
		this.password = password.toCharArray();
		try (InputStream in = new FileInputStream(file))
		{
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(in, this.password);
		}
		catch (FileNotFoundException e)
		{
			throw new GestoreKeyStoreException("Keystore " + file + " non trovato");
		}
		catch (IOException e)
		{
			throw new GestoreKeyStoreException("Password del keystore errata o keystore danneggiato");
		}
		catch (GeneralSecurityException e)
		{
			throw new GestoreKeyStoreException("Keystore non leggibile: " + e.getMessage());
		}
	}

	private void aperto() throws GestoreKeyStoreException
	{
		if (ks == null) throw new GestoreKeyStoreException("Keystore chiuso");
	}

	private GestoreCertificato certificato(String alias) throws GestoreKeyStoreException
	{
		aperto();
		try
		{
			X509Certificate c = (X509Certificate) ks.getCertificate(alias);
			if (c == null) throw new GestoreKeyStoreException("Certificato " + alias + " non presente nel keystore");
			return new GestoreCertificato(c);
		}
		catch (GeneralSecurityException e)
		{
			throw new GestoreKeyStoreException(e.getMessage());
		}
	}

	public GestoreCertificato getX509Firma() throws GestoreKeyStoreException
	{
		return certificato(FIRMA);
	}

	public GestoreCertificato getX509Cifra() throws GestoreKeyStoreException
	{
		return certificato(CIFRA);
	}

	/** la chiave privata di firma (per l'autenticatore) */
	public PrivateKey getChiaveFirma() throws GestoreKeyStoreException
	{
		aperto();
		try
		{
			return (PrivateKey) ks.getKey(FIRMA, password);
		}
		catch (GeneralSecurityException e)
		{
			throw new GestoreKeyStoreException("Chiave di firma non leggibile: " + e.getMessage());
		}
	}

	public void closeRepository() throws GestoreKeyStoreException
	{
		aperto();
		ks = null;
	}
}
