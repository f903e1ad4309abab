/*
 * Reads fixed-width search requests from an input file, queries a remote service for matching
 * receipts and builds an output map of receipt records keyed by their MD5 hash. main authenticates
 * through Connettore, turns the file into a list of request maps with popolainput, then sends one
 * POST per request and walks the returned vectors, downloading files or only recording them
 * depending on the mode and action letter. Date ranges are cut into month-sized requests before
 * the loop; if one times out, accodaricerche appends its single days to the same list, so the loop
 * reaches them later. Everything ends in one result line written to rc.esito and an exit code of 0
 * or -1.
 */
package ZenvaFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;
import uty.Video;

public class ControlloInvio
{
  static private Gerrori err;
  static private Class classe = ControlloInvio.class;

  static private Video vi;

  /**
   * The s* fields below are scratch state: popolainput fills them for each line and creamappa
   * copies them into a request map, so they must be set before each creamappa call.
   */
  static private String UrlRicevuta;
  static private String sprotocollo;
  static private String sdatada;
  static private String sdataa;
  static private String scosafaccio;
  static private String snomefile;
  static private int smodo;

  static private SimpleDateFormat sdfdatain = new SimpleDateFormat("yyyyMMdd");
  static private SimpleDateFormat sdfdataout = new SimpleDateFormat("dd/MM/yyyy");
  
  static private String FS = File.separator;

  public static void main(String[] args)
  {
    RigaComando rc = new RigaComando(args, true, classe, "Utilizzo : "+classe.getCanonicalName()+" USERNAME PASSWORD DIRETTORIO <PINCODE=XXXXXX> <DELEGANTE=<XXXXXXXX> <DEBUG> <\"PROXY=PROXYHOST:PROXYPORT\">");
    vi = new Video(rc);
    vi.setVisible(true);
    Connettore co = new Connettore(classe, rc, vi);
    vi.settalabel("Autenticazione");
    co.autentica();
    if(co.fatal)
    	System.exit(-1);
    //carica record
    ArrayList input = popolainput(rc.dacbl, vi);
    // A null list means popolainput failed and has already set err; an empty list gets a NOTODO
    // error here.
    if(input == null || input.size() == 0){
      if(input != null)
        err = new Gerrori(new TsException(TsException.eErrori.NOTODO), classe);
      err.scrivierrore(rc.esito);
      System.exit(-1);
    }
    // A TreeMap keyed by hex hash drops duplicate records and keeps the output ordered by hash.
    Map univoco = new TreeMap();
    MessageDigest digest = null;
    try{
      digest = MessageDigest.getInstance("MD5");
    } catch(Throwable t){
      err = new Gerrori(t, classe);
      err.scrivierrore(rc.esito);
      System.exit(-1);
    }
    vi.settalabel("Controllo Ricevute");
    //ora controlliamo le ricevute.
    float inc = 100.0F/input.size();
    for(int i=0; i<input.size();i++)
    {
    	
      List<NameValuePair> nvps = new ArrayList<NameValuePair>();
      ArrayList davettori = null;
      Map elemento = (TreeMap)  input.get(i);
      int modo = Integer.parseInt(elemento.get("modo").toString());
      String cosafaccio = elemento.get("cosafaccio").toString();
      // Both values are the same for every request; only the protocol or date parameters differ by
      // mode.
      nvps.add(new BasicNameValuePair("dataRice", "0"));
      nvps.add(new BasicNameValuePair("mode", "L"));			
			
			switch(modo){
				case 1:	//protocollo
					nvps.add(new BasicNameValuePair("protocollo",(elemento.get("protocollo").toString()).trim() ));
					nvps.add(new BasicNameValuePair("dataInizio",""));
					nvps.add(new BasicNameValuePair("dataFine",""));					
					break;
				case 2:	//nomefile+data dal+data al
				case 3:	//dal+al+cosafaccio
					try{
						// Dates come in as yyyyMMdd and are sent as dd/MM/yyyy; an unparseable
						// date ends the run.
						nvps.add(new BasicNameValuePair("dataInizio",sdfdataout.format(sdfdatain.parse((elemento.get("datada").toString()).trim()))));
		        nvps.add(new BasicNameValuePair("dataFine",sdfdataout.format(sdfdatain.parse((elemento.get("dataa").toString()).trim()))));
					}catch(ParseException ex){
						err = new Gerrori(ex, classe);
		        err.scrivierrore(rc.esito);
		        System.exit(-1);
					}
					nvps.add(new BasicNameValuePair("protocollo",""));					
					break;
			}			           
      
      // The current timeout is saved so the 30000 ms used for date searches can be put back after
      // the POST.
      int to = co.getsotimeout();    
      
      try
      {
    	  if(modo == 2 || modo == 3)
    		  co.settasotimeout(30000);
    	  co.generapost(co.ricpage, nvps);
    	}catch(SocketTimeoutException soex){
    		//modifica l'array delle ricerche; una ricerca di un solo giorno non si divide: errore
    		if((modo == 2 || modo == 3) && accodaricerche(elemento, input))
    		{
    			// input has grown, so each later step advances the progress bar by a smaller
    			// share.
    			inc = 100.0F/input.size();
    			vi.avanza(i+1, inc);
    			continue;
    		}else{
    			err = new Gerrori(soex, classe);
      		err.scrivierrore(rc.esito);
      		System.exit(-1);
    		}     		
    	}catch(IOException io)
      {
        err = new Gerrori(io, classe);
        err.scrivierrore(rc.esito);
        System.exit(-1);
      }
      co.settasotimeout(to);    
      davettori = co.recuperavettori();
      if(davettori != null)
      {
        if(modo == 1 || modo == 3)
        {
          for(int k=0; k<davettori.size(); k++)
          {
            Map e = (Map) davettori.get(k);
            int scaricata = 0;
            int presa = 0;            
            if(e != null)
            {                                                      
              //Qui dobbiamo fare due cose...
              //1)Scaricare il file nella fase richiesta
              //2)Aggiornare l'MD5SUM
              UrlRicevuta = e.get("url").toString();
              scaricata = Integer.parseInt(e.get("scaricata").toString());
              // The file is downloaded when scaricata is 0 with action N, 1 with action S, any
              // value with action T, or whenever scaricata is 2; action C never downloads.
              if ((scaricata == 0 && cosafaccio.equals("N")) || (scaricata == 1 && cosafaccio.equals("S")) || cosafaccio.equals("T") || scaricata == 2)
              {
                //si scarica il file dall'url
                vi.videolog("Elaborazione : " + co.urlbase + UrlRicevuta);
                try
                {
                  co.generaget(co.urlbase + UrlRicevuta);
                }catch(IOException io)
                {
                  err = new Gerrori(io, classe);
                  err.scrivierrore(rc.esito);                  
                  System.exit(-1);
                }
                // The server-supplied name is reduced to its last path segment; without a usable
                // name the protocol plus .html is used.
                String nomefile = nomelocale(co.cdfn);
                if(nomefile == null)
                  nomefile = e.get("protocollo").toString().trim()+".html";
                co.scrivifile(rc.dirtemp+FS+nomefile);
                UrlRicevuta = e.get("urlallegato").toString().trim();
                if(UrlRicevuta.length() > 0) //Si scarica l'allegato
                {
                  try
                  {
                    co.generaget(co.urlbase + UrlRicevuta);
                  }catch(IOException io)
                  {
                    err = new Gerrori(io, classe);
                    err.scrivierrore(rc.esito);                    
                    System.exit(-1);
                  }
                  String nomefile1 = nomelocale(co.cdfn);
                  // An attachment with no usable name is fetched but not saved.
                  if(nomefile1 != null)
                    co.scrivifile(rc.dirtemp+FS+nomefile1);
                }
                if(co.fatal)
                	System.exit(-1);
                
                presa = 1;
              }              
              // Action C records the entry without downloading it; the other actions record it
              // only after a download.
              if(presa == 1 || cosafaccio.equals("C"))
              {                
                //Ora va aggiornato l'md5sum
                String tmprecord = e.get("record").toString();
                digest.update(tmprecord.getBytes());
                // digest() also resets the digest, so each hash covers only this one record.
                byte[] hash = digest.digest();
                univoco.put(HexToString(hash), tmprecord);
              }
            }
          }
        }else{
          // Mode 2 downloads nothing; it keeps only results whose nomefile matches the requested
          // one, compared trimmed and ignoring case.
          for(int k=0; k < davettori.size(); k++)
          {
            Map ee = (Map) davettori.get(k);
            if(ee != null && ((ee.get("nomefile").toString()).trim()).equalsIgnoreCase(((elemento.get("nomefile").toString()).trim())))
            {
              //Ora va aggiornato l'md5sum
              String tmprecord = ee.get("record").toString();
              digest.update(tmprecord.getBytes());
              byte[] hash = digest.digest();
              univoco.put(HexToString(hash), tmprecord);
            }
          }
        }
      } else{
        vi.videolog("Nessun record da elaborare.");
      }
      vi.avanza(i+1, inc);
    }
    co.spegni();
    if(univoco.isEmpty())
    {
      err = new Gerrori(new TsException(TsException.eErrori.NO_RECORD_OUT), classe);
      err.scrivierrore(rc.esito);
      System.exit(-1);
    }    
    
    co.scriviuscitacontrollo(univoco);
    if(co.fatal)
    	System.exit(-1);    
    
    err = new Gerrori();
    err.seterrore("00|Operazione Completata");
    err.scrivierrore(rc.esito);    
    
    System.exit(0);
  }

  /**
   * Each line must be exactly 70 characters: protocol 0-17, file name 17-53, start date 53-61, end
   * date 61-69, action letter at 69. A line becomes one mode-1 map when a protocol and a valid
   * action are present; otherwise one map per month piece in mode 2 (file name plus ordered dates,
   * action forced to C) or mode 3 (ordered dates plus valid action). Any exception, including a
   * non-numeric date, returns null with err set.
   */
  private static ArrayList popolainput(String nomefilein, Video vi)
  {
    ArrayList Records = new ArrayList();
    String linea;
    BufferedReader bufferedreader = null;
    try
    {
      bufferedreader = new BufferedReader(new FileReader(nomefilein));
      for(linea = bufferedreader.readLine(); linea != null; linea = bufferedreader.readLine())
      {
        if(linea.length() != 70)
        {
          vi.videolog("Record Scartato : " + linea.length());          
          continue;
        }
        sprotocollo = linea.substring(0, 17);
        sprotocollo = sprotocollo.trim();
        snomefile = linea.substring(17, 53);
        snomefile = snomefile.trim();
        sdatada = linea.substring(53, 61);
        sdatada = sdatada.trim();
        sdataa = linea.substring(61, 69); 
        sdataa = sdataa.trim();
        scosafaccio = linea.substring(69, 70);
        scosafaccio = scosafaccio.trim();
        
        smodo = 0;
        // This check looks only at protocol, file name and start date; other invalid lines fall
        // through to the last branch.
        if(sprotocollo.trim().equals("") && snomefile.trim().equals("") && sdatada.trim().equals(""))
        	vi.videolog("Record Scartato - Selezione non valida");
        else if(sprotocollo.trim().equals("")==false && (scosafaccio.trim().equals("S") || scosafaccio.trim().equals("N") || scosafaccio.trim().equals("T") || scosafaccio.trim().equals("C")))
        {
        	//modo 1 : cerco per protocollo
        	smodo = 1;
          Records.add(creamappa());
        }else if(snomefile.trim().equals("")==false && sdatada.trim().equals("")==false && sdataa.trim().equals("")==false && Integer.parseInt(sdatada)<=Integer.parseInt(sdataa))
        { 
        	//modo 2 : cerco per nomefile e intervallo di date
        	ArrayList date = splittadate(sdatada, sdataa, vi);
        	smodo = 2;
        	scosafaccio = "C";
          for(int k=0; k < date.size();k++)
          {
            String tmp = date.get(k).toString();
            // Each piece is "start-end", so the text before and after the last hyphen replaces the
            // line's dates in the shared fields before creamappa copies them.
            sdatada = tmp.substring(0, tmp.lastIndexOf("-"));
            sdataa = tmp.substring(tmp.lastIndexOf("-")+1);
            Records.add(creamappa());
          }
        }else if(sdatada.trim().equals("")==false && sdataa.trim().equals("")==false && (scosafaccio.trim().equals("S") || scosafaccio.trim().equals("N") || scosafaccio.trim().equals("T") || scosafaccio.trim().equals("C")) && Integer.parseInt(sdatada)<=Integer.parseInt(sdataa)){
        	//modo 3 : cerco per intervallo di date
        	ArrayList date = splittadate(sdatada, sdataa, vi);
        	smodo = 3;
          for(int k=0; k < date.size();k++)
          {
            String tmp = date.get(k).toString();
            sdatada = tmp.substring(0, tmp.lastIndexOf("-"));
            sdataa = tmp.substring(tmp.lastIndexOf("-")+1);
            Records.add(creamappa());
          }
        }else if(smodo==0){
          vi.videolog("Record Scartato");
        }
      }
      bufferedreader.close();
      return Records;
    }catch(Throwable throwable)
    {
      throwable.printStackTrace();
      err = new Gerrori(throwable, classe);
      return null;
    }
  }

  private static Map creamappa()
  {
    Map Mappa = new TreeMap();
    Mappa.put("protocollo", sprotocollo);
    Mappa.put("datada", sdatada);
    Mappa.put("dataa", sdataa);
    Mappa.put("nomefile", snomefile);
    Mappa.put("cosafaccio", scosafaccio);
    Mappa.put("modo", smodo);
    return Mappa;
  }

  /**
   * Cuts a yyyyMMdd range into "start-end" strings, one per calendar month. From the 15th of one
   * month to the 10th of the month after next it gives three pieces: the 15th to that month's last
   * day, the whole middle month, and the 1st to the 10th. An invalid start or end date yields an
   * empty list.
   */
  private static ArrayList splittadate(String inizio, String fine, Video vi)
  {
    int ai = Integer.parseInt(inizio.substring(0, 4));
    int mi = Integer.parseInt(inizio.substring(4, 6));
    int gi = Integer.parseInt(inizio.substring(6, 8));
    int af = Integer.parseInt(fine.substring(0, 4));
    int mf = Integer.parseInt(fine.substring(4, 6));
    int gf = Integer.parseInt(fine.substring(6, 8));
    ArrayList date = new ArrayList();
    Formatter f;
    
    Calendar d1 = new GregorianCalendar(ai, mi - 1, gi);
    // GregorianCalendar is lenient and rolls a day such as 30 February into the next month, so a
    // changed day of month marks the date as invalid.
    if(gi > d1.getActualMaximum(Calendar.DAY_OF_MONTH) || d1.get(Calendar.DAY_OF_MONTH) != gi)
    {
      vi.videolog("Data Inizio Errata");
      return date;
    }
    Calendar d2 = new GregorianCalendar(af, mf - 1, gf);
    if(gf > d2.getActualMaximum(Calendar.DAY_OF_MONTH) || d2.get(Calendar.DAY_OF_MONTH) != gf)
    {
      vi.videolog("Data Fine Errata");
      return date;
    }
    f = new Formatter();
    while(d2.after(d1) || d2.equals(d1))
    {
    	f = new Formatter();
      // The last piece ends on the real end day; earlier pieces end on the month's last day.
      if(ai == af && mi == mf)
      {
        date.add(f.format("%4d%02d%02d-%4d%02d%02d", ai, mi, gi, af, mf, gf).toString());
        break;
      }
      date.add(f.format("%4d%02d%02d-%4d%02d%02d", ai, mi, gi, ai, mi, d1.getActualMaximum(Calendar.DAY_OF_MONTH)).toString());
      mi++;
      gi = 1;
      if(mi > 12)
      {
        ai++;
        mi = 1;
      }
      // Moves d1 to the first of the next month so the loop condition is checked against d2 again.
      d1.set(ai, mi - 1, gi);
    }

    return date;
  }

  /**
   * Keeps only the text after the last slash or backslash; with neither, lastIndexOf gives -1 and
   * the whole name is kept. Blank, "." and ".." give null.
   */
  private static String nomelocale(String nome)
  {
    if(nome == null)
      return null;
    String n = nome.substring(Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1);
    if(n.trim().length() == 0 || n.equals(".") || n.equals(".."))
      return null;
    return n;
  }

  /**
   * Writes two lowercase hex digits per byte, high nibble first; for example 0x3A gives "3a". The
   * do-while runs twice per byte, the second pass using the low nibble.
   */
  private static String HexToString(byte data[])
  {
    StringBuffer buf = new StringBuffer();
    for(int i = 0; i < data.length; i++)
    {
      int halfbyte = data[i] >>> 4 & 0xf;
      int two_halfs = 0;
      do
      {
        if(0 <= halfbyte && halfbyte <= 9)
          buf.append((char)('0' + halfbyte));
        else
          buf.append((char)('a' + (halfbyte - 10)));
        halfbyte = data[i] & 0xf;
      } while(two_halfs++ < 1);
    }

    return buf.toString();
  }

  /**
   * Aggiunge alla lista le richieste necessarie.
   * @param elemento
   * @param input
   * @return false se la ricerca e' di un solo giorno e non si puo' dividere
   */
  private static boolean accodaricerche(Map elemento, List input)
  {
  	DateTimeFormatter sdf = DateTimeFormat.forPattern("yyyyMMdd");
  	LocalDate inizio, fine;
  	// Both dates are read as yyyyMMdd. For a range three days long, daydiff is 3 and four
  	// single-day copies of elemento are appended, one per day from start to end.
  	inizio = new LocalDate(sdf.parseDateTime((String) elemento.get("datada")));
  	fine = new LocalDate(sdf.parseDateTime((String) elemento.get("dataa")));
  	int daydiff = Days.daysBetween(inizio, fine).getDays();
  	if(daydiff == 0)
  	  return false;
  	
  	Map mappa = new TreeMap(elemento);
  	SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
  	mappa.put("datada", s.format(inizio.toDate()));
  	mappa.put("dataa", s.format(inizio.toDate()));
  	input.add(mappa);  	
  	for(int k=0; k<daydiff;k++)
  	{
  		mappa = new TreeMap(elemento);
  		inizio = inizio.plusDays(1);
  		mappa.put("datada", s.format(inizio.toDate()));
  		mappa.put("dataa", s.format(inizio.toDate()));
  		input.add(mappa);
  	}  	  	
  	return true;
  }
  
  
}
