/*
 * STAND-IN for the Entratel receipt module of the supply IVA25: the data of one receipt record
 * of a .rel file. Record layout, fixed by the stand-in where the tools don't give it (0-based):
 * every record 0-16 protocol of the file, 17 record kind (P file header, R document receipt,
 * Q receipt of a discarded file), 18-25 date received ddMMyyyy, 27-31 supply code.
 * P: 32-36 receipts version (RV100), 37-52 supplier's tax code, 53-112 file name, 113-118 documents.
 * R and Q: 32-37 document number (000000 for Q), 38-53 taxpayer's tax code, 54-113 taxpayer's
 * name, 114 outcome (A accepted, S discarded), 115-120 record number, 121-126 of records,
 * 127-186 message. stubs/sogei/ricevute_prova.sh makes such a file.
 */
package sogei.V9TJR000.ricevute.iva25;

public class IVA25DatiRicevuta
{
	private String record = "";

	public void setRecordR_Q(String record)
	{
		this.record = String.format("%-187s", record);
	}

	/** PROT, CONTR_CF, CONTR_DENOM, DATA, ESITO, MESSAGGIO */
	public String getDato(String campo)
	{
		switch (campo)
		{
			case "PROT": return record.substring(0, 17) + " - " + record.substring(32, 38) + " del " + getDato("DATA");
			case "CONTR_CF": return record.substring(38, 54).trim();
			case "CONTR_DENOM": return record.substring(54, 114).trim();
			case "DATA": return record.substring(18, 20) + "/" + record.substring(20, 22) + "/" + record.substring(22, 26);
			case "ESITO": return record.substring(114, 115);
			case "MESSAGGIO": return record.substring(127, 187).trim();
			default: return "";
		}
	}
}
