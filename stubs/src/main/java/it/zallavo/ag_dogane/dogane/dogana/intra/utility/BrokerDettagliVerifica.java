/*
 * STAND-IN for the customs agency's Intra check library: checks the form of an Intra file's
 * records and reports, as text, each fault with its line, or that the file is correct.
 * The record layout is fixed here (the tools' code does not give it), 75 characters a record:
 *   1-5 "EUROX", 6-16 filer's VAT number (11 digits), 17-22 period yyyyMM (6 digits),
 *   23 record kind (0 list header, 1 sales, 2 purchases), 24-28 progressive number (5 digits),
 *   kinds 1 and 2: 29-30 partner's country (letters), 31-42 partner's VAT number,
 *   43-55 amount in euro (13 digits), 56-75 blank.
 * A file that can't be read gives its result at once, from the constructor.
 */
package it.zallavo.ag_dogane.dogane.dogana.intra.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BrokerDettagliVerifica
{
	static final int LUNGHEZZA = 75;

	private BufferedReader parser;
	private String validateResult;

	public BrokerDettagliVerifica(File file)
	{
		try
		{
			parser = new BufferedReader(new FileReader(file));
		}
		catch (IOException e)
		{
			validateResult = "Impossibile leggere il file " + file.getName() + "\r\n";
		}
	}

	public String getValidateResult()
	{
		return validateResult;
	}

	/** controlla tutti i record; true quando il controllo e' stato eseguito */
	public boolean validate() throws IOException
	{
		StringBuilder errori = new StringBuilder();
		String r;
		int riga = 0;
		while ((r = parser.readLine()) != null)
		{
			riga++;
			if (r.length() != LUNGHEZZA)
			{
				errori.append("Riga " + riga + ": lunghezza del record " + r.length() + " invece di " + LUNGHEZZA + "\r\n");
				continue;
			}
			if (!r.startsWith("EUROX")) errori.append("Riga " + riga + ": il record non inizia con EUROX\r\n");
			char tipo = r.charAt(22);
			if (tipo < '0' || tipo > '2') errori.append("Riga " + riga + ": tipo record '" + tipo + "' non previsto\r\n");
			numerico(errori, riga, r, 5, 16, "partita IVA");
			numerico(errori, riga, r, 16, 22, "periodo");
			numerico(errori, riga, r, 23, 28, "progressivo");
			if (tipo == '1' || tipo == '2')
			{
				if (!r.substring(28, 30).matches("[A-Z]{2}")) errori.append("Riga " + riga + ": codice paese non valido\r\n");
				numerico(errori, riga, r, 42, 55, "ammontare");
			}
		}
		if (riga == 0) errori.append("Il file non contiene record\r\n");
		validateResult = errori.length() == 0 ? "File corretto: " + riga + " record controllati\r\n" : errori.toString();
		return true;
	}

	private static void numerico(StringBuilder errori, int riga, String r, int da, int a, String campo)
	{
		if (!r.substring(da, a).matches("\\d+"))
			errori.append("Riga " + riga + ": campo " + campo + " (colonne " + (da + 1) + "-" + a + ") non numerico\r\n");
	}

	public void closeParser() throws IOException
	{
		if (parser != null) parser.close();
	}
}
