/*
 * Runs ZenvaFen.autentica in a separate process on files that stubs/sogei/dati_prova.sh prepares
 * before each test. The arguments are the file, the key folder and the password, plus an optional
 * bank code and flag. The tests check the esito line, fields written into the first 1898
 * characters of the file, and the .ccf CMS SignedData, whose embedded content must equal the .dcm
 * and verify with the certificate it carries.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uty.Avvio;

/** autenticazione dei file per Entratel, con le coordinate bancarie dove servono */
class AutenticaTest
{
	@TempDir
	Path dir;

	/**
	 * The IBAN is the BBAN with four characters in front, so IBAN.substring(4) equals BBAN.
	 */
	static final String BBAN = "B0306909606100000000123", IBAN = "IT70B0306909606100000000123";

	@BeforeEach
	void dati() throws Exception
	{
		assertEquals(0, new ProcessBuilder("stubs/sogei/dati_prova.sh", dir.toString()).inheritIO().start().waitFor());
	}

	/**
	 * Fixed slots hold the main class, input path, key folder and password, and extras go from
	 * index 4. The exit code is ignored; only the esito line is returned.
	 */
	private String autentica(String file, String... altri) throws Exception
	{
		String[] comando = new String[4 + altri.length];
		comando[0] = "ZenvaFen.autentica";
		comando[1] = dir.resolve(file).toString();
		comando[2] = dir.resolve("chiavi").toString();
		comando[3] = "Entratel2024";
		System.arraycopy(altri, 0, comando, 4, altri.length);
		Avvio.lancia(dir.toFile(), comando);
		return Avvio.leggi(dir.resolve("esito")).trim();
	}

	/**
	 * The first 1898 characters make up the header record that the program updates in place.
	 */
	private String recordA(String file) throws Exception
	{
		return Files.readString(dir.resolve(file)).substring(0, 1898);
	}

	@Test
	void fileAutenticatoEFirmato() throws Exception
	{
		assertEquals("00|Operazione Completata", autentica("controllato.dcm"));
		assertEquals("V9TJ 1.0.0", recordA("controllato.dcm").substring(1770, 1780));
		// The .ccf content must match the .dcm byte for byte after the header was updated.
		CMSSignedData ccf = new CMSSignedData(Files.readAllBytes(dir.resolve("controllato.ccf")));
		assertArrayEquals(Files.readAllBytes(dir.resolve("controllato.dcm")), (byte[]) ccf.getSignedContent().getContent());
		// Takes the first signer, looks up its certificate by signer id and verifies the signature
		// with that certificate.
		SignerInformation firma = ccf.getSignerInfos().getSigners().iterator().next();
		X509Certificate cert = new JcaX509CertificateConverter()
				.getCertificate((X509CertificateHolder) ccf.getCertificates().getMatches(firma.getSID()).iterator().next());
		assertTrue(firma.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		assertEquals("CN=STDRSS80A01H501Z,OU=Entratel,O=STUDIO ROSSI,C=IT", cert.getSubjectX500Principal().getName());

		// A second run finds the .ccf already there and refuses.
		assertEquals("01|File destinazione esistente", autentica("controllato.dcm"));
	}

	@Test
	void fileDiLogNonScrivibile() throws Exception
	{
		// A non-empty folder at filelog.txt keeps the log from being opened, so setup fails.
		Files.createDirectories(dir.resolve("filelog.txt/occupato"));
		assertEquals("01|Errore inizializzazione ambiente", autentica("controllato.dcm"));
	}

	@Test
	void coordinateBancarie() throws Exception
	{
		// Checked in order: no BBAN, a check letter changed to A, a code too short, then a valid
		// one.
		assertEquals("01|La fornitura richiede il codice BBAN. Impossibile proseguire !", autentica("f24.dcm"));
		assertEquals("01|Codice CIN Errato", autentica("f24.dcm", "A" + BBAN.substring(1)));
		assertEquals("01|Codice BBAN Errato", autentica("f24.dcm", "B03069"));
		assertEquals("00|Operazione Completata", autentica("f24.dcm", BBAN));
		// Columns 1674-1698 hold the 23-character BBAN plus one flag character: 0 here. Passing 1
		// as the last argument lets the changed check letter through and the flag becomes 2.
		assertEquals(BBAN + "0", recordA("f24.dcm").substring(1674, 1698));
		// Removing the .ccf lets the same file be signed again.
		Files.delete(dir.resolve("f24.ccf"));
		assertEquals("00|Operazione Completata", autentica("f24.dcm", "A" + BBAN.substring(1), "1"));
		assertEquals("A" + BBAN.substring(1) + "2", recordA("f24.dcm").substring(1674, 1698));

		// An IBAN with altered check digits is refused, and a valid one lands in columns
		// 1698-1725, 27 characters.
		assertEquals("01|Codice IBAN Errato", autentica("ftr.dcm", "IT71" + IBAN.substring(4)));
		assertEquals("00|Operazione Completata", autentica("ftr.dcm", IBAN));
		assertEquals(IBAN, recordA("ftr.dcm").substring(1698, 1725));
	}

	@Test
	void controlliSulFile() throws Exception
	{
		// Order: a file not marked as checked, a different supplier tax code (a warning only,
		// still completed), a record with the wrong ending, then a missing keystore.
		assertEquals("01|File non controllato", autentica("noncontrollato.dcm"));
		assertEquals("00|Operazione Completata", autentica("altrocf.dcm"));
		assertTrue(Avvio.output.contains("Il codice fiscale del fornitore (RSSMRA80A01H501U)"), Avvio.output);
		// The header is 1+14+5+2+16+20 = 58 characters plus CRLF, far shorter than a full record.
		Files.write(dir.resolve("corto.dcm"), String.format("A%14sIVA25  %-16s%20s\r\n", "", "STDRSS80A01H501Z", "").getBytes());
		assertEquals("01|Caratteristiche fine record errate", autentica("corto.dcm"));
		Files.delete(dir.resolve("chiavi").resolve("UTENTE.KS"));
		assertEquals("01|Chiave non trovata (UTENTE.KS)", autentica("controllato.dcm"));
	}
}
