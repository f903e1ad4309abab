/*
 * Converts receipt files ending in .rel into printable .txt files, one after another, from the
 * command line. main gathers the inputs with dirin and reads a five-character supply code from
 * each file's first line. It then runs four steps in a fixed order: gestioneRicevute picks a
 * receipt class by that code, genera has that class write raw text to <txt>.tmp, testpdf paginates
 * .tmp into .tmp1, and normalizza turns .tmp1 into the final .txt. The steps hand data on through
 * those files, the static output name and the fields nomeclasse, printHeader and testata, so none
 * can be skipped or reordered. A failed step ends the JVM with its own negative exit code.
 */
package ZenvaFen;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

import sogei.V9TJU000.utility.CercaClasse;
import sogei.V9TJU000.utility.ClassRunner;
import sogei.V9TJU000.utility.LocalClassLoader;

public class StampaRicevuta1Cd
extends Frame
implements Runnable {
    /**
     * Name of the receipt class, filled by gestioneRicevute and used by every ClassRunner built in
     * genera.
     */
    public  String nomeclasse;
    /**
     * Operation type passed to the loaded class; at "RR" genera takes the file-writing branch, and
     * any other value takes the display branch.
     */
    public  String tipoop = "RR";
    /**
     * Output .txt path for the input being processed; static because main sets it per file before
     * the instance methods derive their .tmp and .tmp1 names from it.
     */
    public static String nomefilericevutetxt;
    /**
     * Page header lines: element 0, plus element 1 when element 0 is not blank. It stays null
     * unless genera's optional getPrintHeader call sets it, and testpdf then substitutes a single
     * blank element that selects the built-in header.
     */
    public Vector printHeader;
    /**
     * Section lines from getHeader, indexed by section number minus one, written after the page
     * header when testpdf breaks a page for length.
     */
    public Vector testata;


    public static void main(String[] args){
            String nomefilerel;
            
            // Exit codes: -1 no argument, -2 no input found, -3 first line unreadable, -4 to -7
            // one per failed step, 0 when every file went through.
            if (args.length == 0){
                System.out.println("Utilizzo : StampaRicevuta nomefile.rel");
                System.exit(-1); // terminazione anomala
            }
            ArrayList<String> elencofile = dirin(args[0]);
            if (elencofile.isEmpty()) {
                System.out.println("File non Trovato. Impossibile Proseguire !!!");
                System.exit(-2);
            }
            for (String element : elencofile) {
                nomefilerel  = element;
                // The .txt name keeps everything before the last ".rel", found case-insensitively,
                // so "in/A.REL" gives "in/A.txt".
                nomefilericevutetxt = (nomefilerel.substring(0, nomefilerel.toLowerCase().lastIndexOf(".rel")))+".txt";
                // Aggiungere test se esiste e cancellazione eventuale !!!                                              		
                
                System.out.println("File Input  : "+nomefilerel);
                System.out.println("File Output : "+nomefilericevutetxt);
                // A fresh instance per input keeps the class name and headers of the previous file
                // out of this one.
                StampaRicevuta1Cd stampa = new StampaRicevuta1Cd();
                String codiceFornitura = "";
                try {
                    BufferedReader bufferedreader  = new BufferedReader(new FileReader(nomefilerel));
                    String prima_riga = bufferedreader.readLine();
                    // The supply code is the five characters at offsets 27 to 31 of the first
                    // line; a shorter line or an empty file throws here and ends with -3.
                    codiceFornitura = prima_riga.substring(27,32);
                    System.out.println("Codice Fornitura : "+codiceFornitura);
                    bufferedreader.close();
                } catch (Throwable t) { 		            	                	                
                    t.printStackTrace();
                    System.exit(-3);
                }
                // Order matters: genera needs nomeclasse from this call, testpdf reads the .tmp
                // that genera writes, and normalizza reads the .tmp1 that testpdf writes.
                if (!stampa.gestioneRicevute(codiceFornitura, nomefilerel)){
                    System.out.println("Errore ricerca Classe. Impossibile Proseguire !");
                    System.exit(-4);
                }
                
                if (!stampa.genera(nomefilerel)){
                    System.out.println("Errore creazione file ricevute. Impossibile Proseguire !");
                    System.exit(-5);
                }
                
                if (!stampa.testpdf()) {
                    System.out.println("Errore Crezione file Temporanep (Step 0 ). Impossibile Proseguire !");
                    System.exit(-6);
                }
                
                try {   
                    // normalizza can also throw an IOException while closing its files, so both
                    // the false result and the exception end with -7.
                    if (!stampa.normalizza(nomefilericevutetxt)) {
                        System.out.println("Errore Normalizazzione !!!");
                        System.exit(-7);
                    };
                } catch (Throwable t) {
                    t.printStackTrace();
                    System.out.println("Errore Normalizazzione !!!");
                    System.exit(-7);
                }
            }
            System.out.println("JWH");
            System.exit(0);
 }
  
 /**
  * Reads <txt>.tmp line by line and writes <txt>.tmp1 with pagination added, deleting .tmp only on
  * success. righe counts lines on the current page; a page starts at the first line, at any line
  * holding "@#", "@*", "@&" or a form feed, and when righe passes RIGHE. Each page start writes a
  * blank line, a page number, a blank line and the header, bracketing text with ~2 and ~1, which
  * normalizza later strips. Any exception returns false.
  */
 private boolean testpdf() {
    // Senza intestazione dal modulo si usa quella predefinita
    if (this.printHeader == null) {
        // A one-element vector holding an empty string makes the blank test below choose the
        // built-in header.
        this.printHeader = new Vector();
        this.printHeader.removeAllElements();
        this.printHeader.addElement("");
    }
    String riga;            // Variabile Temporanea per la riga
    int righe;
    
  
    // Parametri    
    int RIGHE = 69;    
  
    int pagina = 0;
    int sezione = 1;
    
    righe = 0;
    
    String fileTmp1   = nomefilericevutetxt + ".tmp1";
    String fileTmp   = nomefilericevutetxt + ".tmp";
    boolean nuovapagine = false;
    boolean stampaerigaprimariga = false;
    
    // Al momento cancella il vecchio file
    File dfile = new File(fileTmp1);
    // The old .tmp1 is removed first because "rw" mode does not truncate an existing file, so
    // stale bytes could remain past the new end.
    dfile.delete();
    try { 
        RandomAccessFile ingresso = new RandomAccessFile(fileTmp,"r");
        RandomAccessFile uscita   = new RandomAccessFile(fileTmp1, "rw");
        riga = null;
        riga = ingresso.readLine();
        
        while (riga!=null) {
            // pagina == 0 forces a header before the very first line, whatever that line holds.
            if ((riga.indexOf("@#")!=-1)||(riga.indexOf("@*") !=-1)||(riga.indexOf("@&") !=-1)||(riga.indexOf("\f") !=-1)||(righe > RIGHE)||(pagina == 0)) {
                if (pagina ==0) {
                    // The flag makes the block after this branch copy the first input line below
                    // the first header.
                    stampaerigaprimariga = true;
                }
                if ((riga.indexOf("@#")!=-1)||(riga.indexOf("@*") !=-1)||(riga.indexOf("@&") !=-1)||(riga.indexOf("\f") !=-1)) {
                    if (riga.indexOf("\f") !=-1) {
                        // A form feed line becomes an "@#" marker; marker lines are written
                        // without a newline, so the " \n" written next completes them.
                        riga = "@#" + "\n";
                    }
                    uscita.writeBytes(riga);
                    righe = 0;
                }
                
                if (righe > RIGHE)
                {
                    // A length break writes a bare "@#", which the " \n" below turns into a marker
                    // line, and sets nuovapagine so the section line and the current line follow
                    // the header.
                    uscita.writeBytes("@#");                    
                    righe = 0;
                    nuovapagine     = true;
                }
                
                pagina += 1;
                
                uscita.writeBytes(" \n");
                righe ++;
                // Page number line: page 3 gives "- 3 -" between ~2 and ~1 after a run of spaces.
                String riga_stampa = "                                                   ~2- " + pagina + " -~1";  
                uscita.writeBytes(riga_stampa+"\n");
                righe ++;
                uscita.writeBytes(" \n");                    
                righe ++;
                // Header
                riga_stampa = (String) printHeader.elementAt(0);                    
                 
                // With the built-in header righe grows by 6 per page start: three for the blank
                // and number lines, three for the title, rule and blank.
                if (riga_stampa.trim().equals("")) {

                        riga_stampa = "                     ~2AGENZIA DELLE ENTRATE - SERVIZIO TELEMATICO ENTRATEL~1\n";
                        righe++;


                    uscita.writeBytes(riga_stampa);
                    riga_stampa = "~2__________________________________________________________________________________~1\n";
                    righe++;
                    uscita.writeBytes(riga_stampa);
                    uscita.writeBytes(" \n");
                    righe++;
                }
                else {
                    riga_stampa = "~2" + riga_stampa + "~1\n";

                    righe++;
                    uscita.writeBytes(riga_stampa);
                    riga_stampa = (String) printHeader.elementAt(1);
                    if (!riga_stampa.trim().equals("")) {
                        riga_stampa = "~2" + riga_stampa + "~1\n";
                        righe++;
                        uscita.writeBytes(riga_stampa);
                    }
                }
                if (riga.indexOf("@&") !=-1) {
                   // sezione counts "@&" markers seen, starting at 1, and picks which testata
                   // element heads a length-broken page.
                   sezione++;    
                }
                if (nuovapagine) { 
                    righe += 5;                        
                    if (sezione == 1) {
                            righe +=  4;
                    }
                    else if (sezione == 3) {
                            righe += 14;
                    }
                    String piede = " ";

                    // With a four-element testata, section 3 is raised to 4 and reads the fourth
                    // element; sezione itself changes, so later pages keep using 4.
                    if ((testata.size() == 4) && (sezione == 3) ) sezione++;
                    if (testata.elementAt(sezione-1) != null) {
                        piede = (String) testata.elementAt(sezione-1);
                    }

                    righe++;
                    uscita.writeBytes(piede+"\n"); 
                    // The count restarts here: the new page so far holds only the current line, so
                    // righe ends at 1.
                    righe = 0;
                    nuovapagine = false;
                    righe++;
                    uscita.writeBytes(riga + "\n");
                }
            }
            else {
                // Riga normale: copiata cosi' com'e'
                righe++;
                // Ordinary lines pass through unchanged and count toward the page length.
                uscita.writeBytes(riga + "\n");
            }
            if (stampaerigaprimariga) {
                stampaerigaprimariga = false;
                righe++;
                uscita.writeBytes(riga+"\n");
            };
            riga  = ingresso.readLine();
        }        
        ingresso.close();
        uscita.close();
        } catch (IOException iOException) {
                iOException.printStackTrace();
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
    }
    // The .tmp input is deleted only after the whole pass succeeded; after an exception it stays
    // and false is returned.
    File deleteFile1 = new File(fileTmp);
    deleteFile1.delete();
    return true;
 }

    /**
     * Writes the final text file from .tmp1, keeping only the lines after the first line that
     * starts with "@&" and stopping at the next such line. Lines beginning with "@#" or "@*"
     * become page breaks, and balanced ~2/~1 emphasis markers are removed. If opening or reading
     * fails, both .tmp1 and the partial .txt are deleted and false is returned; on success .tmp1
     * is deleted.
     */
    private boolean normalizza(String fileins) throws IOException {

        boolean inrange = false;
        File file = new File(fileins);
        // The old .txt is removed first because "rw" mode does not truncate an existing file.
        file.delete();
        RandomAccessFile ingresso;
        RandomAccessFile uscita;
        try {
          ingresso = new RandomAccessFile(fileins+".tmp1", "r");
          uscita = new RandomAccessFile(fileins, "rw");
          String linein;
          linein = ingresso.readLine();
          while (linein!=null) {
              if (!inrange) {
                  // Everything up to and including the first "@&" line is dropped, so the page
                  // header written before it never reaches the output.
                  if (linein.startsWith("@&") ) {
                     inrange = true; // si scrive solo dopo il primo @&
                  }
              }
              else {
                  if (linein.startsWith("@&") ) {
                      break; // Qualcosa di strano. Meglio uscire !
                  }
                  // Verificare quando deve entrare.!!!
                  if (linein.startsWith("@&") && !inrange ) {
                      inrange = true;                
                      break;
                  }
                  if  (   (linein.startsWith("@#") )
                      ||  (linein.startsWith("@*") ) 
                      ||  (linein.startsWith("@&") ))  {
                          // replace swaps every occurrence of the line's two-character prefix, not
                          // only the first, for a space and a form feed, so "@# " becomes " \f ".
                          linein = linein.replace(linein.substring(0,2)," \f") ;                
                      }
                    // Markers are stripped only when the last "~1" comes after the last "~2"; then
                    // every ~2 and ~1 on the line goes, so "~2- 3 -~1" becomes "- 3 -".
                    if ((linein.indexOf("~2")!= -1) & (linein.lastIndexOf("~1")>linein.lastIndexOf("~2"))){
                        String on = "~2";
                        String off = "~1";
                        linein  = linein.replace(on,"");
                        linein  = linein.replace(off,"");
                    }

                    uscita.writeBytes(linein+"\n");
              }
              linein = ingresso.readLine();
          }
          

        } catch (Exception e) {
            System.err.println("Errore Creazione file uscita !");
            file = new File(fileins + ".tmp1");
            file.delete();
            file = new File(fileins);
            file.delete();

            return false;
        }
        ingresso.close();
        uscita.close();
        file= new File(fileins + ".tmp1");
        file.delete();
        return true;
    }

    /**
     * Empty: all work is driven from main.
     */
    @Override
    public void run() {}
    


        /*=======================================================================================
	STEP 0
	=======================================================================================*/    
    private int caricaModulo(String codiceFornitura, String nomeRel) {

        // Looks up the receipt class name by supply code, first with getClasseRicevute and, if
        // that is blank, with getClasse. It then creates an instance through a loader rooted at
        // the working directory, which checks that the class loads. It returns 1 when the fallback
        // supplied the name, -1 when no name came back or anything threw, and 0 otherwise.
        String classe;
        // Return: -1 Modulo non installato, 0 OK, 1 classe recuperata con getClasse

         //---------------------------------------------------------------------
                  //Recupero il nome della Clazz e
                  //carico l'istanza associata
         //---------------------------------------------------------------------

              int esito = 0;
              LocalClassLoader clazzloader = new LocalClassLoader( ".");
              ClassRunner clazzrunner = null;
              try {
                    CercaClasse cercaclasse = new CercaClasse();

                    classe = cercaclasse.getClasseRicevute(codiceFornitura, tipoop, nomeRel);
                    // A null name throws here and is reported through the catch as -1.
                    if( classe.trim().equals("") ) {
                        classe = cercaclasse.getClasse(codiceFornitura,tipoop);
                        esito = 1;
                    }
                    if( classe.equals("") ) {
                        // Nessuna classe di generazione trovata, altre eccezioni
                        esito = -1;
                    }

                    clazzrunner = new ClassRunner(clazzloader,classe,classe);
                    clazzrunner.setNumArgConstructor(0);
                    clazzrunner.createInstance();
                    // The instance only serves as a load check and is dropped.
                    clazzrunner = null;

              } catch (Throwable e)  {
                    esito = -1;
                    e.printStackTrace();
                    System.out.println("Modulo non installato : "+codiceFornitura);

              }

            return esito;

	}


          private boolean gestioneRicevute(String codiceFornitura, String nomeRel) {
		//Caricamento modulo

           // Return: true se la classe delle ricevute e' stata trovata - false
                            
              String tipo = tipoop;

                int locesito = 0;
                int esito    = 0;


              // The class name is looked up a second time, with a result of 1 choosing getClasse
              // as caricaModulo did, and is stored in nomeclasse for genera.
              locesito = caricaModulo(codiceFornitura,nomeRel);

                if ( locesito != -1 ) {
                    CercaClasse cercaclasse = new CercaClasse();
                    // Recupero la classe che gestisce l'attivita
                    esito = locesito;
                    if (esito != 1)    {
                        nomeclasse = cercaclasse.getClasseRicevute(codiceFornitura,tipo,nomeRel);

                    }
                    else {
                        nomeclasse = cercaclasse.getClasse(codiceFornitura, tipo);
                    }
                    System.out.println("Nome classe : "+nomeclasse);
                    return true;
                    }
              // Only a -1 from caricaModulo reaches here, which main turns into exit -4.
              return false;
    }

   /**
    * Runs the class named in nomeclasse through ClassRunner, where each runner builds a fresh
    * instance and invokes one named method. For "RR" it calls scriviFile to write <txt>.tmp. On
    * result 0 it then collects testata from getHeader and, optionally, printHeader, printPage and
    * printLine. It returns false on a -9 result or any throwable; any other result returns true
    * with testata still null.
    */
   private boolean genera(String NomeRel) {
    LocalClassLoader clazzloader = new LocalClassLoader( ".");
    ClassRunner clazzrunner = null;
    		
   // printHeader and testata are reset, so testpdf sees only what this run of the class supplies.
   printHeader = null;
   boolean printLine = true;
   boolean printPage = true;
    
    Integer esito = new Integer(0);
    
       testata = null;
    Vector pagine = null;

    try {
       if (tipoop.equals("RR")) {
           clazzrunner = new ClassRunner(clazzloader,nomeclasse,"scriviFile");
            clazzrunner.setNumArgConstructor(0);
            clazzrunner.createInstance();            
            
                clazzrunner.setNumberOfArguments(3); // Tre parametri
                clazzrunner.addArgument(tipoop); // per separare le testate gestione R e RR
                clazzrunner.addArgument(NomeRel); 
                clazzrunner.addArgument(nomefilericevutetxt+".tmp"); 

                // The Integer result is compared by unboxing, so a null return throws and the
                // outer catch returns false.
                esito =  (Integer) clazzrunner.invokeMethod();

              clazzrunner = null;

                if (esito==-9) {
                    // Significa che la versione non e' allineata tra il modulo e il file di ricevute,
                    // quindi ritornare errore e messaggio
                    String sostituzione = "";
                    try {
                           clazzloader = new LocalClassLoader( ".");
                           clazzrunner = null;
                            clazzrunner = new ClassRunner(clazzloader,nomeclasse,"getVersioneRicevutaFile");
                            //Settaggio del numero argomenti del costruttore
                            clazzrunner.setNumArgConstructor(0);
                            // Creazione istanza
                            clazzrunner.createInstance();                            
                            clazzrunner.setNumberOfArguments(0);


                            // A failure here is ignored and leaves sostituzione empty, which
                            // selects the generic message below.
                            sostituzione =  (String) clazzrunner.invokeMethod();                            
                        }                
                        catch (Throwable t) {                       
                        }                
                    
                    
                    System.out.println("Il file di ricevute selezionato non puo'");
                    System.out.println("essere visualizzato ne' stampato con la");
                    System.out.println("versione corrente di Entratel.  Bisogna");
                    if (sostituzione.trim().equals("")) {
                        System.out.println("installare la nuova versione.");

                    }
                    else {
                        // The version text is read from offset 2 as three dotted parts; for
                        // example "AB345" prints "3.4.5".
                        System.out.println("installare la versione "+ sostituzione.substring(2,3)+"."+sostituzione.substring(3,4)+"."+sostituzione.substring(4)+" .");
                    }
                    return false;
                }
                if (esito == 0) {
                    // Le nuove versioni della ricevutaFile prevedono il metodo per recuperare l'intestazione.
                    // Provo a prenderla.
                    
                    clazzrunner = new ClassRunner(clazzloader,nomeclasse,"getHeader");
                            //Settaggio del numero argomenti del costruttore
                    clazzrunner.setNumArgConstructor(0);
                            // Creazione istanza
                    clazzrunner.createInstance();                            
                    clazzrunner.setNumberOfArguments(1);
                    clazzrunner.addArgument(tipoop); // per separare le testate gestione R e RR
                    testata = (Vector ) clazzrunner.invokeMethod();
                    
                    clazzrunner = new ClassRunner(clazzloader,nomeclasse,"getPagine");
                            //Settaggio del numero argomenti del costruttore
                    clazzrunner.setNumArgConstructor(0);
                            // Creazione istanza
                    clazzrunner.createInstance();                            
                    clazzrunner.setNumberOfArguments(1);
                    // getPagine is always asked for "RR", whatever tipoop holds.
                    clazzrunner.addArgument("RR"); // per separare le testate gestione R e RR
                    pagine = (Vector ) clazzrunner.invokeMethod();
                    
                    // metodi opzionali: se mancano restano i valori predefiniti
                    try {
                        // The three optional calls share one catch, so a missing getPrintHeader
                        // also skips getPrintPage and getPrintLine and leaves them true; a later
                        // failure keeps the values already read.
                        clazzrunner = new ClassRunner(clazzloader,nomeclasse,"getPrintHeader");                        
                        //Settaggio del numero argomenti del costruttore
                        clazzrunner.setNumArgConstructor(0);
                        // Creazione istanza
                        clazzrunner.createInstance();                            
                        clazzrunner.setNumberOfArguments(0);
                        printHeader =(Vector) clazzrunner.invokeMethod();
                        

                        clazzrunner = new ClassRunner(clazzloader,nomeclasse,"getPrintPage");                        
                        //Settaggio del numero argomenti del costruttore
                        clazzrunner.setNumArgConstructor(0);
                        // Creazione istanza
                        clazzrunner.createInstance();                            
                        clazzrunner.setNumberOfArguments(0);
                        printPage = (Boolean ) clazzrunner.invokeMethod();

                        clazzrunner = new ClassRunner(clazzloader,nomeclasse,"getPrintLine");     
                        //Settaggio del numero argomenti del costruttore
                        clazzrunner.setNumArgConstructor(0);
                        // Creazione istanza
                        clazzrunner.createInstance();                            
                        clazzrunner.setNumberOfArguments(0);

                        printLine = (Boolean ) clazzrunner.invokeMethod();
                    }                
                    catch (Throwable t) {
                        }                
                }
                    
        } else {
            // Other operation types hand the file to the class's own display. One instance gets
            // setRitorno(0), and a separate one is shown with the file, the value 2 and tipoop;
            // each is built with this frame's parent.
            clazzrunner = new ClassRunner(clazzloader,nomeclasse,"setRitorno");
            clazzrunner.setNumArgConstructor(1);
            clazzrunner.addArgConstructor(getParent());
            clazzrunner.createInstance();
            clazzrunner.setNumberOfArguments(1);
            clazzrunner.addArgument(new Integer(0));
            clazzrunner.invokeMethod();

            clazzrunner = new ClassRunner(clazzloader,nomeclasse,"show");
            clazzrunner.setNumArgConstructor(1);
            clazzrunner.addArgConstructor(getParent());
            clazzrunner.createInstance();
            clazzrunner.setNumberOfArguments(3);
            clazzrunner.addArgument(NomeRel);
            clazzrunner.addArgument(new Integer(2));
            clazzrunner.addArgument(tipoop);

            clazzrunner.invokeMethod();
            clazzrunner = null;
        }
    return true;
      
    } catch(Throwable e) {        
        e.printStackTrace();
        return false;                        
    }
}
   /**
    * Returns the path itself when it names a file, whatever its extension. For a directory it
    * returns the path joined with each entry name ending in ".rel" in any case; otherwise it
    * returns an empty list, which main reports with exit -2.
    */
   private static ArrayList<String> dirin(String percorso) {
       ArrayList<String> nomefile = new ArrayList<String>();
       File dir = new File(percorso);
       if (dir.isFile())  {
	    nomefile.add(percorso);
       }
       else if (dir.isDirectory()) {
	            // Names are collected inside the filter as a side effect, and the array listFiles
	            // returns is not used; the order follows listFiles, which File does not specify.
	            dir.listFiles(new FilenameFilter() {
            @Override
		        public boolean accept(File dir, String name) {
		        boolean t = testf(dir,name);
                        if (t)
                        nomefile.add(percorso+File.separator+name);
		        return t;
		   }

		private boolean testf(File dir, String name) {
		    return name.toLowerCase().endsWith(".rel");
		}
		
	    });
       }
       return nomefile;
   }


}
