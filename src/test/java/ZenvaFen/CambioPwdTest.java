/*
 * Runs ZenvaFen.CambioPwd against the site run through ConSito and confirms each change with
 * ZenvaFen.Chkpwd, using the shared OK line from ChkpwdTest.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** cambio password, normale e forzato per password scaduta */
class CambioPwdTest extends ConSito
{
	@Test
	void cambioNormale() throws Exception
	{
		assertEquals(ChkpwdTest.OK, esegui("ZenvaFen.CambioPwd", "BNCLRA75C41F205K", "Fisco2024", "NEWPWD=Nuova2025x"));
		// Once changed, the old password must fail and the new one must log in, so the site keeps
		// the change for later calls in the same test.
		assertEquals("01|Autenticazione Fallita", esegui("ZenvaFen.Chkpwd", "BNCLRA75C41F205K", "Fisco2024"));
		assertEquals(ChkpwdTest.OK, esegui("ZenvaFen.Chkpwd", "BNCLRA75C41F205K", "Nuova2025x"));
	}

	@Test
	void cambioForzatoConSecondoAccesso() throws Exception
	{
		// For a user whose password has expired the change still succeeds, and the new password
		// then logs in.
		assertEquals(ChkpwdTest.OK, esegui("ZenvaFen.CambioPwd", "VRDGNN60M10L219Q", "Scaduta2020", "NEWPWD=Rinnovata26"));
		assertEquals(ChkpwdTest.OK, esegui("ZenvaFen.Chkpwd", "VRDGNN60M10L219Q", "Rinnovata26"));
	}

	@Test
	void cambioRifiutato() throws Exception
	{
		// Fewer than 8 characters is refused; in the forced case, reusing the expired password as
		// the new one fails authentication.
		assertEquals("01|La nuova password deve avere da 8 a 15 caratteri.",
				esegui("ZenvaFen.CambioPwd", "BNCLRA75C41F205K", "Fisco2024", "NEWPWD=corta"));
		assertEquals("01|Errore in fase controllo cambio password forzato.Autenticazione fallita",
				esegui("ZenvaFen.CambioPwd", "VRDGNN60M10L219Q", "Scaduta2020", "NEWPWD=Scaduta2020"));
	}
}
