/*
 * STAND-IN, part of sito.Telematici: the sent files with their receipts and attachments, and the
 * notices (avvisi telematici, regular ARI and irregular PTI), served from the data file.
 * What has been downloaded is kept in memory, and the state icons follow it.
 */
package sito;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import sito.Telematici.Richiesta;

class Ricevute
{
	// invio|utenza|protocollo|tipo documento|nome file|data invio aaaammgg|stato|motivo scarto|documenti totale|acquisiti|scartati|ricevuta R pronta, D scaricata, N non pronta|nome allegato
	// avviso|utenza|ARI o PTI|protocollo|nome file|data fornitura aaaammgg|documenti|S scaricato, N no
	static void registra(Telematici t)
	{
		for (String[] i : t.righe("invio")) if (i[11].equals("D")) t.scaricati.add("R" + i[2]);
		for (String[] a : t.righe("avviso")) if (a[7].equals("S")) t.scaricati.add("A" + a[3]);

		t.pagine.put("/Ricevute/Servizio/ricevute.do", r -> { if (r.autenticata()) ricerca(t, r); });
		t.pagine.put("/Ricevute/Servizio/ricevuta.do", r -> { if (r.autenticata()) ricevuta(t, r); });
		t.pagine.put("/Ricevute/Servizio/allegato.do", r -> { if (r.autenticata()) allegato(t, r); });
		t.pagine.put("/Servizi/Preavvisi/ListaPreavvisi.do", r -> { if (r.autenticata()) avvisi(t, r); });
		t.pagine.put("/Servizi/Preavvisi/ScaricaAvviso.do", r -> { if (r.autenticata()) avviso(t, r); });
		for (String img : new String[] {"logo", "ready", "downlded", "notready"})
			t.pagine.put("/img/" + img + ".gif", r -> r.file("image/gif", img + ".gif", immagine(img)));
	}

	/** ricevute pronte e non ancora scaricate */
	static int nonlette(Telematici t, String utenza)
	{
		int n = 0;
		for (String[] i : t.righe("invio", utenza)) if (i[11].equals("R") && !t.scaricati.contains("R" + i[2])) n++;
		return n;
	}

	/** avvisi di un tipo non ancora scaricati */
	static int nuovi(Telematici t, String utenza, String tipo)
	{
		int n = 0;
		for (String[] a : t.righe("avviso", utenza)) if (a[2].equals(tipo) && !t.scaricati.contains("A" + a[3])) n++;
		return n;
	}

	static String data(String aaaammgg)
	{
		return LocalDate.parse(aaaammgg, Telematici.AMG).format(Telematici.GMA);
	}

	static String[] invio(Telematici t, Richiesta r)
	{
		for (String[] i : t.righe("invio", r.sessione.profilo)) if (i[2].equals(r.par("protocollo"))) return i;
		return null;
	}

	/** i file inviati per protocollo, o inviati fra dataInizio e dataFine (gg/mm/aaaa) */
	static void ricerca(Telematici t, Richiesta r) throws IOException
	{
		String protocollo = r.par("protocollo").trim();
		List<String[]> trovati = new ArrayList<String[]>();
		for (String[] i : t.righe("invio", r.sessione.profilo))
		{
			if (!protocollo.isEmpty()) { if (i[2].equals(protocollo)) trovati.add(i); continue; }
			try
			{
				LocalDate d = LocalDate.parse(i[5], Telematici.AMG);
				if (!d.isBefore(LocalDate.parse(r.par("dataInizio"), Telematici.GMA))
						&& !d.isAfter(LocalDate.parse(r.par("dataFine"), Telematici.GMA))) trovati.add(i);
			}
			catch (RuntimeException e)
			{
				r.html("Ricevute", "<p class=\"errore_txt\">Date di ricerca non valide</p>");
				return;
			}
		}
		// un giorno di gran traffico: la ricerca per date che lo comprende risponde dopo 31 secondi
		for (String[] l : t.righe("lento"))
		{
			LocalDate d = LocalDate.parse(l[1], Telematici.AMG);
			if (protocollo.isEmpty() && !d.isBefore(LocalDate.parse(r.par("dataInizio"), Telematici.GMA))
					&& !d.isAfter(LocalDate.parse(r.par("dataFine"), Telematici.GMA)))
				try { Thread.sleep(31000); } catch (InterruptedException e) { }
		}
		StringBuilder sb = new StringBuilder("<table class=\"ricevute\" summary=\"Elenco dei file inviati\"><tr>"
				+ "<th id=\"protocollo\">Protocollo</th><th id=\"tipodoc\">Tipo</th><th id=\"nomefile\">Nome file</th>"
				+ "<th id=\"datainvio\">Data invio</th><th id=\"stato\">Stato</th><th id=\"motivoscarto\">Scarto</th>"
				+ "<th id=\"documenti\">Documenti</th><th id=\"ricevuta\">Ricevuta</th><th id=\"allegato\">Allegato</th></tr>");
		for (String[] i : trovati)
		{
			String stato = !i[11].equals("N") ? (t.scaricati.contains("R" + i[2]) ? "downlded" : "ready") : "notready";
			sb.append("<tr><td headers=\"protocollo\">" + i[2] + "</td><td headers=\"tipodoc\">" + i[3]
					+ "</td><td headers=\"nomefile\">" + i[4] + "</td><td headers=\"datainvio\">" + data(i[5])
					+ "</td><td headers=\"stato\">" + i[6] + "</td><td headers=\"motivoscarto\">" + i[7]
					+ "</td><td headers=\"documenti totale\">" + i[8] + "</td><td headers=\"documenti acquisiti\">" + i[9]
					+ "</td><td headers=\"documenti scartati\">" + i[10] + "</td><td headers=\"ricevuta\">"
					+ (stato.equals("notready") ? "" : "<a href=\"/Ricevute/Servizio/ricevuta.do?protocollo=" + i[2] + "\">")
					+ "<img src=\"/img/" + stato + ".gif\" alt=\"" + stato + "\">" + (stato.equals("notready") ? "" : "</a>")
					+ "</td><td headers=\"allegato\">" + (i[12].isEmpty() ? "" : "<a href=\"/Ricevute/Servizio/allegato.do?protocollo="
					+ i[2] + "\">" + i[12] + "</a>") + "</td></tr>");
		}
		// la riga finale del conteggio non ha l'attributo headers
		r.html("Ricevute", sb.append("<tr><td colspan=\"9\">File trovati: " + trovati.size() + "</td></tr></table>").toString());
	}

	/** la pagina della ricevuta: il testo sta nel primo elemento dentro "contenuto"; scaricarla la segna come scaricata */
	static void ricevuta(Telematici t, Richiesta r) throws IOException
	{
		String[] i = invio(t, r);
		if (i == null || i[11].equals("N")) { r.html(404, "Ricevuta", "<p>Ricevuta non disponibile</p>"); return; }
		t.scaricati.add("R" + i[2]);
		String testo = "<html><head><title>Ricevuta</title></head><body><div id=\"contenuto\"><div class=\"ricevtxt\">"
				+ "<img alt=\"Agenzia delle Entrate\" src=\"/img/logo.gif\"><br>"
				+ "<strong>SERVIZIO TELEMATICO ENTRATEL</strong><br><strong>COMUNICAZIONE DI AVVENUTO RICEVIMENTO</strong><br><br>"
				+ "Protocollo: <strong>" + i[2] + "</strong><br>Utente: <strong>" + r.sessione.profilo + "</strong><br>"
				+ "Nome file: " + i[4] + "<br>Tipo documento: " + i[3] + "<br>Data invio: " + data(i[5]) + "<br>"
				+ "Esito: " + i[6] + "<br>Documenti trasmessi: " + i[8] + " acquisiti: " + i[9] + " scartati: " + i[10] + "<br>"
				+ "</div></div></body></html>";
		r.file("text/html; charset=ISO-8859-1", i[2] + ".html", testo.getBytes(StandardCharsets.ISO_8859_1));
	}

	static void allegato(Telematici t, Richiesta r) throws IOException
	{
		String[] i = invio(t, r);
		if (i == null || i[12].isEmpty()) { r.html(404, "Allegato", "<p>Allegato non disponibile</p>"); return; }
		r.file("application/octet-stream", i[12], ("Protocollo " + i[2] + " file " + i[4] + ": documenti scartati " + i[10]
				+ ", motivo " + i[7] + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	static void avvisi(Telematici t, Richiesta r) throws IOException
	{
		StringBuilder sb = new StringBuilder("<table class=\"ricevute\"><tr><th id=\"protocollo\">Protocollo</th>"
				+ "<th id=\"nomefile\">Nome file</th><th id=\"datafornitura\">Data</th><th id=\"documenti\">Documenti</th>"
				+ "<th id=\"elenco\">Elenco</th></tr>");
		for (String[] a : t.righe("avviso", r.sessione.profilo))
		{
			if (!a[2].equals(r.par("tipoDoc"))) continue;
			sb.append("<tr><td headers=\"protocollo\">" + a[3] + "</td><td headers=\"nomefile\">" + a[4]
					+ "</td><td headers=\"datafornitura\">" + data(a[5]) + "</td><td headers=\"documenti\">" + a[6]
					+ "</td><td headers=\"elenco\"><a href=\"/Servizi/Preavvisi/ScaricaAvviso.do?protocollo=" + a[3] + "\">"
					+ "<img src=\"/img/" + (t.scaricati.contains("A" + a[3]) ? "downlded" : "ready") + ".gif\" alt=\"scarica\"></a></td></tr>");
		}
		r.html("Avvisi telematici", sb.append("</table>").toString());
	}

	static void avviso(Telematici t, Richiesta r) throws IOException
	{
		for (String[] a : t.righe("avviso", r.sessione.profilo))
			if (a[3].equals(r.par("protocollo")))
			{
				t.scaricati.add("A" + a[3]);
				r.file("application/octet-stream", a[4], ("Avviso " + (a[2].equals("ARI") ? "regolare" : "irregolare")
						+ " " + a[3] + " del " + data(a[5]) + " per " + a[1] + ": " + a[6] + " documenti\r\n").getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
		r.html(404, "Avviso", "<p>Avviso non trovato</p>");
	}

	/** le icone del sito, disegnate */
	static byte[] immagine(String nome) throws IOException
	{
		// Each icon, including the logo, is a 16x16 filled circle drawn here rather than the
		// site's own picture. The circle is red for notready, green for ready and blue for the
		// rest.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(nome.equals("notready") ? Color.RED : nome.equals("ready") ? Color.GREEN : Color.BLUE);
		g.fillOval(0, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "gif", out);
		return out.toByteArray();
	}
}
