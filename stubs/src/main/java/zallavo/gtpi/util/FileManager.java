/*
 * STAND-IN for the communications-printing host application: loads a supply from
 * Costants.DATI_DIR/<id>.txt, one record a line ('#' comment):
 *   fornitura|id|intermediary code
 *   dichiarazione|fields of Dichiarazione, in its order
 *   campo|declaration id|code (prospetto 2 + field 4)|value     (in print order)
 */
package zallavo.gtpi.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import zallavo.gtpi.beans.Comunicazione;
import zallavo.gtpi.beans.Dichiarazione;
import zallavo.gtpi.beans.Fornitura;

public class FileManager
{
	public static Fornitura caricaFornitura(String id_forn) throws IOException
	{
		Fornitura forn = null;
		for (String riga : Files.readAllLines(Path.of(Costants.DATI_DIR + id_forn + ".txt")))
		{
			if (riga.startsWith("#") || riga.isBlank()) continue;
			String[] c = riga.split("\\|", -1);
			if (c[0].equals("fornitura")) forn = new Fornitura(c[2]);
			else if (c[0].equals("dichiarazione"))
			{
				forn.getDichiarazioni().put(c[1], new Dichiarazione(Arrays.copyOfRange(c, 1, c.length)));
				forn.getComunicazioni().put(c[1], new Comunicazione());
			}
			else if (c[0].equals("campo")) ((Comunicazione) forn.getComunicazioni().get(c[1])).addCampo(c[2], c[3]);
		}
		if (forn == null) throw new IOException("Fornitura " + id_forn + " senza record fornitura");
		return forn;
	}
}
