/*
 * STAND-IN for the communications-printing host application: a declaration model, read from
 * modelli.txt: modello|code|description|short description|abbreviation|tax period|prospetto:template,...
 */
package zallavo.gtpi.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

public class Modello
{
	private String[] c;
	private final Hashtable prospetti = new Hashtable();

	public static Modello carica(String codice) throws IOException
	{
		for (String riga : Files.readAllLines(Path.of(Costants.HOME + "modelli.txt")))
		{
			String[] c = riga.split("\\|");
			if (c[0].equals("modello") && c[1].equalsIgnoreCase(codice))
			{
				Modello m = new Modello();
				m.c = c;
				for (String p : c[6].split(",")) m.prospetti.put(p.split(":")[0], p.split(":")[1]);
				return m;
			}
		}
		throw new IOException("Modello " + codice + " non previsto");
	}

	public String getcodice() { return c[1]; }
	public String getdescrizione() { return c[2]; }
	public String getdescrizione_breve() { return c[3]; }
	public String getsigla() { return c[4]; }
	public String getperiodo_imposta() { return c[5]; }
	/** prospetto (2 caratteri) -> file del modello pdf */
	public Hashtable getprospetti() { return prospetti; }
}
