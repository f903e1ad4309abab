/*
 * Builds a local HTML frameset page that logs the user in to the site at urlbase in a browser,
 * then opens that page. main checks the arguments with controlloparametri and generates the page
 * with the credentials percent-encoded by codifica. scriviuscita writes it as weblogin.html in the
 * given directory, main limits its read permission, and a browser is started on the file. Argument
 * and write failures are written as a code|message line to a file named esito in the working
 * directory, by scrivierrore.
 */
package ZenvaFen;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class weblogin1 {
	
	private static final String errMsg = "Errore nel lanciare il Browser";

	public static void main(String[] args) {

        // Null means fewer than three arguments, a DIR that is not a directory, or no PINCODE.
        Map rigacomando = controlloparametri(args, "Utilizzo : weblogin USERNAME PASSWORD DIRETTORIO <DELEGANTE=FOO>");
        
        if (rigacomando == null) {
        	scrivierrore("01|Errore parametri riga di comando", "esito");
        	System.exit(1);
        }
        
        String dirtemp = rigacomando.get("DIR").toString();
        
        String openlogin = dirtemp + FS + "weblogin.html"; 
        
        List uscita = new ArrayList();
        uscita.add("<!-- saved from url=(0041)https://telematici.agenziaentrate.gov.it/ -->");
        uscita.add("<script type=\"text/javascript\">");
        
        // fatto drives driver() after login. 0 first loads the profile choice for the DELEGANTE,
        // then 1 loads /Servizi, and 2 stops. With no DELEGANTE it starts at 1, so the profile
        // step is skipped.
        if (rigacomando.get("DELEGANTE").toString().equals(""))        	
            uscita.add("var fatto  = 1;");
        else
        	uscita.add("var fatto  = 0;");
        uscita.add("var accesso = 0;");
        
        uscita.add("function driver() {");
        uscita.add("    elemento = window.frames['pieno'];");
        uscita.add("	switch(fatto){");
        uscita.add("		case 0:");
        uscita.add("			elemento.location.href=\"" + urlbase + "/Servizi/Utente/SceltaProfilo/AssociazioneProfilo1.do?sceltaDelegante=" + codifica(rigacomando.get("DELEGANTE")) + "\";");
        uscita.add("			fatto = 1;");
        uscita.add("			break;");
        uscita.add("        case 1:");
        uscita.add("			elemento.location.href=\"" + urlbase + "/Servizi\";");
        uscita.add("	        fatto = 2;");
        uscita.add("			break;");
        uscita.add("	}");
        uscita.add("}  ");
        // accesso con POST dal frame vuoto: le credenziali non vanno nell'indirizzo
        uscita.add("function accedi() {");
        // The form is built inside the zero-height "vuoto" frame and posts into "pieno", so the
        // reply shows in the visible frame.
        uscita.add("    var d = window.frames['vuoto'].document;");
        uscita.add("    var f = d.createElement('form');");
        uscita.add("    f.method = 'post';");
        uscita.add("    f.target = 'pieno';");
        uscita.add("    f.action = '" + urlbase + "/TelentWebLogin/j_security_check';");
        uscita.add("    campo(d, f, 'j_username', '" + codifica(rigacomando.get("USER")) + "');");
        uscita.add("    campo(d, f, 'j_password', '" + codifica(rigacomando.get("PASSWORD")) + "');");
        uscita.add("    campo(d, f, 'codicepin', '" + codifica(rigacomando.get("PINCODE")) + "');");
        uscita.add("    d.body.appendChild(f);");
        // accesso is set before submit so the onload of "pieno" only runs driver() for pages
        // loaded after the login post.
        uscita.add("    accesso = 1;");
        uscita.add("    f.submit();");
        uscita.add("}");
        uscita.add("function campo(d, f, nome, valore) {");
        uscita.add("    var c = d.createElement('input');");
        uscita.add("    c.type = 'hidden';");
        uscita.add("    c.name = nome;");
        // decodeURIComponent undoes codifica, so the hidden field gets the original value.
        uscita.add("    c.value = decodeURIComponent(valore);");
        uscita.add("    f.appendChild(c);");
        uscita.add("}");
        uscita.add("</script>");
        uscita.add("</head>");
        // rows "0,*" gives the form frame no height and "pieno" all the space; accedi() runs once
        // the frameset has loaded.
        uscita.add("<frameset rows=\"0,*\" border=\"0\" onload=\"accedi()\">");
        uscita.add(" <frame id=\"vuoto\" name=\"vuoto\">");
        uscita.add(" <frame id=\"pieno\" name=\"pieno\" onload=\"javascript:if (accesso == 1 && fatto != 2) { driver();}\">");
        uscita.add("</frameset>");
        uscita.add("<body>");
        uscita.add("</body>");
        uscita.add("</html>");
        
        if (!scriviuscita(uscita, openlogin)) {
        	scrivierrore("99|Errore scrittura file " + openlogin, "esito");
        	System.exit(1);
        }
        // la pagina contiene le credenziali: leggibile solo dall'utente
        new File(openlogin).setReadable(false, false);
        new File(openlogin).setReadable(true, true);
        
        String osName = System.getProperty("os.name");
        String starturl = "file:" + openlogin ;
        
        try {

            if (osName.startsWith("Mac OS")) { 
            	System.out.println("Sistema non supportato");
            }else if (osName.startsWith("Windows")) {
            	// On Windows the file URL goes to the system handler through url.dll's
            	// FileProtocolHandler.
            	Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + starturl);	
            } else {
            	// Elsewhere each name is probed with which in this order, and the first one that
            	// exits with 0 is started on the file.
            	String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                
            	String browser = null;
                for (int count = 0; count < browsers.length && browser == null; count++)
                    if (Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).waitFor() == 0)
                        browser = browsers[count];

                if (browser == null)
                    throw new Exception("Non riesco a trovare un Browser");
                else
                    Runtime.getRuntime().exec(new String[] {browser, starturl});
            }
            
        }catch (Exception e) {
        	// Launch errors are shown in a dialog, and the program still exits with 0 below.
        	JOptionPane.showMessageDialog(null, errMsg + ":\n" + e.getLocalizedMessage());
        }
        
        System.exit(0);		

	}
	
	/**
	 * The first three arguments are taken by position as USER, PASSWORD and DIR. Later arguments
	 * are matched by a case-insensitive DELEGANTE or PINCODE prefix and keep the text after the
	 * first '=', e.g. "pincode=1234" stores "1234". A repeated option keeps its last value.
	 */
	public static Map controlloparametri(String args[], String utilizzo) {
		
		Map ritorno = new TreeMap();
        if (args.length < 3) {
        	System.out.println(utilizzo);
        	return null;
        }      
        
        File chkdir = new File(args[2].trim());
        
        if (!chkdir.isDirectory()) {
        	System.out.println("Direttorio di destinazione non valido");
        	return null;
        }

        ritorno.put("USER", args[0].trim());
        ritorno.put("PASSWORD", args[1].trim());
        ritorno.put("DIR", args[2].trim());
        ritorno.put("DELEGANTE", "");
        ritorno.put("PINCODE", "");
        
        for (int k = 3; k < args.length; k++) {
        	
            String daprocessare = args[k].trim();
            int indiceuguale = args[k].indexOf("=");
            
            if (daprocessare.toUpperCase().startsWith("DELEGANTE"))
            	ritorno.put("DELEGANTE", daprocessare.substring(indiceuguale + 1));
            else if (daprocessare.toUpperCase().startsWith("PINCODE"))
            	ritorno.put("PINCODE", daprocessare.substring(indiceuguale + 1));        	
        }
        
        // PINCODE is required even though it arrives as an option, so the map is only returned
        // with a non-empty pin.
        if (ritorno.get("PINCODE").equals("")) {
        	System.out.println("PinCode non specificato");
        	return null;
        }
		
		return ritorno;
	}
	
    /**
     * Replaces the file with the one CRLF-terminated line; on any failure it prints the stack
     * trace and returns false instead of throwing.
     */
    public static boolean scrivierrore(String stringa, String fileuscita) {
        
	    File delfile = new File(fileuscita);
	    delfile.delete();
	
	    FileOutputStream fout = null;
	    try {
	        fout = new FileOutputStream(fileuscita);
	    } catch (Throwable t) {
	    	t.printStackTrace();      
	    	System.out.println("Errore Apertura file uscita. Esco !!!");
	    	return false;
	    }
	    
	    try {
	        fout.write((stringa + "\r\n").getBytes()); //Windows !!!      
	    } catch (Throwable t) {
	    	t.printStackTrace();
	    	return false;
	    }
	    
	    try {
	        fout.flush();
	        fout.close();
	    } catch (Throwable t) {
	    	t.printStackTrace();
	    	return false;
	    }
	    
	    return true;
    }
    
    /**
     * Writes each list entry as a CRLF-terminated line and returns false at the first failure to
     * open, write or close.
     */
    public static boolean scriviuscita(List<String> lista, String fileuscita) {
        
	    File delfile = new File(fileuscita);
	    delfile.delete();
	
	    FileOutputStream fout = null;
	    try {
	        fout = new FileOutputStream(fileuscita);
	    } catch (Throwable t) {
	    	t.printStackTrace();      
	    	System.out.println("Errore Apertura file uscita. Esco !!!");
	    	return false;
	    }
	    
	    for (String stringa : lista){
		    try {
		        fout.write((stringa + "\r\n").getBytes()); //Windows !!!      
		    } catch (Throwable t) {
		    	t.printStackTrace();
		    	return false;
		    }
	    }

	    try {
	        fout.flush();
	        fout.close();
	    } catch (Throwable t) {
	    	t.printStackTrace();
	    	return false;
	    }
	    
	    return true;
    }

	/** valore per un indirizzo o una stringa javascript: solo lettere, cifre e sequenze %XX */
	private static String codifica(Object valore) {
		// URLEncoder turns '+' into nothing else, so the replace makes a space %20;
		// decodeURIComponent does not read '+' as a space, and this way spaces come back intact.
		// Quotes and backslashes become %XX, so the value cannot end the JavaScript string.
		return URLEncoder.encode(valore.toString(), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String FS = File.separator;
	/**
	 * Read from the urlbase system property, e.g. -Durlbase=..., falling back to the default site;
	 * static fields are set before main runs.
	 */
	private static String urlbase = System.getProperty("urlbase", "https://telematici.agenziaentrate.gov.it");
	
	
}
