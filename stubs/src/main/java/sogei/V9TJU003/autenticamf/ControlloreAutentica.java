/*
 * STAND-IN for the Entratel authentication module: the checks made on a file before it is
 * authenticated (record layout in DAutenticaVers). A supply whose payment needs bank
 * coordinates (codes F24 and LOC: BBAN; FTR and FR: IBAN) answers with the message the
 * caller expects for it.
 */
package sogei.V9TJU003.autenticamf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

public class ControlloreAutentica
{
	public static final int RECORD = 1898;
	static final String COORDINATE = "Il file selezionato non e\' gestito dall\'applicazione\n"
			+ "poiche\' richiede l\'inserimento delle coordinate bancarie.\n";

	private final PrintWriter log;
	private String cfCert = "", cfRecA = "", errore = "";

	public ControlloreAutentica(PrintWriter log, String dir)
	{
		this.log = log;
	}

	public void setCFCert(String cf)
	{
		cfCert = cf;
	}

	public String getError()
	{
		return errore;
	}

	static String recordA(String file) throws IOException
	{
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			String r = in.readLine();
			if (r == null || !r.startsWith("A") || r.length() < 38) throw new IOException("Record di testa A assente o incompleto");
			return r;
		}
	}

	/** il codice fornitura: posizioni 15-19, o 17-21 per i codici che finiscono con 98 */
	static String fornitura(String recordA)
	{
		return recordA.substring(20, 22).equals("98") ? recordA.substring(17, 22) : recordA.substring(15, 20);
	}

	public boolean doControlli(String file)
	{
		try
		{
			String fornitura = fornitura(recordA(file)).trim();
			if (fornitura.isEmpty()) errore = "Codice fornitura assente nel record A\n";
			else if (fornitura.startsWith("F24") || fornitura.startsWith("LOC") || fornitura.startsWith("FTR") || fornitura.startsWith("FR"))
				errore = COORDINATE;
			else errore = "";
		}
		catch (IOException e)
		{
			errore = e.getMessage() + "\n";
		}
		log.println("Controlli " + file + ": " + (errore.isEmpty() ? "superati" : errore.trim()));
		return errore.isEmpty();
	}

	/** ogni record lungo RECORD caratteri, con 'A' in fondo, seguito da CR LF */
	public boolean controlloCaratteriFineRec(String file)
	{
		try
		{
			byte[] dati = Files.readAllBytes(Path.of(file));
			if (dati.length == 0 || dati.length % (RECORD + 2) != 0) return false;
			for (int fine = RECORD; fine < dati.length; fine += RECORD + 2)
				if (dati[fine - 1] != 'A' || dati[fine] != '\r' || dati[fine + 1] != '\n') return false;
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public boolean estraiCfRecA(String file)
	{
		try
		{
			cfRecA = recordA(file).substring(22, 38).trim();
		}
		catch (IOException e)
		{
			return false;
		}
		if (!cfRecA.equals(cfCert)) log.println("Codice fiscale del record A " + cfRecA + " diverso da quello del certificato " + cfCert);
		return true;
	}
}
