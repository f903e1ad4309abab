/*
 * STAND-IN, part of sito.Telematici: the cadastral consultation ("territorio/Visure") with its
 * provinces and municipalities, the subjects (F persons, G companies) found by tax code, and their
 * buildings (F) and land (T) in each province, served from the data file; the style sheets too.
 */
package sito;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import sito.Telematici.Richiesta;

class Catasto
{
	// provincia|sigla|nome
	// comune|sigla provincia|codice catastale|nome
	// soggetto|id|F|codice fiscale|cognome|nome|luogo di nascita|data di nascita   soggetto|id|G|codice fiscale|denominazione|sede
	// immobile|id soggetto|F|sigla provincia|comune|indirizzo|foglio|particella|subalterno|titolarita'|categoria|classe|consistenza|rendita
	// immobile|id soggetto|T|sigla provincia|comune|titolarita'|foglio|particella|porzione|qualita'|classe|superficie|reddito dominicale|reddito agrario
	static final String[] COLONNEF = {"Comune", "Indirizzo", "Foglio", "Particella", "Sub", "Titolarit\u00e0", "Categoria", "Classe", "Consistenza", "Rendita"},
			COLONNET = {"Comune", "Titolarit\u00e0", "Foglio", "Particella", "Porzione", "Qualit\u00e0", "Classe", "Superficie", "Reddito dominicale", "Reddito agrario"};

	static void registra(Telematici t)
	{
		t.pagine.put("/territorio/Visure/NuovaRicerca.do", r -> { if (r.autenticata()) nuovaricerca(t, r); });
		t.pagine.put("/territorio/Visure/provincia.do", r -> { if (r.autenticata()) provincia(t, r); });
		t.pagine.put("/territorio/Visure/pfCodFisc.do", r -> { if (r.autenticata()) soggetti(t, r); });
		t.pagine.put("/territorio/Visure/ElencoProvincieImmobili.do", r -> { if (r.autenticata()) province(t, r); });
		t.pagine.put("/territorio/Visure/SoggettoDaProvincie.do", r -> { if (r.autenticata()) immobili(t, r); });
		for (String css : new String[] {"canali", "contenuti_home", "footer", "menu_canali", "menu_principale", "menu_tab",
				"servizi_telematici", "servizi_telematici_EF", "struttura_sito", "testata", "print"})
			t.pagine.put("/css/" + css + ".css", r -> foglio(r, css));
		t.pagine.put("/territorio/theme/sisterCitizen.css", r -> foglio(r, "sisterCitizen"));
	}

	/**
	 * Every style sheet here is made up on the spot rather than being the site's own sheet. Each
	 * one has only the charset line, a comment with its name, a font rule for the class of that
	 * name in lower case, and a table rule.
	 */
	static void foglio(Richiesta r, String nome) throws IOException
	{
		r.file("text/css", nome + ".css", ("@CHARSET \"ISO-8859-1\";\n/* " + nome + " */\n." + nome.toLowerCase()
				+ " { font-family: Arial, sans-serif; }\ntable { border-collapse: collapse; }\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	static String provincia(Telematici t, String sigla)
	{
		for (String[] p : t.righe("provincia", sigla)) return sigla + ", " + p[2];
		return sigla;
	}

	static void nuovaricerca(Telematici t, Richiesta r) throws IOException
	{
		r.sessione.valori.remove("tipoPersona");
		StringBuilder sb = new StringBuilder("<form action=\"/territorio/Visure/provincia.do\" method=\"post\"><select name=\"provincia\">"
				+ "<option value=\"--, Selezionare\">Selezionare la provincia</option><option value=\"IT, NAZIONALE\">NAZIONALE</option>");
		for (String[] p : t.righe("provincia"))
			sb.append("<option value=\"" + provincia(t, p[1]) + "\">" + p[2] + "</option>");
		sb.append("</select><select name=\"tipoPersona\"><option value=\"F\">Persona fisica</option><option value=\"G\">Persona giuridica</option></select>");
		r.html("Visure catastali", sb.append("<input type=\"submit\" name=\"Conferma\" value=\"Conferma\"></form>").toString());
	}

	/** scelta della provincia (o nazionale) e del tipo di soggetto: i comuni della provincia e la ricerca per codice fiscale */
	static void provincia(Telematici t, Richiesta r) throws IOException
	{
		r.sessione.valori.put("tipoPersona", r.par("tipoPersona"));
		String sigla = r.par("provincia").split(",")[0];
		StringBuilder sb = new StringBuilder("<form action=\"/territorio/Visure/pfCodFisc.do\" method=\"post\">"
				+ "<select name=\"comune\"><option value=\"--\">Tutti i comuni</option>");
		for (String[] c : t.righe("comune", sigla))
			sb.append("<option value=\"" + c[2] + "," + c[1] + "," + c[3] + "\">" + c[3] + "</option>");
		sb.append("</select><select name=\"tipoCatasto\"><option value=\"F\">Fabbricati</option><option value=\"T\">Terreni</option></select>");
		r.html("Visure catastali", sb.append("<input type=\"text\" name=\"codFisc\"><input type=\"submit\" value=\"Ricerca\"></form>").toString());
	}

	/** i soggetti (omonimi) del tipo scelto con il codice fiscale dato */
	static void soggetti(Telematici t, Richiesta r) throws IOException
	{
		r.sessione.valori.put("tipoCatasto", r.par("tipoCatasto"));
		StringBuilder sb = new StringBuilder();
		for (String[] s : t.righe("soggetto"))
			if (s[2].equals(r.sessione.valori.get("tipoPersona")) && s[3].equalsIgnoreCase(r.par("codFisc").trim()))
			{
				sb.append("<tr><td headers=\"header1\"><input type=\"radio\" name=\"idSoggSelez\" value=\"" + s[1] + "\"></td>");
				for (int i = 4; i < s.length; i++) sb.append("<td headers=\"header" + (i - 2) + "\">" + s[i] + "</td>");
				sb.append("<td headers=\"header" + (s.length - 2) + "\">" + s[3] + "</td></tr>");
			}
		if (sb.length() == 0)
			r.html("Visure catastali", "<span class=\"errore_txt\">Nessun soggetto trovato con il codice fiscale " + r.par("codFisc") + "</span>");
		else
			r.html("Visure catastali", "<table summary=\"Questa tabella elenca i risultati per omonimi.\"><tr><th id=\"header1\">Seleziona</th>"
					+ "<th>Dati anagrafici</th></tr>" + sb + "</table>");
	}

	/** le province in cui il soggetto ha immobili, con quanti del catasto scelto */
	static void province(Telematici t, Richiesta r) throws IOException
	{
		Map<String, Integer> conta = new LinkedHashMap<String, Integer>();
		for (String[] i : t.righe("immobile", r.par("idSoggSelez")))
			conta.merge(i[3], i[2].equals(r.sessione.valori.get("tipoCatasto")) ? 1 : 0, Integer::sum);
		StringBuilder sb = new StringBuilder("<table summary=\"Questa tabella elenca i risultati per provincie.\">"
				+ "<tr><th id=\"header1\">Seleziona</th><th id=\"header2\">Provincia</th><th id=\"header3\">Immobili</th></tr>");
		for (Map.Entry<String, Integer> p : conta.entrySet())
			sb.append("<tr><td headers=\"header1\"><input type=\"radio\" name=\"codProvincia\" value=\"" + provincia(t, p.getKey())
					+ "\"></td><td headers=\"header2\">" + provincia(t, p.getKey()).substring(p.getKey().length() + 2)
					+ "</td><td headers=\"header3\">" + p.getValue() + "</td></tr>");
		r.html("Visure catastali", sb.append("</table>").toString());
	}

	/** gli immobili del soggetto nella provincia, del catasto scelto */
	static void immobili(Telematici t, Richiesta r) throws IOException
	{
		String tipo = r.sessione.valori.get("tipoCatasto"), sigla = r.par("codProvincia").split(",")[0];
		String[] intestazione = "F".equals(tipo) ? COLONNEF : COLONNET;
		StringBuilder sb = new StringBuilder("<tr>");
		for (int k = 0; k < intestazione.length; k++) sb.append("<th id=\"col" + k + "\">" + intestazione[k] + "</th>");
		sb.append("</tr>");
		int righe = 0;
		for (String[] i : t.righe("immobile", r.par("idSoggSelez")))
			if (i[2].equals(tipo) && i[3].equals(sigla))
			{
				sb.append("<tr>");
				for (int k = 4; k < i.length; k++) sb.append("<td headers=\"col" + (k - 4) + "\">" + i[k] + "</td>");
				sb.append("</tr>");
				righe++;
			}
		String legenda = "<fieldset><legend>" + ("F".equals(tipo) ? "Fabbricati" : "Terreni") + " nella provincia di "
				+ provincia(t, sigla) + "</legend></fieldset>";
		if (righe == 0) r.html("Visure catastali", legenda + "<span class=\"errore_txt\">Nessun immobile trovato</span>");
		else r.html("Visure catastali", legenda + "<table summary=\"Questa tabella elenca i risultati per "
				+ ("F".equals(tipo) ? "fabbricati" : "terreni") + ".\">" + sb + "</table>");
	}
}
