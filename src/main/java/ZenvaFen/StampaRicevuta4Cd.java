/*
 * Turns receipt files ending in .rel into PDF documents, one PDF per input file. main gathers the
 * .rel files from a file or directory argument and reads a five-character supply code from the
 * first line of each file. It then uses CercaClasse and ClassRunner to find and load a class by
 * reflection, and that class writes a text file named elenric beside the input. testpdf rewrites
 * elenric into elenric.tmp1, adding page numbers and headers at each page start. avviaRicevute
 * renders the tmp1 file into a PDF with the input's base name. Static fields carry the paths
 * between these steps, and a failing step writes its numbered code to logerror.txt and exits with
 * the negated number.
 */
package ZenvaFen;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

import sogei.V9TJU000.utility.CercaClasse;
import sogei.V9TJU000.utility.ClassRunner;
import sogei.V9TJU000.utility.LocalClassLoader;

public class StampaRicevuta4Cd {

	/**
	 * Relative to the working directory; scrivierrore deletes and rewrites it on every call, so
	 * only the last code written survives.
	 */
	public static String LOGERROR = "logerror.txt";
	/**
	 * Directory part of the current input path including the trailing separator, reassigned by
	 * main for each input file.
	 */
	public static String percorsoricevutetxt;
	public static String nomefilericevutetxt;
	public static String nomefilericevutepdf;
	
	public StampaRicevuta4Cd(){
		// Costruttore
	}
	/**
	 * nomeclasse is filled by gestioneRicevute; classedati is derived from it by trasformaclasse.
	 */
	public String nomeclasse;
	public String classedati;
	/**
	 * intestazione is indexed by indiceTestata-1 in testpdf; elements 0 and 1 of
	 * stampaIntestazione become the general header lines.
	 */
	public Vector stampaIntestazione, intestazione ,pagine;
	/**
	 * genelenric only asks the loaded class to write the receipt text when this is "RR"; any other
	 * value makes it return true without writing anything.
	 */
	public String tipoop = "RR";
	 
    /**
     * doc and os are opened together by openDocument and closed together by endDocument;
     * avviaRicevute declares local fonts that shadow this field.
     */
    private Font font;
    private Document doc;
    private int interlinea;
    private int sizeFont;
    private OutputStream os;
    
	public static void main(String args[]){
		
		 StampaRicevuta4Cd stampa = new StampaRicevuta4Cd();
		 
        
        // Without an argument, code 1 is logged and the process exits with -1.
        if (args.length == 0) {
            System.out.println("Utilizzo : " +"StampaRicevuta4"+" nomefile.rel");
            stampa.scrivierrore(1);
            System.exit(-1);
        }
        

        // Estraggo i file .rel
        ArrayList<String> elencofile = dirin(args[0]);
        // Empty when the argument is neither a file nor a directory, or when a directory holds no
        // .rel entries.
        if (elencofile.isEmpty()) {
            System.out.println("File non Trovato. Impossibile Proseguire !!!");
            stampa.scrivierrore(2);
            System.exit(-2);
        }
        
        // Files are handled one after another; any failing step calls System.exit, so the files
        // after it are not processed.
        for (String nomefilerel:elencofile){
        
        	// A fresh instance per file keeps class names and vectors from leaking into the next
        	// file, while the static paths are simply overwritten.
        	stampa = new StampaRicevuta4Cd();
        	
		    //elimino il filename lasciando solo il path
		    percorsoricevutetxt = nomefilerel.substring(0, nomefilerel.lastIndexOf(File.separator) + 1);
		   		   
		    System.out.println("File Input  : " + nomefilerel    );
		    System.out.println("File Output : " + percorsoricevutetxt	    );
		    
		    String codiceFornitura = "";
		    BufferedReader bufferedreader = null;
		        try {
		            bufferedreader = new BufferedReader(new FileReader(nomefilerel));
		            
		            String primaRiga = bufferedreader.readLine();
		            // Takes indices 27 to 31; a first line shorter than 32 characters, or an empty
		            // file whose readLine returns null, throws and is caught below as code 3.
		            codiceFornitura = primaRiga.substring(27, 32);
		            System.out.println("Codice Fornitura : " + codiceFornitura);
		            
		            bufferedreader.close();
		        } catch (Throwable throwable) {
		            throwable.printStackTrace();
		            stampa.scrivierrore(3);
		            System.exit(-3);
		        }
		        try {
		            if (bufferedreader != null) {
		                bufferedreader.close();
		            }
		        } catch (Throwable tbr) {
		            tbr.printStackTrace();
		            stampa.scrivierrore(4);
		            System.exit(-4);
		        }
		        
		        //Ricerco la classe da istanziare
		        if (!stampa.gestioneRicevute(codiceFornitura, nomefilerel)) {
		            System.out.println("Errore ricerca Classe. Impossibile Proseguire !");
		            stampa.scrivierrore(5);
		            System.exit(-5);
		        };
		        
		        // Must run after gestioneRicevute because it reads nomeclasse.
		        stampa.trasformaclasse();
		        
		        // Loads intestazione and stampaIntestazione, which testpdf needs to build the page
		        // headers.
		        if (!stampa.recuperaVettori(nomefilerel)) {
		        	System.out.println("Errore recupero vettori pagine. Impossibile Proseguire !");
		            stampa.scrivierrore(6);
		            System.exit(-6);
		        };
		        
		        // The loaded class writes to this base path; testpdf reads it, writes the same
		        // name plus ".tmp1", and deletes the original.
		        nomefilericevutetxt = percorsoricevutetxt + "elenric";
		        
		        
		        if (!stampa.genelenric(stampa.nomeclasse, nomefilerel)) {
		            System.out.println("Errore generazione file ricevute (elenric) !");
		            stampa.scrivierrore(7);
		            System.exit(-7);
		        }
		        
		        // Depends on genelenric having created the elenric file.
		        if (!stampa.testpdf()) {
		        	System.out.println("Errore elaborazione struttura pdf (testpdf) !");
		            stampa.scrivierrore(8);
		            System.exit(-8);
		        };
		        	        
		        // The PDF takes the input path up to its last dot, e.g. "/dati/a.rel" becomes
		        // "/dati/a.pdf"; a result other than 0 means the PDF could not be built.
		        if (stampa.avviaRicevute(nomefilericevutetxt+".tmp1",
		        						nomefilerel.
		        							substring(	0,
		        										nomefilerel.
		        											lastIndexOf("."))+".pdf")!=0) {
		             System.out.println("Errore creazione file pdf (avviaricevuta) !");
		             stampa.scrivierrore(9);
		             System.exit(-9);
		        }
		        	      	    
		        // Removes the temporary layout file; elenric itself was already deleted by testpdf
		        // on success.
		        stampa.pulisci(nomefilericevutetxt+".tmp1");
		        
        }
		        
        // Code 0 is logged only after every file has been processed.
        stampa.scrivierrore(0);
        System.exit(0);
	    	
	}
	
    /**
     * The boolean result of delete is ignored, so a file that cannot be removed stays without any
     * report.
     */
    private void pulisci(String nametmp) {
    	File dd = new File(nametmp);
    	if (dd.exists()) {
    		dd.delete();
    	}
	}
    
	/**
	 * Copies elenric line by line into elenric.tmp1 and opens a new page on the first line, on
	 * marker lines containing @#, @*, @& or a form feed, and when the line counter passes
	 * MaxRighe. Each page opens with a blank line, a bold page number and the general header. ~2
	 * and ~1 act as bold-on and bold-off markers for avviaRicevute. Returns false on any exception
	 * and true after deleting elenric.
	 */
	private boolean testpdf() {

    // When getPrintHeader supplied nothing, a single empty element makes the fixed default header
    // be written instead.
    if (stampaIntestazione == null ) {
            stampaIntestazione = new Vector() ;
            stampaIntestazione.removeAllElements();
            stampaIntestazione.addElement("");
    }
    Vector TestataGenerale = null;
    Vector Testata = null;
    String nomeTmp, nomeRicevute;

    TestataGenerale = stampaIntestazione;
    Testata = intestazione;
    nomeTmp = nomefilericevutetxt + ".tmp1";
    nomeRicevute = nomefilericevutetxt;

    int righe = 0;
    // The test is righe > MaxRighe, so a forced break happens once the counter reaches 70.
    int MaxRighe = 69;
    String testo = "";
    String riga = "";
    int numeroPagina =0;
    // Starts at 1 and grows on each @& line; on pages forced by overflow it selects element
    // indiceTestata-1 of intestazione.
    int indiceTestata= 1;
    // Set only when a page is forced by line overflow, not by an explicit marker.
    boolean vsf = false;
    boolean prima = false;

    File tmpFile = new File( nomeTmp );
    // RandomAccessFile in "rw" mode does not truncate an existing file, so deleting first keeps
    // stale bytes from a longer earlier tmp1 from surviving past the new end.
    tmpFile.delete();
    try {
        // readLine here maps each byte to one char and writeBytes writes back each char's low
        // byte, so single-byte text passes through unchanged.
        RandomAccessFile lettura = new RandomAccessFile(nomeRicevute, "r" );
        RandomAccessFile scrittura = new RandomAccessFile(nomeTmp, "rw" );

        riga = lettura.readLine() ;
        while ( riga != null  ) {
        	
            
        	if (riga.indexOf("@#") != -1 || riga.indexOf("@*") != -1 ||
        			riga.indexOf("@&") != -1 ||  riga.indexOf("\f") != -1 ||
        			righe  > MaxRighe || numeroPagina == 0) {
	            	
        		// numeroPagina is 0 only for the first line read, so the first line always
        		// triggers a header.
        		if (numeroPagina == 0 ) {
        			prima = true;
        		}
        		
        		//	Una pagina nuova implica nuovo Header.
	            if (riga.indexOf("@#") != -1 || riga.indexOf("@*") != -1 ||
	            	riga.indexOf("@&") != -1 ||  riga.indexOf("\f") != -1) {
	            	
	            	// A form-feed line is replaced wholesale by "@#\n", so the marker
	            	// avviaRicevute recognises is emitted and any other text on that line is
	            	// dropped.
	            	if (riga.indexOf("\f") != -1){
	            		riga = "@#\n";
	            	}
	            	
	            	// The marker is written without a newline, so the following " \n" completes it
	            	// as "@# ", which avviaRicevute trims back to "@#".
	            	scrittura.writeBytes(riga);
	            	righe = 0;
	            }
	            
	            //Se "righe"  supera la MaxRighe di stampa
	            if (righe > MaxRighe) {
	            	// Also written without a newline, so it merges with the next " \n" into a
	            	// page-break marker line.
	            	scrittura.writeBytes("@#");
	            	righe = 0;
	            	vsf = true;
	            }
	            
	            numeroPagina++;
	            
	            scrittura.writeBytes(" \n");
	            righe++;
	            // Numero di pagina.
	            testo = "                                                   ~2- "+
	            		numeroPagina+
	            		" -~1";
	            scrittura.writeBytes(testo+"\n");
	            righe++;
	            scrittura.writeBytes(" \n");
	            righe++;
	            testo = (String) TestataGenerale.elementAt(0);
	            // A non-blank first element requires a second element at index 1; otherwise the
	            // index exception is caught below and the method returns false.
	            if (testo.trim().equals("")) {
	            	
		            testo = "                     ~2AGENZIA DELLE ENTRATE - SERVIZIO TELEMATICO ENTRATEL~1\n";
		            righe++;
		            scrittura.writeBytes(testo);
		            
		            testo = "~2__________________________________________________________________________________~1\n";
		            righe++;
		            scrittura.writeBytes(testo);
		            
		            scrittura.writeBytes(" \n");
		            righe++;
	            }
	            else {
	            	righe++;
	            	scrittura.writeBytes("~2"+testo+"~1\n");	
	            	
		            testo = (String) TestataGenerale.elementAt(1);
		            if (!testo.trim().equals("")) {
			            righe++;
		            	scrittura.writeBytes("~2"+testo+"~1\n");
		            }
		            
	            }
	            
	            // Counts section changes so later overflow pages pick the next element of
	            // intestazione.
	            if (riga.indexOf("@&") != -1) {
	            	indiceTestata++;
	            }
	            if (vsf) {
	            	righe +=5;
	            	if (indiceTestata == 1){
	            		righe +=4;
	            	}
	            	else
	            	if (indiceTestata == 3){
	            		righe +=14;
	            	}
	            }
	            
	            if (vsf) {
	            	testo = " ";
	            	// When intestazione has exactly 4 elements, index 3 is skipped once and
	            	// element 4 is used; the increment persists for later pages.
	            	if ((Testata.size()==4) && (indiceTestata == 3)){
	            		indiceTestata++;
	            	}
	            	// A null element leaves testo as a single space, so an empty header line is
	            	// still written.
	            	if (Testata.elementAt(indiceTestata-1) != null)
	            		testo = (String)Testata.elementAt(indiceTestata-1);
            		righe++;
	            	scrittura.writeBytes(testo+"\n");
	                vsf = false;
	                righe = 0;
            		// After an overflow header, the line that triggered the overflow is written so
            		// no content is lost, and the counter restarts from 0.
            		scrittura.writeBytes(riga+"\n");
	            }
        	}
        	else {
        		// Ordinary lines are copied with their newline restored and counted toward the
        		// 69-line limit.
        		righe++;
        		scrittura.writeBytes(riga+"\n");
        	}
        	
        	// Siamo sulla prima riga dopo le righe di testata.
        	if (prima) {
        		prima = false;
	            righe++;
        		scrittura.writeBytes(riga+"\n");	            
        	}
        	riga = lettura.readLine();
        }

        lettura.close();
        scrittura.close();
    } catch (IOException ioe) {
    	ioe.printStackTrace();
         return false;
    } catch ( Exception ex ) {
    	ex.printStackTrace();
         return false;
    }
   
    // elenric is deleted only when the whole copy succeeded; the error paths return before
    // reaching this point.
    File  vecchio  = new File( nomeRicevute );
    vecchio.delete();
    
    return true;
}
    
	public void run(){    	
	    	
	}
	
	/**
	 * Returns 0 when getClasseRicevute yields a name, 1 when it falls back to getClasse, and -1
	 * when the lookup is empty or instantiation throws. It creates one instance with no
	 * constructor arguments to prove the class can be loaded, then discards it. The byte result
	 * widens to int.
	 */
	private int controllaModulo(String codiceFornitura, String nomeRel) {
        byte esito = 0;

        // Built with ".", the current directory.
        LocalClassLoader caricatore = new LocalClassLoader(".");
        try {
            CercaClasse cercaclasse = new CercaClasse();
            String nomeClasse = cercaclasse.getClasseRicevute(codiceFornitura, tipoop, nomeRel);
            if (nomeClasse.trim().equals("")) {
                nomeClasse = cercaclasse.getClasse(codiceFornitura, tipoop);
                esito = 1;
            }
            if (nomeClasse.equals("")) {
            	esito = -1;
            }
            ClassRunner classrunner = new ClassRunner(caricatore,
                    nomeClasse, nomeClasse);
            classrunner.setNumArgConstructor(0);
            classrunner.createInstance();
            classrunner = null;

        } catch (Throwable  throwable) {
            esito = -1;
        	throwable.printStackTrace();
            System.out.println("Modulo non installato : " + codiceFornitura);
        }
        
        return esito;
    }
	
	/**
	 * Repeats the same lookup that controllaModulo chose, using its result 0 or 1 to decide which
	 * CercaClasse method fills nomeclasse; returns false only for -1.
	 */
	private boolean gestioneRicevute(String codiceFornitura, String nomeRel){
		
		int esito = 0;
		
		esito = controllaModulo(codiceFornitura, nomeRel);
		if (esito != -1) {
	        CercaClasse cercaclasse = new CercaClasse();
	        if (esito != 1 ) {
	        	nomeclasse = cercaclasse.getClasseRicevute(codiceFornitura, tipoop, nomeRel);
	        }
	        else {
	        	nomeclasse = cercaclasse.getClasse(codiceFornitura, tipoop);
	        }
	        System.out.println("Nome classe : " + nomeclasse	);
	        return true;
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Clears the three vectors, then calls getHeader(tipoop), getPagine(tipoop) and
	 * getPrintHeader() on the class named by nomeclasse, each through a new instance. A failure in
	 * either of the first two returns false. getPrintHeader is optional: if it fails,
	 * stampaIntestazione stays null and testpdf falls back to the default header.
	 */
	private boolean recuperaVettori( String nomeRel ) {

		 	LocalClassLoader caricatore = new LocalClassLoader(".");
	        ClassRunner classrunner = null;
	        
	        stampaIntestazione=null;
	        intestazione = null;

	        //Nuovo Vettore
	        pagine = null;
	        
	        try {
	        	classrunner  = new ClassRunner(caricatore, nomeclasse, "getHeader");
	        	classrunner.setNumArgConstructor(0);
	        	classrunner.createInstance();
		        classrunner.setNumberOfArguments(1);
	        	classrunner.addArgument(this.tipoop);
	        	intestazione = (Vector) classrunner.invokeMethod();
	        	
	        	//Nuovo Vettore
	        	classrunner  = new ClassRunner(caricatore, nomeclasse, "getPagine");
	        	classrunner.setNumArgConstructor(0);
	        	classrunner.createInstance();
		        classrunner.setNumberOfArguments(1);
	        	classrunner.addArgument(this.tipoop);
	        	pagine = (Vector) classrunner.invokeMethod();
	        
	        	try {
		        	classrunner  = new ClassRunner(caricatore, nomeclasse, "getPrintHeader");
		        	classrunner.setNumArgConstructor(0);
		        	classrunner.createInstance();
			        classrunner.setNumberOfArguments(0);
		        	stampaIntestazione = (Vector) classrunner.invokeMethod();
		        
	        	} catch (Throwable  target) {
	            	// Se non è presente il metodo si prosegue
	            	// senza stampare il messaggio
	        	}
	        	
	        	return true;
	        } catch (Throwable throwable) {
	            throwable.printStackTrace();
	        	return false;
	        }
	}

	/**
	 * Replaces every occurrence, e.g. "x.TestoRicevuteA" becomes "x.DatiRicevutaA"; a name without
	 * the substring is kept as it is.
	 */
	private void trasformaclasse() {
        
        classedati = nomeclasse.replace("TestoRicevute", "DatiRicevuta");
        
        System.out.println("Nome classe Dati : "+ classedati );

	}

	/**
	 * Closes the document before the stream it writes to; an IOException yields false.
	 */
	public boolean endDocument() {
        try {
            doc.close();
            os.close();
            return true;
        } catch (IOException ie) {
        	System.out.println("IOException - La seconda eccezione: "+ie.toString());
            System.err.println(ie.getMessage());
            return false;
        }
    }
	
    public int getSizeFont() {
        	return sizeFont;
    }
    
    public void setInterlinea(int interlinea) {
	    this.interlinea = interlinea;
	}

	/**
	 * Maps a style name to a font of the current size; any name not listed falls back to plain
	 * Courier.
	 */
	public void setFont(String sfont) {
	       
	    if (sfont.equals("BOLD")) {
	        font = new Font(Font.HELVETICA, getSizeFont(), Font.BOLD);
	    } else if (sfont.equals("TIMES")) {
	        font = new Font(Font.TIMES_ROMAN, getSizeFont());
	    } else if (sfont.equals("TIMES_BOLD")) {
	        font = new Font(FontFactory.getFont("Times-Bold", getSizeFont(), Font.NORMAL));
	    } else if (sfont.equals("COURIER")) {
	        font = new Font(Font.COURIER, getSizeFont());
	    } else if (sfont.equals("COURIER_BOLD")) {
	        font = new Font(FontFactory.getFont("Courier", getSizeFont(), Font.BOLD));
	    } else if (sfont.equals("ITALIC")) {
	            font = new Font(Font.TIMES_ROMAN, getSizeFont(), Font.ITALIC);
	    } else if (sfont.equals("HELVETICA")) {
        	font = new Font(Font.HELVETICA, getSizeFont());
	    } else {
	        font = new Font(Font.COURIER, getSizeFont());
	    }
	}

    /**
     * Deletes any existing file of that name, then binds a PdfWriter to a new FileOutputStream and
     * opens the document. It must succeed before content is added or endDocument is called.
     */
    public boolean openDocument(String argFileDoc) {
        try {
	        	File fileDaEliminare = new File(argFileDoc);
	        	fileDaEliminare.delete();

	        	os = new FileOutputStream(argFileDoc); 
	            doc =  new Document();
	            PdfWriter.getInstance(doc,os);
	            doc.open();	        
	        }
	                
            catch (DocumentException de) {
	            System.err.println(de.getMessage());
	            return false;
	    } catch (IOException ie) {
	            System.err.println(ie.getMessage());
	            return false;
	    }
        
        return true;
    }
	
	/**
	 * Returns 0 only when the whole tmp file was rendered and the document closed, and -1 when
	 * opening fails or a DocumentException or IOException occurs.
	 */
	public int avviaRicevute(String nomeTmp, String nomePdf) {


		byte rit = -1;
	
	    // apro il documento pdf di destinazione
	    String argFile = nomePdf;
	    
	
	    if (!openDocument(argFile)) return rit;

    
    setInterlinea(10);
    setFont("TIMES_BOLD");
	    
	    
	String testo = "";
	int numeroPagine = 0;
	String percorsoTmp = nomeTmp;
	
	try{

	    RandomAccessFile raf = new RandomAccessFile(percorsoTmp,"r");

	    testo = null;
	    
	    // This first line is discarded; the loop starts with the line read just below.
	    testo = raf.readLine();
	    
	    Font font;
	    
	    Font font2;
	    
	    // Courier 8pt in normal and bold, used for the normal and bold chunks of each line.
	    font = new Font(Font.COURIER,8f);
	    font2 = new Font(Font.COURIER,8f);
	    font2.setStyle(Font.BOLD);
	    

	    testo = raf.readLine();
	    
	    String testo1 = "";
	    
	    while (testo != null) {
	    		
	    	    // testo1 keeps the original line for the emptiness and marker checks below,
	    	    // because testo gets cut apart.
	    	    testo1 = testo;
	    	    
	    	    //Prima della creazione del chunk sistemo le stringhe
	    		//in due parti (una normale e una relativa al grassetto).
	    		String testoBold = "";
	    		int posizione1, posizione2, lunghezza;
	    		
	    		// Only the first ~2 and the first ~1 are handled: text before ~2 plus text between
	    		// ~2 and ~1 becomes bold, and text after ~1 stays normal. For example "ab~2cd~1ef"
	    		// gives bold "abcd" and normal "ef".
	    		if (testo.indexOf("~2")!= -1) {
	    			posizione1 = testo.indexOf("~2");
	    			
	    			testoBold = testo.substring(0,posizione1);
	    			
	    			if (testo.indexOf("~1")!= -1) {
		    			posizione2 = testo.indexOf("~1");
		    			
		    			testoBold = testoBold + testo.substring(posizione1+2,posizione2);
		    			testo = testo.substring(posizione2+2);
	    			}
	    			else {
	    				// Without a closing ~1 the whole line becomes bold, with ~2 removed and
	    				// nothing left in normal text.
	    				lunghezza = testo.length();
		    			testo = "";
		    			testoBold = testoBold + testo1.substring(posizione1+2,lunghezza);
	    			}
	    		}
	    		else {
	    			// A lone ~1 is removed and the whole line becomes bold.
	    			if (testo.indexOf("~1") !=-1) {
	    				testo = testo.substring(0,testo.indexOf("~1"))+
		    					testo.substring(testo.indexOf("~1")+2);
	    				testo1 = testo;
	    				testoBold = testo;
	    				testo = "";
	    			}
	    		}
	    		
	    		
	    		//Creo i due chunk con il diverso tipo di font.
	    		Chunk chunk2 = new Chunk(testo, font);
	    		Chunk chunk = new Chunk(testoBold, font2);
	    		
	    		Phrase p;
	    		//Questo e' PER I VUOTI.
	    		if (testo1.length()==0) {
	    			// An empty source line still produces a paragraph holding a newline, which
	    			// keeps the vertical gap with a leading of 10.
	    			p = new Phrase(10,"\n",font);	
	    		}
	    		else{
	    			p = new Phrase(10,"");
	    			// The bold chunk is added first because it holds the text that comes before
	    			// the normal part.
	    			p.add(chunk);
	    			p.add(chunk2);
	    		}
	    		
    		
	    		// Lines starting with @CF@ after trimming are skipped: neither a page break nor a
	    		// paragraph is added for them.
	    		if (testo1.trim().startsWith("@CF@")) {
	    			testo = testo1.trim().substring(4);
	    		}
	    		else {
	    			//questo e' per i separatori di pagina.
		    		if (  testo1.trim().equals("@*") || testo1.trim().equals("@&") || testo1.trim().equals("@#") || testo1.trim().equals("\f")) {
		    			// Trimmed marker lines from testpdf, such as "@# ", start a new PDF page
		    			// instead of printing text.
		    			doc.newPage();
		    			numeroPagine = numeroPagine + 1;
		    		
		    		}
		    		else {
		    			doc.add( new Paragraph(p));
		    		}
	    		}
	    		
	    		testo = raf.readLine();
	    		
	    }    
		
	    // Closes the PDF before the tmp file is closed; rit becomes 0 only when execution reaches
	    // this point.
	    endDocument();

	    raf.close();
	    
	    rit = 0;
	   }
	catch (DocumentException de) {
    	     System.err.println(de.getMessage());
    } catch (IOException ie2) {
    	     System.err.println(ie2.getMessage());
    }

		return rit;
	}

	/**
	 * Only for "RR": calls scriviFile("RR", nomeRel, nomefilericevutetxt) on the loaded class,
	 * which writes the elenric file and returns an Integer. A result of -9 means the receipt is
	 * not supported and yields false. A result of 0 reloads intestazione and pagine, then tries
	 * the optional getPrintHeader, getPrintPage and getPrintLine. Any other result still returns
	 * true.
	 */
	public boolean genelenric( String nomeClasse, String nomeRel ) {
		
		System.out.println(nomeClasse );
		
		LocalClassLoader caricatore = new LocalClassLoader(".");
        ClassRunner classrunner = null;
        Vector intestazioneStampa = null;
        boolean printLine = true;
        boolean printPage = true;
        int esito  = 0;
        
        try {
        	if ( this.tipoop.equals("RR")) {
		        // Genero il file ricevute (metodo scriviFile())
		        classrunner = new ClassRunner(caricatore, nomeClasse, "scriviFile");
		        classrunner.setNumArgConstructor(0);
		        classrunner.createInstance();
		        classrunner.setNumberOfArguments(3);
		        classrunner.addArgument("RR");
		        classrunner.addArgument(nomeRel);
		        classrunner.addArgument(nomefilericevutetxt);
		        // Unboxing a null result throws, and the outer catch turns that into false.
		        esito  = (Integer) classrunner.invokeMethod();
		        classrunner = null;
	        } else {
	        	return true;
	        }        		
        			        		        	
	        if (esito == -9) {
	        	System.out.println("Ricevuta non supportata");
	        	return false;
	        } else {
	        	
	        	if (esito == 0) {
	        	
		        	classrunner  = new ClassRunner(caricatore, nomeClasse, "getHeader");
		        	classrunner.setNumArgConstructor(0);
		        	classrunner.createInstance();
			        classrunner.setNumberOfArguments(1);
		        	classrunner.addArgument("RR");
		        	intestazione = (Vector) classrunner.invokeMethod();
		        
		        	//Nuovo Vettore
		        	classrunner  = new ClassRunner(caricatore, nomeClasse, "getPagine");
		        	classrunner.setNumArgConstructor(0);
		        	classrunner.createInstance();
			        classrunner.setNumberOfArguments(1);
		        	classrunner.addArgument("RR");
		        	pagine = (Vector) classrunner.invokeMethod();
		        
		        	// The optional calls share one try block, so a failure in getPrintHeader also
		        	// skips getPrintPage and getPrintLine.
		        	try {
			        	classrunner  = new ClassRunner(caricatore, nomeClasse, "getPrintHeader");
			        	classrunner.setNumArgConstructor(0);
			        	classrunner.createInstance();
				        classrunner.setNumberOfArguments(0);
			        	intestazioneStampa = (Vector) classrunner.invokeMethod();
			        	
			        	// Se e' prevista la parola di sistema Pagina 
			        	classrunner  = new ClassRunner(caricatore, nomeClasse, "getPrintPage");
			        	classrunner.setNumArgConstructor(0);
			        	classrunner.createInstance();
				        classrunner.setNumberOfArguments(0);
			        	printPage = (Boolean) classrunner.invokeMethod();
			        	
			        	// Se si vuole la linea di separaz della pagina  
			        	classrunner  = new ClassRunner(caricatore, nomeClasse, "getPrintLine");
			        	classrunner.setNumArgConstructor(0);
			        	classrunner.createInstance();
				        classrunner.setNumberOfArguments(0);
			        	printLine = (Boolean) classrunner.invokeMethod();
			        	
		        	} catch (Throwable target) {
		            	// Se non è presente il metodo si prosegue
		            	// senza stampare il messaggio
		        	}
	        	}
	        }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        	return false;
        }
        
        return true;
	}

    /**
     * Writes the single line "NN|text" with CRLF using the platform default charset. If the log
     * cannot be opened or written, it exits with -7 itself.
     */
    public void scrivierrore(int errore) {

    	String stringa = recuperadescrizione(errore);
    	
    	File filerr = new File(LOGERROR);
    	filerr.delete();
    	
    	FileOutputStream fout = null;
    	try {
    		fout = new FileOutputStream(filerr);
    	} catch (Throwable t) {
    		t.printStackTrace();
    		System.err.println("Errore apertura file logerror.txt");
    		System.exit(-7);
    	}
    	try {
    		fout.write((stringa+"\r\n").getBytes());
    	} catch (Throwable t){
    		System.err.println("Errore scrittura file logerror.txt");
    		t.printStackTrace();
    		System.exit(-7);
    	}
    	try {
    		fout.flush();
    		fout.close();
    	} catch (Throwable t){
    		t.printStackTrace();
    	}
    }

    /**
     * Covers codes 0 to 9; any other code yields an empty string, so an empty line is logged.
     */
    public String  recuperadescrizione(int errore) {
    	
    	String errore2="";
    	
    	switch(errore){
        	case 0:
        		errore2 = "00|Operazione terminata";
        		break;
        	case 1:
        		errore2 = "01|Parametri Errati";
        		break;
        	case 2:
        		errore2 = "02|File ricevute non trovato";
        		break;
        	case 3:
        		errore2 = "03|Errore durante la letture del file ricevute";
        		break;
        	case 4:
        		errore2 = "04|Errore durante la chiusura del file ricevute";
        		break;
        	case 5:
        		errore2 = "05|Errore durante la ricerca della classe per il file ricevute";
        		break;
        	case 6:
        		errore2 = "06|Errore recupero vettori pagine";
        		break;
        	case 7:
            	errore2 = "07|Errore generazione file ricevute (elenric) !";
        		break;
        	case 8:
            	errore2 = "08|Errore elaborazione struttura pdf (testpdf) !";
            	break;
        	case 9:
            	errore2 = "09|Errore creazione file pdf (avviaricevuta) !";
            	break;
    	}
    	return errore2;
    }
	
	/**
	 * For a file path returns just that path. For a directory, it collects entries whose names end
	 * in ".rel" in any letter case, adding them from inside the filter's accept, and ignores the
	 * array listFiles returns. The search is not recursive, entries are joined as percorso +
	 * separator + name, and their order follows listFiles.
	 */
	private static ArrayList<String> dirin(String percorso) {
	    ArrayList<String> nomefile = new ArrayList<String>();
	    File dir = new File(percorso);
	              
	    // E' un file?
	    if (dir.isFile()){
	    	nomefile.add(percorso);
	    } else 
	    // E' una directory?
	    if (dir.isDirectory()) {
	        dir.listFiles(new FilenameFilter() {
	               public boolean accept(File aDir, String aFName) {
	                   boolean esisto = testf(aDir, aFName);
	                   if (esisto) {
	                	   nomefile.add(percorso + File.separator + aFName);
	                   }
	                   return esisto;
	               }
	               private boolean testf(File aDir, String aFName) {
	                   return aFName.toLowerCase().endsWith(".rel");
	               }
	          });
	    }
	    
	    return nomefile;
	}
	
	
	
    
}
