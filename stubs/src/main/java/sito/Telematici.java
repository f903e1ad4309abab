/*
 * STAND-IN for the Agenzia delle Entrate telematic services site (telematici.agenziaentrate.gov.it),
 * which can't be reached here. A small HTTP server on 127.0.0.1 that serves the pages the tools
 * request through uty.Connettore, each computed from its data file (stubs/sito/dati.txt) and its
 * in-memory state: logins, LtpaToken2 sessions, the chosen delegator, changed passwords.
 * Start: java -cp 'target/classes:target/lib/*' sito.Telematici PORT DATAFILE
 * The data file has one record a line, "kind|field|field...", '#' starts a comment; each group of
 * pages reads its own kinds and registers its own addresses in the table "pagine".
 */
package sito;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Telematici
{
	/** una pagina del sito: dalla richiesta calcola la risposta */
	public interface Pagina
	{
		void rispondi(Richiesta r) throws IOException;
	}

	/** utenza del sito: la password e la sua scadenza cambiano in memoria */
	public static class Utente
	{
		String codice, password, pincode, nome, tipo;	// tipo: E Entratel, F Fisconline
		LocalDate scadenza;
		LocalDateTime ambienteDal, ambienteAl;
	}

	/** sessione aperta dal cookie LtpaToken2: l'utente e l'utenza per cui lavora */
	public static class Sessione
	{
		Utente utente;
		String profilo;
		final Map<String, String> valori = new HashMap<String, String>();	// scelte fatte nelle pagine (ricerche in corso)
	}

	static final DateTimeFormatter GMA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter AMG = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter AMGHM = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

	final Map<String, List<String[]>> dati = new HashMap<String, List<String[]>>();
	final Map<String, Utente> utenti = new LinkedHashMap<String, Utente>();
	final Map<String, Sessione> sessioni = new HashMap<String, Sessione>();
	final Map<String, Pagina> pagine = new HashMap<String, Pagina>();
	final Set<String> scaricati = new HashSet<String>();	// ricevute ("R"+protocollo) e avvisi ("A"+protocollo) scaricati
	private HttpServer server;

	public Telematici(Path filedati) throws IOException
	{
		for (String riga : Files.readAllLines(filedati, StandardCharsets.UTF_8))
		{
			if (riga.isBlank() || riga.startsWith("#")) continue;
			String[] campi = riga.split("\\|", -1);
			dati.computeIfAbsent(campi[0], k -> new ArrayList<String[]>()).add(campi);
		}
		// utente|codice|password|pincode|scadenza password aaaammgg|ambiente dal aaaammgghhmm|al|nome|E Entratel o F Fisconline
		for (String[] u : righe("utente"))
		{
			Utente ut = new Utente();
			ut.codice = u[1]; ut.password = u[2]; ut.pincode = u[3];
			ut.scadenza = LocalDate.parse(u[4], AMG);
			ut.ambienteDal = LocalDateTime.parse(u[5], AMGHM);
			ut.ambienteAl = LocalDateTime.parse(u[6], AMGHM);
			ut.nome = u[7];
			ut.tipo = u[8];
			utenti.put(ut.codice, ut);
		}
		Accesso.registra(this);
		Ricevute.registra(this);
		Catasto.registra(this);
		Cassetto.registra(this);
	}

	/** i record di un tipo del file dati */
	public List<String[]> righe(String tipo)
	{
		return dati.getOrDefault(tipo, new ArrayList<String[]>());
	}

	/** i record di un tipo il cui primo campo e' il codice dato */
	public List<String[]> righe(String tipo, String codice)
	{
		List<String[]> ritorno = new ArrayList<String[]>();
		for (String[] r : righe(tipo)) if (r[1].equals(codice)) ritorno.add(r);
		return ritorno;
	}

	public int avvia(int porta) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/", this::gestisci);
		server.start();
		return server.getAddress().getPort();
	}

	public void ferma()
	{
		server.stop(0);
	}

	private void gestisci(HttpExchange ex) throws IOException
	{
		try
		{
			Richiesta r = new Richiesta(this, ex);
			Pagina p = pagine.get(ex.getRequestURI().getPath());
			if (p == null) r.html(404, "Pagina non trovata", "<p>Pagina non trovata: " + ex.getRequestURI().getPath() + "</p>");
			else p.rispondi(r);
		}
		catch (RuntimeException | IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			ex.close();
		}
	}

	/** una richiesta: parametri della query e del form, sessione, e i modi di rispondere */
	public static class Richiesta
	{
		final Telematici sito;
		final HttpExchange ex;
		final Map<String, String> par = new HashMap<String, String>();
		Sessione sessione;

		Richiesta(Telematici sito, HttpExchange ex) throws IOException
		{
			this.sito = sito;
			this.ex = ex;
			leggi(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody())
			{
				leggi(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null)
				for (String c : cookie.split(";\\s*"))
					if (c.startsWith("LtpaToken2=")) sessione = sito.sessioni.get(c.substring(11));
		}

		private void leggi(String coppie)
		{
			if (coppie == null || coppie.isEmpty()) return;
			for (String c : coppie.split("&"))
			{
				int i = c.indexOf('=');
				if (i > 0) par.put(URLDecoder.decode(c.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(c.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		public String par(String nome)
		{
			return par.getOrDefault(nome, "");
		}

		/** indirizzo assoluto su questo sito */
		public String url(String percorso)
		{
			return "http://" + ex.getRequestHeaders().getFirst("Host") + percorso;
		}

		public void html(int stato, String titolo, String corpo) throws IOException
		{
			invia(stato, "text/html; charset=ISO-8859-1", null, ("<html><head><title>" + titolo
					+ "</title></head><body>" + corpo + "</body></html>").getBytes(StandardCharsets.ISO_8859_1));
		}

		public void html(String titolo, String corpo) throws IOException
		{
			html(200, titolo, corpo);
		}

		public void redirect(String percorso) throws IOException
		{
			ex.getResponseHeaders().set("Location", url(percorso));
			html(302, "Spostato", "<a href=\"" + percorso + "\">" + percorso + "</a>");
		}

		/** un documento da scaricare, con il suo nome nel Content-Disposition */
		public void file(String tipo, String nome, byte[] contenuto) throws IOException
		{
			invia(200, tipo, nome, contenuto);
		}

		public void cookie(String valore)
		{
			ex.getResponseHeaders().add("Set-Cookie", "LtpaToken2=" + valore + "; Path=/");
		}

		/** false, con la pagina di accesso negato, se la richiesta non ha una sessione */
		public boolean autenticata() throws IOException
		{
			if (sessione == null) html(401, "Accesso negato", "<p>Sessione non valida: eseguire l'accesso.</p>");
			return sessione != null;
		}

		private void invia(int stato, String tipo, String nome, byte[] contenuto) throws IOException
		{
			ex.getResponseHeaders().set("Content-Type", tipo);
			if (nome != null) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + nome + "\"");
			ex.sendResponseHeaders(stato, contenuto.length == 0 ? -1 : contenuto.length);
			ex.getResponseBody().write(contenuto);
		}
	}

	/** pagine di accesso: login, scelta dell'utenza di lavoro, cambio password, messaggi, logout */
	static class Accesso
	{
		static void registra(Telematici t)
		{
			t.pagine.put("/TelentWebLogin/j_security_check", r -> login(t, r));
			t.pagine.put("/Abilitazione/CambioPassword/ICambioPassword.jsp", r -> r.html("Password scaduta",
					"<p>La password dell'utente " + r.par("userCP") + " e' scaduta: e' necessario cambiarla.</p>"));
			t.pagine.put("/Abilitazione/CambioPassword/CambioPassword.do", r -> cambio(r, t.utenti.get(r.par("userCP"))));
			t.pagine.put("/Servizi", r -> { if (r.autenticata()) r.html("Servizi", "<p>Benvenuto " + r.sessione.utente.nome + "</p>"); });
			t.pagine.put("/Servizi/Utente/SceltaProfilo/CreaListaDeleganti1.do", r -> listadeleganti(t, r));
			t.pagine.put("/Servizi/Utente/SceltaProfilo/AssociazioneProfilo1.do", r -> sceltaprofilo(t, r));
			t.pagine.put("/Servizi/Utente/CambioPassword/CambioPassword.do", r -> { if (r.autenticata()) cambio(r, r.sessione.utente); });
			t.pagine.put("/Servizi/Messaggi.jsp", r -> messaggi(t, r));
			t.pagine.put("/Servizi/CloseSessions", r -> {
				if (r.sessione != null) t.sessioni.values().remove(r.sessione);
				r.html("Uscita", "<p>Sessione chiusa.</p>");
			});
		}

		static void login(Telematici t, Richiesta r) throws IOException
		{
			Utente u = t.utenti.get(r.par("j_username"));
			String pin = r.par("codicepin");
			if (u == null || !u.password.equals(r.par("j_password")) || !(pin.isEmpty() || pin.equals(u.pincode)))
				r.html("Autenticazione fallita", "<p class=\"errore\">Utente, password o pincode errati.</p>");
			else if (u.scadenza.isBefore(LocalDate.now()))
				r.redirect("/Abilitazione/CambioPassword/ICambioPassword.jsp?userCP=" + u.codice);
			else
			{
				Sessione s = new Sessione();
				s.utente = u;
				s.profilo = u.codice;
				String token = UUID.randomUUID().toString();
				t.sessioni.put(token, s);
				r.cookie(token);
				r.redirect(t.righe("delega", u.codice).isEmpty() ? "/Servizi" : "/Servizi/Utente/SceltaProfilo/CreaListaDeleganti1.do");
			}
		}

		/** l'utente stesso e i suoi deleganti: delega|utente|codice fiscale delegante|denominazione */
		static Map<String, String> profili(Telematici t, Utente u)
		{
			Map<String, String> ritorno = new LinkedHashMap<String, String>();
			ritorno.put(u.codice, u.nome);
			for (String[] d : t.righe("delega", u.codice)) ritorno.put(d[2], d[3]);
			return ritorno;
		}

		static void listadeleganti(Telematici t, Richiesta r) throws IOException
		{
			if (!r.autenticata()) return;
			StringBuilder sb = new StringBuilder("<form action=\"/Servizi/Utente/SceltaProfilo/AssociazioneProfilo1.do\" method=\"post\">"
					+ "<select name=\"sceltaDelegante\"><option value=\"\">-- scegli --</option>");
			for (Map.Entry<String, String> p : profili(t, r.sessione.utente).entrySet())
				sb.append("<option value=\"" + p.getKey() + "\">" + p.getKey() + " - " + p.getValue() + "</option>");
			r.html("Scelta utenza di lavoro", sb.append("</select><input type=\"submit\" value=\"Invia\"></form>").toString());
		}

		static void sceltaprofilo(Telematici t, Richiesta r) throws IOException
		{
			if (!r.autenticata()) return;
			String scelta = r.par("sceltaDelegante");
			String nome = profili(t, r.sessione.utente).get(scelta);
			if (nome == null)
				r.html("Scelta utenza di lavoro", "<p class=\"errore\">Non risulta alcuna delega per il codice fiscale indicato.</p>");
			else
			{
				r.sessione.profilo = scelta;
				r.html("Scelta utenza di lavoro", "<p>Stai lavorando per conto di <strong>" + scelta + "</strong> " + nome + "</p>");
			}
		}

		static void cambio(Richiesta r, Utente u) throws IOException
		{
			String nuova = r.par("newpw"), esito;
			if (u == null || !u.password.equals(r.par("oldpw"))) esito = "La password attuale non e' corretta.";
			else if (!nuova.equals(r.par("newpwf"))) esito = "La nuova password e la sua conferma non coincidono.";
			else if (nuova.equals(u.password)) esito = "La nuova password deve essere diversa dalla precedente.";
			else if (nuova.length() < 8 || nuova.length() > 15) esito = "La nuova password deve avere da 8 a 15 caratteri.";
			else
			{
				u.password = nuova;
				u.scadenza = LocalDate.now().plusDays(90);
				esito = "Cambio password effettuato con successo.";
			}
			r.html("Cambio password", "<div class=\"errore_txt\"><ul><li>" + esito + "</li></ul></div>");
		}

		/** scadenze dell'utente collegato e conteggi dell'utenza di lavoro */
		static void messaggi(Telematici t, Richiesta r) throws IOException
		{
			if (!r.autenticata()) return;
			Utente u = r.sessione.utente;
			String profilo = r.sessione.profilo;
			DateTimeFormatter ora = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
			r.html("Messaggi", "<ul>"
					+ "<li><strong>Scadenza password fra " + ChronoUnit.DAYS.between(LocalDate.now(), u.scadenza) + " giorni</strong></li>"
					+ "<li><strong>L'ambiente di sicurezza \u00e8 disponibile con periodo di validit\u00e0 dal "
					+ u.ambienteDal.format(ora) + " al " + u.ambienteAl.format(ora) + "</strong></li>"
					+ "<li><a href=\"/Servizi/AvvisiReg/ListaAvvisiReg.do?tipoDoc=ARI\">Avvisi regolari: " + Ricevute.nuovi(t, profilo, "ARI") + "</a></li>"
					+ "<li><a href=\"/Servizi/Preavvisi/ListaPreavvisi.do?tipoDoc=PTI\">Avvisi irregolari: " + Ricevute.nuovi(t, profilo, "PTI") + "</a></li>"
					+ "<li><a href=\"/Ricevute/Dispatcher?type=I&amp;func=RNL\">Ricevute non lette: " + Ricevute.nonlette(t, profilo) + "</a></li>"
					+ "</ul>");
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.out.println("Utilizzo : sito.Telematici PORTA FILEDATI");
			System.exit(1);
		}
		int porta = new Telematici(Path.of(args[1])).avvia(Integer.parseInt(args[0]));
		System.out.println("Sito in ascolto su http://127.0.0.1:" + porta);
	}
}
