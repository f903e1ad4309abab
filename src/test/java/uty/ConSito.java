package uty;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import sito.Telematici;

/** test di una procedura contro il sito di prova (stubs/sito/dati.txt) avviato su una porta libera */
public abstract class ConSito
{
	@TempDir
	protected Path dir;
	protected Telematici sito;
	protected String urlbase;
	protected int uscita;

	@BeforeEach
	void avviasito() throws Exception
	{
		sito = new Telematici(Path.of("stubs/sito/dati.txt"));
		// Port 0 asks for a free port; avvia returns the one chosen.
		urlbase = "http://127.0.0.1:" + sito.avvia(0);
	}

	@AfterEach
	void fermasito()
	{
		sito.ferma();
	}

	/** esegue MAIN USER PASSWORD DIR opzioni... e restituisce la riga di esito */
	protected String esegui(String main, String utente, String password, String... opzioni) throws Exception
	{
		// Removes the old esito, so a run that writes none fails in leggi instead of passing on a
		// stale result.
		Files.deleteIfExists(dir.resolve("esito"));
		// The -D property must come before the main class, or it would be taken as a program
		// argument.
		List<String> comando = new ArrayList<String>(List.of("-Durlbase=" + urlbase, main, utente, password, dir.toString()));
		comando.addAll(Arrays.asList(opzioni));
		uscita = Avvio.lancia(dir.toFile(), comando.toArray(new String[0]));
		return leggi("esito").trim();
	}

	protected String leggi(String nome) throws Exception
	{
		return Avvio.leggi(dir.resolve(nome));
	}
}
