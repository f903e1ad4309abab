/*
 * Downloads F23, Intento and F24 data for the users listed in an input file and collects the
 * results as list entries for one output. main authenticates through Connettore and checks the
 * account type. It then has popolainput parse the input into Records and, for each record, logs
 * in, processes the three sections for that record's year and logs off. At the end it logs out,
 * calls spegni and writes the collected entries. Every Connettore call is followed by a co.fatal
 * check that exits with -1. The static tipo must be set before popolainput runs, because
 * popolainput uses it to filter records.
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

public class Getcfdata {
	
	/**
	 * One TreeMap per accepted input line, filled by popolainput and read only by main's record
	 * loop.
	 */
	private static ArrayList Records;
	private static Gerrori err;
	private static Class classe=Getcfdata.class;
	private static Video vi;
	/**
	 * Copy of co.tipocassetto. When it is 1, popolainput rejects lines whose first 16 columns are
	 * not blank.
	 */
	private static int tipo = 0;
	
	public static void main(String[] args) {
		RigaComando rc;		
		float inc;
		String prefissofile;
		String qfile;
		List acbl;
		List<Map> ritorno;
		int nrecord;
		String anno;
		int f23last;
		int f24last;
		int downf23;
		int downf24;
		int downint;
		int f24cosa;
		Map record;
		Map elemento;
		boolean ritornocontranni;
		
		rc=new RigaComando(args,true,classe,"Utilizzo : " + classe.getCanonicalName() + " USER PASSWORD DIR <DELEGANTE=XXXXXXX> <DEBUG> <PROXY=PROXYIP:PROXYPORT>");
		vi=new Video(rc);
		vi.setVisible(true);
		Connettore co=new Connettore(classe,rc,vi);
		vi.settalabel("Autenticazione");			
		co.autentica();
		if (co.fatal) System.exit(-1); 
		co.controllautenzacassetto();
		tipo = co.tipocassetto;
		if (co.fatal) System.exit(-1); 		
		popolainput(rc);
		acbl=new ArrayList();
		// Progress step per list element, 100 divided by the element count (4 elements give 25
		// each). It is reset to 100 before each section, so an empty list never divides by zero.
		inc = (float) 100;
		Iterator i = Records.iterator();	
		while (i.hasNext()) {
			record = (Map) i.next() ;
			vi.avanza(0,0);
			vi.settalabel("Avanzamento");
			co.eseguilogincassetto(record);
			if (co.fatal) System.exit(-1); 
			anno = record.get("ANNO").toString();
			// popolainput stores these values as Integer, so toString plus parseInt just recovers
			// the numbers.
			f23last = Integer.parseInt(record.get("F23LAST").toString());
			f24last = Integer.parseInt(record.get("F24LAST").toString());
			f24cosa = Integer.parseInt(record.get("F24COSA").toString());
			downf23 = Integer.parseInt(record.get("DOWNF23").toString());
			downint = Integer.parseInt(record.get("DOWNINT").toString());
			downf24 = Integer.parseInt(record.get("DOWNF24").toString());
			if (downf23==1 && co.cassettof23){
				vi.settalabel("F23 : " + anno);
				vi.videolog("Processo F23 anno : " + anno);
				vi.avanza(0,0);
				// The second argument selects the section: 0 here, 2 for Intento and 1 for F24
				// below. A false return skips the section without stopping the run.
				ritornocontranni=co.controllaanni(anno,0);
				if (co.fatal) System.exit(-1); 
				if (ritornocontranni) {
					ritorno=co.recuperatabella(anno,0,f23last,0);
					if (co.fatal) System.exit(-1); 
					if(ritorno.size()!=0) inc = (float) 100/ritorno.size();	
					nrecord = 0;
					Iterator it = ritorno.iterator();
					while(it.hasNext()){
						elemento = (Map) it.next() ;
						nrecord = nrecord + 1;
						// Cfglobal and CausVers are read after recuperapagina. Clearing them first
						// keeps values from the previous element out of this row.
						co.Cfglobal = "";
						co.CausVers = "";
						if (elemento.isEmpty()) {
							vi.avanza(nrecord,inc);
						}else {
							prefissofile= co.recuperapagina(
								elemento.get("URL").toString(),anno,record.get("CF").toString(),
							String.format("%04d",Integer.parseInt(elemento.get("INDICE").toString())),"F23");
							if (co.fatal) System.exit(-1); 
							// An empty prefix from recuperapagina means nothing was saved, so the
							// element only advances the progress bar and adds no row.
							if (prefissofile.equals("")) {
								vi.avanza(nrecord,inc);
							}else {
								// A blank causale becomes "Non Rilevata", and a longer one is cut
								// to 50 characters to fit the 51-wide field below.
								if(co.CausVers.trim().equals("")) co.CausVers = "Non Rilevata";
								if(co.CausVers.trim().length() > 50) co.CausVers = co.CausVers.trim().substring(0, 50);
								elemento.put("CAUSALE", co.CausVers);
								// F23 row widths add up to 3+8+4+51+20+5+256+256+16+281 = 900
								// characters, as long as no value is longer than its field;
								// String.format pads but never truncates.
								acbl.add((String.format("%-3s",(String)"F23") 
									+ 	String.format("%08d",Integer.parseInt(
										elemento.get("DATA").toString()))
									+	String.format("%04d",Integer.parseInt(
										elemento.get("INDICE").toString()))
									+ String.format("%-51s",elemento.get("CAUSALE").toString())
									+ String.format("%20s", elemento.get("SALDO").toString())
									+ String.format("%-5s", elemento.get("VALUTA").toString())
									+ String.format("%-256s",prefissofile + ".html")
									+ String.format("%-256s",prefissofile + ".pdf")
									+ String.format("%-16s",co.Cfglobal)
									+ String.format("%281s",(String)"")
									));
								vi.avanza(nrecord,inc);
							}
						}
					}
				}
				vi.avanza(100);
			}
			inc = (float) 100;	
			if (downint==1 && co.intento){
				vi.settalabel("INT : " + anno);
				vi.videolog("Processo Intento anno : " + anno);
				vi.avanza(0,0);
				ritornocontranni=co.controllaanni(anno,2);
				if (co.fatal) System.exit(-1); 
				if (ritornocontranni) {
					ritorno=co.recuperatabella(anno,2,0,0);
					if (co.fatal) System.exit(-1); 
					// Intento entries are appended exactly as recuperatabella returns them, with
					// no per-element download or formatting.
					acbl.addAll(ritorno);
				}
				vi.avanza(100);
			}
			inc = (float) 100;	
			if (downf24==1 && co.cassettof24){
				vi.settalabel("F24 : " + anno);
				vi.videolog("Processo F24 anno : " + anno);
				vi.avanza(0,0);
				ritornocontranni=co.controllaanni(anno,1);
				if (co.fatal) System.exit(-1); 
				if (ritornocontranni) {
					ritorno=co.recuperatabella(anno,1,f24last,f24cosa);
					if (co.fatal) System.exit(-1); 
					if(ritorno.size()!=0) inc = (float) 100/ritorno.size();		
					nrecord=0;
					Iterator it = ritorno.iterator();
					while(it.hasNext()){
						elemento = (Map) it.next() ;
						nrecord = nrecord + 1;
						co.Cfglobal = "";
						if (elemento.isEmpty()) {
							vi.avanza(nrecord,inc);
						}else {
							// The file identifier joins INDICE and PROGDELEGA, so INDICE 7 and
							// PROGDELEGA 2 give "0007_002".
							prefissofile=co.recuperapagina(
								elemento.get("URL").toString(),anno,record.get("CF").toString(),
							String.format("%04d",Integer.parseInt(elemento.get("INDICE").toString()))
							+"_"+
							String.format("%03d",Integer.parseInt(elemento.get("PROGDELEGA").toString())),
							"F24");
							if (co.fatal) System.exit(-1); 
							if (prefissofile.equals("")) {
								vi.avanza(nrecord,inc);
							}else {
								qfile = "";
								// With a non-empty URLQ, the second file name is the prefix with
								// every "F24" replaced by "Q24". ".pdf" is appended only when
								// recuperaq returns true; otherwise the field stays blank.
								if(!elemento.get("URLQ").toString().equals("")){
									qfile = prefissofile.replace("F24","Q24");
									if(co.recuperaq(elemento.get("URLQ").toString(),qfile)) qfile=qfile+".pdf";
									else qfile = "";
									if (co.fatal) System.exit(-1);	
								}
								// F24 row widths add up to 3+8+4+3+3+30+20+5+256+256+256+16+40 =
								// 900 characters, the same length as F23 rows when every value
								// fits its field.
								acbl.add((String.format("%-3s",(String)"F24") 
									+ 	String.format("%08d",Integer.parseInt(
										elemento.get("DATA").toString()))
									+	String.format("%04d",Integer.parseInt(
										elemento.get("INDICE").toString()))
									+	String.format("%03d",Integer.parseInt(
										elemento.get("PROGDELEGA").toString()))
									+	String.format("%03d",Integer.parseInt(
										elemento.get("NUMERODELEGHE").toString()))
									+ String.format("%-30s",elemento.get("PROTOCOLLO").toString())
									+ String.format("%20s", elemento.get("SALDO").toString())
									+ String.format("%-5s", elemento.get("VALUTA").toString())
									+ String.format("%-256s",prefissofile + ".html")
									+ String.format("%-256s",prefissofile + ".pdf")
									+ String.format("%-256s",qfile)
									+ String.format("%-16s",co.Cfglobal)
									+ String.format("%40s",(String)"")
									));
								vi.avanza(nrecord,inc);
							}
						}
					}
				}
				
			}
			// Each record's session is closed before the next record's eseguilogincassetto.
			co.eseguilogoffcassetto();
			if (co.fatal) System.exit(-1);
		}
 		vi.avanza(0);
 		vi.settalabel("Avanzamento");
		co.logoutcf();
		if (co.fatal) System.exit(-1); 		
		co.spegni();
		if (co.fatal) System.exit(-1); 	
		// The collected rows are written only after logoutcf and spegni succeed, so a fatal error
		// in either exits before any output is written.
		co.scriviuscitacassetto(acbl);
		if (co.fatal) System.exit(-1); 
		err=new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
        System.exit(0);
	}
	
	/**
	 * Reads rc.dacbl and keeps only lines exactly 50 characters long. Columns 0-16 hold CF, 16-26
	 * PINCODE and 26-30 ANNO. Column 30 is DOWNF23 and 31-35 F23LAST, column 35 is DOWNF24 and
	 * 36-40 F24LAST. Column 40 is F24COSA and column 41 DOWNINT, while columns 42-49 are never
	 * read. In the LAST fields a '+' becomes '0', so "+012" parses to 12.
	 */
	private static void popolainput(RigaComando rc){

		BufferedReader input=null;
		String line;
		Map Mappa;
		int anno;
		int downf23;
		int downint;
		int f23last;
		int downf24;
		int f24last;
		int f24cosa;		
		Records = new ArrayList();
		

		
		try{
			input = new BufferedReader(new FileReader(rc.dacbl));
			line = input.readLine();
			while (line != null) {
				// The log shows the rejected line's length, not its content.
				if (line.length()!=50) vi.videolog("Record Scartato : " + line.length());
				else {
					Mappa = new TreeMap();
					if(tipo == 1 && !line.substring(0, 16).trim().equals(""))
							vi.videolog("Record Scartato. Il tipo di utenza prevede solo il post del PINCODE !");
					else {
						Mappa.put("CF",line.substring(0, 16).trim());
						Mappa.put("PINCODE",line.substring(16, 26).trim());
						try {
							anno = Integer.parseInt(line.substring(26, 30));
							downf23 = Integer.parseInt(line.substring(30, 31));
							f23last = Integer.parseInt(line.substring(31, 35).replace("+","0"));
							downf24 = Integer.parseInt(line.substring(35, 36));
							f24last = Integer.parseInt(line.substring(36, 40).replace("+","0"));
							f24cosa = Integer.parseInt(line.substring(40, 41));
							downint = Integer.parseInt(line.substring(41, 42));
							Mappa.put("ANNO",anno);
							Mappa.put("DOWNF23",downf23);
							Mappa.put("F23LAST",f23last);
							Mappa.put("DOWNF24",downf24);
							Mappa.put("F24LAST",f24last);
							Mappa.put("F24COSA",f24cosa);
							Mappa.put("DOWNINT",downint);
						}catch(Throwable t) { 
							t.printStackTrace();
							vi.videolog("Record Scartato !");
							// The next line must be read here, because continue skips the read at
							// the bottom of the loop and would otherwise reparse the same line
							// forever.
							line = input.readLine();
							continue;
						}
						Records.add( Mappa );
					}
				}
				line = input.readLine();
			}
			input.close();
		}catch(Throwable t) { 
			t.printStackTrace();
			// A read failure clears Records and exits, so main never works from a partially read
			// input.
			Records = new ArrayList();
			err = new Gerrori(t,classe);
			err.scrivierrore(rc.esito);
			System.exit(-1);
		}
		try {
			// An input with no accepted lines ends the run with the NOTODO error before any record
			// is processed.
			if(Records.isEmpty()) throw new TsException(TsException.eErrori.NOTODO);
		}catch(TsException ts) { 
			err = new Gerrori(ts,classe);
			err.scrivierrore(rc.esito);
			System.exit(-1);
 		}
		
		
	}

}
