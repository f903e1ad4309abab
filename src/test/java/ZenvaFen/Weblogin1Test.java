/*
 * Launches weblogin1 in a child JVM with a shell script named firefox placed first on PATH. It
 * then checks the HTML login page the procedure writes and that the script received the page's
 * file: URL. A second test checks that leaving out PINCODE gives exit code 1, an esito line and no
 * page.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uty.Avvio;

/** la pagina di accesso automatico e il browser che la apre */
class Weblogin1Test
{
	@TempDir
	Path dir;

	@Test
	void paginaDiAccessoApertaNelBrowser() throws Exception
	{
		// un firefox finto che annota l'indirizzo ricevuto
		Path bin = Files.createDirectory(dir.resolve("bin"));
		Path firefox = bin.resolve("firefox");
		// The script writes its argument to a temporary file and then renames it, so the polling
		// below only sees aperto once the file is complete.
		Files.writeString(firefox, "#!/bin/sh\necho \"$1\" > \"" + bin.resolve("aperto.tmp") + "\"\nmv \""
				+ bin.resolve("aperto.tmp") + "\" \"" + bin.resolve("aperto") + "\"\n");
		Files.setPosixFilePermissions(firefox, PosixFilePermissions.fromString("rwxr-xr-x"));
		Path lavoro = Files.createDirectory(dir.resolve("lavoro"));

		// The -Durlbase value is the base address that must appear in the form action and in the
		// profile link checked below.
		assertEquals(0, Avvio.lancia(dir.toFile(), Map.of("PATH", bin + ":" + System.getenv("PATH")),
				"-Durlbase=http://127.0.0.1:8123", "ZenvaFen.weblogin1", "UTENTE1", "Segreta&1#", lavoro.toString(),
				"PINCODE=1234567890", "DELEGANTE=RSSMRA80A01H501U"));

		String pagina = Avvio.leggi(lavoro.resolve("weblogin.html"));
		// credenziali in POST, codificate, e pagina leggibile solo dall'utente
		assertTrue(pagina.contains("f.action = 'http://127.0.0.1:8123/TelentWebLogin/j_security_check';"));
		// The password must appear percent-encoded (& as %26, # as %23) in a campo call of the
		// POST form, and never as a query parameter.
		assertTrue(pagina.contains("campo(d, f, 'j_password', 'Segreta%261%23');"));
		assertFalse(pagina.contains("j_password="));
		// The page holds credentials, so only its owner may read or write it.
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(lavoro.resolve("weblogin.html"))));
		assertTrue(pagina.contains("http://127.0.0.1:8123/Servizi/Utente/SceltaProfilo/AssociazioneProfilo1.do?sceltaDelegante=RSSMRA80A01H501U"));
		assertTrue(pagina.contains("var fatto  = 0;"));

		Path aperto = bin.resolve("aperto");
		// The browser may be started after the procedure has exited, so the test polls up to 100
		// times every 100 ms, about ten seconds.
		for (int i = 0; i < 100 && !Files.exists(aperto); i++) Thread.sleep(100);
		assertEquals("file:" + lavoro.resolve("weblogin.html"), Avvio.leggi(aperto).trim());
	}

	@Test
	void senzaPincode() throws Exception
	{
		// Without PINCODE the esito file is written in the directory given as the last argument,
		// with error code 01.
		assertEquals(1, Avvio.lancia(dir.toFile(), "ZenvaFen.weblogin1", "UTENTE1", "Segreta1", dir.toString()));
		assertEquals("01|Errore parametri riga di comando", Avvio.leggi(dir.resolve("esito")).trim());
		assertFalse(Files.exists(dir.resolve("weblogin.html")));
	}
}
