/*
 * Reads CF and PINCODE records from the rc.dacbl file. For each record it calls
 * eseguilogincassetto, gathers getother01contents for every link returned by getother01links, and
 * then calls eseguilogoffcassetto. autentica and controllautenzacassetto must run first, because
 * tipocassetto, copied into tipo, governs which input lines popolainput accepts. After all records
 * it calls logoutcf and spegni, passes the gathered rows to scriviuscitacassetto and writes a
 * success outcome; whenever the fatal flag is set, the process ends with -1.
 */
package TsCf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;
import uty.Video;

public class GetCfOther01 {
	
   /**
    * Filled by popolainput with one TreeMap per accepted input line, holding the keys CF and
    * PINCODE.
    */
   private static ArrayList Records;
   private static Gerrori err;
   private static Class classe=TsCf.GetCfOther01.class;
   private static Video vi; 
   private static int tipo=0;

	
	public static void main(String[] args) {

		RigaComando rc=new RigaComando(args,true,classe,"Utilizzo : "+classe.getCanonicalName()+" USER PASSWORD DIR <DELEGANTE=XXXXXXX> <DEBUG> <PROXY=PROXYIP:PROXYPORT>"); 
        vi =new  Video(rc);
        vi.setVisible(true);
        Connettore co=new Connettore(classe,rc,vi);
        vi.settalabel("Autenticazione");
 		co.autentica();
 		if (co.fatal) {System.exit(-1);}
 		co.controllautenzacassetto();
 		if (co.fatal) {System.exit(-1);}
 		tipo=co.tipocassetto;
 		// This call must come after tipo is set; popolainput exits with -1 when no record is
 		// accepted.
 		popolainput(rc);
 		List acbl = new ArrayList();

 		for (Iterator iterator = Records.iterator(); iterator.hasNext();)
        {
        	Map record = (Map)iterator.next();	
        	
        	
        	/*  attivita di login      */ 
        	
			vi.avanza(0, 0.0F);
        	vi.settalabel("Recupero Dati");
			co.eseguilogincassetto(record);
			if (co.fatal) {System.exit(-1);}
			ArrayList vettorelinks = co.getother01links();
			float inc = 0;
			int numrec =0;
			
			try {
				// This is integer division: with 3 links inc is 33, not 33.33. With no links the
				// division by zero is caught, and inc stays 0.
				inc = 100/vettorelinks.size();
			}catch(Throwable t) {
				t.printStackTrace();
			}
			for (Iterator iterator1 = vettorelinks.iterator(); iterator1.hasNext();)
	    	{
				numrec++;
				String link = (String)iterator1.next();						
				acbl.addAll(co.getother01contents(record,link));
				if (co.fatal) {System.exit(-1);}
			 	vi.avanza(numrec,inc);
	    	}
			
			vi.avanza(100);		
			co.eseguilogoffcassetto();
			if (co.fatal) {System.exit(-1);}			
        }
        
 		/*  fine   */		
		vi.avanza(0);		
        vi.settalabel("Chiusura");
        co.logoutcf();
		if (co.fatal) {System.exit(-1);}		
		vi.avanza(100);		
		co.spegni();
		if (co.fatal) {System.exit(-1);}				
		co.scriviuscitacassetto(acbl);
 		if (co.fatal) {System.exit(-1);}				
		err=new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
        System.exit(0);				
		
	}

	private static void popolainput(RigaComando rc) {
		
		    
			Records = new ArrayList(); 
			BufferedReader bufferedreader = null;
			
					try
	            {
	    			bufferedreader = new BufferedReader(new FileReader(rc.dacbl));
					String linea = bufferedreader.readLine();						

					while (linea != null)
		            {
						// Each line must be exactly 26 characters long: positions 0 to 15 hold CF
						// and positions 16 to 25 hold PINCODE, and both are trimmed.
						if (linea.length()!=26) {
							vi.videolog("Record Scartato : "+linea.length());
						}else{
	            	  Map Mappa = new TreeMap();
	            	     // When tipo is 1, a line whose first 16 characters are not blank is
	            	     // rejected, so only lines with an empty CF part pass.
	            	     if ((tipo == 1) && (!linea.substring(0,16).trim().equals(""))) {
						 	  vi.videolog("Record Scartato. Il tipo di utenza prevede solo il post del PINCODE !");
						 }else{
							  Mappa.put("CF",linea.substring(0,16).trim());
							  Mappa.put("PINCODE",linea.substring(16,26).trim());
							  Records.add(Mappa);
						 }
						}
		            	linea = bufferedreader.readLine();
		            }//fine lettura file
		            bufferedreader.close();
		            

	            }catch(Throwable t)
	            {t.printStackTrace();
	            	// A read failure discards every record gathered so far, so the empty check
	            	// below ends the run.
	            	Records = new ArrayList(); 
	            }
			
			try {
				// Empty input stops the process with the NOTODO error. This covers an unreadable
				// file, an empty file, and a file whose lines were all rejected.
				if (Records.isEmpty()) { throw new TsException(TsException.eErrori.NOTODO); }
			}catch (TsException ts) 
			{
	            err=new Gerrori(ts,classe);
	        	err.scrivierrore(rc.esito);
	            System.exit(-1);
			}
	}

	
}
