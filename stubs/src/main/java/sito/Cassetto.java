/*
 * STAND-IN, part of sito.Telematici: the "cassetto fiscale". An Entratel intermediary's clients
 * with their delegations and PIN codes (and the site's limit of 300 delegations per answer), each
 * taxpayer's F23 and F24 payments by year (an F24 payment may hold several delegations), the
 * declarations of intent and the other data pages, served from the data file; the payment forms
 * and receipts are PDFs made here.
 */
package sito;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import sito.Telematici.Richiesta;

class Cassetto
{
	// cliente|intermediario|codice fiscale|denominazione|data delega aaaammgg|ATTIVA o DA ATTIVARE|pincode
	// clienti|intermediario|quanti|dal aaaammgg|stato: tanti clienti di prova, uno al giorno
	// f23|codice fiscale|anno|indice|data versamento aaaammgg|saldo|causale
	// f24|codice fiscale|anno|numero|protocollo|progressivo delega|data aaaammgg|saldo|quietanza S/N
	// intento|codice fiscale|anno|progressivo|protocollo (11)|numero (7)|data aaaammgg|partita iva fornitore|partita iva dichiarante|attribuita il aaaammgg
	// altro|codice fiscale|codice pagina|titolo|testo|pdf S/N     altrodett|codice fiscale|codice pagina|etichetta|testo
	static final int LIMITE = 300;
	static final String SERVLET = "/CassettoFiscale/Cassetto/CassettoFiscaleServlet";

	static void registra(Telematici t)
	{
		t.pagine.put("/Servizi/RegAccessiExt", r -> { if (r.autenticata()) accesso(t, r); });
		t.pagine.put("/CassettoFiscale/Cassetto/AccessoCassettoServlet", r -> { if (r.autenticata()) login(t, r); });
		t.pagine.put(SERVLET, r -> { if (r.autenticata()) servlet(t, r); });
		t.pagine.put("/CassettoFiscale/ConsultazioneCassetto/CassettoFiscaleServlet", r -> { if (r.autenticata()) servlet(t, r); });
		t.pagine.put("/Servizi/CassettoI/ElencoClientiCassetto.do", r -> { if (r.autenticata()) elencoclienti(t, r); });
		t.pagine.put("/Servizi/GestDelegheCass/Interrogazione/InterrDelegaInterm.do", r -> { if (r.autenticata()) deleghe(t, r); });
		for (String css : new String[] {"cf", "cf_slider", "cf_test", "cf_base", "cf_menu", "cf_tabelle", "cf_datepicker"})
			t.pagine.put("/CassettoFiscale/Cassetto/css/" + css + ".css", r -> Catasto.foglio(r, css));
		t.pagine.put("/css/style.css", r -> Catasto.foglio(r, "style"));
	}

	/** i clienti dell'intermediario: codice fiscale, denominazione, data della delega, stato, pincode */
	static List<String[]> clienti(Telematici t, String intermediario)
	{
		List<String[]> ritorno = new ArrayList<String[]>();
		for (String[] c : t.righe("cliente", intermediario)) ritorno.add(new String[] {c[2], c[3], c[4], c[5], c[6]});
		for (String[] s : t.righe("clienti", intermediario))
			for (int i = 0; i < Integer.parseInt(s[2]); i++)
				ritorno.add(new String[] {String.format("CLI%05dA01H501X", i + 1), "CLIENTE DI PROVA " + (i + 1),
						LocalDate.parse(s[3], Telematici.AMG).plusDays(i).format(Telematici.AMG), s[4], ""});
		return ritorno;
	}

	/** il tipo di utenza: Entratel sceglie fra cassetto personale e dei clienti, Fisconline solo il personale */
	static void accesso(Telematici t, Richiesta r) throws IOException
	{
		String form = "<form action=\"/CassettoFiscale/Cassetto/AccessoCassettoServlet\" method=\"post\">";
		if (r.sessione.utente.tipo.equals("E"))
			form += "<input type=\"radio\" id=\"personale\" name=\"tipoRicerca\" value=\"P\">Personale"
					+ "<input type=\"radio\" id=\"cliente\" name=\"tipoRicerca\" value=\"C\">Cliente"
					+ "<input type=\"text\" name=\"CF\"><input type=\"password\" name=\"PINCODE\">";
		else form += "<input type=\"hidden\" name=\"tipoRicerca\" value=\"P\">";
		r.html("Cassetto fiscale", form + "<input type=\"submit\" value=\"Accedi\"></form>");
	}

	static void login(Telematici t, Richiesta r) throws IOException
	{
		String cf = r.sessione.profilo;
		if (r.par("tipoRicerca").equals("C"))
		{
			cf = r.par("CF").trim().toUpperCase();
			String[] cliente = null;
			if (r.sessione.utente.tipo.equals("E"))
				for (String[] c : clienti(t, r.sessione.utente.codice)) if (c[0].equals(cf) && c[3].equals("ATTIVA")) cliente = c;
			if (cliente == null)
			{
				r.html("Cassetto fiscale", "<div class=\"errore_diagn\">Il contribuente " + cf + " non ha delegato l'intermediario</div>");
				return;
			}
			if (!cliente[4].equals(r.par("PINCODE").trim()))
			{
				r.html("Cassetto fiscale", "<div class=\"errore_pin\">Il PIN inserito non e' corretto</div>");
				return;
			}
		}
		r.sessione.valori.put("cassetto", cf);
		pagina(t, r, "Cassetto fiscale di " + cf, "<p>Benvenuto nel cassetto fiscale</p>");
	}

	/** ogni pagina del cassetto ha il menu delle pagine dei dati e quello di versamenti e altre dichiarazioni */
	static void pagina(Telematici t, Richiesta r, String titolo, String corpo) throws IOException
	{
		String cf = r.sessione.valori.get("cassetto");
		StringBuilder sb = new StringBuilder("<div id=\"core_menu\"><ul>");
		for (String[] a : t.righe("altro", cf))
			sb.append("<li class=\"livello2\"><a href=\"" + SERVLET + "?Ric=" + a[2] + "\">" + a[3] + "</a></li>");
		sb.append("</ul></div><div id=\"menu_dati\"><a href=\"" + SERVLET + "?Ric=VERS\">Versamenti</a> <a href=\"" + SERVLET
				+ "?Ric=ALTREDICH\">Altre dichiarazioni</a></div>");
		r.html(titolo, sb + "<div class=\"primo\">Contribuente <strong>" + cf + "</strong> " + nome(t, cf) + "</div>" + corpo);
	}

	static String nome(Telematici t, String cf)
	{
		for (String[] c : t.righe("cliente")) if (c[2].equals(cf)) return c[3];
		return t.utenti.containsKey(cf) ? t.utenti.get(cf).nome : "";
	}

	/** le richieste al servlet del cassetto, secondo il parametro Ric */
	static void servlet(Telematici t, Richiesta r) throws IOException
	{
		String ric = r.par("Ric"), cf = r.sessione.valori.get("cassetto"), anno = r.par("Anno");
		if (ric.equals("logoff"))
		{
			r.sessione.valori.remove("cassetto");
			r.html("Cassetto fiscale", "<p>Uscita dal cassetto fiscale</p>");
			return;
		}
		if (cf == null) { r.html(403, "Cassetto fiscale", "<p>Accesso al cassetto non eseguito</p>"); return; }
		switch (ric)
		{
			case "VERS":
				pagina(t, r, "Versamenti", (t.righe("f23", cf).isEmpty() ? "" : "<a href=\"" + SERVLET + "?Ric=F23\">F23</a> ")
						+ (t.righe("f24", cf).isEmpty() ? "" : "<a href=\"" + SERVLET + "?Ric=F24\">F24</a>"));
				return;
			case "ALTREDICH":
				pagina(t, r, "Altre dichiarazioni", t.righe("intento", cf).isEmpty() ? "" : "<a href=\"" + SERVLET + "?Ric=IDE\">Dichiarazioni di intento</a>");
				return;
			case "F23": case "F24": case "IDE":
				if (anno.isEmpty()) anni(t, r, ric, cf); else if (ric.equals("F23")) elencof23(t, r, cf, anno);
				else if (ric.equals("F24")) elencof24(t, r, cf, anno); else elencointenti(t, r, cf, anno);
				return;
			case "DETF23": case "DETF24":
				dettaglio(t, r, ric, cf, anno);
				return;
			case "DELEGHEF24":
				delegheF24(t, r, cf, anno);
				return;
			case "DETIDE":
				for (String[] i : t.righe("intento", cf))
					if (i[2].equals(anno) && i[3].equals(r.par("prog")))
					{
						r.html("Dichiarazione di intento", "<div class=\"help\"><br><b>Dati del dichiarante</b> codice fiscale <b>" + cf
								+ "</b><br>Partita IVA <b>" + i[8] + "</b> attribuita il " + Ricevute.data(i[9]) + "<br>"
								+ "Stato della dichiarazione registrata nella partita IVA <b>" + i[7] + "</b> dal " + Ricevute.data(i[6]) + "<br></div>");
						return;
					}
				break;
			default:
				for (String[] a : t.righe("altro", cf))
					if (a[2].equals(ric)) { altro(t, r, cf, a); return; }
		}
		r.html(404, "Cassetto fiscale", "<p>Dati non trovati</p>");
	}

	/** la barra degli anni con dati del tipo chiesto */
	static void anni(Telematici t, Richiesta r, String ric, String cf) throws IOException
	{
		TreeSet<String> anni = new TreeSet<String>();
		for (String[] v : t.righe(ric.equals("IDE") ? "intento" : ric.toLowerCase(), cf)) anni.add(v[2]);
		StringBuilder sb = new StringBuilder("<div id=\"slider\">");
		for (String a : anni.descendingSet()) sb.append("<a href=\"" + SERVLET + "?Ric=" + ric + "&amp;Anno=" + a + "\">" + a + "</a> ");
		pagina(t, r, ric, sb.append("</div>").toString());
	}

	static String colonna(String contenuto)
	{
		return "<div id=\"colonna1\">" + contenuto + "</div>";
	}

	static void elencof23(Telematici t, Richiesta r, String cf, String anno) throws IOException
	{
		StringBuilder sb = new StringBuilder("<table class=\"dati\"><tr><th>Data</th><th>Saldo</th><th>Dettaglio</th></tr>");
		for (String[] v : t.righe("f23", cf))
			if (v[2].equals(anno))
				sb.append("<tr><td headers=\"dataversamento\">" + Ricevute.data(v[4]) + "</td><td headers=\"saldo\">" + v[5]
						+ " EUR</td><td headers=\"dettaglio\"><a href=\"" + SERVLET + "?Ric=DETF23&amp;Anno=" + anno + "&amp;indice=" + v[3]
						+ "&amp;tipo=F23\">dettaglio</a></td></tr>");
		pagina(t, r, "F23 " + anno, colonna(sb.append("</table>").toString()));
	}

	/** i pagamenti F24 dell'anno: le deleghe dello stesso numero formano un pagamento */
	static Map<String, List<String[]>> pagamenti(Telematici t, String cf, String anno)
	{
		Map<String, List<String[]>> ritorno = new LinkedHashMap<String, List<String[]>>();
		for (String[] v : t.righe("f24", cf))
			if (v[2].equals(anno)) ritorno.computeIfAbsent(v[3], k -> new ArrayList<String[]>()).add(v);
		return ritorno;
	}

	static BigDecimal importo(String saldo)
	{
		return new BigDecimal(saldo.replace(".", "").replace(',', '.'));
	}

	static String saldo(BigDecimal importo)
	{
		return String.format(java.util.Locale.ITALY, "%,.2f", importo);
	}

	static String quietanza(String[] v, String anno)
	{
		return v[8].equals("S") ? "<a href=\"" + SERVLET + "?Ric=DETF24&amp;Anno=" + anno + "&amp;numero=" + v[3] + "&amp;prog="
				+ v[5] + "&amp;stampa=Q\">quietanza</a>" : "";
	}

	static void elencof24(Telematici t, Richiesta r, String cf, String anno) throws IOException
	{
		StringBuilder sb = new StringBuilder("<table class=\"dati\"><tr><th>N.</th><th>Deleghe</th><th>Data</th><th>Saldo</th>"
				+ "<th>Protocollo</th><th>Quietanza</th></tr>");
		for (List<String[]> p : pagamenti(t, cf, anno).values())
		{
			String[] v = p.get(0);
			BigDecimal totale = BigDecimal.ZERO;
			for (String[] d : p) totale = totale.add(importo(d[7]));
			String dettaglio = p.size() > 1 ? "?Ric=DELEGHEF24&amp;Anno=" + anno + "&amp;numero=" + v[3]
					: "?Ric=DETF24&amp;Anno=" + anno + "&amp;numero=" + v[3] + "&amp;prog=" + v[5];
			sb.append("<tr><td><a href=\"" + SERVLET + dettaglio + "\">" + v[3] + "</a></td><td>" + p.size() + "</td><td>"
					+ Ricevute.data(v[6]) + "</td><td>" + saldo(totale) + " EUR</td><td>" + v[4] + "</td><td>"
					+ (p.size() > 1 ? "" : quietanza(v, anno)) + "</td></tr>");
		}
		pagina(t, r, "F24 " + anno, colonna(sb.append("</table>").toString()));
	}

	/** le deleghe di un pagamento F24 che ne ha piu' d'una */
	static void delegheF24(Telematici t, Richiesta r, String cf, String anno) throws IOException
	{
		StringBuilder sb = new StringBuilder("<table class=\"dati\"><tr><th>Delega</th><th>Data</th><th>Saldo</th><th>Protocollo</th><th>Quietanza</th></tr>");
		for (String[] v : pagamenti(t, cf, anno).getOrDefault(r.par("numero"), new ArrayList<String[]>()))
			sb.append("<tr><td><a href=\"" + SERVLET + "?Ric=DETF24&amp;Anno=" + anno + "&amp;numero=" + v[3] + "&amp;prog=" + v[5]
					+ "\">" + v[5] + "</a></td><td>" + Ricevute.data(v[6]) + "</td><td>" + v[7] + " EUR</td><td>" + v[4]
					+ "</td><td>" + quietanza(v, anno) + "</td></tr>");
		pagina(t, r, "F24 " + anno, colonna(sb.append("</table>").toString()));
	}

	/** la pagina di un versamento F23 o di una delega F24, il suo modello in pdf (stampa=P) e la quietanza (stampa=Q) */
	static void dettaglio(Telematici t, Richiesta r, String ric, String cf, String anno) throws IOException
	{
		String[] v = null;
		for (String[] d : t.righe(ric.equals("DETF23") ? "f23" : "f24", cf))
			if (d[2].equals(anno) && (ric.equals("DETF23") ? d[3].equals(r.par("indice")) : d[3].equals(r.par("numero")) && d[5].equals(r.par("prog"))))
				v = d;
		if (v == null) { r.html(404, "Cassetto fiscale", "<p>Versamento non trovato</p>"); return; }
		List<String> righe = new ArrayList<String>();
		righe.add("Contribuente " + cf + " " + nome(t, cf));
		if (ric.equals("DETF23"))
		{
			righe.add("Modello F23 - indice " + v[3]);
			righe.add("Data versamento " + Ricevute.data(v[4]));
			righe.add("Causale " + v[6]);
			righe.add("Saldo " + v[5] + " EUR");
		}
		else
		{
			righe.add("Modello F24 n. " + v[3] + " delega " + v[5]);
			righe.add("Protocollo " + v[4]);
			righe.add("Data versamento " + Ricevute.data(v[6]));
			righe.add("Saldo " + v[7] + " EUR");
		}
		if (r.par("stampa").equals("P") || r.par("stampa").equals("Q") && ric.equals("DETF24") && v[8].equals("S"))
		{
			if (r.par("stampa").equals("Q")) righe.set(1, "Quietanza del modello F24 n. " + v[3] + " delega " + v[5]);
			r.file("application/pdf", ric.substring(3) + "_" + cf + ".pdf", pdf(righe));
			return;
		}
		String query = r.ex.getRequestURI().getRawQuery();
		StringBuilder dati = new StringBuilder("<div class=\"bordoDati\">\r\n");
		for (String riga : righe.subList(1, righe.size())) dati.append("<p>" + riga + "</p>\r\n");
		pagina(t, r, ric.substring(3), colonna("<div class=\"contribuente\"><b>Contribuente</b> <b>" + cf + "</b> " + nome(t, cf)
				+ "</div><div class=\"dati_bordo\">" + dati + "</div><a href=\"" + SERVLET + "?" + query.replace("&", "&amp;")
				+ "&amp;stampa=P\"><img src=\"/img/ready.gif\" alt=\"\"> stampa</a></div>"));
	}

	static void elencointenti(Telematici t, Richiesta r, String cf, String anno) throws IOException
	{
		StringBuilder sb = new StringBuilder("<div class=\"dati_bordo\"><ul>");
		for (String[] i : t.righe("intento", cf))
			if (i[2].equals(anno))
				sb.append("<li><b>Progressivo " + i[3] + "</b> Dichiarazione <b>" + i[4] + " - " + i[5] + " del " + Ricevute.data(i[6])
						+ "</b> fornitore <a href=\"" + SERVLET + "?Ric=DETIDE&amp;Anno=" + anno + "&amp;prog=" + i[3] + "\">" + i[7] + "</a></li>");
		pagina(t, r, "Dichiarazioni di intento " + anno, colonna(sb.append("</ul></div>").toString()));
	}

	/** una pagina degli altri dati: il suo pdf (stampa=S) e le sue pagine di dettaglio */
	static void altro(Telematici t, Richiesta r, String cf, String[] a) throws IOException
	{
		List<String[]> dettagli = new ArrayList<String[]>();
		for (String[] d : t.righe("altrodett", cf)) if (d[2].equals(a[2])) dettagli.add(d);
		if (r.par("stampa").equals("S") && a[5].equals("S"))
		{
			r.file("application/pdf", a[2] + "_" + cf + ".pdf", pdf(List.of(a[3] + " - " + cf + " " + nome(t, cf), a[4])));
			return;
		}
		String testo = a[4];
		StringBuilder link = new StringBuilder();
		for (int k = 0; k < dettagli.size(); k++)
		{
			if (r.par("dett").equals(dettagli.get(k)[3])) testo = dettagli.get(k)[4];
			else if (r.par("dett").isEmpty())
				link.append("<a href=\"" + SERVLET + "?Ric=" + a[2] + "&amp;dett=" + dettagli.get(k)[3] + "\">" + dettagli.get(k)[3] + "</a> ");
		}
		if (r.par("dett").isEmpty() && a[5].equals("S")) link.append("<a href=\"" + SERVLET + "?Ric=" + a[2] + "&amp;stampa=S\">stampa</a>");
		pagina(t, r, a[3], "<div class=\"centrato\"><h3>" + a[3] + (r.par("dett").isEmpty() ? "" : " - " + r.par("dett"))
				+ "</h3><p>" + testo + "</p>" + link + "</div>");
	}

	static byte[] pdf(List<String> righe) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Document doc = new Document();
			PdfWriter.getInstance(doc, out);
			doc.open();
			for (String riga : righe) doc.add(new Paragraph(riga));
			doc.close();
			return out.toByteArray();
		}
		catch (DocumentException e)
		{
			throw new IOException(e);
		}
	}

	/** l'elenco dei clienti dell'intermediario */
	static void elencoclienti(Telematici t, Richiesta r) throws IOException
	{
		StringBuilder sb = new StringBuilder("<table class=\"ricevute\"><tr><th id=\"codFisCli\">Codice fiscale</th>"
				+ "<th id=\"denominazione\">Denominazione</th><th id=\"stato\">Stato</th></tr>");
		for (String[] c : clienti(t, r.sessione.utente.codice))
			sb.append("<tr><td headers=\"codFisCli\">" + c[0] + "</td><td headers=\"denominazione\">" + c[1]
					+ "</td><td headers=\"stato\">" + c[3] + "</td></tr>");
		r.html("Elenco clienti", sb.append("</table>").toString());
	}

	/** le deleghe conferite nel periodo, del tipo chiesto (A attive, D da attivare), al piu' LIMITE per risposta */
	static void deleghe(Telematici t, Richiesta r) throws IOException
	{
		LocalDate dal, al;
		try
		{
			dal = LocalDate.of(Integer.parseInt(r.par("annoi")), Integer.parseInt(r.par("mesei")), Integer.parseInt(r.par("giori")));
			al = LocalDate.of(Integer.parseInt(r.par("annof")), Integer.parseInt(r.par("mesef")), Integer.parseInt(r.par("giorf")));
		}
		catch (RuntimeException e)
		{
			r.html("Deleghe", "<span id=\"errore\">Date del periodo non valide</span>");
			return;
		}
		String stato = r.par("tipologia").equals("D") ? "DA ATTIVARE" : "ATTIVA";
		List<String[]> trovate = new ArrayList<String[]>();
		for (String[] c : clienti(t, r.sessione.utente.codice))
		{
			LocalDate d = LocalDate.parse(c[2], Telematici.AMG);
			if (c[3].equals(stato) && !d.isBefore(dal) && !d.isAfter(al)) trovate.add(c);
		}
		trovate.sort((a, b) -> a[0].compareTo(b[0]));
		String tipo = stato.equals("ATTIVA") ? "attive" : "da attivare";
		if (trovate.size() > LIMITE)
			r.html("Deleghe", "<span id=\"errore\">Sono presenti piu' di " + LIMITE + " deleghe " + tipo + " nel periodo: restringere la ricerca</span>");
		else if (trovate.isEmpty())
			r.html("Deleghe", "<span id=\"errore\">Non esistono deleghe " + tipo + " attribuite all'intermediario nel periodo indicato</span>");
		else
		{
			StringBuilder sb = new StringBuilder("<table summary=\"La tabella riporta il dettaglio delle deleghe confererite\">"
					+ "<tr><th>Codice fiscale</th><th>Denominazione</th><th>Data</th><th>Stato</th></tr>");
			for (String[] c : trovate)
				sb.append("<tr><td>" + c[0] + "</td><td>" + c[1] + "</td><td>" + Ricevute.data(c[2]) + "</td><td>" + c[3] + "</td></tr>");
			r.html("Deleghe", sb.append("</table>").toString());
		}
	}
}
