/* STAND-IN for the communications-printing host application: a field of a communication (WinFornDicTs only declares one). */
package zallavo.gtpi.beans;

public class CampoComunicazione
{
}
