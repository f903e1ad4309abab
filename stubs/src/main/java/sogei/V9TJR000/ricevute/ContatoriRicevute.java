/* STAND-IN for the Entratel receipts library: the counters of the receipts written, shared by a module's calls. */
package sogei.V9TJR000.ricevute;

public class ContatoriRicevute
{
	private int acquisiti, scartati;

	/** conta una ricevuta e ne restituisce il numero */
	public int conta(boolean scartato)
	{
		if (scartato) scartati++; else acquisiti++;
		return acquisiti + scartati;
	}

	public int getAcquisiti()
	{
		return acquisiti;
	}

	public int getScartati()
	{
		return scartati;
	}
}
