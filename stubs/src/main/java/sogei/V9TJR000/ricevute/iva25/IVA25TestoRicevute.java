/*
 * STAND-IN for the Entratel receipt module of the supply IVA25: writes the receipts' text of a
 * .rel file (layout in IVA25DatiRicevuta) with the markers the printing tools handle: "@&" ends a
 * section (the first holds the title, the second the receipts), "~2" ... "~1" bold. The receipts
 * follow one another; the printers paginate them.
 */
package sogei.V9TJR000.ricevute.iva25;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import sogei.V9TJR000.ricevute.ContatoriRicevute;

public class IVA25TestoRicevute
{
	public static final String VERSIONE = "RV100";

	// i printer creano un'istanza a ogni chiamata: opzioni e versione letta restano fra le chiamate
	private static String versioneFile = VERSIONE;
	private static boolean frontespizio = true, dettaglio = true;

	/** scrive il testo delle ricevute del file .rel; -9 se il file e' di una versione di ricevute diversa */
	public Integer scriviFile(String tipoop, String nomeRel, String fileOut) throws IOException
	{
		List<String> righe = Files.readAllLines(Path.of(nomeRel), StandardCharsets.ISO_8859_1);
		String p = String.format("%-119s", righe.get(0));
		versioneFile = p.substring(32, 37);
		if (!versioneFile.equals(VERSIONE)) return -9;
		ContatoriRicevute cr = new ContatoriRicevute();
		StringBuilder sb = new StringBuilder("RICEVUTE DEL FILE " + p.substring(53, 113).trim() + " - FORNITURA " + p.substring(27, 32) + "\n@&\n");
		sb.append("~2COMUNICAZIONE DI AVVENUTO RICEVIMENTO~1\n");
		sb.append("Protocollo del file   : ~2" + p.substring(0, 17) + "~1\n");
		sb.append("Ricevuto il           : " + p.substring(18, 20) + "/" + p.substring(20, 22) + "/" + p.substring(22, 26) + "\n");
		sb.append("Fornitore             : " + p.substring(37, 53).trim() + "\n");
		sb.append("Documenti del file    : " + Integer.parseInt(p.substring(113, 119).trim()) + "\n \n");
		for (String r : righe.subList(1, righe.size()))
			if (r.length() > 17 && (r.charAt(17) == 'R' || r.charAt(17) == 'Q')) sb.append(getTesto(p, r, cr, 3)).append(" \n");
		sb.append("Documenti acquisiti: " + cr.getAcquisiti() + "   scartati: " + cr.getScartati() + "\n@&\n");
		Files.writeString(Path.of(fileOut), sb, StandardCharsets.ISO_8859_1);
		return 0;
	}

	/** la versione delle ricevute dell'ultimo file letto */
	public String getVersioneRicevutaFile()
	{
		return versioneFile;
	}

	/** opzioni di stampa: [frontespizio della ricevuta, dettaglio del documento] */
	public String setVOpzioni(Vector opzioni)
	{
		frontespizio = Boolean.TRUE.equals(opzioni.get(0));
		dettaglio = Boolean.TRUE.equals(opzioni.get(1));
		return "frontespizio " + (frontespizio ? "si" : "no") + ", dettaglio " + (dettaglio ? "si" : "no");
	}

	/** il testo della ricevuta di un record R o Q (tipo 3: testo per la stampa) */
	public String getTesto(String recordP, String record, ContatoriRicevute cr, Integer tipo)
	{
		IVA25DatiRicevuta d = new IVA25DatiRicevuta();
		d.setRecordR_Q(record);
		boolean scartato = d.getDato("ESITO").equals("S") || record.charAt(17) == 'Q';
		int numero = cr.conta(scartato);
		StringBuilder sb = new StringBuilder();
		if (frontespizio)
		{
			sb.append("~2RICEVUTA N. " + numero + (record.charAt(17) == 'Q' ? " - SCARTO DEL FILE" : "") + "~1\n");
			sb.append("Protocollo documento  : " + d.getDato("PROT") + "\n");
			sb.append("Contribuente          : " + d.getDato("CONTR_CF") + " " + d.getDato("CONTR_DENOM") + "\n");
			sb.append("Esito                 : ~2" + (scartato ? "SCARTATO" : "ACQUISITO") + "~1\n");
		}
		if (dettaglio)
		{
			sb.append("Fornitura             : " + recordP.substring(27, 32) + " file " + recordP.substring(0, 17) + "\n");
			sb.append("Messaggio             : " + d.getDato("MESSAGGIO") + "\n");
		}
		return sb.toString();
	}

	/** le intestazioni ripetute sulle pagine che continuano una sezione */
	public Vector getHeader(String tipoop)
	{
		return new Vector(List.of("RICEVUTE DEL FILE (segue)", "RICEVUTE DEI DOCUMENTI (segue)", "RIEPILOGO (segue)", " "));
	}

	public Vector getPagine(String tipoop)
	{
		return new Vector(List.of("Frontespizio", "Ricevute dei documenti"));
	}

	public Vector getPrintHeader()
	{
		return new Vector(List.of("AGENZIA DELLE ENTRATE - RICEVUTE DELLA FORNITURA IVA25", "SERVIZIO TELEMATICO ENTRATEL"));
	}

	public Boolean getPrintPage()
	{
		return Boolean.TRUE;
	}

	public Boolean getPrintLine()
	{
		return Boolean.TRUE;
	}
}
