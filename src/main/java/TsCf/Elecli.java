/*
 * Collects codFisCli cells from one page: after autentica and controllautenzacassetto succeed, it
 * fetches co.clipage with generaget and reads every td whose headers attribute is codFisCli inside
 * the first element of class ricevute. Each value is padded and added to a list, which goes to
 * scriviuscitacassetto before a success outcome is written.
 */
package TsCf;

import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.Video;

public class Elecli {
	
	private static Gerrori err;
	private static Class classe=Elecli.class;
    private static Video vi ; 
    private static int tipo=0;
	
	public static void main(String[] args) {

		RigaComando rc=new RigaComando(args,false,classe,"Utilizzo : "+classe.getCanonicalName()+" USER PASSWORD DIR <DELEGANTE=XXXXXXX> <DEBUG> <PROXY=PROXYIP:PROXYPORT>");			
        vi =new  Video(rc);
        vi.setVisible(true);
        Connettore co=new Connettore(classe,rc,vi);
        vi.settalabel("Autenticazione");
 		co.autentica();
 		if (co.fatal) {System.exit(-1);}
 		co.controllautenzacassetto();
 		if (co.fatal) {System.exit(-1);}
 		
 		tipo=co.tipocassetto;
 		
		List acbl = new ArrayList();
		vi.settalabel("Recupero Clienti");
		vi.videolog("Recupero Codici Fiscali...");
		vi.avanza(50);
		// Exceptions from generaget are swallowed, so only the fatal flag decides whether the run
		// stops.
		try {co.generaget(co.clipage);} 
		catch(Throwable t) {}
 		if (co.fatal) {System.exit(-1);}
	
		// When co.s is null or has no ricevute element, an empty list is still written and the run
		// reports success.
		if (co.s!=null) {
			
			List<Element> tables = co.s.getAllElementsByClass("ricevute");
			if (tables.size()>0) {
					Element table = tables.get(0);
					List<Element> tds = table.getAllElements("td");				
					vi.avanza(75);
					for (Element td : tds) {
						
							if ((td.getAttributeValue("headers")!=null) && ( td.getAttributeValue("headers").trim().equals("codFisCli") )) { 
									// The value is left-justified to width 16, so a 12-character
									// value gains four trailing spaces; longer values are not cut.
									acbl.add(String.format("%-16s",td.getTextExtractor().toString().trim()));
						}
						
					}			
			}
		}
		
		vi.avanza(100);		
		vi.videolog("Procedura Terminata.");
  		if (co.fatal) {System.exit(-1);}
 		co.scriviuscitacassetto(acbl);
 		if (co.fatal) {System.exit(-1);}
		err=new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
        System.exit(0);		
	}
  
}
