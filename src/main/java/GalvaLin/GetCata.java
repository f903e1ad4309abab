/*
 * Turns a list of fiscal-code requests into a fixed-width cadastral data file. popolainput reads
 * the dacbl input into the shared records list, and main runs it first because both the progress
 * step and the loop size depend on that list. main then authenticates through a Connettore and
 * calls recuperaidsogg for each request, writing one CRLF line per returned record to the acbl
 * file. A fatal lookup causes a logout and reconnection, and the same request is tried again. When
 * the run has to stop, scrivilastrecord saves the request in hand to the lastrec file.
 */
package GalvaLin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;
import uty.Video;



public class GetCata {
	
	private static Gerrori err;
	private static Class classe = GetCata.class;
	/**
	 * Raw list of TreeMaps with the keys tipocata, tiposogg and codfis, one map per lookup to run.
	 */
	private static List records; // lista di mappe per il preprocessing
	private static Connettore co; // per non passarlo IN chiamata
	private static Video vi; //la gui di progresso	
	/**
	 * Kept static so scrivilastrecord can reach the lastrec path without taking it as a parameter.
	 */
	private static RigaComando rc; // per il dettaglio e le operazioni su record processati
	
	public static void main(String[] args) {
		rc = new RigaComando(args,true,classe,"Utilizzo : " + classe.getCanonicalName() + " USER PASSWORD DIR PINCODE=XXXXXXXX <DELEGANTE=XXX> <HTML> <DEBUG> <PROXY=PROXYIP:PROXYPORT>");
		vi = new Video(rc);
		vi.settalabel("Inizializzazione");
		vi.setVisible(true);
		
		//primo contattare il DACBL per preprocessare l'input
		popolainput(rc);

		//ACBL
        File delfile = new File(rc.lastrec);
        // Any lastrec file left after the run comes from this run, because in this code only
        // scrivilastrecord writes it, and only just before a -1 exit.
        delfile.delete(); //FORZATO senza controllo
        
        delfile = new File(rc.acbl);
        delfile.delete(); //FORZATO senza controllo
        
	    FileOutputStream fout = null;
	    try {
	        fout = new FileOutputStream(rc.acbl);
	    } catch (IOException io) {
	    	err = new Gerrori(new TsException(TsException.eErrori.INVALIDOPEN_ACBL),classe);
	    	err.scrivierrore(rc.esito);
	        System.exit(-1);
	    }		
	    
	    
		
		//connetti
		//valore transiente per chiamare autentica
		
		boolean riconnetti = true;
		// These start empty so that a failure before the first record is read makes
		// scrivilastrecord write "Non Definito".
		String tiposoggetto = "";
		String tipocatasto = "";
		String codfisin = "";
		int j = 0;
		int retry = 3;
		// Progress share per record, e.g. 4 records give 25.0 each; popolainput exits on an empty
		// list, so the size is never zero here.
		float inc = 100.0F/records.size();
		
        
		
        // j only advances after a record has been looked up and written; the reconnection path
        // uses continue, so the same record is tried again.
        while (j != records.size()) {	
        	
        	// True at the start, which gives the first authentication; later it is set only by the
        	// reconnection branch below.
        	if (riconnetti) {
	        	co = null;
	            co = new Connettore(classe,rc,vi);
	            
	            co.autentica();
	            
	            if (co.fatal) {// se ancora errore esco
	        	    scrivilastrecord(tiposoggetto,tipocatasto,codfisin);
	                System.exit(-1);
	            }
	            
	            riconnetti = false;
        	}
            
            // tipocata is only F or T here, because popolainput has already split each E request
            // into one F entry and one T entry.
            tiposoggetto = ((Map)records.get(j)).get("tiposogg").toString();
            tipocatasto = ((Map)records.get(j)).get("tipocata").toString();
            codfisin = ((Map)records.get(j)).get("codfis").toString();            
            
            vi.avanza((j+1),inc);
            vi.settalabel("CF:  " + codfisin.trim());
            vi.videolog("Processo dati catastali (" + tipocatasto + ") :" + codfisin.trim());
            
            // Each element is itself a list. Positions 1 to 19 are read below and position 0 is
            // never used.
            List ritorno = co.recuperaidsogg(codfisin, tiposoggetto,tipocatasto);
            
            // An empty result without fatal means nothing was found and writes no line. With fatal
            // set, retry goes 3, 2, 1, 0 through four failed lookups, and the fifth failure stops
            // the run.
            if (ritorno.isEmpty() && co.fatal && retry == 0) { //errore e retry esauriti !!
        	    scrivilastrecord(tiposoggetto,tipocatasto,codfisin);
                System.exit(-1);
            }
            	if (ritorno.isEmpty() && co.fatal) { //ma potrebbe anche essere non trovato, controllo sul fatal in connettore
                   vi.videolog("Riconnessione in corso"); 
                   retry--;
                   co.logoutcatasto();
                   co.spegni();
                   riconnetti = true;
                   continue; // ripeto ciclo senza incrementare 
            	}

            	// Reset after a lookup that succeeded, so each record gets its own three
            	// reconnections.
            	retry = 3;
            	for (int i = 0; i < ritorno.size(); i++){                

	                String finale = new String();
	                
	                List record = (List)ritorno.get(i);

	                finale = tipocatasto; //(0)
	                // The line starts with the one-letter catasto type, then the code padded to 16
	                // and field 1 padded to 20; %-Ns pads on the right but never truncates.
	                finale += String.format("%-16s%-20s",codfisin,record.get(1).toString()); //(1)
	                
	                // Both layouts reach the same column: G uses 100+100+10 blanks+16 = 226, and
	                // the other uses 50+50+100+10+16 = 226. snprintf trims fields 2 and 3 and cuts
	                // them to the width first.
	                if (tiposoggetto.equals("G")) {
	                	finale += String.format("%-100s",snprintf(100, record.get(2).toString())); //(2)
	                	finale += String.format("%-100s",snprintf(100, record.get(3).toString())); //(3)
	                    finale += String.format("%-10s%-16s","",record.get(4).toString());//(4) (5)
	                } else {
	                	finale += String.format("%-50s",snprintf(50, record.get(2).toString())); //(2)
	                	finale += String.format("%-50s",snprintf(50, record.get(3).toString())); //(3)
	                    finale += String.format("%-100s%-10s%-16s",record.get(4).toString(),record.get(5).toString(),record.get(6).toString());//(4) (5) (6)
	                }

                
                finale += String.format("%-110s%-100s",record.get(7).toString(),record.get(8).toString()); //(7) (8)
                // Field 9 must be an integer string, because parseInt throws otherwise. It is
                // zero-padded to five digits, e.g. "42" becomes "00042", and followed by 22
                // blanks.
                finale += String.format("%05d%-22s",Integer.parseInt(record.get(9).toString()),""); //(9)

                // The F and T tails differ from field 16 on but both total 650 characters. F uses
                // 50, 20, 50, 100 and 70 and T uses 20, 50, 100, 100 and 20, and the trailing ""
                // fills the last 70 or 20 with blanks.
                if (tipocatasto.equals("F")) {
	                finale += String.format(
	                		"%-100s%-100s%-20s%-20s%-20s%-100s%-50s%-20s%-50s%-100s%-70s",
	                		record.get(10).toString().trim(), //(10)
		            	    record.get(11).toString().trim(), //(11)
		            	    record.get(12).toString().trim(), //(12)
		            	    record.get(13).toString().trim(), //(13)
		            	    record.get(14).toString().trim(), //(14)
		            	    record.get(15).toString().trim(), //(15)
		            	    record.get(16).toString().trim(), //(16)
		            	    record.get(17).toString().trim(), //(17)
		            	    record.get(18).toString().trim(), //(18)
		            	    record.get(19).toString().trim(), //(19)
	            	    	""
	            	    	);
                } else {
	                finale += String.format(
	                		"%-100s%-100s%-20s%-20s%-20s%-100s%-20s%-50s%-100s%-100s%-20s",
	                		record.get(10).toString().trim(), //(10)
		            	    record.get(11).toString().trim(), //(11)
		            	    record.get(12).toString().trim(), //(12)
		            	    record.get(13).toString().trim(), //(13)
		            	    record.get(14).toString().trim(), //(14)
		            	    record.get(15).toString().trim(), //(15)
		            	    record.get(16).toString().trim(), //(16)
		            	    record.get(17).toString().trim(), //(17)
		            	    record.get(18).toString().trim(), //(18)
		            	    record.get(19).toString().trim(), //(19)
	            	    	""
	            	    	);
                }
                
//              scrive su ACBL
        	    try {
        	        // Each record is flushed at once, so lines already written stay in the file if
        	        // a later record ends the run with System.exit; getBytes uses the platform
        	        // default charset.
        	        fout.write((finale + "\r\n").getBytes()); //Windows !!!      
        	        fout.flush();
        	    } catch (Throwable t) {
        	    	err = new Gerrori(new TsException(TsException.eErrori.WRITEOUT),classe);
        	    	err.scrivierrore(rc.esito);
        	        scrivilastrecord(tiposoggetto,tipocatasto,codfisin);
        	        System.exit(-1);
        	    }            }
// prossimo record            
            j++;
        }

	    try {
	        fout.flush();
	        fout.close();
	    } catch (Throwable t) {
	    		err = new Gerrori(new TsException(TsException.eErrori.CLOSEOUT),classe);
	    		err.scrivierrore(rc.esito);
	    		System.exit(-1);
	    }	    
		
		err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);
	}
	
    /**
     * Accepts only lines of exactly 18 characters: a catasto type E, T or F, a subject type F or
     * G, and a 16-character fiscal code. Other lines are logged with their length and skipped. Any
     * exception, including a missing input file, ends the run with -1.
     */
    private static void popolainput(RigaComando rc) {
    	
		records = new ArrayList(); 
		
		BufferedReader bufferedreader = null;
		
		try{	
		    bufferedreader = new BufferedReader(new FileReader(rc.dacbl));
		    String linea = bufferedreader.readLine();
		    
		    while (linea != null){
		    	
		        // The length is checked before the substrings so that substring(2,18) cannot go
		        // out of range.
		        if (linea.length() != 18 ) {
		        	vi.videolog("Record Scartato : " + linea.length()); // per evitare l'errore di posizionamento
		        	linea = bufferedreader.readLine();
		        	continue; //prossimo record
		        }
		        		        
		        String tipocata = linea.substring(0,1);
		        String tiposogg = linea.substring(1,2);
		        String codfis = linea.substring(2,18).trim();
		        		        
		        //ERROR CONTROL
		        if ((!tipocata.equals("E") && !tipocata.equals("T") && !tipocata.equals("F")) || (!tiposogg.equals("F") && !tiposogg.equals("G"))) {
		        	vi.videolog("Record Scartato : " + linea.length());
		        	linea = bufferedreader.readLine();
		        	continue; //prossimo record
		        }

		        // E requests both catasto types and becomes two entries, F first, e.g. "EG" plus a
		        // code adds one F map and one T map.
		        if (tipocata.equals("F") || tipocata.equals("E")) {
		        	Map Mappa = new TreeMap();
		        	Mappa.put("tipocata", "F");
		        	Mappa.put("tiposogg", tiposogg);
		        	Mappa.put("codfis", codfis);
		        	records.add(Mappa);
		        }
		        
		        if (tipocata.equals("T") || tipocata.equals("E")) {
		        	Map Mappa = new TreeMap();
		        	Mappa.put("tipocata", "T");
		        	Mappa.put("tiposogg", tiposogg);
		        	Mappa.put("codfis", codfis);
		        	records.add(Mappa);        	
		        }
		        
		        linea = bufferedreader.readLine();
		    }
		
		    bufferedreader.close();
		    		    
	    	// Thrown inside the try so that the same catch reports it and exits when no line was
	    	// usable.
	    	if (records.isEmpty()) throw new TsException(TsException.eErrori.NOTODO);
	    	
		} catch (Throwable t) {
			err =new Gerrori(t,classe);
			err.scrivierrore(rc.esito);
			System.exit(-1);
		}
	}
    
    /**
     * Writes the request in the same 18-character layout that popolainput reads, e.g. T, F and a
     * code give "TF" plus the code padded to 16. If any part is empty it writes "Non Definito"
     * instead, and it exits with 91 if the file cannot be opened.
     */
    private static void scrivilastrecord(String tiposoggetto, String tipocatasto, String codfisin) {
    	String uscita = "";
    	if (tiposoggetto.equals("") || tipocatasto.equals("") || codfisin.equals("")) {
    		uscita = "Non Definito";
    	} else {
    		uscita = String.format("%1s%1s%-16s",tipocatasto,tiposoggetto,codfisin);
    	}
		
        File lastrec = new File(rc.lastrec);
        PrintStream ls = null;
        
        try {
            ls = new PrintStream(lastrec);
        } catch(Throwable t) {
        	t.printStackTrace();
        	System.exit(91);
        }    	
        ls.print(uscita);
        ls.flush();
        ls.close();
	}

    
    	// ritorna la stringa senza spazi esterni, troncata a size caratteri
    	public static String snprintf(int size, String passata) {
    		// The input is trimmed before the length check, e.g. size 3 with "  abcd " gives
    		// "abc", and "  ab " gives "ab".
    		if (passata.trim().length() > size) return passata.trim().substring(0, size);
    		return passata.trim();
    	}
}
