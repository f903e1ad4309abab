/* STAND-IN for the communications-printing host application: a supply, with its declarations and their communications by id. */
package zallavo.gtpi.beans;

import java.util.Hashtable;

public class Fornitura
{
	private final String cod_intermed;
	private final Hashtable dichiarazioni = new Hashtable(), comunicazioni = new Hashtable();

	public Fornitura(String cod_intermed)
	{
		this.cod_intermed = cod_intermed;
	}

	public String getCod_intermed()
	{
		return cod_intermed;
	}

	public Hashtable getDichiarazioni()
	{
		return dichiarazioni;
	}

	public Hashtable getComunicazioni()
	{
		return comunicazioni;
	}
}
