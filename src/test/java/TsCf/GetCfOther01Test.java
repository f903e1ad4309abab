/*
 * Runs TsCf.GetCfOther01 on dacbl lines made of a 16-character tax code and a 10-digit PIN, then
 * checks the acbl index and the saved pages. An index line holds the page kind padded to 20, the
 * tax code padded to 16, a document label padded to 16, a flag (1 on the PDF line, 0 on the HTML
 * lines here) and the full path.
 */
package TsCf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** le altre pagine del cassetto fiscale dei clienti, con i loro pdf */
class GetCfOther01Test extends ConSito
{
	private String altri(String utente, String password, String dacbl) throws Exception
	{
		Files.writeString(dir.resolve("dacbl"), dacbl);
		return esegui("TsCf.GetCfOther01", utente, password);
	}

	@Test
	void altriDatiDelCliente() throws Exception
	{
		// Declarations with a label get their own pages, numbered _000 and _001 in list order.
		assertEquals("00|Operazione Completata", altri("STDRSS80A01H501Z", "Entratel2024", "RSSMRA80A01H501U1357924680\r\n"));
		List<String> acbl = leggi("acbl").lines().map(String::trim).toList();
		String cf = "RSSMRA80A01H501U", base = dir + java.io.File.separator;
		assertEquals(List.of(
				String.format("%-20s%-16s%-16s1%s", "ANAG", cf, "", base + "ANAG_" + cf + ".pdf"),
				String.format("%-20s%-16s%-16s0%s", "ANAG", cf, "", base + "ANAG_" + cf + ".html"),
				String.format("%-20s%-16s%-16s0%s", "DICH", cf, "", base + "DICH_" + cf + ".html"),
				String.format("%-20s%-16s%-16s0%s", "DICH", cf, "REDDITI2024", base + "DICH_" + cf + "_REDDITI2024_000.html"),
				String.format("%-20s%-16s%-16s0%s", "DICH", cf, "730-2023", base + "DICH_" + cf + "_730-2023_001.html")), acbl);
		assertTrue(leggi("ANAG_" + cf + ".pdf").startsWith("%PDF"));
		assertTrue(leggi("DICH_" + cf + "_730-2023_001.html").contains("Modello 730/2023 presentato il 15/06/2023"));
	}

	@Test
	void pinErratoEUtenzaFisconline() throws Exception
	{
		// A wrong PIN stops the run, and the site's message comes back in a 01 outcome.
		assertEquals("01|Verifica Pincode : Il PIN inserito non e' corretto",
				altri("STDRSS80A01H501Z", "Entratel2024", "RSSMRA80A01H501U0000000000\r\n"));
		// For this user a line naming a client gives nothing to do, while a blank tax code with a
		// zero PIN runs for the user's own code, as the start of acbl shows.
		assertEquals("01|Nessuna operazione da eseguire", altri("BNCLRA75C41F205K", "Fisco2024", "RSSMRA80A01H501U1357924680\r\n"));
		assertEquals("00|Operazione Completata", altri("BNCLRA75C41F205K", "Fisco2024", "                0000000000\r\n"));
		assertTrue(leggi("acbl").startsWith("ANAG                BNCLRA75C41F205K"));
	}
}
