/*
 * STAND-IN for the Entratel authentication module: the control code that the checking software
 * writes into record A (positions 1800-1831, see DAutenticaVers) to mark a file as checked: the
 * MD5, in hex, of the whole file with positions 1674-1831 of record A blank (the fields that the
 * authenticator writes, and the code itself). It is read, computed on a temporary copy, and
 * compared by the caller.
 */
package sogei.V9TJU003.autenticamf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class HashCodeManagerMF
{
	public static final int POSIZIONE = 1800, LUNGHEZZA = 32, ESCLUSI = 1674;

	private final Path file;
	private Path temp;

	public HashCodeManagerMF(String file) throws IOException
	{
		this.file = Path.of(file);
		temp = Files.createTempFile("controllo", ".dcm");
		Files.copy(this.file, temp, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		try (RandomAccessFile raf = new RandomAccessFile(temp.toFile(), "rw"))
		{
			raf.seek(ESCLUSI);
			raf.writeBytes(" ".repeat(POSIZIONE + LUNGHEZZA - ESCLUSI));
		}
	}

	/** il codice scritto nel record A; errore se il file non ha un record A che lo contenga */
	public String readHash() throws IOException
	{
		byte[] inizio = new byte[POSIZIONE + LUNGHEZZA];
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r"))
		{
			raf.readFully(inizio);
		}
		String record = new String(inizio, StandardCharsets.ISO_8859_1);
		if (record.charAt(0) != 'A' || record.indexOf('\n') >= 0) throw new IOException("Record A assente o troppo corto");
		return record.substring(POSIZIONE).trim();
	}

	public String computeHash() throws IOException, NoSuchAlgorithmException
	{
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(temp)));
	}

	public void delFileTemp() throws IOException
	{
		Files.deleteIfExists(temp);
	}
}
