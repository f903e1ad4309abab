/*
 * Runs TsCf.Elecli and expects 323 tax codes in acbl, one per line, with the first four in the
 * order given.
 */
package TsCf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** i codici fiscali dei clienti dell'intermediario */
class ElecliTest extends ConSito
{
	@Test
	void elencoClienti() throws Exception
	{
		assertEquals("00|Operazione Completata", esegui("TsCf.Elecli", "STDRSS80A01H501Z", "Entratel2024"));
		List<String> acbl = leggi("acbl").lines().toList();
		assertEquals(323, acbl.size());
		assertEquals(List.of("RSSMRA80A01H501U", "NRIPLA70B02F205X", "VRDGNN60M10L219Q", "CLI00001A01H501X"), acbl.subList(0, 4));
	}
}
