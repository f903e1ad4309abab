/*
 * Command-line pipeline that turns a .rel input file into a PDF of receipts and, on request, a
 * plain .stf text copy. main reads the five characters at indexes 27 to 31 of the input's first
 * line as a supply code and asks CercaClasse for a receipt class name for that code. It then calls
 * that class through ClassRunner to write an intermediate text file named elenric beside the input
 * and to return header vectors. testpdf rewrites elenric into elenric.tmp1 with page numbers, a
 * banner and page-break markers (@#, @*, @&), and avviaRicevute renders each line of that file
 * into an iText Document, with ~2 and ~1 marking bold text. The steps share static paths and
 * instance vectors, so they must run in the order main uses, and each exit from main first writes
 * a numbered outcome line to logerror.txt.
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
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import sogei.V9TJU000.utility.CercaClasse;
import sogei.V9TJU000.utility.ClassRunner;
import sogei.V9TJU000.utility.LocalClassLoader;

/**
 * Holds both the pipeline steps and the iText writing state; main creates one instance and runs
 * every step on it, while tipoop, the path fields and stf are static and shared.
 */
public class StampaRicevuta4 {
    /******************************************************************************
     * 
     * Versione per ricevute gestite dinamicamente
     ******************************************************************************/

    // nome delle classi da chiamare per i modelli di ricevute
    public        String       nomeclasse;
    /**
     * Set only by trasformaclasse, from nomeclasse with TestoRicevute replaced by DatiRicevuta.
     */
    public        String       classedati;

    /**
     * Operation type passed to the CercaClasse lookups and to scriviFile, getHeader and getPagine;
     * it is null until the constructor sets it to RR.
     */
    public static String tipoop;

    public StampaRicevuta4() {
        // Assigns a static field, so creating any instance resets tipoop for all code that reads
        // it.
        tipoop = "RR";
    }

    /****************************************************
     * Main per generazione RICEVUTE
     *****************************************************
     */
    public static void main(String args[]) {
        // The instance is needed both for the pipeline steps and for scrivierrore, which main
        // calls before each of its exits so logerror.txt reflects the last outcome.
        StampaRicevuta4 str = new StampaRicevuta4();

        String nomefilerel = "";
        // With no arguments, code 01 is logged and the process exits with -1; throughout main the
        // exit code is the negated log code, e.g. log 05 with exit -5.
        if (args.length == 0) {
            System.out.println("Utilizzo : StampaRicevuta4 nomefile.rel");
            str.scrivierrore(1);
            System.exit(-1);
        }
        nomefilerel = args[0];

        File testfile = new File(nomefilerel);
        if (!testfile.exists()) {
            System.out.println("File non Trovato. Impossibile Proseguire !!!");
            str.scrivierrore(2);
            System.exit(-2);
        }
        // A second argument equal to STF after trimming enables the .stf output; any other value,
        // or more than two arguments, leaves stf false.
        if (args.length == 2) {
            if (args[1].trim().equals("STF")) {
                stf = true;
            }
        }

        // Keeps the directory part including the trailing separator, e.g. /data/in/f.rel gives
        // /data/in/; a path without File.separator gives the empty string, so output goes to the
        // working directory.
        percorsoricevutetxt = nomefilerel.substring(0, nomefilerel.
                                                    lastIndexOf(File.separator) +
                                                    1);

        System.out.println("File Input  : " + nomefilerel);
        System.out.println("File Output : " + percorsoricevutetxt);

        String codiceFornitura = "";
        BufferedReader bufferedreader = null;
        try {
                bufferedreader = new BufferedReader(new FileReader(nomefilerel));
                String primaRiga = bufferedreader.readLine();
                // A missing first line (null) or one shorter than 32 characters throws here and
                // ends the run with code 03.
                codiceFornitura = primaRiga.substring(27, 32);
                System.out.println("Codice Fornitura : " + codiceFornitura);
                bufferedreader.close();
        } catch (Throwable t) {
            t.printStackTrace();
            str.scrivierrore(3);
            System.exit(-3);
        }
        // Runs only after the first close succeeded, since the catch above exits.
        try {
            if (bufferedreader != null) {
                bufferedreader.close();
            }
        } catch (Throwable tbr) {
            tbr.printStackTrace();
            str.scrivierrore(4);
            System.exit(-4);
        }

        // Leggo la classe in base al codicefornitura
        if (!str.gestioneRicevute(codiceFornitura, nomefilerel)) {
            // gestioneRicevute fails only when caricaModulo returns -1, meaning no class name was
            // found or creating the instance threw.
            System.out.println(
                    "Errore ricerca Classe. Impossibile Proseguire !");
            str.scrivierrore(5);
            System.exit(-5);
        }

        // Leggo la classe Dati in base al nome della classe ricevute
        str.trasformaclasse();

        // recupero vettori pagine
        if (!str.recuperaVettori(nomefilerel)) {
            // recuperaVettori loads header, pagine and printHeader from the receipt class that
            // gestioneRicevute stored in nomeclasse.
            System.out.println("Errore recupero vettori pagine. Impossibile Proseguire !");
            str.scrivierrore(6);
            System.exit(-6);
        }

        // generazione del file delle ricevute
        nomefilericevutetxt = percorsoricevutetxt + "elenric";
        // The intermediate file is always named elenric in the input's directory, so runs sharing
        // a directory use the same file name.
        if (!str.genelenric(str.nomeclasse, nomefilerel)) {
            System.out.println("Errore generazione file ricevute (elenric) !");
            str.scrivierrore(7);
            System.exit(-7);
        }

        // elaborazione struttura pdf, genera <nomefilericevutetxt>.tmp1
        if (!str.testpdf()) {
            // testpdf reads elenric, writes elenric.tmp1 and deletes elenric on success.
            System.out.println("Errore elaborazione struttura pdf (testpdf) !");
            str.scrivierrore(8);
            System.exit(-8);
        }
        // genera il file di testo .stf se richiesto
        if (stf) {
            try {
                // normalizza reads elenric.tmp1, so it must run after testpdf and before pulisci
                // removes it; the output name swaps the extension, e.g. /data/in/f.rel gives
                // /data/in/f.stf, and an input path without a dot makes substring throw.
                if (!normalizza(nomefilericevutetxt,
                           nomefilerel.substring(0, nomefilerel.lastIndexOf(".")) +
                           ".stf")) {
                    // Turns a false result into the IOException handled below, so both failure
                    // kinds end with code 10.
                    throw new IOException("normalizza");
                }
            } catch (IOException io) {
                System.out.println("Errore creazione file txt (STF) !");
                str.scrivierrore(10);
                System.exit(-10);
            }
        }
        // genera il pdf partendo da <nomefilericevutetxt>.tmp1
        if (str.avviaRicevute(nomefilericevutetxt + ".tmp1",
                              nomefilerel.substring(0, nomefilerel.
                lastIndexOf(".")) + ".pdf") !=
            0) {
            // avviaRicevute returns 0 on success and -1 otherwise; the PDF name follows the same
            // extension rule as the .stf file.
            System.out.println("Errore creazione file pdf (avviaricevuta) !");
            str.scrivierrore(9);
            System.exit(-9);
        }
        // cancella <nomefilericevutetxt>.tmp1
        str.pulisci(nomefilericevutetxt + ".tmp1");
        // Reached only after every step succeeded; testpdf already deleted elenric, so no
        // intermediate file remains.
        str.scrivierrore(0);
        System.exit(0);
    }

    /**
     * Il metodo normalizza estrae i caratteri di controllo
     * successivi all'elaborazione.
     *
     * @param nomeBase String
     * @param nomeOutput String
     * @return boolean
     * @throws IOException
     */
    private static boolean normalizza(String nomeBase, String nomeOutput) throws
            IOException {
        String linein;
        File delfile = new File(nomeBase);
        // testpdf has already deleted this file on success; the result of delete is ignored.
        boolean canc = delfile.delete();

        RandomAccessFile ingresso;
        RandomAccessFile uscita;
        try {
            ingresso = new RandomAccessFile(nomeBase + ".tmp1", "r");
            uscita = new RandomAccessFile(nomeOutput, "rw");
            // Truncates an existing output file, since rw mode alone would leave old bytes past
            // the new end.
            uscita.setLength(0);
            for (linein = ingresso.readLine(); linein != null; linein = ingresso.
                 readLine()) {
                if (linein.startsWith("@#") || linein.startsWith("@*") ||
                    linein.startsWith("@&")) {
                    // A page marker at the start of a line becomes a space followed by a form
                    // feed; replace swaps every occurrence of those two characters, e.g. @#abc@#
                    // becomes " \fabc \f".
                    linein = linein.replace(linein.substring(0, 2), " \f");
                }
                // The bold and normal markers are stripped, leaving plain text.
                linein = linein.replace("~2", "");
                linein = linein.replace("~1", "");
                // RandomAccessFile.readLine yields one char per byte and writeBytes writes the low
                // byte of each char, so bytes pass through unchanged; every line ends with \n
                // whatever the input's line ending.
                uscita.writeBytes(linein + "\n");
            }
        } catch (Exception e) {
            // On any failure the partial output file is deleted and false is returned.
            System.err.println("Errore Creazione file uscita !");
            delfile = new File(nomeOutput);
            delfile.delete();
            return false;
        }
        ingresso.close();
        uscita.close();
        return true;
    }

    /**
     * Deletes the given file if present; the result of delete is ignored.
     */
    private void pulisci(String nametmp) {
        File dd;
        dd = new File(nametmp);
        if (dd.exists()) {
            dd.delete();
        }
    }

    /**
     * Paginates elenric into elenric.tmp1. Each page opens with a blank line, a bold page number,
     * a blank line and a banner, and a @# break is written once the line count passes maxRighe.
     * Uses header and printHeader from the receipt class, and any exception makes it return false.
     */
    private boolean testpdf() {
        Vector testataGenerale = null;
        Vector testata = null;
        String nomeTmp = null;
        String nomeFileRicevute = null;
        int i = 0;
        // Lines are counted in i, header lines included; a plain line is copied only while i is at
        // most 69, so a page holds up to 70 counted lines before the forced @# break.
        byte maxRighe = 69;
        int pagina = 0;
        // 1-based index into header; it advances at each line containing @& and selects which
        // header entry is repeated after a forced break.
        int indiceTestata = 1;
        boolean cambioPagina = false;
        boolean primaRiga = false;
        File fileTmp;

        String testo;

        // Without a print header from the receipt class, a single empty entry makes the code below
        // fall back to the built-in two-line banner.
        if (printHeader == null) {
            printHeader = new Vector();
            printHeader.removeAllElements();
            printHeader.addElement("");
        }

        testataGenerale = printHeader;
        testata = header;
        nomeTmp = nomefilericevutetxt + ".tmp1";
        nomeFileRicevute = nomefilericevutetxt;

        // cancella il precedente se presente
        fileTmp = new File(nomeTmp);
        // Removes any previous .tmp1, since rw mode does not truncate and stale bytes would remain
        // past the new content.
        fileTmp.delete();

        try {
            RandomAccessFile ingresso = new RandomAccessFile(nomeFileRicevute,
                    "r");
            RandomAccessFile uscita = new RandomAccessFile(nomeTmp, "rw");

            String riga = null;
            riga = ingresso.readLine();

            for (; riga != null; riga = ingresso.readLine()) {
                // Plain lines are copied while the page has room; the first line (pagina 0), any
                // line with a marker or form feed, and the first line after a full page go to the
                // else branch and start a new page.
                if (riga.indexOf("@#") == -1 && riga.indexOf("@*") == -1 &&
                    riga.indexOf("@&") == -1 && riga.indexOf("\f") == -1 &&
                    i <= maxRighe && pagina != 0) {
                    i++;
                    uscita.writeBytes(riga + "\n");
                } else {

                    if (pagina == 0) {
                        // primaRiga makes the very first input line be written once, after the
                        // first page header, at the bottom of the loop.
                        primaRiga = true;
                    }

                    if (riga.indexOf("@#") != -1 || riga.indexOf("@*") != -1 ||
                        riga.indexOf("@&") != -1 || riga.indexOf("\f") != -1) {
                        // A form-feed line becomes a bare @# marker; other marker lines are
                        // written without a newline, so e.g. @# joins the blank line written next
                        // to form "@# ", which avviaRicevute trims back to @#.
                        if (riga.indexOf("\f") != -1) {
                            riga = "@#\n";
                        }
                        uscita.writeBytes(riga);
                        i = 0;
                    }

                    // Overflow case: a @# break is emitted and cambioPagina set, so the header
                    // entry and the pending line are written after the new page header.
                    if (i > maxRighe) {
                        uscita.writeBytes("@#");
                        i = 0;
                        cambioPagina = true;
                    }

                    // Each line of the header block increments i, so the page's count includes the
                    // header.
                    pagina++;

                    uscita.writeBytes(" \n");
                    i++;

                    // The number is wrapped in ~2 and ~1 so avviaRicevute prints it bold, e.g.
                    // page 3 gives "- 3 -" after a run of spaces.
                    testo = "                                                   ~2- " +
                            pagina + " -~1";
                    uscita.writeBytes(testo + "\n");
                    i++;

                    uscita.writeBytes(" \n");
                    i++;

                    // le prime due righe della testata
                    testo = (String) testataGenerale.elementAt(0);
                    // An empty first entry selects the built-in banner, underline and blank line;
                    // otherwise the first entry and, when non-blank, the second are written bold,
                    // so a non-blank first entry requires a second one to exist.
                    if (testo.trim().equals("")) {
                        testo =
                                "                     ~2AGENZIA DELLE ENTRATE - SERVIZIO TELEMATICO ENTRATEL~1\n";
                        i++;
                        uscita.writeBytes(testo);

                        testo =
                                "~2__________________________________________________________________________________~1\n";
                        i++;
                        uscita.writeBytes(testo);
                        uscita.writeBytes(" \n");
                        i++;
                    } else {
                        i++;
                        uscita.writeBytes("~2" + testo + "~1\n");

                        testo = (String) testataGenerale.elementAt(1);
                        if (!testo.trim().equals("")) {
                            i++;
                            uscita.writeBytes("~2" + testo + "~1\n");
                        }
                    }
                    // @& anywhere in the line moves to the next header entry.
                    if (riga.indexOf("@&") != -1) {
                        indiceTestata++;
                    }

                    // i is reset after the header entry is written, so on the new page the count
                    // starts at 1 with the pending line and the banner lines above are not
                    // counted.
                    if (cambioPagina) {
                        i = i + 5;
                        if (indiceTestata == 1) {
                            i = i + 4;
                        } else if (indiceTestata == 3) {
                            i = i + 14;
                        }

                        String intestazione = " ";
                        // With a four-entry header, section 3 is skipped: indiceTestata 3 becomes
                        // 4 and elementAt(3) is read; an index past the header's size throws and
                        // is caught below as a false result.
                        if (testata.size() == 4 && indiceTestata == 3) {
                            indiceTestata++;
                        }
                        // A null entry falls back to a single space, so a line is still written.
                        if (testata.elementAt(indiceTestata - 1) != null) {
                            intestazione = (String) testata.
                                           elementAt(indiceTestata - 1);
                        }
                        i++;
                        uscita.writeBytes(intestazione + "\n");

                        i = 0;
                        cambioPagina = false;
                        i++;
                        uscita.writeBytes(riga + "\n");
                    }
                }

                // Writes the first input line once, after the first page header.
                if (primaRiga) {
                    primaRiga = false;
                    i++;
                    uscita.writeBytes(riga + "\n");
                }
            }
            ingresso.close();
            uscita.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // cancello il primo file generato, ora inutile
        File nfile = new File(nomeFileRicevute);
        // elenric is removed only on success; on failure both files are left in place.
        nfile.delete();

        return true;
    }

    public void run() {
    }

    /**
     * Returns 0 when getClasseRicevute names a class, 1 when it falls back to getClasse, and -1
     * when the name is empty or building the instance throws. The created instance is discarded,
     * so the call only checks that the class can be instantiated.
     */
    private int caricaModulo(String codiceFornitura, String nomeRel) {
        byte esito = 0;

        LocalClassLoader loader = new LocalClassLoader(".");
        ClassRunner classrunner = null;
        try {

            CercaClasse cercaclasse = new CercaClasse();
            String classeRicevute = cercaclasse.getClasseRicevute(
                    codiceFornitura, tipoop, nomeRel);
            // A blank result triggers the lookup by supply code and type only, marked with esito 1
            // so gestioneRicevute repeats the same lookup.
            if (classeRicevute.trim().equals("")) {
                classeRicevute = cercaclasse.getClasse(codiceFornitura, tipoop);
                esito = 1;
            }

            // Checked without trim, so a whitespace-only fallback name is not caught here.
            if (classeRicevute.equals("")) {
                esito = -1;
            }

            classrunner = new ClassRunner(loader, classeRicevute, classeRicevute);
            classrunner.setNumArgConstructor(0);
            classrunner.createInstance();
            classrunner = null;
        }

        catch (Throwable t) {
            esito = -1;
            t.printStackTrace();
            System.out.println("Modulo non installato : " + codiceFornitura);
        }

        return esito;
    }

    /**
     * Repeats the lookup chosen by caricaModulo to store the class name in nomeclasse; returns
     * false, leaving nomeclasse unassigned, when the module could not be loaded.
     */
    private boolean gestioneRicevute(String codiceFornitura, String nomeRel) {
        int esito = 0;

        esito = caricaModulo(codiceFornitura, nomeRel);
        if (esito != -1) {
            CercaClasse cercaclasse = new CercaClasse();
            // modifica caricamento file ricevute dinamico
            if (esito != 1) {
                nomeclasse = cercaclasse.getClasseRicevute(codiceFornitura,
                        tipoop, nomeRel);
            } else {
                nomeclasse = cercaclasse.getClasse(codiceFornitura, tipoop);
            }
            System.out.println("Nome classe : " + nomeclasse);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the three vectors, then fills header and pagine by calling getHeader and getPagine
     * with tipoop, each on a new instance of nomeclasse. A failure in these two calls returns
     * false, with the vectors possibly partly set.
     */
    private boolean recuperaVettori(String nomeRel) {
        LocalClassLoader loader = new LocalClassLoader(".");
        ClassRunner runner = null;

        printHeader = null;

        header = null;
        pagine = null;
        try {

            runner = new ClassRunner(loader, nomeclasse, "getHeader");
            runner.setNumArgConstructor(0);
            runner.createInstance();
            runner.setNumberOfArguments(1);
            runner.addArgument(tipoop);
            header = (Vector) runner.invokeMethod();

            runner = new ClassRunner(loader, nomeclasse, "getPagine");
            runner.setNumArgConstructor(0);
            runner.createInstance();
            runner.setNumberOfArguments(1);
            runner.addArgument(tipoop);
            pagine = (Vector) runner.invokeMethod();

            try {
                // Errors here are swallowed, so a receipt class without getPrintHeader is accepted
                // and printHeader stays null, which testpdf turns into the built-in banner.
                runner = new ClassRunner(loader, nomeclasse, "getPrintHeader");
                runner.setNumArgConstructor(0);
                runner.createInstance();
                runner.setNumberOfArguments(0);
                printHeader = (Vector) runner.invokeMethod();
            } catch (Throwable t) {
            }

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

    }

    /**
     * Replaces every TestoRicevute in nomeclasse with DatiRicevuta, and a name without it is
     * copied unchanged; nomeclasse must be set, as replace on null throws.
     */
    private void trasformaclasse() {
        classedati = nomeclasse.replace("TestoRicevute", "DatiRicevuta");
        System.out.println("Nome classe Dati : " + classedati);
    }

    private Font font;
    /**
     * doc and os are created together by openDocument and closed together by endDocument.
     */
    private Document doc;
    private OutputStream os;

    private int sizeFont;

    private int interlinea;

    /**
     * endDocument
     *
     * @return boolean
     */
    public boolean endDocument() {
        // doc is closed before os so the writer can complete the PDF; requires a successful
        // openDocument, since doc and os are null before it.
        try {
            doc.close();
            os.close();
        } catch (IOException ex) {
            System.out.println("IOException - La seconda eccezione: " +
                               ex.toString());
            System.err.println(ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * getSizeFont
     *
     * @return int
     */
    public int getSizeFont() {
        return this.sizeFont;
    }

    /**
     * setInterlinea
     *
     * @param valore int
     */
    public void setInterlinea(int valore) {
        this.interlinea = valore;
    }

    /**
     * setFont
     *
     * @param nomeFont String
     */
    public void setFont(String nomeFont) {
        // Unknown names fall back to Courier; BOLD and ITALIC map to the regular Helvetica and
        // Times faces, not to bold or italic styles.
        if (nomeFont.equals("BOLD")) {
            this.font = new Font(Font.HELVETICA, this.getSizeFont());
        }
        else if (nomeFont.equals("TIMES")) {
            this.font = new Font(Font.TIMES_ROMAN, this.getSizeFont());
        }
        else if (nomeFont.equals("TIMES_BOLD")) {
            //il carattere è un TIMES_BOLD
            this.font = new Font(FontFactory.getFont("Times-Bold",
                    this.getSizeFont(), Font.NORMAL));
        } else if (nomeFont.equals("COURIER")) {
            this.font = new Font(Font.COURIER, this.getSizeFont());
        } else if (nomeFont.equals("COURIER_BOLD")) {
            //Font COURIER_BOLD
            this.font = new Font(FontFactory.getFont("Courier",
                    this.getSizeFont(), Font.BOLD));
        } else if (nomeFont.equals("ITALIC")) {
            this.font = new Font(Font.TIMES_ROMAN, this.getSizeFont());
        } else if (nomeFont.equals("HELVETICA")) {
            this.font = new Font(Font.HELVETICA, this.getSizeFont());
        } else {
            this.font = new Font(Font.COURIER, this.getSizeFont());
        }
    }

    /**
     * openDocument
     *
     * @return boolean
     */
    public boolean openDocument(String Fileoutput) {
        // Deletes any existing output, then links a new Document, with its default page size, to a
        // FileOutputStream through PdfWriter and opens it; it must precede any doc.add, and
        // endDocument must follow.
        try {
            File Delfile = new File(Fileoutput);
            Delfile.delete();
            os = new FileOutputStream(Fileoutput);
            doc = new Document();
            PdfWriter.getInstance(doc, os);
            doc.open();
        } catch (DocumentException ex) {
            System.err.println(ex.getMessage());
            return false;
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            return false;
        }
        return true;
    }

   
    /**
     * avviaRicevute
     *
     * @return int
     */

    public int avviaRicevute(String filericevutetmp, String Fileoutput) {

        // Starts at -1 and becomes 0 only if every line was read and the document closed without a
        // DocumentException or IOException.
        int esito = -1;

        if (!this.openDocument(Fileoutput)) return esito;
        this.setInterlinea(10);
        this.setFont("TIMES_BOLD");
        int pagineContate = 0;

        String percorsoTmp = filericevutetmp;
        try {

            String riga = null;
            RandomAccessFile input = new RandomAccessFile(percorsoTmp,
                    "r");
            // testpdf's first output line is the blank " " line, or, when the input began with a
            // marker, the "@# " style marker line, so skipping it avoids starting with an empty
            // page.
            riga = input.readLine(); // la prima riga viene scartata
            riga = null;

            // Both fonts are 8-point Courier, the second bold, so the monospaced columns stay
            // aligned across mixed styles.
            Font fontNormale = new Font(Font.COURIER, 8.0F);
            Font fontGrassetto = new Font(Font.COURIER, 8.0F);
            fontGrassetto.setStyle(Font.BOLD);

            for (riga = input.readLine();
                    riga != null; riga = input.readLine()) {

                // gestione font misto grassetto / normale
                String testoNormale;
                String testoGrassetto;

                // Text before ~2 and between ~2 and the first ~1 is bold, and text after ~1 is
                // normal, e.g. A~2B~1C gives bold AB and normal C; a ~1 placed before ~2 makes
                // substring throw, which is not caught here.
                if (riga.indexOf("~2") != -1) {
                    int inizio = riga.indexOf("~2");
                    testoGrassetto = riga.substring(0, inizio);
                    if (riga.indexOf("~1") != -1) {
                        int fineTesto = riga.indexOf("~1");
                        testoGrassetto = testoGrassetto +
                                         riga.substring(inizio + 2, fineTesto);
                        testoNormale = riga.substring(fineTesto + 2);
                    } else {
                        int lunghezza = riga.length();
                        testoNormale = "";
                        testoGrassetto = testoGrassetto +
                                         riga.substring(inizio + 2, lunghezza);
                    }
                } else {
                    // A lone ~1 is removed and the whole line is printed bold, e.g. X~1Y prints
                    // bold XY.
                    if (riga.indexOf("~1") != -1) {
                        String nuovariga = riga.substring(0, riga.indexOf("~1")) +
                                riga.substring(riga.indexOf("~1") + 2);
                        riga = nuovariga;
                        testoNormale = "";
                        testoGrassetto = riga;
                    } else {
                        testoNormale = riga;
                        testoGrassetto = "";
                    }
                } // altrimenti mantengo la stringa originaria

                Chunk chunkNormale = new Chunk(testoNormale, fontNormale);
                Chunk chunkGrassetto = new Chunk(testoGrassetto,
                                                 fontGrassetto);

                Phrase phrase;

                // riga trattamento righe speciali ...
                if (riga.length() == 0) {
                    phrase = new Phrase(10, "\n", fontNormale);
                } else {
                    phrase = new Phrase(10, "");
                    phrase.add(chunkGrassetto);
                    phrase.add(chunkNormale);
                }

                // FINE gestione font misto grassetto / normale

                if (riga.trim().startsWith("@CF@")) { // riga @CF@: non viene stampata
                    riga = riga.trim().substring(4);

                } else if (riga.trim().equals("@*") ||
                           riga.trim().equals("@&") ||
                           riga.trim().equals("@#") ||
                           riga.trim().equals("\f")) {
                    // Marker lines, matched after trimming so the "@# " form from testpdf
                    // qualifies, start a new PDF page instead of being printed.
                    doc.newPage(); //riconosce la fine della pagine da inserire nel pdf
                    pagineContate++; // contatore non usato

                } else {

                    doc.add(new Paragraph(phrase));
                    
                }
            } //chiudo il for

            this.endDocument(); // chiude il documento

            input.close();

            esito = 0;

        } catch (DocumentException ex) {
            System.err.println(ex.getMessage());
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
        }

        return esito;

    }

    /**
     * Calls scriviFile(tipoop, nomeRel, nomefilericevutetxt) on the receipt class to write
     * elenric. A result of -9 means the receipt is unsupported and returns false; 0 reloads header
     * and pagine; any other code returns true without reloading. The optional getPrintHeader,
     * getPrintPage and getPrintLine results go only into local variables, so testpdf keeps the
     * printHeader loaded by recuperaVettori.
     */
    public boolean genelenric(String nomeClasse, String nomeRel) {
        System.out.println(nomeClasse);
        LocalClassLoader loader = new LocalClassLoader(".");
        ClassRunner runner = null;
        Vector printHeader = null;
        boolean printLine = true;
        boolean printPage = true;

        int esitoScrittura = 0;

        try {

            runner = new ClassRunner(loader, nomeClasse, "scriviFile");
            runner.setNumArgConstructor(0);
            runner.createInstance();
            runner.setNumberOfArguments(3);
            runner.addArgument(tipoop);
            runner.addArgument(nomeRel);
            runner.addArgument(nomefilericevutetxt);
            // The result is unboxed from Integer; a null or non-Integer return throws and is
            // reported as false.
            esitoScrittura = (Integer) runner.invokeMethod();
            runner = null;

            if (esitoScrittura == -9) {
                System.out.println("Ricevuta non supportata");
                return false;
            } else if (esitoScrittura == 0) {

                runner = new ClassRunner(loader, nomeClasse, "getHeader");
                runner.setNumArgConstructor(0);
                runner.createInstance();
                runner.setNumberOfArguments(1);
                runner.addArgument(tipoop);
                header = (Vector) runner.invokeMethod();

                runner = new ClassRunner(loader, nomeClasse, "getPagine");
                runner.setNumArgConstructor(0);
                runner.createInstance();
                runner.setNumberOfArguments(1);
                runner.addArgument(tipoop);
                pagine = (Vector) runner.invokeMethod();

                try {
                    runner = new ClassRunner(loader, nomeClasse, "getPrintHeader");
                    runner.setNumArgConstructor(0);
                    runner.createInstance();
                    runner.setNumberOfArguments(0);
                    printHeader = (Vector) runner.invokeMethod();

                    runner = new ClassRunner(loader, nomeClasse, "getPrintPage");
                    runner.setNumArgConstructor(0);
                    runner.createInstance();
                    runner.setNumberOfArguments(0);
                    printPage = ( (Boolean) runner.invokeMethod()).booleanValue();

                    runner = new ClassRunner(loader, nomeClasse, "getPrintLine");
                    runner.setNumArgConstructor(0);
                    runner.createInstance();
                    runner.setNumberOfArguments(0);
                    printLine = ( (Boolean) runner.invokeMethod()).booleanValue();
                } catch (Throwable t) {
                }

            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

    }

    /**
     * A relative name, so the log is written in the working directory; each scrivierrore call
     * replaces it.
     */
    public static String LOGERROR = "logerror.txt";

    /**
     * Set by main to the input's directory and to elenric within it; later steps read them.
     */
    public static String percorsoricevutetxt;
    public static String nomefilericevutetxt;
    public static String nomefilericevutepdf;

    /**
     * Optional banner lines: testpdf reads element 0 and, when element 0 is non-blank, element 1.
     */
    public Vector printHeader;

    /**
     * Per-section header lines, indexed by indiceTestata - 1 in testpdf.
     */
    public Vector header;
    public Vector pagine;

    /**
     * Replaces logerror.txt with one line of the form NN|description ending in CRLF; if the file
     * cannot be opened or written, it exits with -7, the same exit code as an elenric failure.
     */
    public void scrivierrore(int codice) {
        String stringa = recuperadescrizione(codice);

        File filerr = new File(LOGERROR);
        filerr.delete();

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(filerr);
        } catch (Throwable t) {
            t.printStackTrace();
            System.err.println("Errore apertura file logerror.txt");
            System.exit( -7);
        }
        try {
            // getBytes uses the platform default charset.
            fout.write((stringa + "\r\n").getBytes());
        } catch (Throwable t) {
            System.err.println("Errore scrittura file logerror.txt");
            t.printStackTrace();
            System.exit( -7);
        }

        try {
            fout.flush();
            fout.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Maps codes 0 to 10 to NN|text entries; any other code yields the empty string, so the log
     * then holds only CRLF.
     */
    public String recuperadescrizione(int codice) {
        String errore = "";
        switch (codice) {
        case 0:
            errore = "00|Operazione terminata";
            break;
        case 1:
            errore = "01|Parametri Errati";
            break;
        case 2:
            errore = "02|File ricevute non trovato";
            break;

        case 3:
            errore = "03|Errore durante la letture del file ricevute";
            break;

        case 4:
            errore = "04|Errore durante la chiusura del file ricevute";
            break;

        case 5:
            errore = "05|Errore durante la ricerca della classe per il file ricevute";
            break;

        case 6:
            errore = "06|Errore recupero vettori pagine";
            break;
        case 7:
            errore = "07|Errore generazione file ricevute (elenric) !";
            break;
        case 8:
            errore = "08|Errore elaborazione struttura pdf (testpdf) !";
            break;
        case 9:
            errore = "09|Errore creazione file pdf (avviaricevuta) !";
            break;
        case 10:
            errore = "10|Errore creazione file txt (STF) !";
            break;
        }
        return errore;
    }

    /**
     * Defaults to false; main sets it when the second argument is STF.
     */
    private static boolean stf = false;
}
