/* STAND-IN for the communications-printing host application: a field of a communication (code and value). */
package zallavo.gtpi.beans;

public class CampoComunicazione
{
	public String codice, valore;
}
