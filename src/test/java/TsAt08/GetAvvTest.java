/*
 * Runs TsAt08.GetAvv for a year and a mode, then checks the acbl records and the notice files it
 * downloads. Because the avvisi helper deletes acbl first, a file left by an earlier call cannot
 * satisfy scaricati. Mode 0 lists all notices of the year and modes 1 and 2 pick subsets. A second
 * mode 2 run for the same year finds nothing, so what one mode 2 run takes is not offered again.
 */
package TsAt08;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** scarico degli avvisi telematici dell'anno */
class GetAvvTest extends ConSito
{
	static final String OK = "00|Operazione Completata";

	private String avvisi(String modo, String anno) throws Exception
	{
		Files.deleteIfExists(dir.resolve("acbl"));
		return esegui("TsAt08.GetAvv", "STDRSS80A01H501Z", "Entratel2024", "MODO=" + modo, "ANNO=" + anno);
	}

	/** i nomi dei file scaricati, dai record di acbl */
	private List<String> scaricati() throws Exception
	{
		// The file name sits in columns 21-41 of each CRLF-separated record.
		return Arrays.stream(leggi("acbl").split("\r\n")).map(r -> r.substring(21, 41).trim()).toList();
	}

	@Test
	void avvisiDellAnno() throws Exception
	{
		assertEquals(OK, avvisi("0", "2024"));
		assertEquals(List.of("ARI24000101.avv", "ARI24000102.avv", "PTI24000103.avv"), scaricati());
		// The full path of the downloaded file closes the record, padded to 64 characters.
		assertEquals(String.format("124120312000000103   PTI24000103.avv     20241203002%-64s", dir + File.separator + "PTI24000103.avv"),
				leggi("acbl").split("\r\n")[2]);
		assertEquals("Avviso irregolare 24120312000000103 del 03/12/2024 per STDRSS80A01H501Z: 2 documenti", leggi("PTI24000103.avv").trim());
		// A year with no notices ends with the 01 outcome for no output records.
		assertEquals("01|Nessun Record in Uscita", avvisi("0", "2022"));
	}

	@Test
	void modiESegniDiScarico() throws Exception
	{
		assertEquals(OK, avvisi("1", "2024"));
		assertEquals(List.of("ARI24000102.avv"), scaricati());
		assertEquals(OK, avvisi("2", "2024"));
		assertEquals(List.of("ARI24000101.avv", "PTI24000103.avv"), scaricati());
		assertEquals("01|Nessun Record in Uscita", avvisi("2", "2024"));
	}
}
