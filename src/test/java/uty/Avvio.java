package uty;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** avvia una procedura come la avvia l'utente: una JVM figlia con il class path dei test */
public class Avvio
{
	/** quello che l'ultima procedura avviata ha scritto su stdout e stderr */
	public static String output = "";

	/** comando: eventuali -Dproprieta, poi la classe main e i suoi argomenti; restituisce il codice di uscita */
	public static int lancia(File cartella, Map<String, String> ambiente, String... comando) throws Exception
	{
		// The same java binary and class path as the running tests.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(comando));
		File log = File.createTempFile("avvio", ".log");
		// stderr is merged into stdout and sent to a file, so a chatty child cannot stall on a
		// full pipe.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(cartella).redirectErrorStream(true).redirectOutput(log);
		pb.environment().putAll(ambiente);
		Process p = pb.start();
		// After 120 s the output is still read and printed before the process is killed.
		boolean finita = p.waitFor(120, TimeUnit.SECONDS);
		output = leggi(log.toPath());
		System.out.print(output);
		log.delete();
		// exitValue throws while the process is running, so a stuck run must end here first.
		if (!finita)
		{
			p.destroyForcibly();
			throw new AssertionError("procedura ferma: " + cmd);
		}
		return p.exitValue();
	}

	public static int lancia(File cartella, String... comando) throws Exception
	{
		return lancia(cartella, Map.of(), comando);
	}

	public static String leggi(Path file) throws Exception
	{
		// ISO-8859-1 maps every byte to a character, so any file can be read without a decoding
		// error.
		return Files.readString(file, StandardCharsets.ISO_8859_1);
	}
}
