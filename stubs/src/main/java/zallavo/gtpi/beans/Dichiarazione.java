/*
 * STAND-IN for the communications-printing host application: a declaration of a supply, its
 * fields as FileManager reads them. A person's name (flag 1) is surname (23) + name (21).
 */
package zallavo.gtpi.beans;

public class Dichiarazione
{
	private final String[] c;

	/** id|modello|tipo_com|tipo770|flag_pf_pnf|cf contribuente|denominazione contribuente|cf dichiarante|denominazione dichiarante|indirizzo|cap|comune|provincia|num_com|identificativo pagamento (18)|importo F24 (18)|prospetti */
	public Dichiarazione(String[] campi)
	{
		c = campi;
	}

	public String getId() { return c[0]; }
	public String getModello() { return c[1]; }
	public String getTipo_com() { return c[2]; }
	public String getTipo770() { return c[3]; }
	public String getFlag_pf_pnf() { return c[4]; }
	public String getCodice_fiscale_contr() { return c[5]; }
	public String getDenom_contr() { return c[6]; }
	public String getCodice_fiscale_dic() { return c[7]; }
	public String getDenom_dic() { return c[8]; }
	public String getIndirizzo_dic() { return c[9]; }
	public String getCap_dic() { return c[10]; }
	public String getComune_dic() { return c[11]; }
	public String getProvincia_dic() { return c[12]; }
	public String getNum_com() { return c[13]; }
	public String getIdentif_pagam() { return String.format("%-18s", c[14]); }
	public String getImporto_F24() { return String.format("%18s", c[15]).replace(' ', '0'); }
	/** i prospetti stampati, separati da virgole (vuoto: prospetto assente) */
	public String getProspetti() { return c[16]; }
}
