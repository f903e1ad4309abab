package TsCf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** versamenti F23 e F24 e dichiarazioni di intento del cassetto fiscale */
class GetcfdataTest extends ConSito
{
	/** record dacbl: codice fiscale, pin, anno, F23 si/no e ultimo indice, F24 si/no, ultimo indice e cosa scartare, intento si/no */
	private List<String> versamenti(String anno, String f23last, String f24last, String f24cosa) throws Exception
	{
		// Fields are code and PIN, year, "1" with the F23 last index, "1" with the F24 last index
		// and what to skip, "1" for intents, then 8 blanks.
		Files.writeString(dir.resolve("dacbl"), String.format("RSSMRA80A01H501U1357924680%s1%s1%s%s1%8s\r\n", anno, f23last, f24last, f24cosa, ""));
		assertEquals("00|Operazione Completata", esegui("TsCf.Getcfdata", "STDRSS80A01H501Z", "Entratel2024"));
		return leggi("acbl").lines().toList();
	}

	@Test
	void versamentiEIntenti() throws Exception
	{
		// F24 last index -001 lets index 0000 through. Eight records come back: F23, intents and
		// F24 lines.
		List<String> acbl = versamenti("2024", "0000", "-001", "0");
		assertEquals(8, acbl.size());
		String base = dir + File.separator;
		// The F23 record has the date and index first, then cause, amount, currency, page path,
		// PDF path and code.
		assertEquals(String.format("F23202403160001%-51s%20s%-5s%-256s%-256s%-16s%281s", "TASSA CONCESSIONI GOVERNATIVE", "168,00", "EUR",
				base + "F23_RSSMRA80A01H501U_2024_0001.html", base + "F23_RSSMRA80A01H501U_2024_0001.pdf", "RSSMRA80A01H501U", ""), acbl.get(0));
		assertEquals(String.format("INT000124011524011512345000000101234567890     RSSMRA80A01H501U09876543210     01234567890     %804s", ""), acbl.get(2));
		// il pagamento con due deleghe: una riga per delega, la quietanza solo per la prima
		assertEquals(String.format("F24202407010001001002%-30s%20s%-5s%-256s%-256s%-256s%-16s%40s", "I24063012345/0001", "300,00", "EUR",
				base + "F24_RSSMRA80A01H501U_2024_0001_001.html", base + "F24_RSSMRA80A01H501U_2024_0001_001.pdf",
				base + "Q24_RSSMRA80A01H501U_2024_0001_001.pdf", "RSSMRA80A01H501U", ""), acbl.get(6));
		// The second delega of the same payment keeps the same protocol.
		assertTrue(acbl.get(7).startsWith("F24202407010001002002I24063012345/0001"));
		// 21+30+20+5+256+256 = 588, so columns 588-844 hold the receipt path. It is blank after
		// the first delega.
		assertEquals("", acbl.get(7).substring(588, 844).trim());
		assertTrue(leggi("F23_RSSMRA80A01H501U_2024_0001.html").contains("Causale TASSA CONCESSIONI GOVERNATIVE"));
		assertTrue(leggi("Q24_RSSMRA80A01H501U_2024_0000_001.pdf").startsWith("%PDF"));
	}

	@Test
	void filtriSuIndiciEProtocolli() throws Exception
	{
		// F23 last index 0001 drops item 0001 and keeps 0002.
		List<String> acbl = versamenti("2024", "0001", "0000", "1");
		assertEquals(List.of("F23202406100002", "INT0001", "INT0002", "F24202407010001001", "F24202407010001002"),
				acbl.stream().map(r -> r.substring(0, r.startsWith("INT") ? 7 : r.startsWith("F24") ? 18 : 15)).toList());
		// Compared with the run before, F24 -001 with skip code 2 returns indexes 0000 and 0002
		// and drops 0001.
		acbl = versamenti("2024", "0002", "-001", "2");
		assertEquals(List.of("INT0001", "INT0002", "F24202406170000001", "F24202411180002001"),
				acbl.stream().map(r -> r.substring(0, r.startsWith("INT") ? 7 : 18)).toList());
	}

	@Test
	void annoAssenteDallaBarra() throws Exception
	{
		// A year not offered still completes, with an empty acbl.
		assertEquals(List.of(), versamenti("2023", "0000", "-001", "0"));
	}
}
