/*
 * STAND-IN for the Entratel payment-data dialog: writes the bank coordinates into record A.
 * Record layout of the files to authenticate (.dcm), fixed by the stand-in where the tools'
 * code gives no position (positions 0-based): every record 1898 characters, the last one 'A',
 * then CR LF. Record A: 0 'A'; 15-19 supply code (17-21 for the codes ending in 98);
 * 22-37 supplier's tax code; 1673 payment flag (0: debited on the bank account given when
 * authenticating); 1674-1696 BBAN (CIN, ABI, CAB, account); 1697 forced CIN (0 no, 2 yes);
 * 1698-1724 IBAN; 1755-1779 date, time and version of the authenticator; 1800-1831 control
 * code of the checked file (HashCodeManagerMF).
 */
package sogei.V9TJC000.controllo;

import java.awt.Frame;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DAutenticaVers
{
	public static final int BBAN = 1674, CIN_FORZATO = 1697, IBAN = 1698;

	private String nomefile;

	public DAutenticaVers(Frame padre)
	{
	}

	public void setNomeFile(String nomefile)
	{
		this.nomefile = nomefile;
	}

	private void scrivi(int posizione, String valore) throws IOException
	{
		try (RandomAccessFile raf = new RandomAccessFile(nomefile, "rw"))
		{
			raf.seek(posizione);
			raf.writeBytes(valore);
		}
	}

	public void writeCinForzato(String valore) throws IOException
	{
		scrivi(CIN_FORZATO, valore.substring(0, 1));
	}

	public void writeDatiVers_recA(String bban) throws IOException
	{
		scrivi(BBAN, String.format("%-23.23s", bban.toUpperCase()));
	}

	public void writeIBAN_recA(String iban) throws IOException
	{
		scrivi(IBAN, String.format("%-27.27s", iban.replace(" ", "").toUpperCase()));
	}
}
