/*
 * Builds a keystore with stubs/sogei/dati_prova.sh, optionally with validity arguments, then runs
 * ZenvaFen.CertificatoVal on the key folder with the password. It checks esito and the acbl line,
 * which is OK or NOK, a bar, and a dd/MM/yyyy date. The console output that Avvio collects shows
 * the certificate fields and the state message.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uty.Avvio;

/** validita' del certificato dell'ambiente di sicurezza */
class CertificatoValTest
{
	@TempDir
	Path dir;

	/** keystore fatto dallo script dei dati di prova, poi CertificatoVal; restituisce la riga di acbl */
	private String certificato(String... validita) throws Exception
	{
		// Script arguments: the output folder, then the validity arguments as given, such as
		// "+10d" or "", "10".
		String[] comando = new String[2 + validita.length];
		comando[0] = "stubs/sogei/dati_prova.sh";
		comando[1] = dir.toString();
		System.arraycopy(validita, 0, comando, 2, validita.length);
		assertEquals(0, new ProcessBuilder(comando).inheritIO().start().waitFor());
		assertEquals(0, Avvio.lancia(dir.toFile(), "ZenvaFen.CertificatoVal", dir.resolve("chiavi").toString(), "Entratel2024", dir.toString()));
		assertEquals("00|Operazione Completata", Avvio.leggi(dir.resolve("esito")).trim());
		return Avvio.leggi(dir.resolve("acbl"));
	}

	static String fra(int giorni)
	{
		// Today plus giorni days; a negative value gives a past date, e.g. -370.
		return LocalDate.now().plusDays(giorni).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	@Test
	void certificatoValido() throws Exception
	{
		// With no arguments the certificate is valid and ends 730 days from today.
		assertEquals("OK|" + fra(730), certificato());
		assertTrue(Avvio.output.contains("Codice Fiscale : STDRSS80A01H501Z"), Avvio.output);
		assertTrue(Avvio.output.contains("Organization   : STUDIO ROSSI"), Avvio.output);
	}

	@Test
	void statiDiValidita() throws Exception
	{
		// Three cases in order: not yet valid gives NOK, about to expire still gives OK, and
		// expired gives NOK with a past date.
		assertEquals("NOK|" + fra(10), certificato("+10d"));
		assertTrue(Avvio.output.contains("Non ancora valido"));
		assertEquals("OK|" + fra(10), certificato("", "10"));
		assertTrue(Avvio.output.contains("Sta per scadere"));
		assertEquals("NOK|" + fra(-370), certificato("-400d", "30"));
		assertTrue(Avvio.output.contains("Scaduto"));
	}

	@Test
	void passwordErrataEKeystoreMancante() throws Exception
	{
		// The output folder has no UTENTE.KS, so the run exits 255 with a 01 outcome that names
		// the path.
		assertEquals(255, Avvio.lancia(dir.toFile(), "ZenvaFen.CertificatoVal", dir.toString(), "Entratel2024", dir.toString()));
		assertEquals("01|Keystore " + dir.resolve("UTENTE.KS") + " non trovato", Avvio.leggi(dir.resolve("esito")).trim());
		// Creates the keystore so that the next case fails only on the password.
		certificato();
		assertEquals(255, Avvio.lancia(dir.toFile(), "ZenvaFen.CertificatoVal", dir.resolve("chiavi").toString(), "Sbagliata", dir.toString()));
		assertEquals("01|Password del keystore errata o keystore danneggiato", Avvio.leggi(dir.resolve("esito")).trim());
	}
}
