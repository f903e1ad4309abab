/*
 * Runs GalvaLin.GetComu and compares the whole comucsv file: a title line, a header line, then one
 * semicolon-separated row per town, each ending in CRLF.
 */
package GalvaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** elenco dei comuni di tutte le province */
class GetComuTest extends ConSito
{
	@Test
	void elencoComuni() throws Exception
	{
		assertEquals("00|Operazione Completata", esegui("GalvaLin.GetComu", "BNCLRA75C41F205K", "Fisco2024", "PINCODE=5555666677"));
		assertEquals("COMUNI DATI CATASTALI\r\ncodice provincia; descrizione provincia; codice comune; descrizione comune;\r\n"
				+ "H501;ROMA;RM;ROMA\r\nG811;POMEZIA;RM;ROMA\r\nL182;TIVOLI;RM;ROMA\r\nF205;MILANO;MI;MILANO\r\n"
				+ "D912;GARBAGNATE MILANESE;MI;MILANO\r\n", leggi("comucsv"));
	}
}
