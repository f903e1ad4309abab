/* STAND-IN for the communications-printing host application: a declaration's communication, its fields by code (prospetto 2 characters + field 4) in print order. */
package zallavo.gtpi.beans;

import java.util.Hashtable;
import java.util.Vector;

public class Comunicazione
{
	private final Hashtable campi_prospetti = new Hashtable();
	private final Vector v_prospetti = new Vector();

	public void addCampo(String codice, String valore)
	{
		campi_prospetti.put(codice, valore);
		v_prospetti.add(codice);
	}

	public Hashtable getCampi_prospetti()
	{
		return campi_prospetti;
	}

	public Vector getV_prospetti()
	{
		return v_prospetti;
	}
}
