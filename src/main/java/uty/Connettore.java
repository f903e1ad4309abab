/*
 * Runs one HTTP session against the tax agency's online services with Apache HttpClient. It logs
 * in, picks the user to work for, then reads the cadastral, fiscal-drawer, notice and receipt
 * pages with the Jericho parser and writes HTML, PDF and fixed-width text files from them. Every
 * request goes through generaget or generapost, which run the call on the shared static client and
 * then call elaboraentity. elaboraentity puts the answer in the public fields: s holds a parsed
 * page, entity holds a raw body, and ct and cdfn hold the content type and file name. Each method
 * reads those fields right after its own request, so the order of calls decides which page a
 * method sees. Failures are written through Gerrori to the outcome file rc.esito and raised in
 * fatal, which callers test after each step.
 */
package uty;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTagType;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The client, last response, request objects, command line and error context are static, so every
 * instance shares one session and one set of options. The parsed result fields are per instance.
 * The three-argument constructor must run before any request, because it creates the client and
 * sets the command line and display; the no-argument constructor sets none of this.
 */
public class Connettore
{
	//--------------------------- variabili GLOBALI
	public String FS = File.separator;	// separatore di path salvato per comodita
	
	//--------------------------- varibili privati DELLA CLASSE
	private Class localclasse = this.getClass();
	private static Gerrori err;						// wraper di gestione e scrittura errori
	private static Class classe;					// la classe che esegue il setout degli errori catturati saveto per comodita
	/**
	 * Static, so each call to the three-argument constructor replaces the client, and its cookies,
	 * for every instance.
	 */
	private static DefaultHttpClient httpclient;	// gestore si sessione letto e scritto dagli altri metodi
	private static HttpResponse response;			// stessa cosa di sopra
	private static HttpGet httpget;					// stessa cosa di sopra
	private static HttpPost httppost;				// stessa cosa di sopra
	private static RigaComando rc;					// riga di comando salvatata per comodita
	private static Header[] cd;						// content-disposition per l'utilizzo nel metodo elaboraentity() usata per salvare i file sul disco
	private HttpContext localContext = new BasicHttpContext();	// contesto HTTP
	
	//--------------------------- varibili PUBBLICI DELLA CLASSE
	public HttpHost targethost;						// obiettivo della richiesta
	public HttpUriRequest req;						// URI della richiesta
	public String location;							// URI delle informazioni di ritorno
	public HttpEntity entity;						// entity di ritorno
	public Source s;								// oggetto di ritorni dalle richieste get/post
	public String ct;								// tipo di ritorno (text/html) etc...
	public String cdfn;								// content-disposition per il nome di salvataggio
	/**
	 * Cleared by many methods when they start and set when their step fails, so it describes only
	 * the most recent step the caller ran.
	 */
	public boolean fatal;							// errore grave

	
	// ---------------------- sito sister : dichiarazione della sessione
	
	// Url pagine valide del sito per l'accesso SISTER
	public String	urlbase	= System.getProperty("urlbase", "https://telematici.agenziaentrate.gov.it"),
					autpage = urlbase + "/TelentWebLogin/j_security_check",
					seldele = urlbase + "/Servizi/Utente/SceltaProfilo/AssociazioneProfilo1.do",
					listdele= urlbase + "/Servizi/Utente/SceltaProfilo/CreaListaDeleganti1.do",
					chgpwd 	= urlbase + "/Servizi/Utente/CambioPassword/CambioPassword.do",
					pwdscaduta = urlbase + "/Abilitazione/CambioPassword/ICambioPassword.jsp?userCP",
					forzachgpwd  = urlbase + "/Abilitazione/CambioPassword/CambioPassword.do?userCP=";
	
	/**
	 * Set by autentica only when the error-context class is the password-change one and login
	 * lands on the expired-password page. changepassword then posts to the forced-change form and
	 * skips the result check.
	 */
	public boolean forzapwd = false; 	// forza il cambio della password con password scaduta
	
	// ---------------------- sito catasto fabbricati
	
	// Url pagine valide del sito per catato fabbricati
	public String	logoutcata = urlbase + "/Servizi/CloseSessions",
					nuovaricercacata = urlbase + "/territorio/Visure/NuovaRicerca.do", 
					provinciacata = urlbase + "/territorio/Visure/provincia.do",
					soggetticata = urlbase + "/territorio/Visure/pfCodFisc.do",
					elecomcata = urlbase + "/territorio/Visure/ElencoProvincieImmobili.do",
					sodaprocata = urlbase + "/territorio/Visure/SoggettoDaProvincie.do";
		
	// fogli di stile catasto fabbricati
	public String[] csscata =
	{
		urlbase + "/css/canali.css",
		urlbase + "/css/contenuti_home.css",
		urlbase + "/css/footer.css",
		urlbase + "/css/menu_canali.css",
		urlbase + "/css/menu_principale.css",
		urlbase + "/css/menu_tab.css",
		urlbase + "/css/servizi_telematici.css",
		urlbase + "/css/servizi_telematici_EF.css",
		urlbase + "/css/struttura_sito.css",
		urlbase + "/css/testata.css",
		urlbase + "/css/print.css",
		urlbase + "/territorio/theme/sisterCitizen.css"

	};
	
		
	//variabili globali per i fogli di stile trovati
	public static String scsscata = "";	// fogli di stile catasto fabbricati
	/**
	 * Filled by ricercaprovincia with the option values of the province select. Placeholder
	 * entries starting with "--" and the national entry starting with "IT" are left out.
	 */
	public List recpro;								// elenco province
	
	// -----------------------------  sito cassetto fiscale 
	
	// url pagine valide della consultazioe cassetto fiscale

	public String	basecassetto  = 
						urlbase 
						+ "/Servizi/RegAccessiExt?servizio=SERPI&url=/CassettoFiscale/Cassetto/Dispatcher&type=D&func=CAS&menu=INT",
					logincassetto = urlbase + "/CassettoFiscale/Cassetto/AccessoCassettoServlet",
					logoffcassetto = 
						urlbase + "/CassettoFiscale/ConsultazioneCassetto/CassettoFiscaleServlet?Ric=logoff";

	// url di ricerca dei pdf e download dati
	
	public String 	ricercaf23 = "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=F23",
					ricercaf24 = "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=F24",
					ricercaint = "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=IDE",		
					ricercaanno[] = 
					{
						urlbase + ricercaf23,
						urlbase + ricercaf24,
						urlbase + ricercaint	
					},
					annosubmit[] = 
					{
						urlbase + "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=F23&Anno=",
						urlbase + "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=F24&Anno=",
						urlbase + "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=IDE&Anno="						
					},
					controlloversamenti = "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=VERS",
					controllointento = "/CassettoFiscale/Cassetto/CassettoFiscaleServlet?Ric=ALTREDICH";
	// controlli disponibilita dati nel cassetto
	
	public boolean cassettof23 = false,
					cassettof24 = false,
					intento = false;
	
	// parte comune del sito tra sister e cassetto fiscale
	
	public String[] 	csscassetto = 
	{
		urlbase + "/css/canali.css",
		urlbase + "/css/contenuti_home.css",
		urlbase + "/css/footer.css",
		urlbase + "/css/menu_canali.css",
		urlbase + "/css/menu_principale.css",
		urlbase + "/css/menu_tab.css",
		urlbase + "/css/servizi_telematici.css",
		urlbase + "/css/servizi_telematici_EF.css",
		urlbase + "/css/struttura_sito.css",
		urlbase + "/css/testata.css",
		
		urlbase + "/CassettoFiscale/Cassetto/css/cf.css",
		urlbase + "/CassettoFiscale/Cassetto/css/cf_slider.css",
		urlbase + "/CassettoFiscale/Cassetto/css/cf_test.css",
		urlbase + "/CassettoFiscale/Cassetto/css/cf_base.css",
		urlbase + "/CassettoFiscale/Cassetto/css/cf_menu.css",
		urlbase + "/CassettoFiscale/Cassetto/css/cf_tabelle.css",
		urlbase + "/CassettoFiscale/Cassetto/css/cf_datepicker.css",
		
		urlbase + "/css/style.css",
		
		urlbase + "/css/print.css"
		
		
	};
	
	//url pagine clienti
	public String clipage = urlbase + "/Servizi/CassettoI/ElencoClientiCassetto.do",		
					clipagenew = urlbase + "/Servizi/GestDelegheCass/Interrogazione/InterrDelegaInterm.do";
				
	//innesco recupero dati
	
	public String ctriva = urlbase + "/CassettoFiscale/ConsultazioneCassetto/CassettoFiscaleServlet?Ric=Comp",
					pdiva = urlbase + "/CassettoFiscale/ConsultazioneCassetto/CassettoFiscaleServlet?Ric=PROPres"; 					
	
	/**
	 * Filled once by recuperacsscassetto the first time a page export needs it. An empty string
	 * means the stylesheets have not been fetched yet, or all of them failed.
	 */
	public String scsscassetto = "";				// css dove saranno inseriti tutti i fogli di stile
	public int tipocassetto = 0;								// 0 = non determinata, 1 = Fisconline, 2 = Entratel
	/**
	 * recuperapagina sets Cfglobal to the tax code it uses in file names. It resets CausVers to
	 * empty on every call and fills it only for F23 pages that have a causale line.
	 */
	public String Cfglobal,										// codice fiscale di elaborazione
						CausVers;								// causale della delega f23			
	
	// riferimenti url x il controllo avvisi
	public String avvirr = urlbase + "/Servizi/Preavvisi/ListaPreavvisi.do?tipoDoc=PTI",
					avvreg = urlbase + "/Servizi/Preavvisi/ListaPreavvisi.do?tipoDoc=ARI";			
		
	public String ricpage = urlbase + "/Ricevute/Servizio/ricevute.do";
	/**
	 * Page read by recuperainformazioni. Its bold texts give the password expiry and security
	 * environment validity, and its links give the notice and receipt counters.
	 */
	public String messaggi = urlbase + "/Servizi/Messaggi.jsp";

	/**
	 * Display that receives progress messages and, in recavv, a label and progress steps. Only the
	 * three-argument constructor sets it.
	 */
	private Video vi;

	//costruttore della classe
	public Connettore() {}
	/**
	 * Keeps the error-context class, the command line and the display, then builds the shared
	 * client with retries, circular redirects allowed, optional timeouts and an optional proxy. rc
	 * must be non-null and must have a non-null proxyh, because it is trimmed.
	 */
	public Connettore(Class c, RigaComando rigacomando, Video video)
	{
		classe = c;						// dove inserire gli errori
		rc = rigacomando;				// riga di comando delle opzioni disponibili
		vi = video;						// visualizzazione video
		
		// With the debug option, commons-logging is switched to SimpleLog and the HttpClient
		// packages are set to debug level through system properties.
		if (rc.debug == true)
		{
			System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "debug");
		}
		
		// inizializzazione sessione
		
		httpclient = new DefaultHttpClient();
		// Retries a failed request up to 3 times. The second argument also allows resending a
		// request that was already fully sent.
		httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
		// Lets a redirect chain revisit a URI it has already passed. Without this, HttpClient
		// stops such a chain with a circular-redirect error.
		httpclient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
		
		//eventuali impostazioni di timeout estrapolate dalla riga di comando
		if(rc.timeout > 0) settatimeout(rc.timeout);
		// Both values are in milliseconds. Zero or a negative value keeps the library default.
		if(rc.sotimeout > 0) settasotimeout(rc.sotimeout);
		
		
		//inserimento proxy
		if(!rc.proxyh.trim().equals("") && rc.proxyp != 0)
		{
			// The proxy becomes the default route for every request. It is set only when the host
			// is not blank and the port is not zero.
			HttpHost hcProxyHost = new HttpHost(rc.proxyh,rc.proxyp);
			httpclient.getParams().setParameter("http.route.default-proxy", hcProxyHost);
		}
	}
	
	//impostazione timeout del client in millisecondi
	
	public void settatimeout(int msec)
	{
		// Changes the shared client's parameters, so the connect timeout applies to every later
		// request of every instance.
		HttpParams p = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(p, msec);
	}
	
	public int getsotimeout()
	{
		// Reads the socket read timeout now on the shared client. In HttpClient 0 means no limit.
		return HttpConnectionParams.getSoTimeout(httpclient.getParams());
	}
	
	public void settasotimeout(int msec)
	{
		HttpParams p = httpclient.getParams();
		// The socket timeout limits how long a read waits for data. It changes the shared
		// parameters like settatimeout.
		HttpConnectionParams.setSoTimeout(p, msec);
	}
	
	
	/** scorre tutti i cookies e se trova quello cercato restituisce true */
	private boolean trovacookie(String cookie)
	{
		// Checks the cookie names in the client's store, ignoring case, and returns false on an
		// empty store. autentica uses this to judge login success by the session token cookie, not
		// by status code or page.
		List<Cookie> cookies = httpclient.getCookieStore().getCookies();
		if (cookies.isEmpty()) 
		{
			return false;
		}
		else
		{
			for (int i = 0; i < cookies.size(); i++)
			{
				// Stops at the first match, so duplicate cookie names make no difference.
				if(cookies.get(i).getName().equalsIgnoreCase(cookie)) return true;
			}
		}
		
		return false;
	}
	
	public void spegni()
	{
		// Shuts down the connection manager of the static client. This ends the session for every
		// instance sharing it.
		httpclient.getConnectionManager().shutdown();
	}
	
	/**
	 * After this returns, s, entity, ct and cdfn describe the final answer. That includes the page
	 * reached through a 302, which eseguimetodopost follows itself.
	 */
	public void generapost(String Url, List<NameValuePair> nvps) throws IOException
	{
		httppost = new HttpPost(Url);
		// The pairs become a URL-encoded form body in UTF-8. For example, user=a b and pin=1 are
		// sent as user=a+b&pin=1.
		httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		eseguimetodopost();
	}
	
	/**
	 * Plain GET. The fields describe the answer once it returns, just as for generapost.
	 */
	public void generaget(String Url) throws IOException
	{
		httpget = new HttpGet(Url);
		eseguimetodoget();
	}
	
	public void generaget(String Url, List<NameValuePair> nvps) throws IOException
	{
		// Uses form encoding to build the query string and appends it after "?". For example,
		// pairs a=1 and b="x y" give Url?a=1&b=x+y.
		String par = EntityUtils.toString(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		httpget = new HttpGet(Url + "?" + par);
		eseguimetodoget();
	}
	
	private void eseguimetodopost() throws IOException
	{	//viene scorporata dia generaget per eventali redirect
		// The POST and the GET share localContext, so elaboraentity can read the host and the
		// request actually sent last.
		response = httpclient.execute(httppost, localContext);
		// The body is processed before the status check. For a redirect, s or entity first hold
		// the 302 answer and are then replaced by the answer to the GET.
		elaboraentity();
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)
		{
			Header[] locations = response.getHeaders("Location");
			// The unread redirect body is consumed so that its connection is released before the
			// next request on the same client.
			if (entity!= null) entity.consumeContent();
			// Only the first Location header is followed, through a new GET. A 302 with no
			// Location keeps the redirect answer as the result.
			if(locations.length > 0) generaget(locations[0].getValue());
		}
	}
	

	private void eseguimetodoget() throws IOException
	{	//viene scorporata da eseguimetodopost per eventali redirect
		// A GET needs no manual redirect step; the client's own redirect handling is used, and the
		// context records the final target.
		response = httpclient.execute(httpget, localContext);
		elaboraentity();
	}
	
	/**
	 * Resets s, ct and cdfn, then copies the target host and the last request from the context. It
	 * takes the download name from Content-Disposition and sorts the body: HTML and JavaScript are
	 * parsed into s, and any other type stays in entity for the caller to read or save.
	 */
	public void elaboraentity() throws IOException
	{
		// The context holds the request actually sent last. After a redirect this is the redirect
		// target, which autentica joins with the host to form location.
		targethost = (HttpHost) localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		req = (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);

		//inizializzazioe variabili di ritorno

		s = null;ct = null;cdfn = null;

		// recupero del nome del file con l'estenzione del ritorno da salvare
		cd = response.getHeaders("Content-Disposition");
		// Only the first element of the first Content-Disposition header is read. For example,
		// attachment; filename="dir/r.pdf" gives cdfn r.pdf through nomebase. With no filename
		// parameter, cdfn stays null.
		if (cd.length > 0 && cd[0].getElements()[0].getParameterByName("filename") != null) cdfn = nomebase(cd[0].getElements()[0].getParameterByName("filename").getValue());				

		//recupero del content
		entity = response.getEntity();
		if (entity != null && entity.getContentType() != null) ct = entity.getContentType().getValue();
		
		if (entity != null && ct != null)
		{
			// A parsed body sets entity to null, so at most one of s and entity is non-null.
			// Callers test entity != null to learn that a binary download arrived rather than a
			// page.
			if (ct.startsWith("text/html") || ct.startsWith("application/x-javascript"))
			{
				// Jericho's Source reads the whole stream when it is built, so the body is fully
				// consumed here.
				s = new Source(entity.getContent());
				entity = null;
			}
		}
	}

	/** restituisce solo il nome del file senza eventuali percorsi */
	private static String nomebase(String nome)
	{
		// Null stays null. The result is the text after the last slash or backslash, whichever
		// comes later.
		if (nome == null) return null;
		// For example, for a\b/c.pdf the last '/' is at 3 and the last '\' at 1. The maximum is 3,
		// so the result is c.pdf. With no separator, i is -1 and the whole name is kept.
		int i = Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\'));
		String base = nome.substring(i + 1);
		// Names that are only "." or ".." become empty, so they cannot point at a directory.
		if (base.equals(".") || base.equals("..")) return "";
		return base;
	}

	/**
	 * Looks up an element by id in the last parsed page and returns its id, name, action and
	 * method attributes in a TreeMap. s must not be null. Missing attributes are stored as null
	 * values.
	 */
	public TreeMap recuperaform(String idform)
	{
		TreeMap mdiv = new TreeMap();

		Element ediv = s.getElementById(idform);
		// An id that is not on the page returns null, not an empty map.
		if(ediv == null) return null;

		mdiv.put("id",ediv.getAttributeValue("id"));
		mdiv.put("name",ediv.getAttributeValue("name"));
		mdiv.put("action",ediv.getAttributeValue("action"));
		mdiv.put("method",ediv.getAttributeValue("method"));

		return mdiv;
	}

	/**
	 * Saves the last answer to nomefile. It writes the raw body when entity is set; otherwise it
	 * writes the parsed page as text, encoded in ISO-8859-1. It reads the stream in 8192-byte
	 * blocks.
	 */
	public void scrivifile(String nomefile)
    {
		File delfile = new File(nomefile);
		// Any old file is deleted first, and the result of the delete is ignored.
		delfile.delete();

		int count=0;
		byte[] bytes = new byte[8192];
		FileOutputStream fout = null;
		BufferedInputStream br = null;
		try
		{
			fout = new FileOutputStream(nomefile);

			// When entity is null, s must hold a page; the error handler below covers both
			// sources.
			if (entity != null) br = new BufferedInputStream(entity.getContent());
			else br = new BufferedInputStream(new ByteArrayInputStream(s.toString().getBytes("ISO-8859-1")));
			count = br.read(bytes);
			while ((count != -1) && (count <= 8192))
			{
				fout.write(bytes, 0, count);
				count = br.read(bytes);
			}

			if (count != -1) fout.write(bytes, 0, count);

			br.close();fout.flush();fout.close();
		}
		catch (Throwable e)
		{
			err = new Gerrori(e, classe);
			err.scrivierrore(rc.esito);
			// Any failure writes the error and ends the whole program with status -1. Callers
			// never see an exception from this method.
			System.exit(-1);
		}
    }

	/**
	 * Posts username, password and PIN from the command line to the login form. It then sorts the
	 * outcome: expired password, failure, or success, after which it chooses the delegator. Any
	 * error sets fatal and is written to rc.esito.
	 */
	public void autentica()
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new BasicNameValuePair("j_username",rc.utente));
		nvps.add(new BasicNameValuePair("j_password",rc.password));
		nvps.add(new BasicNameValuePair("codicepin", rc.pincode));

		fatal = false;
		
		vi.videolog("Accesso aree riservate Agenzia Entrate");

		try 
		{
			generapost(autpage,nvps);
			// The host URI plus the URI of the last request gives the full address of the page the
			// login ended on. It is compared by prefix with the known pages.
			location = targethost.toURI() + req.getURI();
			// Without the session token cookie, the login failed or the password has expired. The
			// address of the landing page tells the two apart.
			if(!trovacookie("LtpaToken2"))
			{
				// For the password-change caller, an expired password is not an error. forzapwd is
				// set, and the method returns without choosing a delegator, so changepassword can
				// post the forced change.
				if (classe.getCanonicalName().equals("ZenvaFen.CambioPwd"))
				{
					if (location.startsWith(pwdscaduta)) forzapwd = true;
					else 
					{
						vi.videolog("Autenticazione Fallita.");
						throw new TsException(TsException.eErrori.AUTHFAIL);
					}
				}
				else
				{
					// For every other caller, an expired password is a distinct error code that
					// the outcome file can report.
					if (location.startsWith(pwdscaduta))
					{
						vi.videolog("Password Scaduta.");
						throw new TsException(TsException.eErrori.PASSWD_EXPIRED);
					}
					else 
					{
						vi.videolog("Autenticazione Fallita.");
						throw new TsException(TsException.eErrori.AUTHFAIL);
					}
				}
			}
			else
			{
				// Landing on the delegator list means a choice is needed. A blank delegator then
				// becomes the user's own code, so sceglidelegante still posts.
				if(location.startsWith(listdele))
				{
					// se la lista dei deleganti e' stata caricata e il delegante e' impostato a blank viene fatto uguale all'utente
					if (rc.delegante.equals("")) rc.delegante = rc.utente;
				}

				// Runs only after a successful login. It does nothing when rc.delegante is still
				// blank.
				sceglidelegante();
			}
		}
		catch (TsException ts)
		{
			err = new Gerrori(ts, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return;
		}
		catch(IOException io)
		{
			// An IOException from the requests is written as the generic connection-failure code,
			// not with its own message.
			err = new Gerrori(new TsException(TsException.eErrori.CONNESSIONE_FALLITA), classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return;
		}
	}

	/**
	 * Posts rc.delegante as the chosen working user. It then checks that a strong element on the
	 * answer page has exactly that text. If the page has no such element, the code is not valid;
	 * if no page was parsed, an error-page code is raised. Both set fatal.
	 */
	public void sceglidelegante()
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		fatal = false;

		// se il delegante e' in stringa nulla non e' stata richiesta la scelta di altre utenze quindi non si esegue il post
		if (!rc.delegante.equals("")) 
		{

			// The list is created again, which throws away the empty list made at the top of the
			// method.
			vi.videolog("Scelta utenza di lavoro " + rc.delegante);
	
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("sceltaDelegante",rc.delegante));
	
			try
			{	//tento la modifica del delegate della sessione
				generapost(seldele, nvps);
			}
			catch(IOException io)
			{	//se riscontro un errore postprocesso il tentativo
				err = new Gerrori(io, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
				return;
			}
	
			try
			{
				// A null s means the answer was not HTML, for example an error body.
				if(s != null)
				{
					// These calls change Jericho's global tag-type registry for the whole process.
					// They add Microsoft, Mason and PHP tag types, then remove the PHP short form.
					// The same four lines are repeated before scans in several methods below.
					MicrosoftTagTypes.register();
					PHPTagTypes.register();
					PHPTagTypes.PHP_SHORT.deregister();
					MasonTagTypes.register();
					
					List<Element> documento = s.getAllElements(HTMLElementName.STRONG);
					//elemento il singolo elemento del vettore documento
					Element elemento;
					int ok = 0;
	
					for ( Iterator<Element> iterator = documento.iterator(); iterator.hasNext(); )
					{
					    elemento = iterator.next();
					    // The whole text of the element must equal the code exactly, with case and
					    // spaces counting.
					    if (elemento.getTextExtractor().toString().equals(rc.delegante))
					    {	//quando trovo la delega lo memorizzo la trovata e termino il ciclo per tempo !
					    	ok = 1;
					    	break;
					    }
					}
					//oppure quando trovo l'errore non proseguo piu'
					if(ok == 0) throw new TsException(TsException.eErrori.DELE_NOT_VALID);
				}
				else throw new TsException(TsException.eErrori.DELE_ERROR_PAGE);
	
			}
			catch (TsException ts)
			{
				err=new Gerrori(ts, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
			}
		}
	}

	/**
	 * Requests the session-closing page. A failure is only printed, and fatal stays false.
	 */
	public void logoutcatasto()
	{
		fatal = false;
		
		try
		{
			// logoutcf and logoutat also use this request.
			generaget(logoutcata);
		} 
		catch (IOException io)
		{
			io.printStackTrace();
		}
	}

	/**
	 * Opens the new-search page, which resets the cadastral search before a query. A failure is
	 * written and sets fatal, and recuperaidsogg tests fatal right after.
	 */
	public void resetricercacatasto()
	{
		fatal = false;
		try 
		{
			generaget(nuovaricercacata);
		}
		catch(IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}
		
	}
	
	/** recupera i fogli di stile del catasto e li accoda in scsscata
	 */
	public void recuperacsscata()
	{
		// Fetches each cadastral stylesheet in array order and appends it, wrapped in a style
		// element, to the static scsscata. The first failure stops the loop with fatal set and
		// keeps what was already appended.
		fatal = false;
		
		for (String css : csscata)
		{
			try
			{
				generaget(css);
				// Stylesheets are not HTML, so elaboraentity leaves them in entity. A null entity
				// therefore means the server answered with a page, which counts as a failure.
				// Carriage returns are removed.
				if (entity != null) scsscata += "<style type=\"text/css\">" + EntityUtils.toString(entity,"ISO-8859-1").replace("\r", "") + "</style>";
				else throw new TsException(TsException.eErrori.CSS_CATA_FAIL);
			}
			catch (TsException ts)
			{
				err = new Gerrori(ts, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
				break;
			}
			catch (IOException io)
			{
				err = new Gerrori(io, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
				break;
			}
		}
		// The charset rule is removed from the combined text, because CSS accepts it only at the
		// very start of a stand-alone stylesheet. The match is exact and case-sensitive.
		scsscata = scsscata.replace("@CHARSET \"ISO-8859-1\";", "");
	}
	
	/** recuperaidsogg()
	 * recupera i dati catastali del soggetto per ogni comune in cui risulta
	 */
	public List recuperaidsogg(String codfis, String tiposoggetto, String tipocatasto)
	{
		// Runs four cadastral steps and returns one row list per result row. Each row holds
		// tipocatasto, the subject's columns (id first), two blanks for type G, the province
		// columns, and then at least ten result columns. Any failed request returns an empty list,
		// even if rows were already gathered.
		int k = 0, j = 0;
		List ritorno = new ArrayList();
		
		// Must come first, so the form steps start from a fresh search.
		resetricercacatasto();
		
		if (fatal) return ritorno;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Step 1 posts the national scope and the person type.
		nvps.add(new BasicNameValuePair("provincia","IT, NAZIONALE"));
		nvps.add(new BasicNameValuePair("tipoPersona",tiposoggetto));			
		nvps.add(new BasicNameValuePair("Conferma","Conferma"));

		fatal=false;
		
		try
		{
			generapost(provinciacata, nvps);
			// If neither a parsed page nor a body arrived, the step failed. A non-HTML body is
			// consumed so its connection is freed.
			if ((s==null)&&(entity==null)) throw new TsException(TsException.eErrori.RETRY_STEP1_IDSOGG);
			else if (entity != null) entity.consumeContent();
		}
		catch (TsException ts)
		{
			err=new Gerrori(ts, localclasse);
			err.scrivierrore(rc.esito);
			fatal= true;
		}
		catch (IOException io)
		{
			err=new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal= true;								
		}
		
		if (fatal) return ritorno;

		//ricerco il codice fiscale e recupero l'indice
		
		nvps = new ArrayList<NameValuePair>();
		// Step 2 searches the subject by tax code and cadastre type.
		nvps.add(new BasicNameValuePair("codFisc",codfis));			
		nvps.add(new BasicNameValuePair("comune","$,$,$"));
		nvps.add(new BasicNameValuePair("tipoCatasto",tipocatasto));

		fatal=false;

		try
		{
			generapost(soggetticata, nvps);
			if ((s==null)&&(entity==null)) throw new TsException(TsException.eErrori.RETRY_STEP2_IDSOGG);
			else if (entity != null) entity.consumeContent();
		}
		catch (TsException ts)
		{
			err=new Gerrori(ts, localclasse);
			err.scrivierrore(rc.esito);
			fatal= true;
		} 
		catch (IOException io)
		{
			err=new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal= true;								
		}				
		
		if (fatal) return ritorno;

		//ricerco i soggetti omonimi e creo la lista dall'array di array
						
		List<Element> tabelle = s.getAllElements(HTMLElementName.TABLE);
		// Without tables, the page has no homonym list, and the result is empty.
		if (tabelle.isEmpty()==true) return ritorno;

		List appoggio = new ArrayList(), lsoggetti;
		for (Element e : tabelle)
		{
			String tipo = e.getAttributeValue("summary");
			// Only the first table with this exact summary is read; the break below ends the
			// search. In each row, the header1 cell holds an input whose value is the subject id,
			// and the other cells give their text.
			if ((tipo!=null)&&(tipo.equals("Questa tabella elenca i risultati per omonimi.")))
			{	
				//se il tipo della tabella corrisponde a quello ricercato
				
				List<Element> righe = e.getAllElements(HTMLElementName.TR);
				if (!righe.isEmpty())
				{
					for (Element riga : righe)
					{
						List<Element> colonne = riga.getAllElements(HTMLElementName.TD);
						List soggetto = null;
						if (!colonne.isEmpty())
						{
							soggetto = new ArrayList();
							for(Element colonna : colonne)
							{	//se la singola colonna appartiene all'header1 che e' l'id del soggetto
								if(colonna.getAttributeValue("headers").startsWith("header1"))
								{	
									Element input = colonna.getAllElements(HTMLElementName.INPUT).get(0);
									soggetto.add(input.getAttributeValue("value").toString());	// inserisco l'id del soggetto
									vi.videolog("Recupero id soggetto " + input.getAttributeValue("value").toString());
								}
								else soggetto.add(colonna.getTextExtractor().toString());	//dritto
							}
							appoggio.add(soggetto);
						}
					}
				}
				break;
			}	
		}
		if (appoggio.isEmpty()==true) return ritorno;

		//analizzo i dati di ritorno e per ogni soggetto recupero i comuni
		
		for (k = 0;k < appoggio.size(); k++)
		{
			// Step 3 runs once per subject: the provinces where it has properties are listed by
			// posting its id.
			lsoggetti = (List) appoggio.get(k);
			String soggettoid = lsoggetti.get(0).toString();
			vi.videolog("Recupero comuni per soggetto : " + soggettoid);
			
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("idSoggSelez",soggettoid));
		
			fatal=false;

			try
			{
				generapost(elecomcata, nvps);
				if ((s==null)&&(entity==null)) throw new TsException(TsException.eErrori.RETRY_STEP3_IDSOGG);
				else if (entity != null) entity.consumeContent();
			}
			catch (TsException ts)
			{
				err=new Gerrori(ts, localclasse);
				err.scrivierrore(rc.esito);
				fatal= true;
			} 
			catch (IOException io) {
				err=new Gerrori(io, classe);
				err.scrivierrore(rc.esito);
				fatal= true;								
			}

			// A failure here drops all rows collected for earlier subjects too.
			if (fatal) return new ArrayList();
			
			/**
			 * analizzo i dati di ritorno e per ogni comune 
			 * del soggetto recupero i dati catastali
			 */
			
			tabelle = s.getAllElements(HTMLElementName.TABLE);
			// A page with no tables skips this subject and adds no row for it.
			if (tabelle.isEmpty()==true) continue;

			List appoggio1 = new ArrayList(), lcomune, sotlist;
			for (Element e : tabelle)
			{
				String tipo = e.getAttributeValue("summary");
				// Province rows follow the same layout as subject rows. The header1 input gives
				// the province code, which becomes the first column.
				if ((tipo!=null)&&(tipo.equals("Questa tabella elenca i risultati per provincie.")))
				{	//se il tipo della tabella corrisponde a quello ricercato
					List<Element> righe = e.getAllElements(HTMLElementName.TR);
					if (!righe.isEmpty())
					{
						for (Element riga : righe)
						{
							List<Element> colonne = riga.getAllElements(HTMLElementName.TD);
							if (!colonne.isEmpty())
							{
								lcomune = new ArrayList();
								for(Element colonna : colonne)
								{	//se la singola colonna appartiene all'header1 che e' il codice del comune
									if(colonna.getAttributeValue("headers").startsWith("header1"))
									{	
										Element input = colonna.getAllElements(HTMLElementName.INPUT).get(0);
										lcomune.add(input.getAttributeValue("value").toString());	// inserisco il codice della provincia di ritorno
									}
									else lcomune.add(colonna.getTextExtractor().toString());	//dritto
								}
								appoggio1.add(lcomune);
							}
						}
					}
					break;
				}
			}

			// Step 4 runs once per province: the cadastral data for this subject and province are
			// requested.
			for (j = 0;j < appoggio1.size(); j++)
			{
				lcomune = (List) appoggio1.get(j);
				String comune = lcomune.get(0).toString();
				vi.videolog("Recupero dati catastali per comune : " + comune);
				
				nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("idSoggSelez",soggettoid));
				nvps.add(new BasicNameValuePair("codProvincia",comune));
				nvps.add(new BasicNameValuePair("submit","Ricerca"));

			
				fatal=false;
				
				try
				{
					generapost(sodaprocata, nvps);
					if ((s==null)&&(entity==null)) throw new TsException(TsException.eErrori.RETRY_STEP4_IDSOGG);
					else if (entity != null) entity.consumeContent();
				} 
				catch (TsException ts)
				{
					err=new Gerrori(ts, localclasse);
					err.scrivierrore(rc.esito);
					fatal= true;
				} 
				catch (IOException io)
				{
					err=new Gerrori(io, classe);
					err.scrivierrore(rc.esito);
					fatal= true;								
				}

				if (fatal) return new ArrayList();
				
				tabelle = s.getAllElements(HTMLElementName.TABLE);
				// If there is an errore_txt span or no table at all, the else branch adds one
				// placeholder row.
				Element errore = ElementUty.getelement(s, HTMLElementName.SPAN, "class", "errore_txt");
				if (tabelle.isEmpty()==false && errore == null) 
				{
					
					for (Element e : tabelle)
					{
						String tipo = e.getAttributeValue("summary");
						// Only the first table whose summary starts with this prefix is used. Each
						// of its rows with cells becomes one output row.
						if ((tipo!=null)&&(tipo.startsWith("Questa tabella elenca i risultati per")))
						{	//se il tipo della tabella corrisponde a quello ricercato
							
							List<Element> righe = e.getAllElements(HTMLElementName.TR);
							if (righe.isEmpty()) break;

							for (Element riga : righe)
							{
								List<Element> colonne = riga.getAllElements(HTMLElementName.TD);
								if (!colonne.isEmpty())
								{
									sotlist = new ArrayList();
									sotlist.add(tipocatasto);
									sotlist.addAll(lsoggetti);
									// Type G subjects get two empty columns here, in the same
									// place as in the placeholder row below.
									if (tiposoggetto.equals("G")) {sotlist.add("");sotlist.add("");}
									sotlist.addAll(lcomune);
									int ncol = 0;
									for(Element colonna : colonne)
									{	//copao tutto dritto tutti i dati
										sotlist.add(colonna.getTextExtractor().toString());
										ncol++;
									}
									//se le colonne sono meno di 10 le allungo a 10
									if (ncol < 10) for(;ncol < 10;ncol++) sotlist.add("");
									ritorno.add(sotlist);
								}
							}
							
							// With the html option, the result table is also written as a page of
							// its own, together with the inline cadastral stylesheets.
							if (rc.html == true)
							{
								// Kept aside because fetching the stylesheets below sends requests
								// that replace s.
								Source pagina = s;
								// For example, tipocatasto F, subject 12, code AB and province
								// "XX, ABC" give F_12_AB_XX_ABC.html under dirtemp. Commas become
								// underscores and spaces are removed.
								String nomefile = rc.dirtemp + FS + tipocatasto + "_" + soggettoid + "_" + codfis.trim() + "_" + comune.replace(",", "_").replaceAll(" ", "") + ".html";
								vi.videolog("Recupero HTML : " + nomefile);

								StringBuilder sb = new StringBuilder();
								sb.append("<html lang=\"it\"><head>" + 
										"<meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"Content-Type\">");									
								if (scsscata.equals("")) recuperacsscata();
								// If a stylesheet failed, the page is written unstyled. Because
								// the static text is emptied, the next page tries the fetch again.
								if(fatal) scsscata = "";
								sb.append(scsscata);
								sb.append("</head><body><div class=\"colonna1\" style=\"margin-left:0em;text-align:left\">");
								// The page of this step is put back, so the fieldset label below
								// comes from the cadastral answer and not from a stylesheet
								// request.
								s = pagina;pagina = null;
								
								//recupero label della sezione da Fieldset
								List<Element> fs = s.getAllElements(HTMLElementName.FIELDSET);
								if(!fs.isEmpty()) sb.append(fs.get(0).toString());
								
								sb.append(e.toString());
								sb.append("</div></body></html>");
								// Cleared so that a stylesheet failure does not stop the export;
								// only the file write below can stop it.
								fatal=false;
								
								try
								{
									OutputStream ffout = new FileOutputStream(nomefile);
									OutputStreamWriter fout = new OutputStreamWriter(ffout,"ISO-8859-1");
									fout.write(sb.toString());
									fout.flush();
									fout.close();	
								}
								catch(Throwable t)
								{
									err = new Gerrori(new TsException(TsException.eErrori.RETRY_STEP5_IDSOGG), localclasse);
									err.scrivierrore(rc.esito);
									fatal= true;
								}
								// A failed write ends the whole search with an empty list.
								if (fatal) return new ArrayList();
							}
							break;
						}
					}
				}
				else
				{
					sotlist = new ArrayList();
					sotlist.add(tipocatasto);
					sotlist.addAll(lsoggetti);
					if (tiposoggetto.equals("G")){sotlist.add("");sotlist.add("");}
					sotlist.addAll(lcomune);
					sotlist.add("NESSUNA RISPOSTA DAL SERVER");
					// The message fills the first result column and nine blanks follow, so there
					// are ten result columns, as in real rows.
					for(int ncol = 1;ncol < 10;ncol++) sotlist.add("");
					ritorno.add(sotlist);
				}
			}
		}
		return ritorno;
	}
	/**
	 * Opens the new-search page and collects into recpro the values of the options of the select
	 * named provincia. Any error, including a page that could not be parsed, is caught and sets
	 * fatal.
	 */
	public void  ricercaprovincia()
	{
		fatal = false;
		try
		{
			generaget(nuovaricercacata);
			recpro = new ArrayList();

			MicrosoftTagTypes.register();
			PHPTagTypes.register();
			PHPTagTypes.PHP_SHORT.deregister();
			MasonTagTypes.register();
			
			List<Element> documento = s.getAllElements(HTMLElementName.SELECT);
			//elemento il singolo elemento del vettore documento
			Element elemento;

			for ( Iterator<Element> iterator = documento.iterator(); iterator.hasNext(); )
			{
				elemento = iterator.next();
				
				if (elemento.getAttributeValue("name").toString().equals("provincia"))
				{
					List<Element> listprov = elemento.getChildElements();
					Element prov;
					for ( Iterator<Element> iterator2 = listprov.iterator(); iterator2.hasNext(); )
					{
						prov = iterator2.next();
						// Only the first two characters are compared. A value shorter than two
						// characters throws, and the catch turns that into fatal.
						if (!prov.getAttributeValue("value").toString().substring(0, 2).equals("--"))
							if(!prov.getAttributeValue("value").toString().substring(0, 2).equals("IT"))
								recpro.add(prov.getAttributeValue("value").toString());
					}
				}
			}
		}
		catch (Throwable t)
		{
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}
	}

	/**
	 * Posts one province and writes one line per municipality option to fo. Each line is
	 * code;name;province code;province name, ending in CRLF. Placeholder options starting with
	 * "--" are skipped.
	 */
	public void recuperalistcomu(String sigpro,FileOutputStream fo)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("provincia",sigpro));
		nvps.add(new BasicNameValuePair("tipoPersona","F"));
		nvps.add(new BasicNameValuePair("Conferma","Conferma"));
		
		fatal=false;
		String q = null;
		try
		{
			generapost(provinciacata, nvps);
			MicrosoftTagTypes.register();
			PHPTagTypes.register();
			PHPTagTypes.PHP_SHORT.deregister();
			MasonTagTypes.register();
			
			List<Element> documento = s.getAllElements(HTMLElementName.SELECT);
			//elemento il singolo elemento del vettore documento
			Element elemento;

			for ( Iterator<Element> iterator = documento.iterator(); iterator.hasNext(); )
			{
				elemento = iterator.next();
				
				if (elemento.getAttributeValue("name").toString().equals("comune"))
				{
					List<Element> listprov = elemento.getChildElements();
					Element comu;
					for ( Iterator<Element> iterator2 = listprov.iterator(); iterator2.hasNext(); )
					{
					    comu = iterator2.next();
					    if (!comu.getAttributeValue("value").toString().substring(0, 2).equals("--"))
					    {
					    	String cod_comu = "",des_comu = "",cod_prov = "",des_prov = "",ri_ga = "";
						q = comu.getAttributeValue("value").toString();
						// The option value is split by position: characters 0 to 3 are the code, 4
						// to 7 are skipped, and the text from index 8, trimmed, is the name.
						// sigpro gives its first two characters as the code and the trimmed text
						// from index 3 as the name; for example, "XY, NAME" gives XY and NAME.
						cod_comu = q.substring(0,4);
						des_comu = q.substring(8).trim();
						cod_prov = sigpro.substring(0,2);
						des_prov = sigpro.substring(3).trim();
						ri_ga = cod_comu + ";" + des_comu + ";" + cod_prov + ";" + des_prov;
						try
						{
							// getBytes uses the platform default charset. A failed write sets
							// fatal, but the loop goes on with the next option.
							fo.write((ri_ga + "\r\n").getBytes());
							fo.flush();
						}
						catch (Throwable t)
						{
							err = new Gerrori(t, classe);
							err.scrivierrore(rc.esito);	
							fatal = true;
						}
					    
					    }
					}
				}
			}
		}
		catch (Throwable t)
		{
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}
	}
	
	/**
	 * Closes the session the same way as logoutcatasto.
	 */
	public void logoutcf() {
		logoutcatasto();}
	/**
	 * Opens the fiscal-drawer entry page and finds the account type for tipocassetto. It is 2 when
	 * both the personale and cliente ids are present, 1 when there is an input named tipoRicerca,
	 * and 0 otherwise, which is raised as an error and sets fatal.
	 */
	public void controllautenzacassetto()
	{
		fatal = false;
		
		try
		{
			generaget(basecassetto);
			vi.videolog("Determinazione tipo di utenza.");
			tipocassetto = 0;
			if(s != null)
			{
				// The negated OR is true only when both ids exist.
				if (!(s.getElementById("personale") == null || s.getElementById("cliente") == null))
					tipocassetto = 2;	// cassetto aperto tutto scritto
				else
				{
					Element ele = ElementUty.getelement(s, HTMLElementName.INPUT, "name", "tipoRicerca");
					if (ele != null)
					{
						tipocassetto = 1;
					}					
				}
			}
			else throw new TsException(TsException.eErrori.ERR_CASSETTO_UTENZA);
			
			switch (tipocassetto)
			{
				case 0 :throw new TsException(TsException.eErrori.ERR_CASSETTO_UTENZA);
				case 1 :vi.videolog("Utenza Fisconline.");break;
				case 2 :vi.videolog("Utenza Entratel.");break;
			}
		}
		catch (TsException ts)
		{
			err = new Gerrori(ts, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}
	}
	
	/**
	 * Logs in to the fiscal drawer and then finds which sections it offers. For type 2 with a
	 * non-empty CF, it opens that client's drawer with its PIN (tipoRicerca C); otherwise it opens
	 * the user's own drawer (tipoRicerca P). It sets cassettof23, cassettof24 and intento from the
	 * links it finds.
	 */
	public void eseguilogincassetto(Map record)
	{
		fatal = false;
		cassettof23 = false;
		cassettof24 = false;
		intento = false;
		
		vi.videolog("Eseguo login cassetto fiscale.");
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		if (tipocassetto == 2)
		{
			// For type 2, record must contain CF, and it must contain PINCODE when CF is not
			// empty; a missing key ends in the Throwable catch below.
			if (record.get("CF").toString().length() > 0)
			{
				nvps.add(new BasicNameValuePair("PINCODE",record.get("PINCODE").toString()));
				nvps.add(new BasicNameValuePair("CF",record.get("CF").toString()));
				nvps.add(new BasicNameValuePair("tipoRicerca","C"));
			}
			else
			{
				nvps.add(new BasicNameValuePair("CF",""));
				nvps.add(new BasicNameValuePair("tipoRicerca","P"));
			}
		}
		else nvps.add(new BasicNameValuePair("tipoRicerca","P"));
		
		String tipoerrore= "";
		
		try
		{
			generapost(logincassetto, nvps);
			// An errore_diagn or errore_pin block means the PIN was rejected. Its text is logged
			// and later added to the error reason.
			List<Element> div = s.getAllElementsByClass("errore_diagn");
			
			if(!div.isEmpty())
			{
				tipoerrore = div.get(0).getTextExtractor().toString();
				vi.videolog(tipoerrore);
				throw new TsException(TsException.eErrori.AUTHFAIL_PIN);
			}

			div = s.getAllElementsByClass("errore_pin");
			
			if(!div.isEmpty())
			{
				tipoerrore = div.get(0).getTextExtractor().toString();
				vi.videolog(tipoerrore);
				throw new TsException(TsException.eErrori.AUTHFAIL_PIN);
			}
				
			//controllo esistenza di deleghe f23 e f24
			if (ElementUty.containelement(s, HTMLElementName.A, "href", controlloversamenti))
			{
				// The payments page is opened only when the landing page links to it. Its links
				// then show whether F23 and F24 lists exist.
				generaget(urlbase + controlloversamenti);

				if (ElementUty.containelement(s, HTMLElementName.A, "href", ricercaf23)) cassettof23 = true;
				if (ElementUty.containelement(s, HTMLElementName.A, "href", ricercaf24)) cassettof24 = true;
			}
			
			//controllo presenza altre dichiarazioni
			if (ElementUty.containelement(s, HTMLElementName.A, "href", controllointento))
			{
				// The same check, for the page of other declarations and its intent-letter list.
				generaget(urlbase + controllointento);
				if (ElementUty.containelement(s, HTMLElementName.A, "href", ricercaint)) intento = true;
			}

		}
		catch (TsException ts)
		{
			// Exceptions thrown before any error text was read get a generic reason, so smotivo is
			// never empty.
			if (tipoerrore.trim().length() == 0)
				tipoerrore = "Sconosciuto in verificapincode";
			
			ts.smotivo = "Verifica Pincode : " + tipoerrore;
			err = new Gerrori(ts, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return;
		}
		catch (Throwable t)
		{
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return;
		}

		vi.videolog("Accesso consentito.");
	}
	
	/**
	 * Opens the year list for flag (0 F23, 1 F24, 2 intento). It returns true only if an anchor
	 * inside the slider element has exactly the text anno. A missing list returns false without
	 * fatal; any exception sets fatal and also returns false.
	 */
	public boolean controllaanni(String anno, int flag)
	{
		vi.videolog("Controllo presenza dati cassetto fiscale anno : " + anno);
		try
		{
			// A flag outside 0 to 2 throws an index exception, which the catch turns into fatal.
			generaget(ricercaanno[flag]);
			Element slider = s.getElementById("slider");
			if (slider == null)
			{
				vi.videolog("Tabella anni non rilevata, record scartato.");
				return false;
			}
			List<Element> as = slider.getAllElements(HTMLElementName.A);
			if (as.isEmpty())
			{
				vi.videolog("Tabella anni non rilevata, record scartato.");
				return false;
			}
			// Anchor texts are trimmed before the comparison, so " X " matches anno X.
			for(Element a : as)
			{
				String aanno = a.getTextExtractor().toString().trim();
				if (aanno != null && aanno.equals(anno))
				{
					vi.videolog("Record presente.");
					return true;
				}
			}
			vi.videolog("Record non presente. Scartato.");
		}
		catch (Throwable t)
		{
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			vi.videolog("Errore Fatale. Esco.");
			fatal = true;
		}

		return false;
	}
	
	/**
	 * Requests the drawer logoff page. A failure is only printed, and fatal stays false.
	 */
	public void eseguilogoffcassetto()
	{
		vi.videolog("Eseguo logoff cassetto fiscale.");
		fatal = false;
		
		try
		{
			generaget(logoffcassetto);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Replaces the rc.acbl file with one line per string, each ending in CRLF and encoded in the
	 * platform default charset. A write error sets fatal.
	 */
	public void scriviuscitacassetto(List<String> lista)
	{
		fatal = false;
		vi.videolog("Scrittuta file output " + rc.acbl);
		File delfile = new File(rc.acbl);
		// The old file is deleted first, so the output holds only this list.
		delfile.delete();
		
		FileOutputStream fout = null;
		
		try
		{
			fout = new FileOutputStream(rc.acbl);
			for (String stringa : lista)
			{
				fout.write((stringa + "\r\n").getBytes());	
			}
			fout.flush();fout.close();
		}
		catch(IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			vi.videolog("Errore Apertura file uscita. Esco !!!");
			fatal = true;
		}
	}
	
/** recuperatabella 
 * flag = 0 F23, 1 F24, 2 intento
 * ultimo da eseguire , -1 ogni record
 * cosa = 1 scarta i protocolli con '-', 2 scarta i protocolli con '/', 0 tutti
 */
	
	public List<Map> recuperatabella(String anno, int flag, int ultimo, int cosa)
	{
		// Loads the list for anno and flag, then builds entries from its rows. F23 and F24 give
		// maps with URL, INDICE, DATA, SALDO, VALUTA and, for F24, protocol and receipt data;
		// intento gives fixed-width strings. ultimo skips rows handled before, and cosa filters
		// F24 protocols. Page problems return what was built so far, or an empty list.
		vi.videolog("Recupero tabella per anno : " + anno);
		List ritorno = new ArrayList();

		try
		{
			// annosubmit[flag] already ends with Anno=, so the year is simply appended.
			generaget(annosubmit[flag] + anno);
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return ritorno;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			vi.videolog("Errore istanziamento parser jericho. Scarto record.");
			return ritorno;
		}
		
		// All lookups are limited to the colonna1 element. Without it, the record is skipped and
		// nothing is returned.
		Element colonna1 = s.getElementById("colonna1");
		if (colonna1 == null)
		{
			vi.videolog("Div \"colonna1\" non trovato. Scarto record.");
			return ritorno;
		}
		
		Element tabella = null;
		
		List trs = new ArrayList();
		// F23 and F24 entries are rows of the table with class dati. Intent entries are list items
		// of the div with class dati_bordo.
		switch (flag)
		{
		case 0:
		case 1:
			tabella = ElementUty.getelement(colonna1, HTMLElementName.TABLE, "class", "dati");
			if(tabella != null) trs = tabella.getAllElements(HTMLElementName.TR);
			break;
		case 2:
			tabella = ElementUty.getelement(colonna1, HTMLElementName.DIV, "class", "dati_bordo");
			if(tabella != null) trs = tabella.getAllElements(HTMLElementName.LI);
			break;
		}

		if (trs.isEmpty())
		{
			vi.videolog("Righe tabella non trovate. Scarto record.");
			return ritorno;
		}
		
		Iterator irs;
			switch(flag)
			{
				case 0:
					vi.videolog("Elaborazione F23...");
					for(irs = trs.iterator(); irs.hasNext();)
					{
						Element tr = (Element) irs.next();
						List<Element> tds = tr.getAllElements(HTMLElementName.TD);
						if (tds.isEmpty()) continue;
						
						Map elementi = new TreeMap();
						
						int aggiungi = 0;
						
						for(Iterator ids = tds.iterator(); ids.hasNext();)
						{
							Element td = (Element) ids.next();
							String headers = td.getAttributeValue("headers");
							if (headers == null) continue;
							// The detail link carries the row index after &indice=. For example,
							// ...&indice=7&x=1 splits into [..., "7&x=1"] and then "7". The row is
							// kept when ultimo is -1 or 7 > ultimo.
							if (headers.equalsIgnoreCase("dettaglio"))
							{
								Element ariferimento = td.getFirstElement(HTMLElementName.A);
								if (ariferimento == null) continue;
								String riferimento = ariferimento.getAttributeValue("href").trim();
								try
								{
									String[] arif = riferimento.split("&indice=");
									if (arif.length == 0) continue;
									String[] aint = arif[1].split("&");
									if (aint.length == 0) continue;
									int indice = Integer.parseInt(aint[0]);
									
									if (ultimo == -1 || indice > ultimo)
									{
										elementi.put("URL", urlbase + riferimento.replaceAll("\\s+",""));
										elementi.put("INDICE", indice);
										aggiungi++;
										continue;
									}
								}
								catch(Throwable t)
								{
									t.printStackTrace();
								}
							}
							else if (headers.equalsIgnoreCase("dataversamento"))
							{
								// A day/month/year date becomes yyyymmdd. For example, day 5 and
								// month 3 give the four-digit year followed by 0305.
								String[] adata = td.getTextExtractor().toString().trim().split("/");
								if (adata.length == 3)
								{
									String data = String.format("%04d%02d%02d", Integer.parseInt(adata[2]), Integer.parseInt(adata[1]), Integer.parseInt(adata[0]));
									elementi.put("DATA", data);
									aggiungi++;
									continue;
								}
							}
							else if (headers.equalsIgnoreCase("saldo"))
							{
								// The balance text must split on a single space into exactly two
								// parts, the amount and the currency; any other shape stores
								// nothing.
								String[] asaldo = td.getTextExtractor().toString().trim().split(" ");
								if (asaldo.length == 2)
								{
									elementi.put("SALDO", asaldo[0]);
									elementi.put("VALUTA", asaldo[1]);
									aggiungi++;
									continue;
								}
							}
							else continue;
							// Reached when a recognised cell stores nothing: a row already
							// handled, a bad date or a bad balance. The rest of the row's cells
							// are not read.
							break;
						}
						
						// The row is kept only when three fields were counted: link with index,
						// date, and balance.
						if (aggiungi==3) ritorno.add(elementi);
					}
					break;
				case 1:
					vi.videolog("Elaborazione F24...");
					
					/**
					 * nella prima lettura della tabella i record con piu di una delega
					 * saranno scartati ed elaborati in seguito
					 */
					
					ArrayList<Element> piudeleghe = new ArrayList<Element>();
					
					for(irs = trs.iterator(); irs.hasNext();)
					{
						Element tr = (Element) irs.next();
						List<Element> tds = tr.getAllElements(HTMLElementName.TD);
						// F24 rows need six cells: index with detail link, number of delegations,
						// date, balance, protocol, and receipt link.
						if (tds.isEmpty() || tds.size() < 6) continue;

						Map elementi = new TreeMap();
						
						String protocollo = tds.get(4).getTextExtractor().toString().trim();
						// cosa 1 drops protocols containing '-', cosa 2 drops those containing
						// '/', and 0 keeps every protocol.
						if (cosa > 0)
						{
							if 		((protocollo.contains("-") && cosa == 1) 
									|| (protocollo.contains("/") && cosa == 2))
							continue;
						}
						
						int numerodeleghe = 0;
						try
						{
							numerodeleghe = Integer.parseInt(tds.get(1).getTextExtractor().toString().trim());
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							continue;
						}
						
						String riferimento = tds.get(0).getFirstElement(HTMLElementName.A).getAttributeValue("href");
						if (riferimento == null) continue;
						
						elementi.put("URL", urlbase + riferimento.trim());
						
						int indice = 0;
						try
						{
							indice = Integer.parseInt(tds.get(0).getTextExtractor().toString().trim());
							// The shown index is stored one lower. For example, a shown 5 becomes
							// 4 and is skipped when ultimo is 4 or more; with ultimo -1 no row is
							// skipped.
							indice--;
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							continue;
						}
						
						if (ultimo >= indice) continue;
						
						// Rows that group several delegations are set aside. piudelegeget opens
						// them later and gives one entry per delegation.
						if (numerodeleghe > 1)
						{
							piudeleghe.add(tr);
							continue;
						}

						elementi.put("INDICE", indice);
						elementi.put("PROTOCOLLO",protocollo);
						elementi.put("NUMERODELEGHE", numerodeleghe);
						// A single delegation gets PROGDELEGA equal to NUMERODELEGHE.
						elementi.put("PROGDELEGA", numerodeleghe);
						
						try
						{
							String[] adata = tds.get(2).getTextExtractor().toString().trim().split("/");
							if (adata.length == 3)
							{
								String data = String.format("%04d%02d%02d", Integer.parseInt(adata[2]), Integer.parseInt(adata[1]), Integer.parseInt(adata[0]));
								elementi.put("DATA", data);
							}
							else continue;
								
							String[] asaldo = tds.get(3).getTextExtractor().toString().trim().split(" ");
							
							if (asaldo.length == 2)
							{
								elementi.put("SALDO", asaldo[0]);
								elementi.put("VALUTA", asaldo[1]);
							}
							else continue;
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							continue;
						}
						
						Element rifq = tds.get(5).getFirstElement(HTMLElementName.A);
						if (rifq != null)
						{
							elementi.put("URLQ", urlbase + rifq.getAttributeValue("href").trim().replaceAll("\\s+",""));
						}
						else elementi.put("URLQ", "");

						ritorno.add(elementi);
					}
					
					// Entries for multiple delegations are added after all single ones, so the
					// list does not follow page order.
					ritorno.addAll(piudelegeget(piudeleghe));
					// A connection failure inside piudelegeget ends the whole program here.
					if(fatal) System.exit(-1);

					break;
				case 2:
					vi.videolog("Elaborazione Intento...");
					for(irs = trs.iterator(); irs.hasNext();)
					{
						Element tr = (Element) irs.next();
						List<Element> bs = tr.getAllElements(HTMLElementName.B);
						Element a = ElementUty.getelement(tr, HTMLElementName.A, "href", null);
				
						if (a == null) continue;
				
						String piva = a.getTextExtractor().toString().trim();
						String url = urlbase + a.getAttributeValue("href").trim().replaceAll("\\s+","");
				
						if (bs.size() < 2)
						{
							vi.videolog("Record scartato.");
							continue;
						}
						
						if (piva.length() == 0)
						{
							vi.videolog("Record scartato. Piva errata");
							continue;
						}
						
						if (url.length() == 0)
						{
							vi.videolog("Record scartato. Url non presente");
							continue;
						}
						
						int progr = 0;
						try
						{
							// The first bold text gives the sequence number once non-digits are
							// removed. For example, "N. 12" gives 12.
							progr = Integer.parseInt(bs.get(0).getTextExtractor().toString().trim().replaceAll("\\D+",""));
						}
						catch(Throwable t)
						{
							vi.videolog("Record scartato. Progressivo non numerico");
							continue;
						}
						
						String parte = bs.get(1).getTextExtractor().toString().trim();
						// The second bold text must contain an 11-digit protocol, a 7-digit number
						// and a day/month/year date, joined by " - " and " del ".
						Pattern data = Pattern.compile("\\d{11} - \\d{7} del \\d{1,2}/\\d{1,2}/\\d{4}");
						Matcher m = data.matcher(parte);
						if (m.find() == false)
						{
							vi.videolog("Record Scartato. Identificativo lettera non presenti");
							continue;
						}
						
						// When the text is just that pattern, swapping both separators for '|'
						// splits it into exactly protocol, number and date.
						parte = parte.replaceAll(" - ", "|").replaceAll(" del ","|");
						String[] elementi = parte.split("\\|");
						String proto = elementi[0];
						String numero = elementi[1];
						String dataa = "";
				
						DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
						String codicefiscale, piva1, piva2;
				
						try
						{
							Date d = f.parse(elementi[2]);
							// The date is stored in yyMMdd form, six characters.
							dataa = new SimpleDateFormat("yyMMdd").format(d);
							codicefiscale = "";
							piva1 = "";
							piva2 = "";
						}
						catch(Throwable t)
						{
							vi.videolog("Record Scartato. Errore conversione data");
							continue;
						}
							
						try
						{
							generaget(url);
				
							// The link opens a detail page whose help div holds the declarant's
							// codes. If the div is missing, the entry is skipped.
							Element corpo = ElementUty.getelement(s, HTMLElementName.DIV, "class", "help");
				
							if (corpo == null)
							{
								vi.videolog("Record Scartato. Recupero dati Pop Up");
								continue;
							}
				
							String scorpo = corpo.toString().toUpperCase();
							scorpo = scorpo.replaceAll("\\r|\\n|\\t", "");
							scorpo = scorpo.replaceAll("<BR>","\r\n");
							
							String[] lines = scorpo.split("\r\n");
							// Matches an 11-digit VAT number or a 16-character personal tax code
							// written in bold.
							data = Pattern.compile("<B>(\\d{11}|[A-Z]{6}\\d{2}[A-Z]\\d{2}[A-Z]\\d{3}[A-Z])</B>");
							for(String line : lines)
							{
								// The line that names the tax code fills codicefiscale. The
								// "attribuita il" line fills piva1, and the "nella partita IVA ...
								// dal" line fills piva2; codes that are not found stay empty.
								if (line.matches("^(<B>.+CODICE FISCALE.+<B>)(\\d{11}|[A-Z]{6}\\d{2}[A-Z]\\d{2}[A-Z]\\d{3}[A-Z])</B>$"))
								{
									codicefiscale = line.replaceAll("^(<B>.+CODICE FISCALE.+<B>)", "");
									codicefiscale = codicefiscale.replaceAll("</B>", "").trim();
								}
								else if (line.matches("^(PARTITA IVA).+<B>(\\d{11}|[A-Z]{6}\\d{2}[A-Z]\\d{2}[A-Z]\\d{3}[A-Z])</B>.+ATTRIBUITA IL.+$"))
								{
									m = data.matcher(line);
									if (m.find())
									{
										String g = m.group(0);
										piva1 = g.replaceAll("<B>|</B>", "");
									}
								}
								else if (line.matches("^(STATO).+NELLA PARTITA IVA.+<B>(\\d{11}|[A-Z]{6}\\d{2}[A-Z]\\d{2}[A-Z]\\d{3}[A-Z])</B>.+DAL.+$"))
								{
									m = data.matcher(line);
									if (m.find())
									{
										String g = m.group(0);
										piva2 = g.replaceAll("<B>|</B>", "");
										System.out.println(piva2);
									}
								}
							}
							// Fixed record: "INT", a 4-digit sequence, then left-aligned fields of
							// 6, 11, 7 and four times 16, then 804 spaces, 899 characters in all.
							// The widths are minimums, so longer values make the record longer.
							ritorno.add(String.format("INT%04d%-6s%-11s%-7s%-16s%-16s%-16s%-16s%804s", progr, dataa, proto, numero, piva, codicefiscale, piva1, piva2, ""));
						}
						catch (IOException io)
						{
							err = new Gerrori(io, classe);
							err.scrivierrore(rc.esito);
							fatal = true;
							return ritorno;
						}
					}
					break;
			}

		return ritorno;
	}
	
	/**
	 * For each F24 row that was set aside, opens its detail page. It returns one map per
	 * delegation listed there, carrying the parent row's index, protocol and count next to each
	 * delegation's own link, sequence, date, balance and receipt link.
	 */
	private List<Map> piudelegeget(List<Element> piudeleghe)
	{
		fatal = false;
		Iterator idl = null;
		
		ArrayList<Map> ritorno = new ArrayList<Map>();
		
		/**
		 * Ciclo per ogni pagina di deleghe presente
		 */
		
		for(idl = piudeleghe.iterator(); idl.hasNext();)
		{
			Element tr = (Element) idl.next();
			List<Element> tds = tr.getAllElements(HTMLElementName.TD);
			if (tds.isEmpty()==false && tds.size() >= 6)
			{
				String protocollo = tds.get(4).getTextExtractor().toString().trim();
				int numerodeleghe = 0;
				int indice;
				
				try
				{
					numerodeleghe = Integer.parseInt(tds.get(1).getTextExtractor().toString().trim());
				}
				catch(Throwable t)
				{	
					t.printStackTrace();
					continue;
				}
				
				try
				{
					indice = Integer.parseInt(tds.get(0).getTextExtractor().toString().trim());
					// The index is shifted one lower, the same as in the main table, so entries
					// for multiple delegations keep their parent's INDICE.
					indice--;
				}
				catch(Throwable t)
				{
					t.printStackTrace();
					continue;
				}
					
				String riferimento = tds.get(0).getFirstElement(HTMLElementName.A).getAttributeValue("href");
				if (riferimento == null) continue;
				
				try
				{
					generaget(urlbase + riferimento.trim().replaceAll("\\s+",""));
				}
				catch (IOException io)
				{
					err = new Gerrori(io, classe);
					err.scrivierrore(rc.esito);
					fatal = true;
					// A connection failure sets fatal and returns what was gathered;
					// recuperatabella then ends the program.
					return ritorno;
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					vi.videolog("Errore istanziamento parser jericho. Scarto record.");
					return ritorno;
				}
				
				Element colonna1 = s.getElementById("colonna1");
				if (colonna1 == null)
				{
					vi.videolog("Div \"colonna1\" non trovato. Scarto record.");
					// A layout problem on one detail page returns at once, so the rows still
					// waiting after it are not handled.
					return ritorno;
				}
				
				Element tabella = ElementUty.getelement(colonna1, HTMLElementName.TABLE, "class", "dati");
				if (tabella == null)
				{
					vi.videolog("Tabella \"dati\" non trovata. Scarto record.");
					return ritorno;
				}
				List trs = tabella.getAllElements(HTMLElementName.TR);
				if (trs.isEmpty())
				{
					vi.videolog("Righe tabella non trovate. Scarto record.");
					return ritorno;
				}
				
				/**
				 * Ciclo per ogni delega presente in singola pagina
				 */				
				Iterator irs = null;
				for(irs = trs.iterator(); irs.hasNext();)
				{
					Element tr1 = (Element) irs.next();
					List<Element> tds1 = tr1.getAllElements(HTMLElementName.TD);
					// Detail rows need five cells: sequence with link, date, balance, an unused
					// cell, and receipt link.
					if (tds1.isEmpty() || tds1.size() < 5) continue;
					
					Map elementi = new TreeMap();
					
					elementi.put("INDICE", indice);
					elementi.put("PROTOCOLLO",protocollo);
					elementi.put("NUMERODELEGHE", numerodeleghe);
					
					riferimento = tds1.get(0).getFirstElement(HTMLElementName.A).getAttributeValue("href");
					if (riferimento == null) continue;
					
					elementi.put("URL",urlbase + riferimento.trim().replaceAll("\\s+",""));
					
					int progdelega = 0;
					try
					{
						progdelega = Integer.parseInt(tds1.get(0).getTextExtractor().toString().trim());
					}
					catch(Throwable t)
					{
						t.printStackTrace();
						continue;
					}
					
					elementi.put("PROGDELEGA", progdelega);
					
					try
					{
						String[] adata = tds1.get(1).getTextExtractor().toString().trim().split("/");
			
						if (adata.length == 3)
						{
							String data = String.format("%04d%02d%02d", Integer.parseInt(adata[2]), Integer.parseInt(adata[1]), Integer.parseInt(adata[0]));
							elementi.put("DATA", data);
						}
						else continue;
	
						String[] asaldo = tds1.get(2).getTextExtractor().toString().trim().split(" ");
						
						if (asaldo.length == 2)
						{
							elementi.put("SALDO", asaldo[0]);
							elementi.put("VALUTA", asaldo[1]);
						}
						else continue;
					}
					catch(Throwable t)
					{
						t.printStackTrace();
						continue;
					}
					
					Element rifq = tds1.get(4).getFirstElement(HTMLElementName.A);
					
					if (rifq != null) elementi.put("URLQ", urlbase + rifq.getAttributeValue("href").trim().replaceAll("\\s+",""));
					else elementi.put("URLQ", "");
					
					ritorno.add(elementi);
				}
			}
		}
		
		return ritorno;		
	}
	
	/**
	 * Downloads a receipt and saves it as nomefile.pdf. It returns false when a request failed,
	 * which also sets fatal, or when the answer was a page, leaving entity null.
	 */
	public boolean recuperaq(String url, String nomefile)
	{
		vi.videolog("Recupero Quietanza.");
		try
		{
			generaget(url.replaceAll("\\s+",""));
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return false;
		}
		
		try
		{
			if (entity == null)
			{
				vi.videolog("Errore Recupero Quietanza.");
				return false;
			}
			
			scrivifile(nomefile + ".pdf");
			vi.videolog("Processo file : " + nomefile + ".pdf");
			return true;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			vi.videolog("Errore Scrittura Quietanza.");
			return false;
		}
	}
	/**
	 * Fetches a delegation detail page and writes a styled HTML copy of it. It then downloads the
	 * linked PDF. Both files are named tipo_cf_anno_indice under dirtemp, and that base path is
	 * returned; any failure returns "".
	 */
	public String recuperapagina(String url, String anno, String cf, String indice, String tipo)
	{
		vi.videolog("Recupero pagina html e file pdf associato.");
		try
		{
			generaget(url.replaceAll("\\s+",""));
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return "";
		}
		
		if (s == null)
		{
			vi.videolog("Errore recupero pagina.");
			return "";
		}
		
		Element contenitore = s.getElementById("colonna1");
		if (contenitore == null)
		{
			vi.videolog("Errore div \"colonna1\" non trovato. Scarto record.");
			return "";
		}
		
		Element utente = ElementUty.getelement(contenitore, HTMLElementName.DIV, "class", "contribuente");
		// A blank cf is taken from the second bold element of the contribuente div. With no div,
		// no bold elements or only one, sixteen zeros are used instead.
		if (cf.trim().equals(""))
		{
			if(utente == null)
				cf = "0000000000000000";
			else
			{
				List<Element> codfiscl = utente.getAllElements(HTMLElementName.B);
				if (codfiscl.isEmpty()) cf = "0000000000000000";
				else
				{
					try
					{
						cf = codfiscl.get(1).getTextExtractor().toString().trim();
					}
					catch(Throwable t)
					{
						cf = "0000000000000000";
					}
				}
			}
		}
		
		Cfglobal = cf;
		
		vi.videolog("Elaborazione record : " + tipo + "_" + cf + "_" + anno + "_" + indice);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<html lang=\"it\"><head>" + 
				"<meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"Content-Type\">");
		
		// Stylesheets are fetched once per instance. The fetch replaces s and response, so
		// contenitore and utente are taken from the page beforehand.
		if (scsscassetto.equals("")) recuperacsscassetto();
		
		sb.append(scsscassetto);
		sb.append("</head><body><div id=\"contenuti_due_colonne\">");
		
		List<Element> bordodati = ElementUty.getallelements(contenitore, HTMLElementName.DIV, "class", "bordoDati");
		if (bordodati.isEmpty())
		{
			vi.videolog("Errore div class bordoDati non trovate. Scarto record.");
			return "";
		}
		
		CausVers = "";
		if (tipo.equals("F23"))
		{
			// For F23, the first child of the first bordoDati div is flattened: CRLF becomes '@',
			// tags are removed, and spaces after '@' are dropped. The line starting with "Causale"
			// (any case), minus that word and a space, becomes CausVers.
			String p = bordodati.get(0).getFirstElement().toString().replaceAll("\r\n", "@");
			p = p.replaceAll("\\<.*?\\>", "");
			p = p.replaceAll("@\\s+", "@");
			
			String[] ele = p.split("@");
			for (String a : ele)
			{
				if (a.toUpperCase().startsWith("CAUSALE"))
				{
					CausVers = a.replaceFirst("(?i)Causale ", "");
					break;
				}
			}
		}
		
		List<Element> alink = contenitore.getAllElements(HTMLElementName.A);
		String pdf = null;
		// The PDF link is the first anchor whose href contains stampa=P. Without one, the record
		// is skipped before any file is written.
		for (Element link : alink)
		{
			if(link.getAttributeValue("href") != null)
			if(link.getAttributeValue("href").contains("stampa=P"))
			{
				String slink = link.getAttributeValue("href").trim();
				pdf = urlbase + slink.replaceAll("\\s+",""); 
				break;
			}
		}
		
		if(pdf == null)
		{
			vi.videolog("Errore recupero link delega. Scarto record.");
			return "";
		}
		
		Element dati_contenuto = ElementUty.getelement(contenitore, HTMLElementName.DIV, "class", "dati_bordo");
		if (dati_contenuto == null)
		{
			vi.videolog("Errore recupero pagina web. Scarto record.");
			return "";
		}

		// Images and anchor tags are removed but the link text stays; " stampa" becomes a
		// non-breaking space.
		String uscita = dati_contenuto.toString().replace("\r", "");
		uscita = uscita.replaceAll("<img[^>]+>", "");
		uscita = uscita.replaceAll("\\<a href[^>]+>", "");
		uscita = uscita.replaceAll("\\<a name[^>]+>", "");
		uscita = uscita.replaceAll("</a>", "");
		uscita = uscita.replaceAll(" stampa", "&nbsp;");

		if (utente != null) sb.append(utente.toString());

		sb.append(uscita);
		sb.append("</div></body></html>");
		
		try
		{
			vi.videolog("Scrivo file : " + rc.dirtemp + FS + tipo + "_" + cf + "_" + anno + "_" + indice + ".html");
			vi.videolog("Processo file : " + rc.dirtemp + FS + tipo + "_" + cf + "_" + anno + "_" + indice + ".html");
			OutputStream ffout = new FileOutputStream(rc.dirtemp + FS + tipo + "_" + cf + "_" + anno + "_" + indice + ".html");
			OutputStreamWriter fout = new OutputStreamWriter(ffout,"ISO-8859-1");
			fout.write(sb.toString());
			fout.flush();
			fout.close();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			vi.videolog("Errore scrittuta pagina html. Scarto record.");
			return "";
		}
		
		vi.videolog("Eseguo richiesta download delega.");
		
		try
		{
			// The PDF request replaces s and entity. scrivifile then writes the raw body, and on
			// failure it ends the program itself.
			generaget(pdf);
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return "";
		}
		
		try
		{
			scrivifile(rc.dirtemp + FS + tipo + "_" + cf + "_" + anno + "_" + indice + ".pdf");
			vi.videolog("Processo file : " + rc.dirtemp + FS + tipo + "_" + cf + "_" + anno + "_" + indice + ".pdf");
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			vi.videolog("Errore scrittura file pdf. Scarto record.");
			return "";
		}
		
		vi.videolog("Fine Recupero pagina html e file pdf associato.");
		
		String ritorno = rc.dirtemp + FS + tipo + "_" + cf + "_" + anno + "_" + indice;
		
		return ritorno;
	}
	
	/**
	 * Fetches every fiscal-drawer stylesheet and appends it to scsscassetto. Unlike
	 * recuperacsscata, a failing sheet is only printed and skipped, and the rest still load. It
	 * reads the body from response directly.
	 */
	private void recuperacsscassetto()
	{
		vi.videolog("Recupero fogli di stile.");
		for (String css : csscassetto)
		{
			try
			{
				generaget(css);
				scsscassetto += "<style type=\"text/css\">" + EntityUtils.toString(response.getEntity(),"ISO-8859-1").replace("\r", "") + "</style>";
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				vi.videolog("Errore recupero foglio di stile");
			}
		}		
	}

	/**
	 * Returns the first non-blank href found in each livello2 element of the core_menu element of
	 * the current page. s must hold a parsed page. Missing elements give an empty list.
	 */
	public ArrayList<String> getother01links()
	{
		ArrayList<String> ritorno = new ArrayList<String>();
		
		MicrosoftTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister();
		MasonTagTypes.register();
		
		Element coremenu = Getelementbyid("core_menu");
		if (coremenu == null) return ritorno;

		// Matches by class name through Jericho, so any element inside core_menu that has this
		// class counts.
		List<Element> livello2 = coremenu.getAllElementsByClass("livello2");
		if (livello2.isEmpty()) return ritorno;
		
		List<Element> href = null;
		for (Element elemento : livello2)
		{
			href = elemento.getAllElements(HTMLElementName.A);
			if(!href.isEmpty() && (href.get(0).getAttributeValue("href") != null && !href.get(0).getAttributeValue("href").trim().equals("")))
			ritorno.add(href.get(0).getAttributeValue("href"));
		}
		
		return ritorno;
	}
	
	/**
	 * Opens a menu link and saves its PDF, if there is a stampa=S link, plus an HTML copy of its
	 * first centrato block. It then follows every other link in that block and saves each page as
	 * HTML. Each saved file adds a line: type (20), cf (16), sub-code (16), 1 for PDF or 0 for
	 * HTML, then the path (256).
	 */
	public ArrayList<String> getother01contents(Map record,String link)
	{
		fatal = false;

		String cf = record.get("CF").toString();
		ArrayList<String> ritorno = new ArrayList<String>();
		try
		{
			generaget(urlbase + link);
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return ritorno;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			vi.videolog("Errore istanziamento parser jericho. Scarto record.");
			return ritorno;
		}
		
		// The record type is the query text after the first '=', up to the next '=' if there is
		// one. For example, Ric=ABC gives ABC.
		String richiesta = httpget.getURI().getQuery();
		String[] atr = richiesta.split("=");
		if(atr.length < 2)
		{
			vi.videolog("Impossibile determinare tipo record");
			return ritorno;
		}
		String tr = atr[1].trim();
		
		List<Element> divcontenuto = s.getAllElementsByClass("centrato");
		if (divcontenuto.isEmpty())
		{
			vi.videolog("Errore div \"centrato\" non trovato. Scarto record.");
			return ritorno;
		}
		
		if (cf.trim().equals(""))
		{
			List<Element> utente = s.getAllElementsByClass("primo");
			// A blank cf is read from the first strong element in the first element with class
			// primo. If there is none, sixteen zeros are used.
			Element codfisc = utente.isEmpty() ? null : utente.get(0).getFirstElement(HTMLElementName.STRONG);
			
			if(codfisc == null)
				cf = "0000000000000000";
			else cf = codfisc.getTextExtractor().toString().trim();
		}

		vi.videolog("Elaborazione record : " + tr + " - " + cf );
		
		if (scsscassetto.equals("")) recuperacsscassetto();
		
		Element contenitore = divcontenuto.get(0);
		if (contenitore == null)
		{
			vi.videolog("Errore elaborazione pagina. Scarto record.");
			return ritorno;
		}
		
		List<Element> alink = contenitore.getAllElements(HTMLElementName.A);
		String pdf = null;
		ArrayList<String> acf = new ArrayList<String>();
		ArrayList<String> acflink = new ArrayList<String>();
		String slink = "";
		
		// Links with stampa=S set the PDF address, and the last such link wins. Every other link
		// is queued, with its text as the sub-code.
		for (Element linka : alink)
		{
			if(linka.getAttributeValue("href") != null)
			{
				if(linka.getAttributeValue("href").contains("stampa=S"))
				{
					slink = linka.getAttributeValue("href").trim();
					pdf = urlbase + slink.replaceAll("\\s+","");
				}
				else
				{
					acf.add(linka.getTextExtractor().toString().trim());
					slink = linka.getAttributeValue("href").trim();
					acflink.add(urlbase + slink.replaceAll("\\s+",""));
				}
			}
		}
		
		String nomefile = rc.dirtemp + FS + tr + "_" + cf + ".pdf";
		
		if (pdf != null)
		{
			vi.videolog("Scarico Pdf ...");
			try
			{
				generaget(pdf);
			}
			catch (IOException io)
			{
				err = new Gerrori(io, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
				return ritorno;
			}
			vi.videolog("Scrivo file : " + nomefile);
			scrivifile(nomefile);
			
			// The PDF line has a blank 16-wide sub-code and the flag 1 before the path.
			ritorno.add(String.format("%-20s%-16s%-16s1%-256s", tr, cf, "", nomefile));
		}
		
		int k = 0;
		nomefile = rc.dirtemp + FS + tr + "_" + cf + ".html";
		String subcf = "";
		// The first pass writes tr_cf.html. Pass k+1 writes the page of the k-th queued link as
		// tr_cf_sub_kkk.html; for example, k 0 gives _000.html. The loop ends after the last
		// queued link's page.
		while(true)
		{
			String uscita = contenitore.toString().replace("\r", "");
			uscita = uscita.replaceAll("<img[^>]+>", "");
			uscita = uscita.replaceAll("<a href[^>]+>", "");
			uscita = uscita.replaceAll("</a>", "");
			uscita = uscita.replaceAll(" stampa", "&nbsp;");
	
			StringBuilder sb = new StringBuilder();
			sb.append("<html lang=\"it\"><head>" + 
					"<meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"Content-Type\">");
			
			sb.append(scsscassetto);
			sb.append("</head><body>");
			sb.append(uscita);
			sb.append("</div></body></html>");
			
			try
			{
				vi.videolog("Scrivo file : " + nomefile);
				OutputStream ffout = new FileOutputStream(nomefile);
				OutputStreamWriter fout = new OutputStreamWriter(ffout,"ISO-8859-1");
				fout.write(sb.toString());
				fout.flush();
				fout.close();
				
				ritorno.add(String.format("%-20s%-16s%-16s0%-256s", tr, cf, subcf, nomefile));
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				vi.videolog("Errore scrittuta pagina html. Scarto record.");
				// A write failure throws away every line, even for files already written.
				return new ArrayList<String>();
			}
			
			if(k == acf.size())
			{
				break;
			}
			
			try
			{
				// Only links from the first page are followed. Links on the followed pages are not
				// queued.
				generaget(acflink.get(k));
			}
			catch (IOException io)
			{
				err = new Gerrori(io, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
				return new ArrayList<String>();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				vi.videolog("Errore istanziamento parser jericho. Scarto record.");
				return new ArrayList<String>();
			}
			
			divcontenuto = s.getAllElementsByClass("centrato");
			if (divcontenuto.isEmpty())
			{
				vi.videolog("Errore div \"centrato\" non trovato. Scarto record.");
				return new ArrayList<String>();
			}
			
			contenitore = divcontenuto.get(0);
			if (contenitore == null)
			{
				vi.videolog("Errore elaborazione pagina. Scarto record.");
				return new ArrayList<String>();
			}
			
			subcf = acf.get(k);
			
			// The three-digit counter keeps names apart when two links have the same text.
			nomefile = rc.dirtemp + FS + tr + "_" + cf + "_" + subcf + "_" + String.format("%03d", k) + ".html";
			k++;
		}
		
		return ritorno;
	}	
	
	/**
	 * Scans every element of s and returns the first whose id equals the argument exactly. A blank
	 * id never matches, and not finding one returns null.
	 */
	private Element Getelementbyid(String id)
	{
		MicrosoftTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister();
		MasonTagTypes.register();
		
		List<Element> elementi = s.getAllElements();
		
		for (Element elemento : elementi)
		{
			// The blank check comes after equality, so only a blank argument is affected.
			if(elemento.getAttributeValue("id") != null)
				if(elemento.getAttributeValue("id").equals(id))
					if(!elemento.getAttributeValue("id").trim().equals(""))
						return elemento;
		}
		
		return null;
	}

	/**
	 * Loads the regular or irregular notice list and keeps rows whose file name gives the year
	 * anno. It downloads each kept row's file unless modo filters it out. Each result is a map
	 * keyed by the cells' headers values, plus nomedown with the saved path.
	 */
	public List<Map> recavv(int tipo, int modo, int anno)
	{
		// tipo:	0 = Avvisi regolari
		//			1 = Avvisi irregolari 

		// modo:	0 = scarica tutto
		//			1 = scarta quelli senza icona downlded.gif
		//			2 = scarta quelli con icona downlded.gif

		fatal = false;
		List ritorno = new ArrayList();
		
		try
		{
			switch (tipo)
			{
				case 0 :
					generaget(avvreg);
					vi.settalabel("Avv. Reg.");
					break;
				case 1 :
					generaget(avvirr);
					vi.settalabel("Avv. Irreg.");
					break;							
			}
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return ritorno;
		}
		Element tabella = s.getFirstElementByClass("ricevute");
		
		if(tabella == null) return ritorno;
		
		List<Element> righe = tabella.getAllElements(HTMLElementName.TR);
		if(righe.isEmpty()) return ritorno;
		
		// Progress per row. For example, 4 rows give 25, so each call to vi.avanza moves the bar
		// by a quarter.
		float incremento = 100;
		if(righe.size() != 0)
		incremento = 100.0F / righe.size();
		
		int attuale = 0;
		
		Attribute a = null;
		
		for (Element riga : righe)
		{
			attuale++;
			vi.avanza(attuale, incremento);
			
			List<Element> colonne = riga.getAllElements(HTMLElementName.TD);
			
			if (colonne.isEmpty())
				continue;

			int iAnnook = 0;
			String sAnnook = "";
			for(Element colonna : colonne)
			{
				a = colonna.getAttributes().get("headers");
				if (a != null && a.hasValue())
					if (a.getValue().trim().equals("nomefile"))
					{
						sAnnook = colonna.getTextExtractor().toString().trim();
						
						try
						{
							// The characters at positions 3 and 4 of the file name are two digits
							// NN, which match anno 2000+NN. A name that cannot be parsed gives 0,
							// so it matches only anno 2000.
							iAnnook = Integer.parseInt(sAnnook.substring(3, 5));
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							iAnnook = 0;
						}
						break;
					}
			}
			// Rows from any other year add nothing, and their files are not downloaded.
			if (iAnnook + 2000 == anno)
			{
				TreeMap r = new TreeMap();
				for(Element colonna : colonne)
				{
					a = colonna.getAttributes().get("headers");
					
					if(a == null || !a.hasValue()) continue;
					
					String valore = a.getValue().trim();
					if(!valore.equals("elenco")) r.put(valore,colonna.getTextExtractor().toString().trim());
					else
					{
						Element href = colonna.getAllElements(HTMLElementName.A).get(0);
						r.put(valore, urlbase + href.getAttributeValue("href"));
						Element img = href.getAllElements(HTMLElementName.IMG).get(0);
						
						int Scaricata = 0;
						// An image whose src contains downlded.gif marks a file already
						// downloaded. modo 1 keeps only those rows, and modo 2 keeps only the
						// others.
						if (img.getAttributeValue("src").contains("downlded.gif")) 
							Scaricata = 1;
						
						if (modo!=0)
						{
							if ((modo==1 && Scaricata == 0) || (modo==2 && Scaricata == 1))
							{
								// A filtered row gets an empty map and no more of its cells are
								// read, so the isEmpty test below drops it.
								r = new TreeMap();
								break;
							}
						}
						
						try
						{
							// The download's Content-Disposition name becomes the local file name,
							// so the answer must carry one for cdfn to be set.
							generaget(r.get("elenco").toString());
							vi.videolog("Elaboro file : " + rc.dirtemp + FS + cdfn);
							scrivifile(rc.dirtemp + FS + cdfn);
						}
						catch (IOException io)
						{
							err = new Gerrori(io, classe);
							err.scrivierrore(rc.esito);
							fatal = true;
							return new ArrayList<Map>();
						}
						r.put("nomedown", rc.dirtemp + FS + cdfn);	
					}
				}
				if (!r.isEmpty())
				{
					ritorno.add(r);
				}
			}
		}
	
		return ritorno;
	}

	// metodo per il logout della sessione del sito agenzia delle entrate
	
	public void logoutat()
	{
		logoutcatasto();
	}
	
	// scrive il file delle uscite caricato di tutti i deleganti trovati nella sessione
	
	public void scriviuscitaat(List<String> lista)
	{
		scriviuscitacassetto(lista);
	}
	
/**
 * scriviuscita controllo
 * scrive un file separato di controllo per record
 * */
	
	public void scriviuscitacontrollo(Map univoco)
	{
		// Replaces the rc.acbl file with one line per map value, using toString, in the map's
		// iteration order. Each line ends in CRLF. A write error sets fatal.
		fatal = false;
		vi.videolog("Scrittuta file output " + rc.acbl);
		File delfile = new File(rc.acbl);
		delfile.delete();

		FileOutputStream fout = null;

		Collection collezione = univoco.values();
		Iterator it = collezione.iterator();
		
		try
		{
			fout = new FileOutputStream(rc.acbl);
			while(it.hasNext())
			{
				fout.write((it.next().toString() + "\r\n").getBytes());
			}
			fout.flush();fout.close();
		}
		catch(IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			vi.videolog("Errore Apertura file uscita. Esco !!!");
			fatal = true;
		}
	}
 	
	/**
	 * Reads every TD that has a headers attribute, in page order, and builds one fixed-width
	 * record from each group of cells. An allegato cell closes the record and stores it with its
	 * links, file name, protocol and download state. State carries across cells until that point.
	 */
	public ArrayList recuperavettori()
	{
		MicrosoftTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister();
		MasonTagTypes.register();
		
		ArrayList filetracciato = new ArrayList();
		// inserisco il tracciato nel percorso di backup per il quale
		// e' disponbile l'url del download del documento
		String chiavefile= "";
		String chiaveurl= "";
		String chiaveurlallegato= "";	
		String protocollo ="";
		int scaricata=0;
		String uscita = "";
		
		//creo una lista costruita sull'analisi della pagina tutti i contenuti delle cellle TD della tabella
	
		List<Element> documento = s.getAllElements(HTMLElementName.TD);
		//elemento il singolo elemento del vettore documento
		Element elemento;

		for ( Iterator<Element> iterator = documento.iterator(); iterator.hasNext(); )
		{
				// A new Formatter for each cell keeps one cell's formatted text from showing up in
				// the next cell.
				Map tracciato = new TreeMap();
				Formatter f = new Formatter();
			elemento = iterator.next();
			String attributo = elemento.getAttributeValue("headers");
			if (attributo == null) continue;
	
			if (attributo.equals("protocollo"))
			{
					protocollo =elemento.getTextExtractor().toString().trim();
					uscita = uscita + f.format("%17s",elemento.getTextExtractor()).toString();
			}
				else if (attributo.equals("tipodoc")){
					// tipodoc is padded to 5 and then trimmed, so only its bare text is added.
					uscita = uscita +  f.format("%5s",elemento.getTextExtractor()).toString().trim();
				}
				else if (attributo.equals("ricevuta"))
				{ 
					//recupero i link che saranno sempre associati 
					List<Element> dhref = elemento.getAllElements(HTMLElementName.A);
					List<Element> dimgs = elemento.getAllElements(HTMLElementName.IMG);
					// With no link, 128 blanks are added. Otherwise the address is added
					// left-aligned in 128, and the last link wins as chiaveurl.
					if (dhref.size() == 0) {uscita = uscita + f.format("%-128s","");chiaveurl = "";}
					for (Element href : dhref)
					{
						if ((href.getAttributeValue("href") != null) && (!href.getAttributeValue("href").toString().equals(" "))){
						  
						  uscita = uscita + f.format("%-128s",urlbase + href.getAttributeValue("href"));
						  chiaveurl = href.getAttributeValue("href");
						}
						else{
						 uscita = uscita + f.format("%-128s","");	
						 chiaveurl = "";
						}
					}
					//recupero lo stato di scaricata della ricevuta
					if (dimgs.size()==0) {uscita = uscita + "3";scaricata=3;}
					// cerco il pattern della ricevuta 
					for (Element img : dimgs)
					{
						
						// Icon codes: ready 0, downloaded 1, not ready 2, blank src 9. A cell with
						// no images adds 3.
						if(img.getAttributeValue("src").equals("/img/ready.gif")){
							uscita = uscita + "0";
							scaricata=0;
						}
						
						if(img.getAttributeValue("src").equals("/img/downlded.gif")){
							uscita = uscita + "1";
							scaricata=1;
						}
						
						if(img.getAttributeValue("src").equals("/img/notready.gif")){
							uscita = uscita + "2";
							scaricata=2;
						}
						
						if((img.getAttributeValue("src") == null) || (img.getAttributeValue("src").toString().equals(" "))){
							uscita = uscita + "9";
							scaricata=9;
						}
					}
				}
				else if (attributo.equals("stato")){
					uscita = uscita + f.format("%-20s",elemento.getTextExtractor().toString().trim());
				}
				else if (attributo.equals("nomefile"))
				{
					uscita = uscita + f.format("%-36s",elemento.getTextExtractor().toString().trim());
					chiavefile =  elemento.getTextExtractor().toString();
					
				}
				else if (attributo.equals("datainvio"))
				{
					// A datainvio of dd/mm/yyyy becomes yyyymmdd followed by 72 blanks. The text
					// needs at least ten characters.
					uscita = uscita + f.format("%4s%2s%2s%-72s",elemento.getTextExtractor().toString().substring(6,10), 
							elemento.getTextExtractor().toString().substring(3,5),
							elemento.getTextExtractor().toString().substring(0,2),
							"");
				}
				else if (attributo.equals("motivoscarto"))
				{
					uscita = uscita + f.format("%2s",elemento.getTextExtractor().toString().trim());	
				}
				else if (attributo.equals("documenti totale"))
				{
					uscita = uscita + f.format("%3s",elemento.getTextExtractor().toString().trim());	
				}
				else if (attributo.equals("documenti acquisiti"))
				{
					uscita = uscita + f.format("%3s",elemento.getTextExtractor().toString().trim());	
				}
				else if (attributo.equals("documenti scartati"))
				{
					uscita = uscita + f.format("%3s",elemento.getTextExtractor().toString().trim());	
				}
				else if (attributo.equals("allegato"))
				{
					//recupero i link che saranno sempre associati 
					List<Element> dhref = elemento.getAllElements(HTMLElementName.A);
					
					if (dhref.size() == 0)  {chiaveurlallegato = "";}
					for (Element href : dhref)
					{
						if ((href.getAttributeValue("href") != null) && (!href.getAttributeValue("href").toString().equals(" ")))
							chiaveurlallegato = href.getAttributeValue("href");
						else chiaveurlallegato = "";
					}
					//scrivo i dati se la riga contiene delle info.
					if (uscita .length() > 0) {
						tracciato.put("scaricata", scaricata);
						tracciato.put("url", chiaveurl);
						tracciato.put("urlallegato", chiaveurlallegato);
						tracciato.put("nomefile",chiavefile);
						tracciato.put("record",uscita);
						tracciato.put("protocollo",protocollo);
						filetracciato.add(tracciato);
						chiavefile= "";
						chiaveurl= "";
						chiaveurlallegato= "";
						protocollo="";
						scaricata=0;
						uscita = "";
					}
				}
			}
		
		return filetracciato;
	}

	// effettua il download della lista dei deleganti e crea la collezione
	
	public void ScaricaDeleganti()
	{
		// Downloads the delegator list and writes one "value|text" line per option to rc.acbl. It
		// skips the user's own code and blank values. An empty result is an error and sets fatal.
		fatal = false;
		try
		{
			generaget(listdele);
		}
		catch (IOException io) {
				err = new Gerrori(io, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
				return;
		}

		ArrayList Records = new ArrayList();
		MicrosoftTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister();
		MasonTagTypes.register();
		
		//creo una lista costruita sull'analisi della pagina
		List<Element> documento = s.getAllElements(HTMLElementName.OPTION);
		//elemento il singolo elemento del vettore documento
		Element elemento;
		String valore;
		for ( Iterator<Element> iterator = documento.iterator(); iterator.hasNext(); )
		{
		    elemento = iterator.next();
			valore = elemento.getAttributeValue("value").toString();
			// Every option on the page must have a value attribute; the exception that would
			// follow is not caught here.
			if(!valore.equals(rc.utente) && !valore.trim().equals(""))
				Records.add(valore + "|" + elemento.getTextExtractor().toString());

		}
		// With no delegators found, the output file is left as it was.
		if(Records.size()==0)
		{
				err = new Gerrori(new TsException(TsException.eErrori.NO_DELE_FOUND), classe);
				err.scrivierrore(rc.esito);
				fatal =true;
		}
		else{
			this.scriviuscitaat(Records);
		}
	}

	/**
	 * Turns the current receipt page into plain text and passes it to TsPdf to build nomefile. It
	 * returns 0 when s is null or there is no contenuto element, and 1 otherwise, even after an
	 * unexpected error that set fatal.
	 */
	public int elaboraricevutapdf(String nomefile)
	{
		// causale: 0 = ricevuta senza classe ricevtxt, 1 = ricevuta con classe ricevtxt
		
		fatal = false;
		int causale = 1;
		String buffer = "";
		
		try
		{	
			if (s == null) throw new TsException(TsException.eErrori.SOURCE_PDF_NULL);
		
			List<Element> e = s.getAllElements();
			
			// causale chooses the cleaning rules: 1 when any ricevtxt element exists, 0 otherwise.
			if (s.getAllElementsByClass("ricevtxt").isEmpty()) causale=0;
			
			Element contenuto = null;
			boolean trovato = false;
			
			// The content is the first element after the one with id contenuto, in page order,
			// that is not a comment. In practice this is usually that element's first child
			// element.
			for (int k=0;k<e.size();k++)
			{
				Element es = e.get(k);
				
				if (trovato==true)
				{
					//escludo il commento prima del tegno 
					StartTagType stt = es.getStartTag().getStartTagType();
					
					if (!stt.equals(StartTagType.COMMENT))
					{	
						contenuto = es;
						break;
					}
				}
				else
				{
					String av = es.getAttributeValue("id");
					if (av!=null)
						if (av.equalsIgnoreCase("contenuto")) trovato=true;
				}
			}
			
			if (trovato==false)
			{
				// ricevuta non elaborabile
				vi.videolog("Ricevuta non elborabile");
				return 0;
			}
			
			//lista img contenute nella sezione
			List<Element> imgs = contenuto.getAllElements(HTMLElementName.IMG);
			
			for (int k=0;k<imgs.size();k++)
			{
				Element img = imgs.get(k);
				String nomeimg = img.getAttributeValue("src");
				
				if (nomeimg!=null)
				{					
					// An image is fetched only when rc.dirtemp plus its src does not exist. It is
					// saved under dirtemp by its base name.
					File down = new File(rc.dirtemp + nomeimg);
					String filename = down.getName();
					
					if (down.exists()==false)
					{
						generaget(urlbase + nomeimg);
						vi.videolog("Elaboro immagine : " + rc.dirtemp + filename);
						scrivifile(rc.dirtemp + FS + filename);

					}
				}
			}
			
			buffer = contenuto.getContent().toString();
			if (causale == 1)
			{
				// Bold tags become ~2 and ~1 markers so bold edges survive tag removal. Line
				// breaks become CRLF. img tags are guarded as @img while every other tag is
				// removed.
				buffer = buffer.replaceAll("\r\n", "");
				//scarto per primo il tag destro totalmente perche sporca la pulitura
				buffer = buffer.replaceAll("<.+destra.+</div>", "");
				//sostituzione tag br
				buffer = buffer.replaceAll("<br>", "\r\n");
				buffer = buffer.replaceAll("<BR>", "\r\n");
				//cambio i tag di dentro e fuori grassetto perche con l'eliminazione
				//cambia le righe che possono comparire con incollature
				buffer = buffer.replaceAll("<strong>", "~2");
				buffer = buffer.replaceAll("</strong>", "~1");
				buffer = buffer.replaceAll("<STRONG>", "~2");
				buffer = buffer.replaceAll("</STRONG>", "~1");
				// escludo tag img i suoi parametri e l'apertura del div
				buffer = buffer.replaceAll("<img", "\r\n@img");
				// The greedy <.+> removes from the first '<' to the last '>' on each line, because
				// '.' does not cross line breaks.
				buffer = buffer.replaceAll("<.+>", "");
				buffer = buffer.replaceAll("@img", "<img");
				//Rimozione doppia sequenza di grassetto
				buffer = buffer.replaceAll("~1~2", "");
				if (causale==1)
				{
					// A bold run of only spaces becomes those spaces. A bold run that starts with
					// spaces, or an empty one, is moved to its own line after an @& marker.
					buffer = buffer.replaceAll("~2(\\x20+)?~1", "$1");
					buffer = buffer.replaceAll("~2(\\x20+.+)?~1", "@&\r\n~2$1~1");
				}
				// pulitura resto dei tag
				buffer = buffer.replaceAll("&nbsp;", "");
			}
			else
			{
				buffer = buffer.replaceAll("<strong>", "~2");
				buffer = buffer.replaceAll("</strong>", "~1");
				buffer = buffer.replaceAll("<STRONG>", "~2");
				buffer = buffer.replaceAll("</STRONG>", "~1");
				buffer = buffer.replaceAll("\r","");
				buffer = buffer.replaceAll("\n","");
				
				// Spaces after a line break are removed before the breaks become CRLF, so lines do
				// not start with blanks.
				buffer = buffer.replaceAll("<br>\\x20+","<BR>");
				buffer = buffer.replaceAll("<BR>\\x20+","<BR>");
				
				buffer = buffer.replaceAll("<BR>","\r\n");
				buffer = buffer.replaceAll("<br>","\r\n");

				// Runs of two or more spaces become one, and NUL characters are removed.
				buffer = buffer.replaceAll("\\x20\\x20+", " ");
				buffer = buffer.replaceAll("\\x00", "");
				
				buffer = buffer.replaceAll("<.+>", "");
						
			}
			
			//avvio la generazione del pdf
			TsPdf tspdf = new TsPdf(rc);
			tspdf.go(buffer, nomefile);
		}
		catch (TsException ts)
		{
			err = new Gerrori(ts, classe);
			err.scrivierrore(rc.esito);
			vi.videolog(ts.smotivo);
			// A null page returns 0 without setting fatal, so the caller can skip just this
			// receipt.
			return 0;
		} 
		catch (Throwable t)
		{
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}

		return 1;
		
	}

	// recupera le informazioni
	
	public String recuperainformazioni()
	{
		// Reads the messages page and returns a summary of at least 44 characters: user (16),
		// security environment digits (8), password expiry as ddMMyyyy (8), then the counts of
		// regular notices, irregular notices and receipts (4 digits each). Values that cannot be
		// found stay at 00000000 or 0.
		fatal = false;
		
		try
		{
			generaget(messaggi);
		}
		catch (IOException io) {
				err = new Gerrori(io, classe);
				err.scrivierrore(rc.esito);
				fatal = true;
				return "";
		}
		MicrosoftTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister();
		MasonTagTypes.register();
	    
		int giorni = 0;
		
		String ambsca="00000000";
		int regolari=0,irregolari=0,ricevute=0;		
		
		//creo una lista costruita sull'analisi della pagina
		List<Element> documento = s.getAllElements(HTMLElementName.STRONG);
		//elemento il singolo elemento del vettore documento
		Element elemento;
		String tmpscad ="";
		for ( Iterator<Element> iterator = documento.iterator(); iterator.hasNext(); )
		{
			elemento = iterator.next();
			tmpscad = elemento.getTextExtractor().setConvertNonBreakingSpaces(true).toString();

			if (tmpscad.startsWith("Scadenza password fra"))
			{	
				// Only the digits of the countdown text are kept. For example, text with 15 gives
				// 15; other numbers in the same text would be joined onto it.
				tmpscad= tmpscad.replaceAll("[^0-9]", "").trim();
				try
				{
					giorni = Integer.parseInt(tmpscad);
				}
				catch (Exception e) {}
				
			}
			else
			{
				if (tmpscad.startsWith("L'ambiente di sicurezza \u00e8 disponibile con periodo di validit\u00e0 "))
				{	
					// When the validity text has exactly 24 digits, characters 12 to 19 are kept.
					// Any other count keeps every digit, which can exceed 8 characters and widen
					// the record.
					ambsca = tmpscad.replaceAll("[^0-9]","").trim();
					if (ambsca.length() == 24)
						ambsca = ambsca.substring(12, 20);
				}
			}
		}
		
		
		List<Element> documento2 = s.getAllElements(HTMLElementName.A);
		String riferimento="";
		for ( Iterator<Element> iterator = documento2.iterator(); iterator.hasNext(); )
		{
			elemento = iterator.next();
			
			riferimento = elemento.getAttributeValue("href");
			if (riferimento == null)
				continue;
			
			tmpscad = elemento.getTextExtractor().setConvertNonBreakingSpaces(true).toString();

			// Each counter is the digits of the link text of the anchor whose href starts with the
			// matching path.
			if (riferimento.startsWith("/Servizi/AvvisiReg/ListaAvvisiReg.do?tipoDoc=ARI"))
			{	
				tmpscad= tmpscad.replaceAll("[^0-9]", "").trim();
				try
				{
					regolari = Integer.parseInt(tmpscad);
				}
				catch (Exception e) {}
			}
			else if (riferimento.startsWith("/Servizi/Preavvisi/ListaPreavvisi.do?tipoDoc=PTI"))
			{
				tmpscad= tmpscad.replaceAll("[^0-9]", "").trim();
				try
				{
					irregolari = Integer.parseInt(tmpscad);
				}
				catch (Exception e) {}					
			}
			else if (riferimento.startsWith("/Ricevute/Dispatcher?type=I&func=RNL"))
			{
				tmpscad= tmpscad.replaceAll("[^0-9]", "").trim();
				try
				{
					ricevute = Integer.parseInt(tmpscad);
				}
				catch (Exception e) {}
			}
			
		}
		
		String pwdscad="00000000";
		
		// Expiry is today plus giorni, written as ddMMyyyy. For example, 10 days after the 25th of
		// a 30-day month gives the 5th of the next month.
		if (giorni > 0)
		{
			Calendar d1 = Calendar.getInstance();
			d1.add(Calendar.DAY_OF_MONTH, giorni);
			pwdscad = String.format("%02d%02d%04d", d1.get(Calendar.DAY_OF_MONTH), d1.get(Calendar.MONTH)+1, d1.get(Calendar.YEAR));
		}

		String utentefinale = "";
		
		if (!rc.delegante.equals(""))
			utentefinale = rc.delegante;
		else
			utentefinale = rc.utente;
		
		// For example, user ABC, no environment data, no expiry and counts 1, 0 and 3 give ABC
		// padded to 16, 00000000 twice, then 000100000003.
		return (String.format("%-16s%-8s%-8s%04d%04d%04d", utentefinale, ambsca, pwdscad,regolari,irregolari,ricevute));
	}
	
	/**
	 * Posts the old password and the new one twice, to either the forced or the normal change
	 * form. In normal mode, success is the text of an LI inside an errore_txt block; the last
	 * other non-empty LI becomes the failure reason. Forced mode does not check the answer.
	 */
	public void changepassword()
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("oldpw",rc.password));
		nvps.add(new BasicNameValuePair("newpw",rc.newpwd));
		nvps.add(new BasicNameValuePair("newpwf",rc.newpwd));
			
		fatal=false;
			
		try
		{
			if(forzapwd)
			{
				vi.videolog("Cambio password forzato in corso...");
				nvps.add(new BasicNameValuePair("user",rc.utente));
				// The forced form takes the user both in the query string and as a form field.
				generapost(forzachgpwd + rc.utente, nvps);
			}
			else
			{
				vi.videolog("Cambio password in corso...");
				nvps.add(new BasicNameValuePair("first","0"));
				generapost(chgpwd, nvps);
			}
		}
		catch (IOException io)
		{
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return;
		}
		
		MicrosoftTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister();
		MasonTagTypes.register();
		
		String sstrong="";
		boolean ok=false;
		
		if (!forzapwd)
		{
			String errore = "Errore generico", appo="";
			List<Element> eleerr = s.getAllElementsByClass("errore_txt");
			
			// With no errore_txt block, ok stays false, so the change counts as failed with the
			// default reason.
			if (!eleerr.isEmpty())
			{
				for (Element elemento : eleerr)
				{
					List<Element> lis = elemento.getContent().getAllElements(HTMLElementName.LI);
					for (Element li : lis)
					{	
						appo = li.getTextExtractor().toString().trim();
						
						if (appo.equalsIgnoreCase("Cambio password effettuato con successo."))
						{
							ok = true;
							vi.videolog("Cambio password eseguito !");
							break;
						}
						else if (appo.length() > 0) errore = appo;
					}
					
					if (ok) break;
				}
			}
				
			if (!ok)
			{
				vi.videolog("Errore cambio password !");
				
				TsException te = new TsException(TsException.eErrori.CHGPWD_ERROR);
				te.smotivo= errore;
				err =new Gerrori(te, classe);
				err.scrivierrore(rc.esito);
				fatal =true;
			}	
		}
	}
}
