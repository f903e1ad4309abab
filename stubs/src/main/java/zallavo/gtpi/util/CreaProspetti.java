/*
 * STAND-IN for the communications-printing host application: writes a field on the current page
 * at its position. The positions (the host's posizione table, "x,y" in points from the bottom
 * left) are looked up by the whole code, else by its field part (the last 4 characters).
 */
package zallavo.gtpi.util;

import java.util.Hashtable;
import java.util.Vector;

public class CreaProspetti
{
	/** i codici dei prospetti, separati da virgole; un codice vuoto e' un prospetto assente */
	public static Vector vectorProspetti(String prospetti)
	{
		return new Vector(java.util.Arrays.asList(prospetti.split(",", -1)));
	}

	public static void createPage(String codice, Hashtable posizione, PdfGenerator pdf, String testo)
	{
		Object pos = posizione.get(codice);
		if (pos == null) pos = posizione.get(codice.substring(2));
		if (pos == null || testo == null) return;
		String[] xy = pos.toString().split(",");
		pdf.scrivi(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()), testo);
	}
}
