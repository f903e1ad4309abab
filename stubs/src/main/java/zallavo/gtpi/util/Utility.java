/* STAND-IN for the communications-printing host application: text helpers for the forms. */
package zallavo.gtpi.util;

import java.text.Normalizer;

public class Utility
{
	/** il nome senza spazi ripetuti (cognome e nome a larghezza fissa diventano "COGNOME NOME") */
	public static String compattaNome(String nome)
	{
		return nome.trim().replaceAll("\\s+", " ");
	}

	/** il testo centrato in una riga larga quanto detto */
	public static String centra(String testo, int larghezza)
	{
		String t = testo.trim();
		if (t.length() >= larghezza) return t.substring(0, larghezza);
		int sinistra = (larghezza - t.length()) / 2;
		return " ".repeat(sinistra) + t + " ".repeat(larghezza - sinistra - t.length());
	}

	public static String testoTipocom(String tipo)
	{
		switch (tipo)
		{
			case "0": return "COMUNICAZIONE DI IRREGOLARITA'";
			case "1": return "COMUNICAZIONE DEGLI ESITI DEL CONTROLLO";
			case "2": return "COMUNICAZIONE DI RETTIFICA";
			case "3": return "COMUNICAZIONE DI ANNULLAMENTO";
			default: return "COMUNICAZIONE";
		}
	}

	/** il codice con uno spazio dopo ogni carattere, per le caselle del modulo; un codice di 11 cifre (2: non persona fisica) lascia vuote le ultime 5 */
	public static String CF_spaziato(String codice, String flag_pf_pnf)
	{
		String c = codice.trim();
		if (flag_pf_pnf.equals("2")) c = String.format("%-16s", c);
		return String.join(" ", c.split("")).replaceAll("\\s+$", "");
	}

	/** lettere accentate e simboli che il font dei moduli non ha */
	public static String charReplace(String testo)
	{
		return Normalizer.normalize(testo, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace("&", "E").trim();
	}
}
