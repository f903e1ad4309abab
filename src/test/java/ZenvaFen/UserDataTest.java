/*
 * Runs the UserData procedure in a child JVM against the test site that ConSito starts, then
 * checks the acbl file it writes. The file holds one line per user, made of the tax code followed
 * by digits, plus a line for the delegating taxpayer when DELEGANTE is given.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** scadenze della password e dell'ambiente di sicurezza, conteggi di avvisi e ricevute */
class UserDataTest extends ConSito
{
	@Test
	void datiUtenteEDelegante() throws Exception
	{
		assertEquals(ChkpwdTest.OK, esegui("ZenvaFen.UserData", "STDRSS80A01H501Z", "Entratel2024", "DELEGANTE=RSSMRA80A01H501U"));
		String[] righe = leggi("acbl").split("\r\n");
		assertEquals(2, righe.length);
		// Lines are split on CRLF, so the file must use Windows line ends.
		assertEquals("STDRSS80A01H501Z1501202931122099000200010002", righe[0]);
		assertEquals("RSSMRA80A01H501U", righe[1].substring(0, 16));
	}

	@Test
	void passwordCambiataScadeFra90Giorni() throws Exception
	{
		esegui("ZenvaFen.CambioPwd", "BNCLRA75C41F205K", "Fisco2024", "NEWPWD=Nuova2025x");
		assertEquals(ChkpwdTest.OK, esegui("ZenvaFen.UserData", "BNCLRA75C41F205K", "Nuova2025x"));
		// After CambioPwd, the second date on the line is today plus 90 days in the form ddMMyyyy,
		// so the expected text is built at run time.
		String scadenza = LocalDate.now().plusDays(90).format(DateTimeFormatter.ofPattern("ddMMyyyy"));
		assertEquals("BNCLRA75C41F205K01032028" + scadenza + "000000000000\r\n", leggi("acbl"));
	}
}
