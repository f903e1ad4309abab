/*
 * Launches procedures in child JVMs with faulty command lines and checks for exit code 1 and the
 * reason in the esito file. The last test builds RigaComando in the test JVM from a valid line and
 * checks the parsed fields.
 */
package uty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** gli errori della riga di comando: la procedura esce con l'utilizzo e il motivo nel file esito */
class RigaComandoTest
{
	@TempDir
	Path dir;

	private String esitoDi(String... comando) throws Exception
	{
		// Any earlier esito is deleted first, so a file left by the previous call cannot pass the
		// check.
		Files.deleteIfExists(dir.resolve("esito"));
		assertEquals(1, Avvio.lancia(dir.toFile(), comando));
		return Avvio.leggi(dir.resolve("esito")).trim();
	}

	@Test
	void senzaDirettorioLEsitoVaNellaCartellaCorrente() throws Exception
	{
		// With only two arguments there is no directory, so the esito is read from the working
		// directory. A directory that does not exist gives its own message, which is still written
		// there.
		assertEquals("01|Numero di argomenti non valido", esitoDi("ZenvaFen.Chkpwd", "USER", "PWD"));
		assertEquals("01|Direttorio Temporaneo non valido", esitoDi("ZenvaFen.Chkpwd", "USER", "PWD", dir.resolve("manca").toString()));
	}

	@Test
	void dacblMancante() throws Exception
	{
		assertEquals("01|File \"dacbl\" non trovato", esitoDi("ZenvaFen.ControlloInvio", "USER", "PWD", dir.toString()));
	}

	@Test
	void proxyNonValido() throws Exception
	{
		// An empty host before the colon and a port that is not a number are reported as separate
		// errors.
		assertEquals("01|Proxy Host non valido", esitoDi("ZenvaFen.Chkpwd", "USER", "PWD", dir.toString(), "PROXY=:8080"));
		assertEquals("01|Proxy Port non valida", esitoDi("ZenvaFen.Chkpwd", "USER", "PWD", dir.toString(), "PROXY=proxy:porta"));
	}

	@Test
	void opzioniObbligatorieMancanti() throws Exception
	{
		assertEquals("01|Pincode non specificato", esitoDi("GalvaLin.GetComu", "USER", "PWD", dir.toString()));
		assertEquals("01|Non e' stata specificata la nuova password", esitoDi("ZenvaFen.CambioPwd", "USER", "PWD", dir.toString()));
		// GetAvv given only MODO still fails, because the year is required as well.
		assertEquals("01|Riga Comando Avvisi Telematici non completa (Anno / Modo)",
				esitoDi("TsAt08.GetAvv", "USER", "PWD", dir.toString(), "MODO=1"));
	}

	@Test
	void valoriNonValidi() throws Exception
	{
		assertEquals("01|Formato timeout non valido (Intero)", esitoDi("ZenvaFen.Chkpwd", "USER", "PWD", dir.toString(), "TIMEOUT=dieci"));
		// 20240230 has the AAAAMMDD form, but 30 February does not exist, so the date is checked
		// against the calendar and not only as digits.
		assertEquals("01|Formato data non coerente (AAAAMMDD)", esitoDi("TsCf.ElecliNew", "USER", "PWD", dir.toString(), "CDATA=20240230"));
		// An empty DELEGANTE= value is rejected.
		assertEquals("01|Delegante non valido - Riga Comando -", esitoDi("ZenvaFen.UserData", "USER", "PWD", dir.toString(), "DELEGANTE="));
	}

	@Test
	void rigaValida()
	{
		// The option name is accepted in lower case (pincode=), the bare HTML word sets html, and
		// PROXY is split at the colon into a host and a numeric port.
		RigaComando rc = new RigaComando(new String[] {"USER", "PWD", dir.toString(), "pincode=1234", "DELEGANTE=RSSMRA80A01H501U",
				"HTML", "PROXY=proxy.studio:3128", "CDATA=20240131", "BYEAR=2"}, false, getClass(), "USER PASSWORD DIR PINCODE=XXXX");
		// acbl is the directory joined to its name with the platform separator.
		assertEquals(dir + File.separator + "acbl", rc.acbl);
		assertEquals("1234", rc.pincode);
		assertEquals("RSSMRA80A01H501U", rc.delegante);
		assertTrue(rc.html);
		assertEquals("proxy.studio", rc.proxyh);
		assertEquals(3128, rc.proxyp);
		// GregorianCalendar months start at zero, so month 0 is January, matching CDATA=20240131.
		assertEquals(new GregorianCalendar(2024, 0, 31), rc.gdata);
		assertEquals(2, rc.backyear);
	}
}
