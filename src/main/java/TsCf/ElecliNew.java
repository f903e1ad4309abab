/*
 * Collects table rows by posting date-window requests in a loop. ElecliDateUtil, built from
 * rc.gdata, rc.backyear and rc.modoelencocf, supplies each window's post data and its start and
 * end dates. The text of any errore element in the response decides the next step: the message
 * naming 300 active deleghe triggers indietro and a retry, and the two "non esistono" messages
 * trigger resetdate. Otherwise matching rows become fixed-width records, and the loop ends once
 * isCompleted holds. The collected list then goes to scriviuscitacassetto.
 */
package TsCf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.Video;

public class ElecliNew {

	private static Gerrori err;
	private static Class classe=ElecliNew.class;
    private static Video vi ; 
    private static int tipo=0;
	
	public static void main(String[] args) {

		RigaComando rc=new RigaComando(args,false,classe,"Utilizzo : "+classe.getCanonicalName()+" USER PASSWORD DIR <CDATA=AAAAMMGG> <BYEAR=N> <DELEGANTE=XXXXXXX> <DEBUG> <PROXY=PROXYIP:PROXYPORT>");			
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

		
		ElecliDateUtil du = new ElecliDateUtil(rc.gdata,rc.backyear,rc.modoelencocf);
		String te="";

		// The loop ends only through the isCompleted break; every other way out is System.exit.
		while (1==1) {

			try {		
				vi.videolog("Invio Richiesta limiti : "+du.getStartDate()+" "+du.getEndDate());
				co.generapost(co.clipagenew,du.getPostData());
				if (co.fatal) {System.exit(-1);}
				Element e=co.s.getElementById("errore");
				
				if (e != null){
					te=e.getTextExtractor().toString().trim().toUpperCase();
				

					// The request is retried after indietro; when isLast already holds, an
					// exception is thrown instead, and the catch turns it into an error outcome
					// and exit -1.
					if (te.contains("DI 300 DELEGHE ATTIVE")) {
						if (du.isLast() == true) {throw new Exception(te); }
						du.indietro();
						continue;
					}
					
					// The two "non esistono" messages skip parsing only while isCompleted is
					// false; once it is complete, control falls through to parsing and then leaves
					// the loop.
					if (te.startsWith("NON ESISTONO DELEGHE ATTIVE ATTRIBUITE ALL") && du.isCompleted() != true) {
						du.resetdate();
						continue;
					}

					if (te.startsWith("NON ESISTONO DELEGHE DA ATTIVARE ATTRIBUITE ALL") && du.isCompleted() != true) {
						du.resetdate();
						continue;
					}
					
				}
				
				/* ELABORAZIONE DEI RISULTATI*/
			 
				List<Element> tables = co.s.getAllElements("table");
				for (Element t : tables) {
				    if (t.getAttributeValue("summary") != null && (t.getAttributeValue("summary").equals("La tabella riporta il dettaglio delle deleghe confererite"))) {
				    	List<Element> trs = t.getAllElements("tr");
						for (Element tr : trs) {
							
						    List<Element> tds = tr.getAllElements("td");
						    // Only rows with exactly four td cells are kept. The record holds the
						    // first cell padded to 16, the second padded to 128, the third as a
						    // date, and the fourth padded to 30, followed by the window's start
						    // and end dates.
						    if (tds.size()==4) {
						    	StringBuilder sb=new StringBuilder("");
						    
						    	sb.append(String.format("%-16s",tds.get(0).getTextExtractor().toString().trim()));		    		  
						    	sb.append(String.format("%-128s",tds.get(1).getTextExtractor().toString().trim()));
						    	// Spaces are removed from the third cell, which is then parsed as
						    	// dd/MM/yyyy and rewritten as yyyyMMdd. Text that cannot be parsed
						    	// throws ParseException, and the catch ends the run.
						    	String date=new java.text.SimpleDateFormat("yyyyMMdd").format(new java.text.SimpleDateFormat("dd/MM/yyyy").parse((tds.get(2).getTextExtractor().toString().trim()).replaceAll(" ", "")));
						    	sb.append(date);  
						    	sb.append(String.format("%-30s",tds.get(3).getTextExtractor().toString().trim()));
						    	sb.append(du.getStartDate());
						    	sb.append(du.getEndDate());
						    	acbl.add(sb.toString());
						    }

						}				    	
						
				    }
				}

				// While the state is not complete, resetdate moves to the next window and another
				// request is sent.
				if (du.isCompleted()==true) { break; }
				du.resetdate();
			}catch(Throwable t) {
				t.printStackTrace();
				err = new Gerrori(t, classe);
				err.scrivierrore(rc.esito);
				System.exit(-1);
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
