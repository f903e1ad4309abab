/*
 * Runs GalvaLin.GetCata through the ConSito base class on records written to dacbl, then checks
 * the fixed-width lines it writes to acbl and the HTML pages it saves in the working directory.
 * The cata helper always puts the PINCODE option first and requires the success line before it
 * returns the acbl lines. The first test reads fields by column offsets. The second expects no
 * output at all from malformed or unknown records, and a 01 outcome when the input has no usable
 * record.
 */
package GalvaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** dati catastali dei soggetti per codice fiscale */
class GetCataTest extends ConSito
{
	/**
	 * Writes dacbl before each run, so every call replaces the previous input. The PINCODE option
	 * takes index 0 and the extra options are copied after it; with "HTML" the array becomes
	 * {PINCODE=..., HTML}.
	 */
	private List<String> cata(String dacbl, String... opzioni) throws Exception
	{
		Files.writeString(dir.resolve("dacbl"), dacbl);
		String[] tutte = new String[opzioni.length + 1];
		tutte[0] = "PINCODE=5555666677";
		System.arraycopy(opzioni, 0, tutte, 1, opzioni.length);
		assertEquals("00|Operazione Completata", esegui("GalvaLin.GetCata", "BNCLRA75C41F205K", "Fisco2024", tutte));
		return leggi("acbl").lines().toList();
	}

	/** il campo del record che va da inizio a fine */
	private static String campo(String record, int inizio, int fine)
	{
		// Takes columns inizio (inclusive) to fine (exclusive) and trims the padding; a record
		// shorter than fine throws StringIndexOutOfBoundsException.
		return record.substring(inizio, fine).trim();
	}

	@Test
	void datiCatastaliConHtml() throws Exception
	{
		// Two input records give six output lines. The checks read index 0 (the first F line),
		// index 3 (the T line of the same subject) and index 5 (the company).
		List<String> acbl = cata("EFRSSMRA80A01H501U\r\nFG01234567890     \r\n", "HTML");
		assertEquals(6, acbl.size());

		// persona fisica: E diventa fabbricati e terreni
		String f = acbl.get(0);
		assertEquals("FRSSMRA80A01H501U", f.substring(0, 17));
		assertEquals("1001", campo(f, 17, 37));
		assertEquals("ROSSI", campo(f, 37, 87));
		assertEquals("01/01/1980", campo(f, 237, 247));
		assertEquals("RM, ROMA", campo(f, 263, 373));
		assertEquals("00002", f.substring(473, 478));
		assertEquals("ROMA", campo(f, 500, 600));
		assertEquals("Euro 1.022,58", campo(f, 980, 1080));
		assertTrue(acbl.get(3).startsWith("TRSSMRA80A01H501U"));
		// A T line can carry the no-answer text in columns 500-600 in place of data.
		assertEquals("NESSUNA RISPOSTA DAL SERVER", campo(acbl.get(3), 500, 600));

		// persona giuridica
		String g = acbl.get(5);
		assertEquals("F01234567890     2001", g.substring(0, 21));
		assertEquals("IMMOBILIARE NERI SRL", campo(g, 37, 137));
		assertEquals("MILANO (MI)", campo(g, 137, 237));
		assertEquals("01234567890", campo(g, 247, 263));
		assertEquals("MI, MILANO", campo(g, 263, 373));
		assertEquals("VIA TORINO 40 Piano 1", campo(g, 600, 700));

		// The page name joins the record kind, the value in columns 17-37, the tax code, and the
		// province and town with ", " turned into "_", giving e.g. ..._RM_ROMA.html.
		String html = leggi("F_1001_RSSMRA80A01H501U_RM_ROMA.html");
		assertTrue(html.contains("<style type=\"text/css\">\n/* sisterCitizen */"));
		assertTrue(html.contains("<legend>Fabbricati nella provincia di RM, ROMA</legend>"));
		assertTrue(html.contains("VIA DEL COLLE 3 Piano T"));
		assertTrue(Files.exists(dir.resolve("T_1001_RSSMRA80A01H501U_MI_MILANO.html")));
	}

	@Test
	void recordScartatiESoggettoSconosciuto() throws Exception
	{
		// Covers a too-short line, an unknown leading letter, an unknown second letter and a
		// subject the site does not know; none of them may yield an acbl line or an .html file.
		assertEquals(List.of(), cata("corto\r\nXFRSSMRA80A01H501U\r\nFXRSSMRA80A01H501U\r\nTFZZZZZZ00A01H501Z\r\n"));
		try (var file = Files.list(dir))
		{
			assertTrue(file.noneMatch(p -> p.toString().endsWith(".html")));
		}
		// With only the short line left there is nothing to process, so the run ends with a 01
		// outcome instead of success.
		Files.writeString(dir.resolve("dacbl"), "corto\r\n");
		assertEquals("01|Nessuna operazione da eseguire", esegui("GalvaLin.GetCata", "BNCLRA75C41F205K", "Fisco2024", "PINCODE=5555666677"));
	}
}
