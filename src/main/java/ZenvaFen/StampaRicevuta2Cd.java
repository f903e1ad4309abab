/*
 * Turns receipt export files (.rel) into one text file and one PDF per receipt. `main` collects
 * the input files with `dirin` and builds an optional name prefix. It picks two Boolean print
 * options from the command line or `options.cfg`, reads a supply code from the first line, and
 * resolves a receipt-text class through `CercaClasse`, whose header vectors it then loads. Each
 * receipt's text comes from `genera` and goes through `scrivifile` (.tmp), `testpdf` (paginated
 * .tmp1), `avviaRicevute` (PDF) and `normalizza` (final .txt). The static file-name fields set by
 * `scrivifile` are read by the later steps, so this order is required. Each failure ends the
 * process with its own negative exit code.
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import sogei.V9TJR000.ricevute.ContatoriRicevute;
import sogei.V9TJU000.utility.CercaClasse;
import sogei.V9TJU000.utility.ClassRunner;
import sogei.V9TJU000.utility.LocalClassLoader;

/**
 * Implements Runnable, but `run` is empty; all the work is driven from `main`.
 */
public class StampaRicevuta2Cd
	implements Runnable {

	public StampaRicevuta2Cd () {
		// "RR" is the operation type passed to the class lookups and to `getHeader`/`getPagine`.
		tipoop = "RR";
	}

	/**
	 * Holds exactly two Booleans, handed to the receipt class's `setVOpzioni`. Option 1 gives
	 * (true, false), option 2 gives (false, true), anything else gives (true, true), except for
	 * the cfg values noted in `main`.
	 */
	private Vector opzioni = new Vector ();
	public String nomeclasse;
	public String classedati;
	/**
	 * Static name prefix shared with the output-file naming, e.g. "cqu12abc.rel" gives "CQU12_",
	 * and names without the pattern give "".
	 */
	public static String nomefilenoextension;
	public static String percorsoricevutetxt;

	/**
	 * Set by `scrivifile` for each receipt and then read by `testpdf`, `avviaRicevute` and
	 * `normalizza`, so `scrivifile` must run first.
	 */
	public static String nomefilericevutetxt;

	public static String nomefilericevutepdf;
	public String tipoop;
	/**
	 * Custom page heading lines; when `recuperaVettori` leaves this null, `testpdf` substitutes a
	 * single blank entry, which selects the built-in heading.
	 */
	public Vector printHeader;
	/**
	 * Section headings, indexed in `testpdf` by the current heading counter minus one.
	 */
	public Vector header;
	public Vector pagine;
	private Font font;
	private Document doc;
	private int interlinea;
	private int sizeFont;
	private OutputStream os;


	public static void main (String args [])
	{

		if (args.length == 0)
		{
			System.out.println ("Utilizzo : StampaRicevuta nomefile.rel");
			System.exit (-1);
		}

		// For a plain file this is just the argument; for a directory it is every entry whose name
		// ends in .rel, in any case. A path that is neither yields an empty list.
		ArrayList<String> elencofile = dirin(args[0]);
		if (elencofile.isEmpty())
		{
			System.out.println ("File non Trovato. Impossibile Proseguire !!!");
			System.exit (-2);
		}

		for (String nomefilerel: elencofile) {

			// Keeps the directory part including its trailing separator; with no separator,
			// lastIndexOf returns -1 and the result is "", meaning the working directory.
			percorsoricevutetxt = nomefilerel.substring ( 0, nomefilerel.lastIndexOf (File.separator) + 1 );

			System.out.println ("File Input  : " + nomefilerel);
			System.out.println ("File Output : " + percorsoricevutetxt);

			// Takes the bare name between the last separator and the last ".rel", e.g.
			// "/in/cqu12x.rel" gives "cqu12x", which is uppercased next.
			nomefilenoextension = nomefilerel.substring (nomefilerel.lastIndexOf(File.separator) + 1, nomefilerel.toLowerCase().lastIndexOf(".rel") );
			nomefilenoextension = nomefilenoextension.toUpperCase();

			// Only names starting with CQU, TRB or I24 followed by two digits keep a prefix: the
			// first five characters plus "_", e.g. "CQU12X" becomes "CQU12_".
			if (
					nomefilenoextension.matches (  "^CQU\\d\\d.*$")
						||
					nomefilenoextension.matches (  "^TRB\\d\\d.*$")
						||
					nomefilenoextension.matches (  "^I24\\d\\d.*$")
			   )  {

				nomefilenoextension = nomefilenoextension.substring(0,5);
				nomefilenoextension = nomefilenoextension + "_";

			}
			else
				nomefilenoextension = "";

			StampaRicevuta2Cd stampa = new StampaRicevuta2Cd();

			// Scelta opzioni: da riga di comando oppure da file options.cfg
			stampa.opzioni.removeAllElements();
			// Defaults; both branches below may replace them.
			stampa.opzioni.add (new Boolean(true));
			stampa.opzioni.add (new Boolean(true));

			// A second argument of 1 or 2 picks one option; any other number or non-numeric text
			// leaves the defaults, because the parse exception is swallowed.
			if (args.length > 1) {

				try {
					if (Integer.parseInt(args[1].trim()) == 1) {
						stampa.opzioni.removeAllElements();
						stampa.opzioni.add (new Boolean(true));
						stampa.opzioni.add (new Boolean(false));
					}
					else if (Integer.parseInt(args[1].trim()) == 2) {
						stampa.opzioni.removeAllElements();
						stampa.opzioni.add (new Boolean(false));
						stampa.opzioni.add (new Boolean(true));
					}
				}
				catch (Throwable t) {
				}

			} else  {

				//  da CFG
				String sopzioni = stampa.caricaopzioni();

				// The cfg value must be "1", "2", "3" or ""; any other value leaves the vector
				// empty.
				stampa.opzioni.removeAllElements();
				if (sopzioni.equals("1")) {
					stampa.opzioni.addElement(new Boolean (true));
					stampa.opzioni.addElement(new Boolean (false));
				}
				if (sopzioni.equals("2")) {
					stampa.opzioni.addElement(new Boolean (false));
					stampa.opzioni.addElement(new Boolean (true));
				}
				if (sopzioni.equals("3") || sopzioni.equals("")) {
					stampa.opzioni.addElement(new Boolean (true));
					stampa.opzioni.addElement(new Boolean (true));
				}
			}


			// Ricerca Codice Fornitura (da prima Riga Tracciato)
			String codiceFornitura = "";
			BufferedReader bufferedreader = null;

			try
			{
				bufferedreader = new BufferedReader(new FileReader(nomefilerel));
			}
			catch(Throwable throwable)
			{
				throwable.printStackTrace();
				System.exit(-3);
			}

			String primaRiga;

			try
			{
				primaRiga = bufferedreader.readLine();
				// The supply code is characters 27 to 31 of the first line. An empty file or a
				// shorter line throws and ends the run with -3.
				codiceFornitura = primaRiga.substring (27,32);
				System.out.println ("Codice Fornitura : " + codiceFornitura);
				bufferedreader.close();
			}
			catch(Throwable throwable)
			{
				throwable.printStackTrace();
				System.exit(-3);
			}
			if(bufferedreader != null)
				try
				{
					bufferedreader.close();
				}
				catch(Throwable tbr)
				{
					tbr.printStackTrace();
					System.exit(-4);
				}


			// Ricerca Classe per Codice Fornitura
			if (!stampa.gestioneRicevute(codiceFornitura,nomefilerel)) {
				System.out.println ("Errore ricerca Classe. Impossibile Proseguire !");
				System.exit (-5);
			}


			// Ricerca nome classe dati
			stampa.trasformaclasse();


			// Recupero Header
			if (!stampa.recuperaVettori(nomefilerel)) {
				System.out.println ("Errore recupero vettori pagine. Impossibile Proseguire !");
				System.exit (-6);
			}

			// One counter object for the whole file, passed to every `genera` call.
			ContatoriRicevute contatori = new ContatoriRicevute();

			RandomAccessFile fileRicevute = null;
			String Recordp = "";
			String Protorel = "";
			String CF = "";
			String Denominazione = "";
			// `Proto[0]` is the protocol and `Proto[1]` the record id; together with CF they make
			// the output file name.
			String [] Proto = new String[2];
			String Ricevuta = "";
			String rec1 = "";
			String rec2 = "";
			String modoop = "Standard";


			try {
				fileRicevute = new RandomAccessFile(nomefilerel, "r");
				int indric = 0;

				// RandomAccessFile.readLine turns each byte into one char with no charset
				// decoding, so the column offsets below count bytes.
				for (String riga = fileRicevute.readLine(); riga != null; riga = fileRicevute.readLine()) {

					// Column 17 holds the record type; only the first P record is kept, and it is
					// passed as header data to every later receipt.
					if (riga.substring(17,18).equals("P") && Recordp.equals("")) {
						Recordp = riga;
					}
					else if (riga.substring(17,18).equals("R") || (riga.substring(17,18)).equals("Q"))
					{
						// Part counters at columns 115-120 and 121-126. In the XX/YY case "000001"
						// starts a receipt and equal values end it, e.g. 000001/000003,
						// 000002/000003 and 000003/000003 produce one receipt, written at the
						// third record.
						rec1 =riga.substring (115,115+6);
						rec2 =riga.substring (121,121+6);
						modoop = "Standard";

						Protorel = "";

						//  Caso Standard
						if (!stampa.nomeclasse.endsWith("XX") && !stampa.nomeclasse.endsWith("YY")	) {
							indric++;
							Ricevuta = stampa.genera(Recordp, riga, contatori, 3, stampa.nomeclasse);
							// Read through the data class; "" means the class or field lookup
							// failed.
							Protorel = stampa.recuperadato (riga,"PROT");

							if (Protorel.equals("")) {
								fileRicevute.close();
								System.out.println ("Errore Recupero Protocollo !!!");
								fileRicevute.close();
								System.exit(-7);
							}


							System.out.println (Protorel);
							// For "ABC - 000123 x" the protocol is "ABC" and, for R records, the
							// id is "000123". Q records keep "000000".
							Proto[0]=Protorel.split(" - ")[0];

							Proto[1] = "000000";
							if (!riga.substring(17,18).equals("Q"))
								Proto[1]=Protorel.split(" - ")[1].split(" ")[0];
							CF = stampa.recuperadato (riga,"CONTR_CF").trim();
							Denominazione = stampa.recuperadato (riga,"CONTR_DENOM");
							// For supply codes starting with CUR, the id comes from columns
							// 417-421 with a leading zero, giving six digits.
							if (codiceFornitura.startsWith("CUR")) {
								modoop = "CURXX";
								Proto[1] = "0" + riga.substring(417,422);
							}

						} else {

							//  Caso XX / YY : la ricevuta si compone di piu' record
							if (rec1.equals("000001"))
							{
								// A new multi-record receipt starts, so the text from the previous
								// group is discarded.
								Ricevuta = "";
								indric++;
							}
							if (stampa.nomeclasse.endsWith("XX")) {
								Ricevuta = Ricevuta + stampa.genera(Recordp, riga, contatori, 3,stampa.nomeclasse.substring(0,stampa.nomeclasse.lastIndexOf(".")+1) + "TestoSingolaRicevutaXX");
							}
							else {
								Ricevuta = Ricevuta + stampa.genera(Recordp, riga, contatori, 3,stampa.nomeclasse.substring(0,stampa.nomeclasse.lastIndexOf(".")+1) + "TestoSingolaRicevutaYY");
							}
							if (rec1.equals(rec2)) {
								// Multi-record receipts take the protocol, id and CF from fixed
								// columns 0-16, 32-37 and 38-53, because the data class is not
								// queried here.
								Proto[0]=riga.substring(0,17);
								Proto[1]=riga.substring(32,38);
								CF = riga.substring(38,38+16).trim();
								Denominazione = "Non Recuperabile";
							}
							else continue;
						}

						System.out.println ("Protocollo    : " + Proto[0]);
						System.out.println ("Record        : " + Proto[1] + " " + modoop);
						System.out.println ("CF            : " + CF);
						System.out.println ("Denominazione : " + Denominazione);

						System.out.println ("Indice Record : " + indric );

						// `genera` swallows its exceptions, so an empty text is the only failure
						// signal.
						if (Ricevuta.equals ("")) {
							System.out.println ("Errore creazione ricevuta. Impossibile Proseguire !");
							fileRicevute.close();
							System.exit (-8);
						}

						try
						{
							// An id of zero, or one that is not numeric, gets the six-digit record
							// index prefixed to the protocol to keep names distinct, e.g. index 7
							// gives "000007_ABC".
							if(Integer.parseInt(Proto[1]) == 0){
								System.out.println ("ID 0 - Presumibile Scarto");
								Proto[0]=String.format("%06d_",indric) + Proto[0];
							}
						}
						catch(Throwable t)
						{
							System.out.println ("Eccezione ID 0 - Presumibile Scarto");
							Proto[0]=String.format("%06d_",indric) + Proto[0];
						}

						// Base name is prefix + protocol + "_" + id; `scrivifile` appends "_" + CF
						// and the extensions.
						if (!stampa.scrivifile(nomefilenoextension + Proto[0] + "_" + Proto[1],CF,Ricevuta)) {
							System.out.println ("Errore creazione file ricevuta. Impossibile Proseguire !");
							fileRicevute.close();
							System.exit (-9);
						}
						// Reads the .tmp just written, writes the paginated .tmp1, and deletes the
						// .tmp.
						if (!stampa.testpdf()) {
							System.out.println ("Errore Crezione file Temporaneo (Step 0). Impossibile Proseguire !!!");
							fileRicevute.close();
							System.exit (-10);
						}

						if (stampa.avviaRicevute(nomefilericevutetxt + ".tmp1",nomefilericevutepdf) != 0) {
							System.out.println("Impossibile Creare File PDF !!!");
							System.exit(-14);
						}
						try
						{
							// Must follow `avviaRicevute`, because it deletes the .tmp1 the PDF is
							// built from.
							if(!stampa.normalizza(nomefilericevutetxt))
							{
								System.out.println("Errore Normalizzazione !!!");
								fileRicevute.close();
								System.exit(-11);
							}
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							System.out.println("Errore Normalizzazione !!!");
							fileRicevute.close();
							System.exit(-11);
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				System.exit (-12);
			}
			if (fileRicevute != null) {
				try {
					fileRicevute.close();
				}
				catch (Throwable t) {
					t.printStackTrace();
					System.exit (-13);
				}
			}

		}	// Ciclo su files di input


		// Printed only after every input file has been processed.
		System.out.println ("JWH");
		System.exit (0);

	}


	// Riscrive il testo della ricevuta inserendo numero di pagina e intestazione ad ogni cambio pagina
	private boolean testpdf()
	{
		// Copies .tmp to .tmp1 and inserts a page header block at the first line, at every marker
		// line (@#, @*, @& or form feed), and whenever the line count passes `maxRighe`. The block
		// is a blank line, a bold "- n -" page number, a blank line, then either the built-in
		// two-line heading plus a blank line or the `printHeader` lines.
		Vector TestataGenerale = null;
		Vector Testata = null;
		String tmpFile1 = "";
		String tmpFile = "";
		int righe = 0;
		// A line is copied plainly only while the count is at most 69; the count reaches 70 after
		// the 70th line, so the next line forces a break.
		byte maxRighe = 69;
		String riga = null;
		int numeroPagina = 0;
		int indiceTestata = 1;
		boolean nuovaPagina = false;
		boolean scriviRiga = false;
		RandomAccessFile output = null;
		RandomAccessFile input = null;
		if (printHeader == null) {
			printHeader = new Vector();
			printHeader.removeAllElements();
			printHeader.addElement("");
		}
		TestataGenerale = printHeader;


		Testata = header;
		tmpFile1 = nomefilericevutetxt + ".tmp1";

		tmpFile = nomefilericevutetxt + ".tmp";
		File file = new File(tmpFile1);
		file.delete();

		try
		{
			input = new RandomAccessFile(tmpFile, "r");
			output = new RandomAccessFile(tmpFile1, "rw");
			for(riga = input.readLine(); riga != null; riga = input.readLine())
			{
				if(riga.indexOf("@#") == -1 && riga.indexOf("@*") == -1 && riga.indexOf("@&") == -1 && riga.indexOf("\f") == -1 && righe <= maxRighe && numeroPagina != 0)
				{
					righe++;
					output.writeBytes(riga + "\n");
				} else
				{
					// The very first input line always opens page 1, and `scriviRiga` writes it
					// after the header block.
					if(numeroPagina == 0)
						scriviRiga = true;
					if(riga.indexOf("@#") != -1 || riga.indexOf("@*") != -1 || riga.indexOf("@&") != -1 || riga.indexOf("\f") != -1)
					{
						// A form-feed line is replaced entirely by the @# page marker.
						if(riga.indexOf("\f") != -1)
							riga = "@#\n";
						output.writeBytes(riga);
						righe = 0;
					}
					if(righe > maxRighe)
					{
						// Written without a newline so it joins the " \n" that follows into an "@#
						// " line, which both `avviaRicevute` and `normalizza` treat as a page
						// break.
						output.writeBytes("@#");
						righe = 0;
						nuovaPagina = true;
					}
					numeroPagina++;
					output.writeBytes(" \n");
					righe++;
					// Text between ~2 and ~1 is printed bold later, e.g. page 3 shows "- 3 -".
					String testo = "                                                   ~2- " + numeroPagina + " -~1";
					output.writeBytes(testo + "\n");
					righe++;
					output.writeBytes(" \n");
					righe++;
					// A blank first entry selects the built-in heading; otherwise element 1 is
					// also read and printed when not blank.
					testo = (String)TestataGenerale.elementAt(0);
					if(testo.trim().equals(""))
					{
						testo = "                     ~2AGENZIA DELLE ENTRATE - SERVIZIO TELEMATICO ENTRATEL~1\n";
						righe++;
						output.writeBytes(testo);
						testo = "~2__________________________________________________________________________________~1\n";
						righe++;
						output.writeBytes(testo);
						output.writeBytes(" \n");
						righe++;
					} else
					{
						righe++;
						output.writeBytes("~2" + testo + "~1\n");
						testo = (String)TestataGenerale.elementAt(1);
						if(!testo.trim().equals(""))
						{
							righe++;
							output.writeBytes("~2" + testo + "~1\n");
						}
					}
					// Each @& marker advances to the next section heading, used by later overflow
					// breaks.
					if(riga.indexOf("@&") != -1)
						indiceTestata++;
					if(nuovaPagina)
					{
						righe += 5;
						if(indiceTestata == 1)
							righe += 4;
						else
						if(indiceTestata == 3)
							righe += 14;
						String intestazione = " ";
						// With four headings, section index 3 is skipped in favour of 4.
						if(Testata.size() == 4 && indiceTestata == 3)
							indiceTestata++;
						if(Testata.elementAt(indiceTestata - 1) != null)
							intestazione = (String)Testata.elementAt(indiceTestata - 1);
						righe++;
						output.writeBytes(intestazione + "\n");
						righe = 0;
						nuovaPagina = false;
						righe++;
						// The line that overflowed is written after the repeated heading so it is
						// not lost.
						output.writeBytes(riga + "\n");
					}
				}
				if(scriviRiga)
				{
					scriviRiga = false;
					righe++;
					output.writeBytes(riga + "\n");
				}
			}

			input.close();
			output.close();
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
			return false;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return false;
		}
		// The .tmp is deleted only after a successful copy; on error both files stay.
		File nfile = new File(tmpFile);

		nfile.delete();
		return true;
	}

	/**
	 * Builds the final text file `base` from `base`.tmp1, turning leading page markers into form
	 * feeds and stripping bold markers. The .tmp1 is deleted on both success and failure.
	 */
	private boolean normalizza(String base) throws IOException
	{
			File delfile =  new File(base);
			delfile.delete ();

		RandomAccessFile ingresso;
		RandomAccessFile uscita;

		try{
				ingresso = new RandomAccessFile(base + ".tmp1","r") ;
				uscita = new RandomAccessFile(base ,"rw");

				String linein;

				linein = ingresso.readLine();

				while (linein !=  null) {
					if (linein.startsWith("@#") || linein.startsWith("@*") || linein.startsWith("@&")) {
						// String.replace changes every occurrence of that two-character marker in
						// the line, e.g. "@# " becomes " \f ".
						linein = linein.replace(linein.substring(0,2), " \f");
					}

					// Rimozione dei marcatori di grassetto ~2 ... ~1
					if (linein.indexOf("~2") != -1 & linein.lastIndexOf("~1") > linein.lastIndexOf("~2"))
						{
						// Markers are removed only when the last ~1 follows the last ~2, e.g.
						// "~2TITLE~1" becomes "TITLE", while "~1a~2b" is left as is.
						linein = linein.replace("~2","");
						linein = linein.replace("~1","");
					}

				uscita.writeBytes(linein + "\n");

				linein = ingresso.readLine();
			}

		} catch (Exception e) {
							System.err.println ("Errore Creazione file uscita !");
							delfile =  new File(base + ".tmp1");
							delfile.delete ();
							delfile =  new File(base);
							delfile.delete ();
							return false;
		}

		ingresso.close() ;
		uscita.close();

		delfile =  new File(base + ".tmp1");
		delfile.delete ();


		return true;
	}



	public void run () {
	}


	/**
	 * Returns 0 when the file-specific lookup names a class and 1 when it falls back to
	 * `getClasse`. It returns -1 when neither gives a name or when creating an instance with the
	 * zero-argument constructor throws, which is how the class's presence is checked.
	 */
	private int verificaClasse(String CodiceFornitura,String NomeRel)
	{
		byte esito = 0;
		LocalClassLoader loader = new LocalClassLoader(".");
		try
		{
			CercaClasse cercaclasse = new CercaClasse();
			String nomeClasse = cercaclasse.getClasseRicevute(CodiceFornitura, tipoop, NomeRel);
			if(nomeClasse.trim().equals(""))
			{
				nomeClasse = cercaclasse.getClasse(CodiceFornitura, tipoop);
				esito = 1;
			}
			if(nomeClasse.equals(""))
				esito = -1;

			ClassRunner runner = new ClassRunner(loader,nomeClasse,nomeClasse);
			runner.setNumArgConstructor(0);
			runner.createInstance();
			runner = null;
		}
		catch(Throwable throwable)
		{
			esito = -1;
			throwable.printStackTrace();
			System.out.println("Modulo non installato : "+CodiceFornitura);
		}

		return esito;
	}

	/**
	 * Repeats the lookup that `verificaClasse`'s result points to and stores the name in
	 * `nomeclasse`; -1 gives false and leaves the name unset.
	 */
	private boolean gestioneRicevute(String CodiceFornitura,String NomeRel) {

		int esito = 0;
		esito = verificaClasse(CodiceFornitura,NomeRel);

		if(esito != -1)
		{
				CercaClasse cercaclasse = new CercaClasse();

				if (esito != 1)
					nomeclasse = cercaclasse.getClasseRicevute(CodiceFornitura,tipoop,NomeRel);
				else
					nomeclasse = cercaclasse.getClasse(CodiceFornitura,tipoop);
				System.out.println ("Nome classe : " + nomeclasse);
				return true;
		}	else
				return false;


	}


	/**
	 * Each call builds its own instance through ClassRunner. The XX/YY test uses `nomeclasse`, not
	 * `classe`, so for multi-record receipts `setVOpzioni` is skipped even though a
	 * TestoSingolaRicevuta class is called. Errors are printed, not rethrown.
	 */
	private String genera(String Recordp, String recordS,ContatoriRicevute CR, Integer tipo,String classe) {

		LocalClassLoader loader = new LocalClassLoader(".");
		ClassRunner runner = null;
		String ritorno = "";

		try {
			if (nomeclasse.endsWith("XX") || nomeclasse.endsWith("YY")) {}
			else
			{
					runner = new ClassRunner(loader,classe,"setVOpzioni");
					runner.setNumArgConstructor(0);
					runner.createInstance();
					runner.setNumberOfArguments(1);
					runner.addArgument(opzioni);
					ritorno = (String) runner.invokeMethod();
			}


		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace ();
		}


		try {


			// The returned text becomes the receipt body; `main` treats "" as a failure.
			runner = new ClassRunner(loader,classe,"getTesto");
			runner.setNumArgConstructor(0);
			runner.createInstance();
			runner.setNumberOfArguments(4);
			runner.addArgument(Recordp);
			runner.addArgument(recordS);
			runner.addArgument(CR);
			runner.addArgument(tipo);
			ritorno = (String) runner.invokeMethod();
			runner = null;

		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace ();
		}
		return ritorno;
	}



	/**
	 * All three vectors are reset first; `header` and `pagine` are required and any failure gives
	 * false. `printHeader` is optional and stays null when `getPrintHeader` fails.
	 */
	private boolean recuperaVettori(String NomeRel){

		LocalClassLoader loader = new LocalClassLoader(".");
		ClassRunner runner = null;

		printHeader = null;
		header = null;
		pagine = null;

		try {

				runner = new ClassRunner(loader,nomeclasse,"getHeader");
				runner.setNumArgConstructor(0);
				runner.createInstance();
				runner.setNumberOfArguments(1);
				runner.addArgument(tipoop);
				header = (Vector) runner.invokeMethod();


				runner = new ClassRunner(loader,nomeclasse,"getPagine");
				runner.setNumArgConstructor(0);
				runner.createInstance();
				runner.setNumberOfArguments(1);
				runner.addArgument(tipoop);
				pagine = (Vector) runner.invokeMethod();
				try {
					runner = new ClassRunner(loader,nomeclasse,"getPrintHeader");
					runner.setNumArgConstructor(0);
					runner.createInstance();
					runner.setNumberOfArguments(0);
					printHeader = (Vector) runner.invokeMethod();
				}
				catch (Throwable t) {}

				return true;

		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace ();
			return false;
		}
	}


	/**
	 * Loads `classedati` through the system class loader, calls `setRecordR_Q(record)` and then
	 * `getDato(campo)` on the same instance, and returns "" on any failure.
	 */
	private String recuperadato(String record,String campo) {
			Class cls = null;

			String ritorno = "";

			try {
				cls = ClassLoader.getSystemClassLoader().loadClass(classedati);
			}
			catch (ClassNotFoundException e){
				return ritorno;
			}

			  Class[] partypes = new Class[1];
			  partypes[0] = String.class;
			  try {
				Method method = cls.getMethod("setRecordR_Q", partypes);

					Object istanza = cls.newInstance();
					Object[] arg = new Object[1];
					arg[0] = record;
					Object object = method.invoke(istanza, arg);

					method = cls.getMethod("getDato", partypes);
					arg[0] = campo;
					object = method.invoke(istanza, arg);
					ritorno = (String)object;
				}
				catch (Throwable t) {
					return ritorno;
				}

				return ritorno;
	}



	/**
	 * Replaces every "TestoRicevute" in the name, e.g. "p.TestoRicevuteA" becomes
	 * "p.DatiRicevutaA"; a name without it stays unchanged.
	 */
	private void trasformaclasse() {

		classedati = nomeclasse.replace("TestoRicevute", "DatiRicevuta");

		System.out.println ("Nome classe Dati : " + classedati);


	}



	/**
	 * Sets the shared output names, e.g. path + "ABC_000123" + "_" + CF + ".txt"/".pdf", and
	 * writes the text to the .tmp file. writeBytes keeps only the low byte of each char.
	 */
	private boolean scrivifile(String nomeBase, String cf, String testoricevuta) {

		nomefilericevutetxt = percorsoricevutetxt + nomeBase + "_" + cf + ".txt";
		nomefilericevutepdf = percorsoricevutetxt + nomeBase + "_" + cf + ".pdf";

		System.out.println ("Ricevuta Txt  : " + nomefilericevutetxt);
		System.out.println ("Ricevuta Pdf  : " + nomefilericevutepdf);

			File file = new File(nomefilericevutetxt + ".tmp");
			file.delete();
			RandomAccessFile out = null;
			try
			{
				out = new RandomAccessFile(nomefilericevutetxt + ".tmp", "rw");
				out.writeBytes(testoricevuta);
			}
			catch(IOException ioexc)
			{
				ioexc.printStackTrace();
				return false;
			}
			if(out != null)
				try
				{
					out.close();
				}
				catch(IOException ioexc)
				{
					ioexc.printStackTrace();
					return false;
				}

			return true;

	}



	/**
	 * The document is closed before its stream so the PDF writer can flush into it.
	 */
	public boolean endDocument(){

		try {

			doc.close();
			os.close();

			return true;
		} catch (IOException ioexception) {
		    System.out.println("IOException - La seconda eccezione: " + ioexception.toString());
		    System.err.println(ioexception.getMessage());
		}

		return false;
	}




	public int getSizeFont() {
		return sizeFont;
	}


	public void setInterlinea(int valore) {
		interlinea = valore;
	}



	/**
	 * Names not listed fall back to Courier; sizes come from `getSizeFont`.
	 */
	public void setFont(String nomeFont) {

		if (nomeFont.equals("BOLD")) {
			font = new Font(Font.HELVETICA, getSizeFont(), Font.BOLD);
		} else if (nomeFont.equals("TIMES")) {
			font = new Font(Font.TIMES_ROMAN, getSizeFont());
		} else if (nomeFont.equals("TIMES_BOLD")) {
			font = new Font(FontFactory.getFont(FontFactory.TIMES_BOLD,getSizeFont(),Font.NORMAL));
		} else if (nomeFont.equals("COURIER")) {
			font = new Font(Font.COURIER, getSizeFont());
		} else if (nomeFont.equals("COURIER_BOLD")) {
			font = new Font(FontFactory.getFont(FontFactory.COURIER,getSizeFont(),Font.BOLD));
		} else if (nomeFont.equals("ITALIC")) {
			font = new Font(Font.TIMES_ROMAN, getSizeFont());
		} else if (nomeFont.equals("HELVETICA")) {
			font = new Font(Font.HELVETICA, getSizeFont());
		} else {
			font = new Font(Font.COURIER, getSizeFont());
		}
	}




	/**
	 * Deletes any old file, binds a PdfWriter to a new stream and opens the document; this must
	 * precede every `doc.add` or `doc.newPage` in `avviaRicevute`.
	 */
	public boolean openDocument(String Fileoutput) {

		try {

			File Delfile =  new File(Fileoutput);
			Delfile.delete ();

			os = new FileOutputStream(Fileoutput);
			doc = new Document();
			PdfWriter.getInstance(doc, os);

			doc.open();

			return true;
		} catch (DocumentException documentexception) {
		    System.err.println(documentexception.getMessage());
		} catch (IOException ioexception) {
			System.err.println(ioexception.getMessage());
		}

		return false;

	}




	/**
	 * Returns 0 on success and -1 if the document cannot be opened or an I/O or document error
	 * occurs.
	 */
	public int avviaRicevute (String filericevutetmp,String Fileoutput){
		byte result = -1;
		if (!openDocument(Fileoutput)) return result;
		setInterlinea(10);
		setFont("TIMES_BOLD");

        String cf = "";
        int saltipagina = 0;
        try
        {
            RandomAccessFile input = new RandomAccessFile(filericevutetmp, "r");
            // la prima riga non viene stampata
            input.readLine();
            Font font1 = new Font(Font.COURIER, 8F);
            Font font2 = new Font(Font.COURIER, 8F);
            font2.setStyle(Font.BOLD);
            // Text before ~2 and between ~2 and ~1 is bold and the rest is plain, both in 8-point
            // Courier, e.g. "ab~2CD~1ef" gives bold "abCD" then plain "ef". A lone ~1 makes the
            // whole line bold without the marker.
            for(String riga = input.readLine(); riga != null; riga = input.readLine())
            {
                // il testo tra ~2 e ~1 viene stampato in grassetto
                String testoDx;
                String testoSx;
                if(riga.indexOf("~2") != -1)
                {
                    int i = riga.indexOf("~2");
                    testoSx = riga.substring(0, i);
                    if(riga.indexOf("~1") != -1)
                    {
                        int j = riga.indexOf("~1");
                        testoSx = testoSx + riga.substring(i + 2, j);
                        testoDx = riga.substring(j + 2);
                    } else
                    {
                        int k = riga.length();
                        testoDx = "";
                        testoSx = testoSx + riga.substring(i + 2, k);
                    }
                } else
                if(riga.indexOf("~1") != -1)
                {
                    riga = riga.substring(0, riga.indexOf("~1")) + riga.substring(riga.indexOf("~1") + 2);
                    testoDx = "";
                    testoSx = riga;
                } else
                {
                    testoDx = riga;
                    testoSx = "";
                }
                Chunk chunk = new Chunk(testoDx, font1);
                Chunk chunk1 = new Chunk(testoSx, font2);
                Phrase phrase;
                // An empty line still yields a paragraph with 10-point leading, keeping the
                // vertical gap.
                if(riga.length() == 0)
                    phrase = new Phrase(10F, "\n", font1);
                else
                {
                    phrase = new Phrase(10F, "");
                    phrase.add(chunk1);
                    phrase.add(chunk);
                }
                // @CF@ lines only record the tax code and are not printed.
                if(riga.trim().startsWith("@CF@"))
                {
                    cf = riga.trim().substring(4);
				}
                else if (riga.trim().equals("@*") || riga.trim().equals("@&") || riga.trim().equals("@#") || riga.trim().equals("\f"))
				{
						doc.newPage();
						saltipagina++;
				}
				else
					doc.add(new Paragraph(phrase));
            }

            // `result` becomes 0 only after the document has closed without an exception.
            endDocument();
            input.close();
            result = 0;
        }
        catch(DocumentException documentexception)
        {
            System.err.println(documentexception.getMessage());
        }
        catch(IOException ioexception)
        {
            System.err.println(ioexception.getMessage());
        }
        return result;
    }

		/**
		 * Lists only the top level of a directory; the filter adds each match to the list as a
		 * side effect, and the order follows the file system listing.
		 */
		private static ArrayList<String> dirin(String base) {

		  final ArrayList<String> nomefile = new ArrayList<String>();
		  File dir = new File(base);
		  final String percorso=base;

		  if (dir.isFile()) {
			  nomefile.add(base);
		  } else if (dir.isDirectory()) {

			dir.listFiles(new FilenameFilter() {

					  public boolean accept(File dir, String name) {
						 boolean t = testf(dir, name);
						 if (t) {
							nomefile.add(percorso+File.separator+name);
						 }
						 return t;
					  }

				  private boolean testf(File dir, String name) {


					name = name.toLowerCase();

					return (name.endsWith(".rel"));
				  }
				});

		  }

		  return nomefile;
      }


	/**
	 * Reads options.cfg from the working directory; the last line containing "OP_RIC:" wins,
	 * taking the text after its first space, e.g. "OP_RIC: 2" gives "2". A missing or unreadable
	 * file gives "".
	 */
	private String caricaopzioni() {

		String valore ="";
		String nomefile = "options.cfg";

		File file = new File(nomefile);
		if(file.exists() )
		{
			try {
				RandomAccessFile input = new RandomAccessFile("options.cfg","r");
				String riga=null;
				while ((riga = input.readLine()) != null)
				{
					// va cercata la stringa
					if (riga.indexOf("OP_RIC:") != -1)
					{
						int posizione;
						posizione = riga.indexOf(" ");
						valore = riga.substring(posizione +1);
						valore = stringa(valore);
					}
				}
				input.close();
			} catch (IOException ioexception) {
				// file non leggibile: si usano le opzioni predefinite
		  	}
		}
	  return valore;

	}

	/**
	 * Trims the text and drops every carriage return and line feed, e.g. " 3\r" gives "3".
	 */
	private String stringa (String testo)
	{
		String risultato = "";
		testo = testo.trim();
		int lunghezza = testo.length();
		int indice = 0;
		for (indice=0; indice<lunghezza; indice++)
		{
			if (testo.substring(indice, indice + 1).equals("\r"))
										; // do nothing
			else if (testo.substring(indice, indice + 1).equals("\n"))
										; // do nothing
			else risultato = risultato + testo.substring(indice, indice + 1);
		}
		return risultato;
	}

}
