/*
 * Exports the municipality list to the comucsv file. It authenticates, writes a two-line CRLF
 * header, has the Connettore fill recpro with the provinces, then for each province resets the
 * cadastral search and lets recuperalistcomu write that province's rows into the same open stream.
 * Any fatal flag ends the run with -1, with a catasto logout once the province loop has started.
 */
package GalvaLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;
import uty.Video;



public class GetComu {
	
	private static Gerrori err;
	private static Class classe = GetComu.class;
	private static List records;
	private static Connettore co; // per non passarlo IN chiamata
	private static Video vi; //la gui di progresso	
	private static RigaComando rc;
	public static List reccbl;
        
	public static void main(String[] args) {
		rc = new RigaComando(args,false,classe,"Utilizzo : " + classe.getCanonicalName() + " USER PASSWORD DIR PINCODE=XXXXXXXX <DELEGANTE=XXX> <HTML> <DEBUG> <PROXY=PROXYIP:PROXYPORT>");
		vi = new Video(rc); vi.settalabel("Inizializzazione");  vi.setVisible(true);

        co = null;
        co = new Connettore(classe,rc,vi);
        
        co.autentica();
        
        if (co.fatal)   System.exit(-1);


		vi.videolog("Apertura File Lista Comuni" + rc.comucsv);
        File delfile = new File(rc.comucsv);
        delfile.delete(); //FORZATO senza controllo
        
	    FileOutputStream fout = null;
	    try {
	        fout = new FileOutputStream(rc.comucsv);
	    } catch (IOException io) {
	    	err = new Gerrori(new TsException(TsException.eErrori.INVALIDOPEN_COMUCSV),classe);
	    	err.scrivierrore(rc.esito);
	        System.exit(-1);
	    }		

	    //HEADER
	    try {
	        fout.write("COMUNI DATI CATASTALI\r\n".getBytes()); //Windows !!!
	        fout.flush();
	    	fout.write("codice provincia; descrizione provincia; codice comune; descrizione comune;\r\n".getBytes()); //Windows !!!
	        fout.flush();
	    } catch (Throwable t) {
	    	err = new Gerrori(new TsException(TsException.eErrori.WRITECSV),classe);
	    	err.scrivierrore(rc.esito);
	        System.exit(-1);
	    }		
        
        vi.videolog("Recupero lista province");

        co.ricercaprovincia();

        if (co.fatal)   System.exit(-1);

        // Float division, so an empty province list gives Infinity instead of an exception, and
        // the loop below then does nothing.
        float inc = 100.0F/co.recpro.size();
        
        vi.settalabel("Prelievo lista comuni");
        
		for (int j = 0; j < co.recpro.size(); j++) {
	        vi.avanza(j, inc);
	        // Each province entry is read as a two-character code, one separator character, and
	        // the name from index 3 onward; a shorter string makes substring throw.
	        vi.videolog("Recupero lista comuni della provincia di  " + co.recpro.get(j).toString().substring(0,2) + " - " + co.recpro.get(j).toString().substring(3));
	        // The search is reset before every province so each recuperalistcomu call starts from
	        // a fresh search.
	        co.resetricercacatasto();
	        if (co.fatal) {
	        	co.logoutcatasto();
	            System.exit(-1);
	        }
	        // The open stream is passed in, so the rows go into the CSV straight after the header
	        // and earlier provinces, in recpro order.
	        co.recuperalistcomu(co.recpro.get(j).toString(), fout);
	        if (co.fatal) {
	        	co.logoutcatasto();
	            System.exit(-1);
	        }
		} 

        co.logoutcatasto();

	    try {
	        fout.flush();
	        fout.close();
	    } catch (Throwable t) {
	    		err = new Gerrori(new TsException(TsException.eErrori.CLOSECSV),classe);
	    		err.scrivierrore(rc.esito);
	    		System.exit(-1);
	    }	    
		
		err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);
	}

}
