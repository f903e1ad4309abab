/*
 * Checks the credential programs of four packages against the site run by ConSito, with the
 * DELEGANTE and PINCODE options. Other test classes in the package reuse OK. The exit code checked
 * through uscita after the last call is 0 after successes and 255 after refusals.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** controllo delle credenziali, con e senza scelta del delegante */
class ChkpwdTest extends ConSito
{
	static final String OK = "00|Operazione Completata";

	@Test
	void credenzialiValide() throws Exception
	{
		assertEquals(OK, esegui("ZenvaFen.Chkpwd", "STDRSS80A01H501Z", "Entratel2024"));
		// The same OK line comes from every package, whether DELEGANTE or PINCODE is passed.
		assertEquals(OK, esegui("TsCf.Chkpwd", "STDRSS80A01H501Z", "Entratel2024", "DELEGANTE=RSSMRA80A01H501U"));
		assertEquals(OK, esegui("GalvaLin.Chkpwd", "BNCLRA75C41F205K", "Fisco2024", "PINCODE=5555666677"));
		assertEquals(OK, esegui("TsAt08.Chkpwd", "STDRSS80A01H501Z", "Entratel2024", "DELEGANTE=NRIPLA70B02F205X"));
		assertEquals(0, uscita);
	}

	@Test
	void credenzialiRifiutate() throws Exception
	{
		assertEquals("01|Autenticazione Fallita", esegui("ZenvaFen.Chkpwd", "STDRSS80A01H501Z", "Sbagliata1"));
		assertEquals("01|Autenticazione Fallita", esegui("GalvaLin.Chkpwd", "BNCLRA75C41F205K", "Fisco2024", "PINCODE=0000000000"));
		assertEquals("01|Password scaduta", esegui("TsAt08.Chkpwd", "VRHTLV88Z41I265E", "Scaduta2020"));
		assertEquals(255, uscita);
	}

	@Test
	void deleganteNonConsentito() throws Exception
	{
		// A delegating party not linked to this user is refused.
		assertEquals("01|Delegante non valido", esegui("ZenvaFen.Chkpwd", "STDRSS80A01H501Z", "Entratel2024", "DELEGANTE=BNCLRA75C41F205K"));
	}

	@Test
	void sitoIrraggiungibile() throws Exception
	{
		// With the site stopped the connection fails, and the run reports a 01 outcome asking to
		// retry, not a 99.
		sito.ferma();
		assertEquals("01|Tentativo di connessione ad Entratel FALLITO. Si prega di riprovare.",
				esegui("ZenvaFen.Chkpwd", "STDRSS80A01H501Z", "Entratel2024"));
	}
}
