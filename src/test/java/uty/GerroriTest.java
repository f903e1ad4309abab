/*
 * Checks the one-line esito format CODE|message ending in CRLF that Gerrori writes. A message set
 * by hand is written as given, a TsException maps to code 01 with its text, and any other
 * exception gives 99 with the exception's message.
 */
package uty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GerroriTest
{
	@TempDir
	Path dir;

	@Test
	void rigaDiEsito() throws Exception
	{
		String esito = dir.resolve("esito").toString();

		Gerrori err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(esito);
		assertEquals("00|Operazione Completata\r\n", Avvio.leggi(dir.resolve("esito")));

		TsException te = new TsException(TsException.eErrori.BBANNOTFOUND);
		new Gerrori(te, getClass()).scrivierrore(esito);
		assertEquals("01|La fornitura richiede il codice BBAN. Impossibile proseguire !\r\n", Avvio.leggi(dir.resolve("esito")));

		new Gerrori(new java.io.IOException("Connection refused"), getClass()).scrivierrore(esito);
		assertEquals("99|Connection refused\r\n", Avvio.leggi(dir.resolve("esito")));
	}
}
