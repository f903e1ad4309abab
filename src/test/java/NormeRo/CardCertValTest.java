/*
 * Checks NormeRo.CardCertVal against a token started by stubs/tessera/tessera.sh and reached
 * through SoftHSM, whose configuration is passed in SOFTHSM2_CONF. A static temp folder holds the
 * token for the whole class: it is started once before all tests and stopped after them. Tests
 * that need another state stop it and restart it in finally, so later tests still find it. On
 * success acbl gets fixed-width lines with the card id, a usage letter, validity dates and padded
 * subject, issuer and holder fields.
 */
package NormeRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uty.Avvio;

/** i certificati della smart card nel lettore (le controfigure di stubs/tessera avviate) */
class CardCertValTest
{
	@TempDir
	static Path tessera;
	@TempDir
	Path dir;

	/**
	 * The command is script, action, folder, then extra arguments such as the card count; a
	 * non-zero exit code fails the test.
	 */
	static void script(String comando, Path carte, String... quante) throws Exception
	{
		assertEquals(0, new ProcessBuilder(Stream.concat(Stream.of("stubs/tessera/tessera.sh", comando, carte.toString()), Stream.of(quante)).toList())
				.inheritIO().start().waitFor());
	}

	@BeforeAll
	static void inserisci() throws Exception
	{
		script("start", tessera);
	}

	@AfterAll
	static void estrai() throws Exception
	{
		script("stop", tessera);
	}

	private String certificati(Path carte, String... opzioni) throws Exception
	{
		// The first six slots hold two --add-exports pairs, which open the internal X.509 and
		// PKCS#11 packages to the unnamed module, then the main class and the output folder;
		// options start at index 6.
		String[] comando = new String[6 + opzioni.length];
		System.arraycopy(new String[] {"--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports",
				"jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED", "NormeRo.CardCertVal", dir.toString()}, 0, comando, 0, 6);
		System.arraycopy(opzioni, 0, comando, 6, opzioni.length);
		// SOFTHSM2_CONF points the launched process at the token configuration of the given
		// folder, so the same code can read one token or two.
		Avvio.lancia(dir.toFile(), Map.of("SOFTHSM2_CONF", carte.resolve("softhsm2.conf").toString()), comando);
		return Files.readString(dir.resolve("esito")).trim();	// scritto nella codifica della piattaforma
	}

	@Test
	void certificatiDellaCarta() throws Exception
	{
		assertEquals("00|Operazione Completata", certificati(tessera, "FILEPROP=" + tessera.resolve("sc.properties"), "DLLPATH=/usr/lib/softhsm"));
		List<String> acbl = Files.readAllLines(dir.resolve("acbl"));
		assertEquals(2, acbl.size());
		// Expected validity runs from today to today plus 1095 days, in yyyyMMdd form.
		String dal = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), al = LocalDate.now().plusDays(1095).format(DateTimeFormatter.BASIC_ISO_DATE);
		String subject = "CN=ROSSI MARIO, SURNAME=ROSSI, GIVENNAME=MARIO, DNQ=RSSMRA80A01H501U, OU=Firma digitale, O=Certificatore di prova, C=IT";
		// Issuer fields are padded to 100, 5, 100 and 100 characters, holder fields to 100, 5, 50,
		// 50 and 100.
		String issuer = String.format("%-100s%-5s%-100s%-100s", "ROSSI MARIO", "IT", "Certificatore di prova", "Firma digitale");
		String soggetto = String.format("%-100s%-5s%-50s%-50s%-100s", "ROSSI MARIO", "IT", "ROSSI", "MARIO", "RSSMRA80A01H501U");
		// The card id fills the first 30 characters: 16 lowercase hex digits, then spaces.
		String carta = acbl.get(0).substring(0, 30);
		assertTrue(carta.trim().matches("[0-9a-f]{16}"), carta);
		// One line for each usage letter, F and C, with the same card id and dates.
		for (String usi : new String[] {"F", "C"})
			assertTrue(acbl.contains(String.format("%s%s%s%s%-500s%-305s%-305s", carta, usi, dal, al, subject, issuer, soggetto)), acbl.toString());
	}

	@Test
	void erroriDiCartaFileEDll() throws Exception
	{
		// Errors in order: a missing properties file, a DLLPATH folder with no library, then no
		// token at all.
		assertEquals("01|File propriet\u00e0 SmartCard non trovato", certificati(tessera, "FILEPROP=" + tessera.resolve("manca.properties")));
		assertEquals("01|DLL non Trovata", certificati(tessera, "FILEPROP=" + tessera.resolve("sc.properties"), "DLLPATH=" + dir));
		// With the shared token stopped the run finds no card; finally restarts it even when the
		// assertion fails.
		script("stop", tessera);
		try
		{
			assertEquals("01|Nessuna Smart Card rilevata", certificati(tessera, "FILEPROP=" + tessera.resolve("sc.properties"), "DLLPATH=/usr/lib/softhsm"));
		}
		finally
		{
			script("start", tessera);
		}
	}

	/** due carte dello stesso tipo (una libreria), ciascuna con il suo token: si leggono tutte e due */
	@Test
	void dueCarteDelloStessoTipo(@TempDir Path due) throws Exception
	{
		script("stop", tessera);
		try
		{
			// Two tokens on one library give two lines each, so four lines with two distinct card
			// ids.
			script("start", due, "2");
			assertEquals("00|Operazione Completata", certificati(due, "FILEPROP=" + due.resolve("sc.properties"), "DLLPATH=/usr/lib/softhsm"));
			List<String> acbl = Files.readAllLines(dir.resolve("acbl"));
			assertEquals(4, acbl.size());
			assertEquals(2, acbl.stream().map(r -> r.substring(0, 30)).distinct().count(), acbl.toString());
		}
		finally
		{
			script("stop", due);
			script("start", tessera);
		}
	}
}
