/*
 * Runs TsCf.ElecliNew over BYEAR=2 years ending at CDATA and checks the 322 records in acbl.
 * Records are grouped by the period suffix they carry, and three periods are expected: one in the
 * earlier year and two splitting the later one.
 */
package TsCf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** le deleghe del periodo, restringendo il periodo quando il sito risponde che sono piu' di 300 */
class ElecliNewTest extends ConSito
{
	@Test
	void delegheDelPeriodo() throws Exception
	{
		assertEquals("00|Operazione Completata", esegui("TsCf.ElecliNew", "STDRSS80A01H501Z", "Entratel2024", "CDATA=20241231", "BYEAR=2"));
		List<String> acbl = leggi("acbl").lines().toList();
		assertEquals(322, acbl.size());
		// Layout: tax code padded to 16, name to 128, an 8-digit date, status to 30, then the
		// 16-character period, which therefore starts at 16+128+8+30 = 182.
		assertEquals(String.format("%-16s%-128s%s%-30s%s", "NRIPLA70B02F205X", "NERI PAOLA", "20230620", "ATTIVA", "2022123120231231"), acbl.get(0));
		Map<String, Integer> periodi = new TreeMap<String, Integer>();
		for (String r : acbl) periodi.merge(r.substring(182), 1, Integer::sum);
		assertEquals(Map.of("2022123120231231", 2, "2024010120240930", 274, "2024100120241231", 46), periodi);
	}
}
