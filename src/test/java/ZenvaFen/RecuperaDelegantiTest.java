/*
 * Runs ZenvaFen.RecuperaDeleganti and expects acbl lines of the form code|code - name, one per
 * delegating party; a user with none gets a 01 outcome.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** elenco dei deleganti */
class RecuperaDelegantiTest extends ConSito
{
	@Test
	void elencoDeleganti() throws Exception
	{
		assertEquals(ChkpwdTest.OK, esegui("ZenvaFen.RecuperaDeleganti", "STDRSS80A01H501Z", "Entratel2024"));
		assertEquals("RSSMRA80A01H501U|RSSMRA80A01H501U - ROSSI MARIO\r\nNRIPLA70B02F205X|NRIPLA70B02F205X - NERI PAOLA\r\n", leggi("acbl"));
	}

	@Test
	void nessunDelegante() throws Exception
	{
		assertEquals("01|Nessun Delegante Trovato", esegui("ZenvaFen.RecuperaDeleganti", "BNCLRA75C41F205K", "Fisco2024"));
	}
}
