/*
 * Launches IxroDex.TestIntra in a separate process through Avvio with an input file, a mode and
 * the output folder, then reads the esito line and the .wri report named after the input. Records
 * are built 75 characters wide. The tests cover a valid file in both modes, content errors, and a
 * missing input that ends with exit code 255 and a 99 outcome.
 */
package IxroDex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uty.Avvio;

/** controllo di un file Intra, di interscambio (0, senza la prima riga) o cosi' com'e' (1) */
class TestIntraTest
{
	@TempDir
	Path dir;

	/**
	 * %-75s pads to the full record width, and the progressivo is zero-filled to five digits, so 1
	 * becomes 00001.
	 */
	static String record(String tipo, int progressivo, String dati)
	{
		return String.format("%-75s", "EUROX01234567890202411" + tipo + String.format("%05d", progressivo) + dati);
	}

	static final String CORRETTO = record("0", 0, "") + "\r\n" + record("1", 1, "DEDE123456789 0000000001500") + "\r\n"
			+ record("2", 2, "FRFR123456789010000000000230") + "\r\n";

	/**
	 * The report name replaces the last extension with .wri, so scambi.cee gives scambi.wri.
	 */
	private String controlla(String nome, String modo) throws Exception
	{
		assertEquals(0, Avvio.lancia(dir.toFile(), "IxroDex.TestIntra", dir.resolve(nome).toString(), modo, dir.toString()));
		assertEquals("00|Operazione Completata", Avvio.leggi(dir.resolve("esito")).trim());
		return Avvio.leggi(dir.resolve(nome.substring(0, nome.lastIndexOf('.')) + ".wri"));
	}

	@Test
	void interscambioEFileSemplice() throws Exception
	{
		Files.writeString(dir.resolve("scambi.cee"), "INTERSCAMBIO 01234567890 20241130\r\n" + CORRETTO);
		assertEquals("File corretto: 3 record controllati\r\n", controlla("scambi.cee", "0"));
		// Mode 0 must leave no .appo working file behind.
		assertTrue(Files.notExists(dir.resolve("scambi.cee.appo")));
		// Mode 1 checks the file as it is, so the 33-character header line (12+1+11+1+8) fails the
		// 75-character length check.
		assertEquals("Riga 1: lunghezza del record 33 invece di 75\r\n", controlla("scambi.cee", "1"));
	}

	@Test
	void fileConErroriEFileMancante() throws Exception
	{
		Files.writeString(dir.resolve("intra.txt"), CORRETTO + record("1", 3, "d1DE123456789 00000000015X0") + "\r\n" + record("7", 4, "") + "\r\n");
		assertEquals("Riga 4: codice paese non valido\r\nRiga 4: campo ammontare (colonne 43-55) non numerico\r\n"
				+ "Riga 5: tipo record '7' non previsto\r\n", controlla("intra.txt", "1"));

		// A missing input gives exit 255 with a 99 outcome carrying the message of the file-open
		// exception.
		assertEquals(255, Avvio.lancia(dir.toFile(), "IxroDex.TestIntra", dir.resolve("manca.txt").toString(), "0", dir.toString()));
		assertEquals("99|" + dir.resolve("manca.txt") + " (No such file or directory)", Avvio.leggi(dir.resolve("esito")).trim());
	}
}
