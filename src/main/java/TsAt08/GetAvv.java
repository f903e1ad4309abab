/*
 * Logs in through Connettore, fetches the records of type 0 and then of type 1 for the MODO and
 * ANNO given on the command line, and turns each record into one fixed-width text line that starts
 * with its type digit. A set fatal flag after a Connettore step ends the run with exit code -1.
 * Both record sets go into one list, which is written out only after logout, followed by the
 * success record on the esito file.
 */
package TsAt08;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;
import uty.Video;

public class GetAvv {

	private static Gerrori err;
	@SuppressWarnings("rawtypes")
	private static Class classe = GetAvv.class;
	private static Video vi ;

	public static void main(String args[]) {
	  
		// Scrivo aiuto per la riga di comando con relativi parametri necessari
		// all'esecuzione 
		RigaComando rc = new RigaComando(args,false,classe,
			 "Utilizzo : "+classe.getCanonicalName()+
			 " USERNAME PASSWORD DIRETTORIO MODO=0|1|2 ANNO=XXXX" +
			 " <DELEGANTE=<XXXX> <DEBUG> <\"PROXY=PROXYHOST:PROXYPORT\">" ) ;

		vi = new Video(rc);
		vi.setVisible(true);

		// Connetto
		Connettore co = new Connettore(classe,rc,vi);

		// Autenticazione 
		vi.settalabel("Autenticazione");
		co.autentica();
		if (co.fatal == true) {
			System.exit(-1);
		}

		// Recupero AVVISI di tipo 0
		List<String> uscita = new ArrayList<String>();
		// MODO and ANNO are parsed outside any try, so a non-numeric value throws
		// NumberFormatException out of main.
		List<Map> ritorno = co.recavv(0,Integer.parseInt(rc.avvmodo),Integer.parseInt(rc.avvanno));
		if (co.fatal == true) {
			System.exit(-1);
		}
		try {
	        for (Map elemento: ritorno) {
			   // The date parts are written in reverse order: 05/03/2021 splits into 05, 03 and
			   // 2021 and becomes 20210305, and %03d pads documenti so that 7 gives 007. The
			   // widths are minimums, so a longer value widens the line instead of being cut.
			   String [] data = elemento.get("datafornitura").toString().split("/");
			   uscita.add(String.format("0%-20s%-20s%02d%02d%02d%03d%-64s",
	    		   elemento.get("protocollo"),
	    		   elemento.get("nomefile"),
	    		   Integer.parseInt(data[2]),
	    		   Integer.parseInt(data[1]),
	    		   Integer.parseInt(data[0]),
	    		   Integer.parseInt(elemento.get("documenti").toString()),
	    		   elemento.get("nomedown")));
	        }
		} catch (Throwable t) {
			// A missing key, a date without two slashes or a non-numeric part ends up here, and
			// the error is written to the esito file before the run stops.
			err = new Gerrori(t,classe);
			err.scrivierrore(rc.esito);
			System.exit(-1);
		}
		
		// Recupero AVVISI di tipo 1
		ritorno = co.recavv(1,Integer.parseInt(rc.avvmodo),Integer.parseInt(rc.avvanno));
		if (co.fatal == true) {
			System.exit(-1);
		}
		try {
	        for (Map elemento: ritorno) {
			   String [] data = elemento.get("datafornitura").toString().split("/");
			   uscita.add(String.format("1%-20s%-20s%02d%02d%02d%03d%-64s",
	    		   elemento.get("protocollo"),
	    		   elemento.get("nomefile"),
	    		   Integer.parseInt(data[2]),
	    		   Integer.parseInt(data[1]),
	    		   Integer.parseInt(data[0]),
	    		   Integer.parseInt(elemento.get("documenti").toString()),
	    		   elemento.get("nomedown")));
	        }
		} catch (Throwable t) {
			err = new Gerrori(t,classe);
			err.scrivierrore(rc.esito);
			System.exit(-1);
		}
        // This check runs only after both fetches, so the error is raised only when neither type
        // returned a record.
        if (uscita.isEmpty()) {
        	err = new Gerrori(new TsException(TsException.eErrori.NO_RECORD_OUT),classe);
    		err.scrivierrore(rc.esito);
    		System.exit(-1);
        }
		
		// Logout
		co.logoutat();
		co.spegni();
		
		// Scrivo record su file di uscita
		co.scriviuscitaat(uscita);
		if (co.fatal == true) {
			System.exit(-1);
		}

		// Avverto che l'escuzioni è andata a buon fine
		err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);

	}
}
