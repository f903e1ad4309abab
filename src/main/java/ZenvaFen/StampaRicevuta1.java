/*
 * Turns a receipt file given on the command line into a printable text file, driving a class
 * chosen at run time. main reads a five-character supply code from the input's first line.
 * gestioneRicevute resolves and stores the class name, and genera has that class write
 * NAME.txt.tmp and return its headings. testpdf paginates .tmp into .tmp1, adding page numbers and
 * headings, and normalizza copies one section of .tmp1 into NAME.txt. The steps share state
 * through instance fields and the static output name, so they must run in that order; each failure
 * ends the process with its own negative exit code.
 */
package ZenvaFen;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import sogei.V9TJU000.utility.CercaClasse;
import sogei.V9TJU000.utility.ClassRunner;
import sogei.V9TJU000.utility.LocalClassLoader;

/** Programma per la stampa delle ricevute da linea di comando 
 *  Sostanzialmente richiama il gestionericevute
 *
 */
public class StampaRicevuta1 extends Frame implements Runnable  {

	/**
	 * Class name stored by gestioneRicevute and loaded again by genera; null until
	 * gestioneRicevute succeeds.
	 */
	public String nomeclasse;
	/**
	 * Operation type passed to the class lookup and to the loaded class; the value "RR" selects
	 * the branch of genera that writes the temporary text file.
	 */
	public String tipoop = "RR";

	/**
	 * Output text path set in main; genera, testpdf and normalizza build their temporary names
	 * from it by appending ".tmp" and ".tmp1".
	 */
	public static String nomefilericevutetxt;
	/**
	 * Heading lines obtained in genera and read by testpdf: printHeader gives the banner at the
	 * top of each page, header the section heading repeated after an overflow break.
	 */
	public Vector printHeader;
	public Vector header;
	
/**
 * Exit codes: -1 no argument, -2 not a regular file, -3 first line unreadable, -4 no class, -5
 * generation failed, -6 pagination failed, -7 extraction failed, 0 success.
 */
public static void main(String[] args) {
 	String nomefilerel = "";

	if (args.length == 0) {
		System.out.println("Utilizzo : StampaRicevuta nomefile.rel" );
		System.exit(-1);	
		}

   nomefilerel = args[0];
   File testfile = new File(nomefilerel);
   if (!testfile.isFile()) {
		System.out.println("File non Trovato. Impossibile Proseguire !!!");		
		System.exit(-2);
   }
   		
   // The suffix is found case-insensitively but cut from the original string, so "Data/Ric01.REL"
   // gives "Data/Ric01.txt"; only the last ".rel" is replaced.
   nomefilericevutetxt = nomefilerel.substring(0,
                         nomefilerel.toLowerCase().
                         lastIndexOf(".rel"))+".txt";                         
		
	
   System.out.println("File Input  : "+nomefilerel);  		
   System.out.println("File Output : "+nomefilericevutetxt);  		


   StampaRicevuta1 str = new StampaRicevuta1();
   
   String CodiceFornitura="";
	// Assumo che il codice fornitura sia lo stesso per tutti i moduli
   
   try {
   	BufferedReader bufferedreader = new BufferedReader(new FileReader(nomefilerel));		  // lettura file delle ricevute
	String line = bufferedreader.readLine();
	// The supply code is the five characters at offsets 27 to 31 of the first line; an empty file
	// or a first line shorter than 32 characters throws and exits with -3.
	CodiceFornitura = line.substring(27,27+5);
	System.out.println("Codice Fornitura : "+CodiceFornitura);
	bufferedreader.close();
       } catch (Throwable t) {
	   t.printStackTrace();
	   System.exit(-3);
       }
	
	// Must run first because genera loads the class name stored here.
	if (str.gestioneRicevute(CodiceFornitura,nomefilerel)) {
 		; // OK
	} else {
		System.out.println("Errore ricerca Classe. Impossibile Proseguire !");		
		System.exit(-4);
	}

	if (str.genera(nomefilerel)) {
 		; // OK
	} else {
		System.out.println("Errore creazione file ricevute. Impossibile Proseguire !");
		System.exit(-5);
	}
	
	// testpdf needs the .tmp file and the headings left by genera, and normalizza reads the .tmp1
	// file that testpdf writes.
	if (str.testpdf()) {
 		; // OK
	} else {
		System.out.println("Errore Crezione file Temporanep (Step 0 ). Impossibile Proseguire !");
		System.exit(-6);
	}
	
    try {
	if (str.normalizza(nomefilericevutetxt)) 
 		; // OK
	else {
		System.out.println("Errore Normalizazzione !!!");
		System.exit(-7);
	}
	} catch (Throwable t) {
		t.printStackTrace();
		System.out.println("Errore Normalizazzione !!!");
		System.exit(-7);
	} 	
   System.out.println("JWH");
   System.exit(0);
}
public void run() {
}
	/**
	 * Validates the class through findReceiptClass, then repeats the matching lookup to store its
	 * name: 0 means the receipt-specific class, 1 the generic class for the supply code, and -1
	 * makes this method return false.
	 */
	private boolean gestioneRicevute(String CodiceFornitura, String NomeRel) {
		boolean status = true;
       	int esito = 0;
       
       	esito = findReceiptClass(CodiceFornitura, NomeRel); //ricerca della classe da lanciare

		if (esito != -1) {
			CercaClasse cercaclasse = new CercaClasse();
			if (esito != 1){
				nomeclasse = cercaclasse.getClasseRicevute(CodiceFornitura, tipoop, NomeRel);
			} else {
				nomeclasse = cercaclasse.getClasse(CodiceFornitura, tipoop);
			}
			System.out.println("Nome classe : "+nomeclasse);
		} else {	
			return false;
		}
		return status;
}
//-------------------------------------------------------------------------------
// Cerca e istanzia la classe relativa al modulo da eseguire
// in uscita  0 classe ricevute trovata, 1 classe generica, -1 errore
//-------------------------------------------------------------------------------
	private int findReceiptClass(String CodiceFornitura, String nomeRel) {
		int status = 0;
		
		// Classes are loaded relative to the current directory.
		LocalClassLoader localclassloader = new LocalClassLoader(".");
		
		try {        			        	
        		// The receipt-specific lookup also gets the .rel file name; a blank answer falls
        		// back to the generic class for the supply code and operation type.
        		CercaClasse cercaclasse = new CercaClasse();
       		String classe = cercaclasse.getClasseRicevute(CodiceFornitura, tipoop, nomeRel);
        		if (classe.trim().equals("")) {
        			classe = cercaclasse.getClasse(CodiceFornitura, tipoop);
        			status = 1;
        		}
        			
			if (classe.equals("")){
				status = -1;
			}
                

            	// Creating an instance with the no-argument constructor proves the class can be
            	// loaded; any error here, including a missing class, turns the result into -1.
            	ClassRunner classrunner = new ClassRunner(localclassloader, classe, classe);
            	
        		classrunner.setNumArgConstructor(0);
        		classrunner.createInstance();
			classrunner = null; 
        	} catch(Throwable throwable) {
              		status = -1;
			throwable.printStackTrace();
			System.out.println("Modulo non installato : "+CodiceFornitura);
        	}
        return status;
	}

//-------------------------------------------------------------------------------
// Genera il file di ricevute
// in uscita  vero  lo step e' andato a buon fine e il file di ricevute e'
//            stato correttamente generato
//            false si e' verificato un qualche tipo di errore
//-------------------------------------------------------------------------------
	private boolean genera(String NomeRel) {
		
		// Each call to the loaded class below builds a fresh ClassRunner and a new instance before
		// invoking one method; arguments are declared with setNumberOfArguments and then added in
		// parameter order.
		LocalClassLoader loader = new LocalClassLoader(".");
		ClassRunner runner = null;
		

		printHeader = null;

		boolean printLine = true;
		boolean printPage = true;
		
		Integer risultato = new Integer(0);
		header = null;
        Vector pagine = null;
		try {

        		if (tipoop.equals("RR")) {
        	    		runner = new ClassRunner(loader, nomeclasse,"scriviFile");
        			runner.setNumArgConstructor(0);
        			runner.createInstance();
        			runner.setNumberOfArguments(3);
                runner.addArgument(tipoop);
        			runner.addArgument(NomeRel);

                runner.addArgument(nomefilericevutetxt+".tmp");
        			
     				// scriviFile gets the operation type, the input file and the .tmp path, and
     				// returns an Integer: 0 means the file was written, -9 a receipt file of a
     				// version this program cannot read.
     				risultato = (Integer) runner.invokeMethod();
				runner = null;
				if (risultato.intValue()==-9) { // File di ricevute di versione precedente
					String versione="";	//restituita dalla classe se file di ricevute di versione incorretta
					// The version query is optional; if it fails, the message below asks for the
					// new version without giving a number.
					try {
 						loader = new LocalClassLoader(".");						
        					runner = null;
						runner = new ClassRunner(loader,nomeclasse, "getVersioneRicevutaFile");							
        					runner.setNumArgConstructor(0);
        					runner.createInstance();
        					runner.setNumberOfArguments(0);
        					versione = (String) runner.invokeMethod();
        				} catch (Throwable t) {
					}
					System.out.println("Il file di ricevute selezionato non puo'");
					System.out.println("essere visualizzato ne' stampato con la");
					System.out.println("versione corrente di Entratel.  Bisogna");
					if (versione.trim().equals("")) {
						System.out.println("installare la nuova versione.");
					} else {
						// Characters from offset 2 print as major.minor.rest, so a version string
						// "AB123" prints "1.2.3".
						System.out.println("installare la versione "+versione.substring(2,3)+"."+versione.substring(3,4)+"."+versione.substring(4)+" .");
					}
					return false;
				}
				// Headings are fetched only on status 0. A failure in getHeader or getPagine makes
				// genera return false, while the three print settings are optional and keep their
				// defaults (printHeader null, both flags true) when they cannot be read.
				if (risultato.intValue()==0) {
        				runner = new ClassRunner(loader,nomeclasse, "getHeader");
				runner.setNumArgConstructor(0);
				runner.createInstance();
        			runner.setNumberOfArguments(1);
				runner.addArgument(tipoop);
				
				header = (Vector) runner.invokeMethod();
	
				runner = new ClassRunner(loader,nomeclasse, "getPagine");
				runner.setNumArgConstructor(0);
				runner.createInstance();		
				runner.setNumberOfArguments(1);
				runner.addArgument("RR");
	
				pagine = (Vector) runner.invokeMethod();	        					        		    					
				try { //richiedo il printHeader
					runner = new ClassRunner(loader,nomeclasse, "getPrintHeader");
					runner.setNumArgConstructor(0);
					runner.createInstance();
					runner.setNumberOfArguments(0);
				
					printHeader = (Vector) runner.invokeMethod();

					runner = new ClassRunner(loader,nomeclasse, "getPrintPage");
					runner.setNumArgConstructor(0);
					runner.createInstance();
					runner.setNumberOfArguments(0);
				
					printPage = ((Boolean) runner.invokeMethod()).booleanValue();

					runner = new ClassRunner(loader,nomeclasse, "getPrintLine");
					runner.setNumArgConstructor(0);
					runner.createInstance();
					runner.setNumberOfArguments(0);
					printLine = ((Boolean) runner.invokeMethod()).booleanValue();
        		    	} catch (Throwable t) {}
        	} 
        			        	
	} else {           	
        	   			   			    
        		// For other operation types the class is built with the parent container, given
        		// setRitorno(0) and shown with mode 2; no temporary file is written on this path.
        		runner = new ClassRunner(loader,nomeclasse, "setRitorno");
				runner.setNumArgConstructor(1);
				runner.addArgConstructor(getParent());
			runner.createInstance();
			runner.setNumberOfArguments(1);
			runner.addArgument(new Integer(0));
			runner.invokeMethod();

			
 			runner = new ClassRunner(loader,nomeclasse, "show");
 			runner.setNumArgConstructor(1);
			runner.addArgConstructor(getParent());
			runner.createInstance();
			runner.setNumberOfArguments(3);
			runner.addArgument(NomeRel);
			runner.addArgument(new Integer(2));
			runner.addArgument(tipoop);
			runner.invokeMethod();
			runner = null; 

                }
            
        } catch (Throwable t) {
            	t.printStackTrace();
            	return false;
        }
        return true;

	}	
//------------------------------------------------------------------------------
// Legge il file .tmp e crea il file .tmp1 con l'impaginazione corretta
// (numero di pagina e intestazione su ogni pagina)
//	Esempio. File=Modello770Report1.txt, leggo Modello770Report1.txt.tmp
//			   e creero' Modello770Report1.txt.tmp1
//------------------------------------------------------------------------------
   private boolean testpdf () {

	// A single blank entry is used here, so every page gets the built-in banner below.
	if(printHeader==null) {
		printHeader = new Vector();
		printHeader.removeAllElements();
		printHeader.addElement("");
	}
	Vector TestataGenerale = printHeader;
	Vector Testata = header;
    String tmp1Name = "";

    tmp1Name = nomefilericevutetxt+".tmp1";
    String tmpName = nomefilericevutetxt+".tmp";
	int righe = 0;
	// righe counts lines written on the current page; once it passes 69, a page break is forced.
	byte maxRighe = 69;
	int pagina = 0;
	int ricevuta = 1;
	boolean pageBreak = false;
	
	boolean firstLine = false;

    File tmp1File = new File(tmp1Name);
    // RandomAccessFile in "rw" mode does not shorten an existing file, so the old .tmp1 is deleted
    // first to keep stale bytes from trailing the new content.
    tmp1File.delete();

    try
    {	
   
      RandomAccessFile input = new RandomAccessFile(tmpName,"r");
      RandomAccessFile output = new RandomAccessFile(tmp1Name,"rw");
	String riga = null;
    riga = input.readLine();   
    // A new page starts on a marker line (@#, @*, @&), a form feed, an overflowing line count, or
    // the very first line; every other line is copied and counted.
    while (riga!=null) {
		//look for end of page
    	if ((riga.indexOf("@#")!=-1) ||
			(riga.indexOf("@*")!=-1) ||
			(riga.indexOf("@&")!=-1) ||
			(riga.indexOf("\f")!=-1) ||
			(righe > maxRighe) ||
			(pagina==0)) {

			// firstLine makes the first input line be written after the first page's heading, at
			// the end of the loop body.
			if (pagina==0) {
				firstLine = true;
			}			

			if ((riga.indexOf("@#")!=-1) ||
			    (riga.indexOf("@*")!=-1) ||
			    (riga.indexOf("@&")!=-1) ||
			    (riga.indexOf("\f")!=-1)) {
				// A form feed is rewritten as an @# marker so later steps see one kind of page
				// break; marker lines are written before the new page's heading.
				if (riga.indexOf("\f")!=-1){
					riga="@#\n";
				}
                output.writeBytes(riga);
				righe = 0;
			}
			// An overflow break has no marker in the input, so one is written here; "@#" has no
			// newline and joins the blank line that follows.
			if (righe > maxRighe) {
                		output.writeBytes("@#");
				righe=0;
				pageBreak = true;
			}
			
			//scrivo blank, num pagina blank
			pagina++;
            output.writeBytes(" \n");
			righe++;

			// Page number line, indented 51 spaces and wrapped in ~2 and ~1, which normalizza
			// strips; a blank line follows it.
			String testo = "                                                   "+"~2"+"- "+pagina+" -"+"~1";
                	output.writeBytes(testo+"\n");
			righe++;
			output.writeBytes(" \n");
			righe++;


			//scrivo intestazione
			testo = (String) TestataGenerale.elementAt(0);
			
			// A blank first print-header entry gives the three-line built-in banner. Otherwise
			// that entry is written, plus the second entry when it is not blank, so a non-blank
			// first entry needs at least two elements.
			if (testo.trim().equals("")) {
				testo = "                     "+"~2"+"AGENZIA DELLE ENTRATE - SERVIZIO TELEMATICO ENTRATEL"+"~1"+"\n";
				righe++;
				output.writeBytes(testo);				
				testo = "~2"+"__________________________________________________________________________________"+"~1"+"\n";
	               	righe++;
	               	output.writeBytes(testo);				
				output.writeBytes(" \n");
				righe++;
			} else {
				righe++;
	                	output.writeBytes("~2"+testo+"~1"+"\n");							
				testo = (String) TestataGenerale.elementAt(1);
                		if (!(testo.trim().equals(""))) {
    					righe++;
	                		output.writeBytes("~2"+testo+"~1"+"\n");							
                		}
            	}


			// ricevuta counts sections, starting at 1 and rising with each @& line; it picks the
			// heading repeated after an overflow break.
			if (riga.indexOf("@&")!=-1) {
				ricevuta++;
			} 
			
			// After an overflow break, the current section's heading is written from header at
			// index ricevuta-1; with a four-entry header, a count of 3 becomes 4, so the third
			// section uses the fourth entry. The overflowing line follows and the count restarts
			// at 1.
			if (pageBreak) {
				righe = righe + 3 + 2;
					if (ricevuta == 1) righe = righe + 4;
					else if (ricevuta == 3) righe = righe + 14;
					String intestazione = " ";
					if (Testata.size()==4) {
						if (ricevuta==3) {
							ricevuta++;
						}
					}
					if (Testata.elementAt(ricevuta-1) != null){
						intestazione = (String) Testata.elementAt(ricevuta-1);
					}	

					righe++;
					output.writeBytes(intestazione+"\n");
					righe=0;
						
					pageBreak = false;
					
					output.writeBytes(riga+"\n");					
					righe++;
			} 
		} else {
			righe++;
			output.writeBytes(riga+"\n");
		}
		if (firstLine) {
			firstLine = false;
			righe++;
			output.writeBytes(riga+"\n");					
		}
		riga=input.readLine();
	}


      input.close();
      output.close();
    } catch (IOException ioexception) {
		ioexception.printStackTrace();
		return false;	
    } catch (Exception ioexception) {
		ioexception.printStackTrace();		
		return false;	
    }
    // The .tmp file is removed only after pagination succeeds; on failure it stays on disk.
    File tmpFile = new File(tmpName);
    tmpFile.delete();
    
    return true;
    }
 	
//------------------------------------------------------------------------------
// Legge il file .tmp1 e copia nel file finale le righe comprese tra il primo
// e il secondo marcatore "@&", sostituendo i marcatori di pagina con il salto
// pagina ed eliminando i caratteri speciali "~2" e "~1"
//------------------------------------------------------------------------------
	private boolean normalizza(String nomefile) throws IOException {
	    File file = new File(nomefile);  
 	    // Deleted first for the same reason as in testpdf, since "rw" would keep old bytes past
 	    // the new end.
 	    file.delete();

        RandomAccessFile input;
        RandomAccessFile output;
		boolean inrange = false;
	try {
        input = new RandomAccessFile(nomefile+".tmp1","r");
        output = new RandomAccessFile(nomefile,"rw");

        // readLine takes one byte per character and writeBytes writes each character's low byte,
        // so single-byte text passes through unchanged.
        for (String s = input.readLine(); s != null; s = input.readLine()) {

				// Lines up to and including the first line starting with @& are skipped, and
				// copying stops at the next such line, so only the first section reaches the
				// output.
				if (!inrange) {
                		if (s.startsWith("@&")) {
                			inrange = true;
                		}
                    } else {
						if (s.startsWith("@&")) break;
							else if ((s.startsWith("@&")) && (!inrange)) {
								inrange = true;
								break;
							}
						if ((s.startsWith("@#")) || (s.startsWith("@*")) || (s.startsWith("@&"))) {									
							// The two-character marker becomes a space and a form feed wherever it
							// occurs in the line, so "@# Page" becomes " \f Page".
							s = s.replace(s.substring(0,2), " "+ '\f');
						}
						// Tags are dropped only when the last ~1 follows the last ~2, and then
						// every ~2 and ~1 in the line goes; a line such as "~1 x ~2" keeps both.
						if ((s.indexOf("~2")!=-1) & ((s.lastIndexOf("~1"))>s.lastIndexOf("~2"))) {
							s = s.replace("~2","");
							s = s.replace("~1","");
						}	
                		    	output.writeBytes(s + '\n');
                    }
            }
    } catch (Exception exception) {
		// On any error, both the .tmp1 file and the partial output are deleted.
		System.err.println("Errore Creazione file uscita !");
		file = new File(nomefile+".tmp1");
    	    file.delete();
    	    file = new File(nomefile);
    	    file.delete();
    	return false;
    }


		input.close();
        output.close();




		// The .tmp1 file is removed only after a successful copy.
		file = new File(nomefile+".tmp1");
		file.delete();
	return true;
	} 	

}
