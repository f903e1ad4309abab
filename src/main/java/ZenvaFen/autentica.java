package ZenvaFen;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import sogei.V9TJC000.controllo.DAutenticaVers;
import sogei.V9TJG000.generale.VersioneApplicazione;
import sogei.V9TJS000.sicurezza.GestoreKeyStoreException;
import sogei.V9TJS000.sicurezza.GestoreKeystore;
import sogei.V9TJU000.utility.CTRL_IBAN;
import sogei.V9TJU000.utility.Check_Cin;
import sogei.V9TJU000.utility.ControllaAlphaNumerStringa;
import sogei.V9TJU000.utility.LogError;
import sogei.V9TJU003.autenticamf.Autenticatore;
import sogei.V9TJU003.autenticamf.ControlloreAutentica;
import sogei.V9TJU003.autenticamf.HashCodeManagerMF;

import uty.Gerrori;
import uty.TsException;

public class autentica
{
  static private Gerrori err;
  static private Class classe = autentica.class;
  private ControlloreAutentica CA;
  private Autenticatore Aut;
  private DAutenticaVers dv;
  static private String esito;
  private boolean avvia;
  private PrintWriter fileLog;
  private boolean controlli;
  private boolean ctrlpre;
  public boolean coordinate;
  public String getsaldo;
  public String codiceFornitura;
  private int tiporec;
  static private String FS = File.separator;
  private int lenRecord;
  public boolean controlloCaratteriFineRec;
  public int cinforzato;
  public autentica()
   {
    // Any logerror.txt from a previous run is removed before LogError is bound to that name.
    File file = new File("logerror.txt");
    if (file.exists()) file.delete();
    LogError.getInstance("logerror.txt");
    coordinate = false;
    CA = null;
    Aut = null;
    dv = null;
    fileLog = null;
  }
  /**
   * Procedura principale del programma, gestisce l'autenticazione del file richiamando le procedure
   * appropriate.
   *
   * <b>I valori di ritorno sono:</b>
   * <li>0 -> Nessun Errore
   * <li>-1 -> Errore Inizializzazione Ambiente di Sicurezza
   * <li>-2 -> Errore Controlli sul file
   * <li>-3 -> Errore Controlli Preliminari
   * <li>-4 -> Errore Autenticazione del file
   * <li>-5 -> File di destinazione già esistente (File di output)
   * <li>-6 -> Numero di argomenti Errato
   * <li>-7 -> File sorgente non trovato
   * <li>-8 -> Direttorio Chiavi non trovato
   *
   * @param args Argomenti specificati nella linea di comando
  */
  public static void main(String[] args)
  {
    if (args.length < 3)
    {
        System.out.println("Utilizzo : autentica file.dcm dir_chiavi password <BBAN|IBAN> <1>");
        err = new Gerrori( new TsException( TsException.eErrori.ARGNV ), classe );
        err.scrivierrore( "esito" );
        System.exit(-6);
    }
    String file_sorgente = args[0];
    File file = new File( file_sorgente );
    if ( !file.isFile() )
    {
      System.out.println("File sorgente " + file_sorgente + " non trovato.\nImpossibile Proseguire !");
      err = new Gerrori( new TsException( TsException.eErrori.NOINPUTFILE ), classe );
      err.scrivierrore( "esito" );
      System.exit(-7);
    }
    String password = args[2];
    String coordinate_banca = "";
    if ( args.length >= 4 )
       coordinate_banca = args[3];
    // Destination name is the source file name with its last extension replaced by "ccf", e.g.
    // "/dati/F24.dcm" gives "F24.ccf". A name without a dot gets just "ccf" appended.
    String nomefile_dest = file_sorgente.substring( file_sorgente.lastIndexOf(FS)+1, file_sorgente.length() );
    nomefile_dest = nomefile_dest.substring( 0, nomefile_dest.lastIndexOf(".") + 1 ) + "ccf";
    // Destination directory keeps the trailing separator. With no separator in the path it is "",
    // so output, esito and filelog.txt go to the working directory.
    String dir_destinazione = file_sorgente.substring( 0 , file_sorgente.lastIndexOf(FS)+1 );
    // Earlier errors are written to "esito" in the working directory. From here on they go next to
    // the source file.
    esito = dir_destinazione + "esito";
    String dir_chiavi = args[1];
    file = new File( dir_chiavi + FS + "UTENTE.KS");
    if ( !file.exists() )
    {
      System.out.println("Direttorio Chiavi " + dir_chiavi + " non trovato.\nImpossibile Proseguire !");
      err = new Gerrori( new TsException( TsException.eErrori.KEYNOTFOUND ), classe );
      err.scrivierrore( esito );
      System.exit(-8);
    }
    System.out.println("Nome file Sorgente      : " + file_sorgente);
    System.out.println("Nome file destinazione  : " + nomefile_dest);
    System.out.println("Direttorio Destinazione : " + dir_destinazione);
    file = new File( dir_destinazione + nomefile_dest );
    if ( file.exists() )
    {
      System.out.println("File destinazione " + dir_destinazione + nomefile_dest + " esistente.\nImpossibile Proseguire !");
      err = new Gerrori( new TsException( TsException.eErrori.FILEOUTFOUND ), classe );
      err.scrivierrore( esito );
      System.exit(-5);
    }
    autentica aut = new autentica();
    aut.cinforzato = 0;
    // The fifth argument counts only if it is a single digit. Otherwise cinforzato stays 0, and
    // only the value 1 lets ctrlpre accept a forced CIN.
    if (args.length == 5)
    {
      ControllaAlphaNumerStringa cs = new ControllaAlphaNumerStringa();
      if (cs.isNumerique(args[4].trim()) && args[4].trim().length() == 1)
         aut.cinforzato = Integer.parseInt(args[4].trim()); //verifica che sia effettivamente un numero compreso 0-9       
       System.out.println("CIN Forzato             : " + aut.cinforzato);
    }
    // The order matters. ambiente creates CA and Aut, which the later steps use. controlli sets
    // coordinate, which ctrlpre reads. ctrlpre writes bank data into the source before it is
    // authenticated.
    if ( !aut.ambiente(dir_destinazione, dir_chiavi, password) )
    {
      System.out.println("Errore Inizializzazione Ambiente di Sicurezza !!");
      err = new Gerrori( new TsException( TsException.eErrori.ERRORINITAMB ), classe );
      err.scrivierrore( esito );
      System.exit(-1);
    }
    if ( !aut.controlli( file_sorgente ) )
    {
      System.exit(-2);
    }
    if ( !aut.ctrlpre( file_sorgente, coordinate_banca ) )
    {
      System.exit(-3);
    }
    if ( !aut.autentica( file_sorgente, nomefile_dest ) )
    {
      System.out.println("Errore Autenticazione file !");
      err = new Gerrori( new TsException( TsException.eErrori.ERROREAUTENTICA ), classe );
      err.scrivierrore( esito );
      System.exit(-4);
    }
    err = new Gerrori();
    err.seterrore("00|Operazione Completata");
    err.scrivierrore( esito );
    System.exit(0);
 }
  /**
    * Instanzia gli oggetti che compongono l'applicazione, ControlloreAutentica,Autenticatore,
    * verifica l'ambiente di sicurezza e il certificato.
    *
    * @param dir_dest Direttorio di destinazione dove verra' creato il files di Log accessorio
    * @param dir_key Direttorio contenente il keystore
    * @param pw Password di accesso al keystore
    * @return true se l'ambiente di sicurezza e' corretto, false altrimenti
  */
  private boolean ambiente(String dir_dest, String dir_key, String pw)
  {
   try
   {
     // The second argument turns on autoflush, so each println reaches filelog.txt immediately.
     fileLog = new PrintWriter( new FileOutputStream(dir_dest + "filelog.txt"), true);
   }
   catch(Throwable t)
   {
	   System.out.println("Impossibile aprire il file di Log");
	   return false;
   }

    GestoreKeystore GK = null;
    boolean env;

    try
    {
      // The keystore is opened here only to prove that the password works and that both the
      // signing and encryption certificates can be read.
      GK = new GestoreKeystore( dir_key + FS + "UTENTE.KS",  pw );
      GK.getX509Firma();
      GK.getX509Cifra();
    }
    catch(GestoreKeyStoreException Gs)
    {
       return false;
    }
    catch(Exception eex)
    {
      System.out.println(eex.getMessage());
      return false;
    }
    catch(Throwable tt)
    {
	    System.out.println(tt.getMessage());
	    return false;
    }
    try
    {
      System.out.println("Repository Chiuso");
      // The repository is closed before Autenticatore is configured with the same path and
      // password.
      GK.closeRepository();
    }
    catch(GestoreKeyStoreException Gs)
    {
      System.out.println("Errore Chiusura Repository !");
      return false;
    }
    CA = new ControlloreAutentica(fileLog, dir_dest);
    Aut = new Autenticatore(fileLog, dir_dest);
    Aut.setPathKey(dir_key);
    Aut.setPassword(pw);
    Aut.setTrasmissioneReale(true);
    env = Aut.checkEnvironment();

    // CA receives the certificate's fiscal code only when the environment check passes.
    if ( env )
      CA.setCFCert(Aut.getCFCert());
    return env;
  }
  /**
    *<br>
    * Richiama la procedura che verifica che il file sia gestito dall'autenticatore, e che il codice
    * fiscale fornitore sia uguale a quello presente nel keystore, con la possibilita' di inserire le
    * coordinate bancarie
    *
    * @param filein File sorgente da processare
    * @return true se correttamente processato, false altrimenti
    *
   */
  private boolean controlli( String filein )
  {
    String msgerr = "";
    coordinate = false;
    // These texts must match CA's error messages character for character. Those two errors mean
    // the file needs bank coordinates, so they set coordinate instead of failing.
    msgerr  = "Il file selezionato non e\' gestito dall\'applicazione\n";
    msgerr += "poiche\' richiede l\'inserimento delle coordinate bancarie.\n";
    //Controllo preliminare tipo documento
    String record = "";
    try
    {
      BufferedReader reader = new BufferedReader( new FileReader( filein ) );
      record = reader.readLine();
      // This reads positions 17-22 before the empty-line check. A first line shorter than 22
      // characters, or an empty file, throws and is reported through the catch as a failure.
      String codiceTipo = record.substring(17,22);
      // Counts a two-character line ending, which readLine strips.
      lenRecord = record.length() + 2;
      if ( !record.equals("") )
      {
        // By default the supply code is at positions 15-20. The listed types store it at 17-22.
        codiceFornitura = record.substring(15,20);
        if ( codiceTipo.equals("73098") || codiceTipo.equals("UNI98") ||
             codiceTipo.equals("75098") || codiceTipo.equals("76098") ||
             codiceTipo.equals("77098") || codiceTipo.equals("76198") ||
             codiceTipo.equals("SCE98") || codiceTipo.equals("IVA98"))
             //per questi tipi il codice fornitura si legge dalle posizioni 17-22
             codiceFornitura = record.substring(17,22);
      }
      reader.close();
    }
    catch (Throwable t)
    {
      err = new Gerrori( t, classe );
      err.scrivierrore( esito );
      t.printStackTrace();
      return false;
    }
    // This text embeds codiceFornitura, so it must be built after the first record is read to
    // match CA's message.
    String msgerra = "La funzione non consente la gestione di file\n";
    msgerra += "contenenti documenti di tipo " + codiceFornitura.trim().toUpperCase() + " se il saldo\n";
    msgerra += "del versamento risulta positivo.";
    if ( !CA.doControlli( filein ) )
    {
      if ( !CA.getError().equals(msgerr) && !CA.getError().equals(msgerra) )
      {
        err = new Gerrori( new TsException( TsException.eErrori.FILENONAUTENTICABILE ), classe );
        err.scrivierrore( esito );
        System.out.println("File Non Autenticabile");
        return false;
      }
      else
         coordinate = true;
    }
    System.out.println("File Autenticabile");
    return true;
  }
  /**
   * <br>
   * Richiama la procedura di controlloCaratteriFineRec e la procedura di estraiCfRecA.
   * Inoltre controlla che il tipo di documento sia gestito dall'applicazione, e verifica (se occorre)
   * le coordinate BBAN o IBAN indicate a seconda del tipo di documento.
   *
   * @param filein File sorgente da processare
   * @param coordinate_banca Codice BBAN o IBAN indicato nella linea di comando
   * @return true se correttamente processata, false altrimenti
  */
  private boolean ctrlpre(String filein, String coordinate_banca)
  {
    //Controllo preliminare tipo documento
    String record = "";
    String codiceTipo = "";
    try
    {
      BufferedReader reader = new BufferedReader( new FileReader( filein ) );
      record = reader.readLine();
      codiceTipo = record.substring(17,22);
      lenRecord = record.length() + 2;
      if ( !record.equals("") )
      {
        codiceFornitura = record.substring(15,20);
        if ( codiceTipo.equals("73098") || codiceTipo.equals("UNI98") ||
             codiceTipo.equals("75098") || codiceTipo.equals("76098") ||
             codiceTipo.equals("77098") || codiceTipo.equals("76198") ||
             codiceTipo.equals("SCE98") || codiceTipo.equals("IVA98"))
             //per questi tipi il codice fornitura si legge dalle posizioni 17-22
             codiceFornitura = record.substring(17,22);
      }
      reader.close();
    }
    catch (Throwable t)
    {
      err = new Gerrori( t, classe );
      err.scrivierrore( esito );
      t.printStackTrace();
      return false;
    }
    System.out.println("Lunghezza Record  : " + lenRecord );
    // Only records longer than 1800 characters are checked against their stored hash. Only state 1
    // lets processing continue.
    if ( lenRecord > 1800 )
    {
      int stato = isFileControllato(filein);
      if ( stato == 0 )
      {
        err = new Gerrori( new TsException( TsException.eErrori.FILENONCONTROLLATO ), classe );
        err.scrivierrore( esito );
        System.out.println("Il file selezionato non risulta controllato !");
        return false;
      }
      if ( stato == 2 )
      {
        System.out.println("Il tipo documento " + codiceFornitura.trim().toUpperCase() + " contenuto nel file selezionato");
        System.out.println("non risulta gestito dalla versione corrente di Entratel.");
        System.out.println("Per poterlo autenticare tramite questa applicazione occorre");
        System.out.println("aggiornare la versione di Entratel");
        err = new Gerrori( new TsException( TsException.eErrori.FILENONGESTITO ), classe );
        err.scrivierrore( esito );
        return false;
      }
      if ( stato == 3)
      {
        System.out.println("Non e\' possibile procedere al calcolo del codice di riscontro");
        err = new Gerrori( new TsException( TsException.eErrori.NORISCONTRO ), classe );
        err.scrivierrore( esito );
        return false;
      }
    }
    if ( !CA.controlloCaratteriFineRec( filein ) )
    {
      err = new Gerrori( new TsException( TsException.eErrori.EOFERR ), classe );
      err.scrivierrore( esito );
      System.out.println("Caratteristiche fine record errate !");
      return false;
    }
    // ARCA0 supplies skip both the fiscal-code extraction and the fiscal-code comparison below.
    if ( !codiceFornitura.equals("ARCA0") )
    {
      if ( !CA.estraiCfRecA( filein ) )
      {
        err = new Gerrori( new TsException( TsException.eErrori.EOFERR ), classe );
        err.scrivierrore( esito );
        System.out.println("Caratteristiche fine record errate !");
        return false;
      }
    }
    String CF_recA = "";
    if ( record.substring(0,1).equals("A") )
      CF_recA = record.substring(22, 38).trim();
    if ( !codiceFornitura.equals("ARCA0") )
    {
      // A fiscal-code mismatch only prints a warning and does not stop processing.
      if ( !Aut.getCFCert().equals(CF_recA))
      {
        System.out.println("Il codice fiscale del fornitore (" + CF_recA+")");
        System.out.println("presente sul record di testa del file da autenticare");
        System.out.println("non risulta uguale a quello contenuto nell\'attestazione");
        System.out.println("d\'iscrizione dell\'utente (" + Aut.getCFCert()+").");
        System.out.println("Il file potrebbe essere scartato.");
      }
    }
    if ( coordinate )
    {
      // Bank coordinates are demanded only when controlli flagged the file and the balance flag in
      // record A is "0".
      if ( getSaldo(filein).equals("0") )
      {
        int tr = tiporec(codiceFornitura);
        // An empty coordinate argument always fails here. An error code is written only when the
        // supply is BBAN (1) or IBAN (2).
        if (coordinate_banca.trim().equals(""))
        {
          if ( tr == 1 )
          {
            err = new Gerrori( new TsException( TsException.eErrori.BBANNOTFOUND ), classe );
            err.scrivierrore( esito );
            System.out.println("La fornitura richiede il codice BBAN.\nImpossibile proseguire !");
          }
          if ( tr == 2 )
          {
            err = new Gerrori( new TsException( TsException.eErrori.IBANNOTFOUND ), classe );
            err.scrivierrore( esito );
            System.out.println("La fornitura richiede il codice IBAN.\nImpossibile proseguire !");
          }
          return false;
        }
        dv = new DAutenticaVers(new Frame());
        dv.setNomeFile(filein);
        if ( tr == 1 )
        {
          String BBAN = coordinate_banca;
          String check = "";
          String cinValore = "0";
          System.out.println("BBAN : "+BBAN);
          try
          {
            Check_Cin check_cin = new Check_Cin();
              check = check_cin.isCorrect(BBAN);
          }
          catch (Throwable cinEx)
          {
            cinEx.printStackTrace();
            err = new Gerrori( new TsException(TsException.eErrori.ERRCONBBAN), classe);
            err.scrivierrore( esito );
            System.out.println("Errore nella fase di controllo del codice BBAN. Impossibile Proseguire !!!");
            return false;
          }
          // The first character of the check result decides. "0" is valid. "2" means a wrong CIN,
          // which is accepted only when the fifth argument was 1, and is then recorded as "2".
          if ( (!check.substring(0,1).trim().equals("0")) && (!check.substring(0,1).trim().equals("2")) )
          {
            err = new Gerrori( new TsException(TsException.eErrori.BBANERRATO), classe);
            err.scrivierrore( esito );
            System.out.println("Codice BBAN Errato. Impossibile Proseguire !!!");
            return false;
          }
          else
          {
            if (check.substring(0,1).trim().equals("2"))
            {
              if ( cinforzato != 1)
              {
                err = new Gerrori( new TsException(TsException.eErrori.CINERRATO), classe);
                err.scrivierrore( esito );
                System.out.println("Errore codice Cin Errato. Impossibile Proseguire !!!");
                return false;
              }
              else
              {
                cinValore = "2";
              }
            }
          }
          System.out.print("CIN : ");
          // cinValore is only ever "0" or "2", so the switch has no default.
          switch (Integer.parseInt(cinValore))
          {
              case 0 :
                System.out.println("OK");
                break;
              case 2 :
                System.out.println("Forzato");
                System.out.println("OK");
          }
          try
          {
            // The CIN state is written before the BBAN itself.
            dv.writeCinForzato(cinValore);
            dv.writeDatiVers_recA(BBAN);
          }
          catch(Throwable t)
          {
            t.printStackTrace();
            err = new Gerrori( t, classe );
            err.scrivierrore( esito );
            System.out.println("ERRORE SCRITTURA BBAN");
            return false;
          }
        }
        if ( tr == 2 )
        {
          String IBAN = coordinate_banca;
          String check = "";
          System.out.println("IBAN : "+IBAN);
          try
          {
            CTRL_IBAN ctrl_iban = new CTRL_IBAN();
            check = ctrl_iban.isCorrect(IBAN);
          }
          catch (Throwable ibanEx)
          {
            ibanEx.printStackTrace();
            err = new Gerrori( new TsException(TsException.eErrori.ERRCONIBAN), classe);
            err.scrivierrore( esito );
            System.out.println("Errore nella fase di controllo del codice IBAN. Impossibile Proseguire !!!");
            return false;
          }
          // Unlike BBAN, an IBAN passes only on result "0"; there is no forced variant.
          if ( !check.substring(0,1).trim().equals("0") )
          {
            err = new Gerrori( new TsException(TsException.eErrori.IBANERRATO), classe);
            err.scrivierrore( esito );
            System.out.println("IBAN errato. Impossibile proseguire !");
            return false;
          }
          System.out.println("IBAN OK");
          try
          {
            dv.writeIBAN_recA(IBAN);
          }
          catch (Throwable t)
          {
            t.printStackTrace();
            err = new Gerrori( t, classe );
            err.scrivierrore( esito );
            System.out.println("ERRORE SCRITTURA IBAN");
            return false;
          }
        }
      }
    }
    return true;
  }
  /**
    * Procedura richiamata per autenticare il file. Prima di eseguire l'autenticazione, scrive
    *  all'interno del record "A" i dati riguardanti la versione del programma
    * @param filein File sorgente
    * @param fileOut File di destinazione
    * @return True se correttamente autenticato, false altrimenti
   */
  private boolean autentica(String filein, String fileOut)
  {
    try
    {
      // Version data is written into the source file before Aut reads it, so it is part of what
      // gets authenticated.
      writeVersioneFI( filein );
    }
    catch (Throwable t)
    {
      System.out.println("Errore scrittura record A versione applicazione. Impossibile Proseguire !!!");
      return false;
    }
    String ritorno = Aut.autentica( filein, fileOut );
    // Any return text other than exactly "OK" counts as failure.
    if ( ritorno.equals("OK") )
    {
      return true;
	}
    return false;
  }
  /**
   * Ritorna il saldo in stringa.
   *
   * @param filePath nome del file sorgente
   * @return Ritorna un String contenente il saldo
   *
  */
  public String getSaldo(String filePath)
  {
    //Controllo record "A"
    String saldo = "0";
    BufferedReader reader = null;
    try
    {
      // A missing file, an IO error, or a first record not starting with "A" all yield "0".
      reader = new BufferedReader( new FileReader( filePath ) );
    }
    catch( FileNotFoundException ex )
    {
      return saldo;
    }
    try
    {
      String record = reader.readLine();
      if ( record.substring(0,1).equals("A") )
        saldo = record.substring(1673,1674).trim();
      reader.close();
    }
    catch( IOException ea )
    {
      return saldo;
    }
   return saldo;
  }
  /**
    * Verifica il tipo di codice, controllando il codice fornitura e impostando il valore.
    *
    * @param codice Codice della fornitura richiesta (FTR e FR -> IBAN, LOC e F24 -> BBAN)
    * @return 2 per IBAN, 1 per BBAN, 0 altrimenti
    *
   */
  private int tiporec( String codice )
  {
    // Prefix rules: FTR and FR need an IBAN, LOC and F24 need a BBAN, and everything else returns
    // 0.
    if ( codice.startsWith("FTR") || codice.startsWith("FR") )
    {
      System.out.println("tipore : IBAN");
      return 2;
    }
    else
    {
      if ( codice.startsWith("LOC") || codice.startsWith("F24") )
      {
        System.out.println("tipore : BBAN");
        return 1;
      }
    }
    return 0;
  }
  /**
   * Ritorna il valore alla procedura richiamante a seconda dei vari controlli fatti
   * <li>1 -> File controllato
   * <li>0 -> File non controllato
   * <li>2 -> Documento non gestito
   * <li>3 -> Non e\' possibile procedere al calcolo del codice di riscontro
   * @param f File da controllare
   * @return Ritorna un intero che e' relativo a quale tipo di risultato si e' ottenuto
  */
   private int isFileControllato(String f)
   {
     // Outcomes: 1 means the stored hash equals the computed one, 0 means they differ, 3 means the
     // computed hash is blank, and 2 means any exception.
     int risultato = 0;
     try
     {
       HashCodeManagerMF hashManager = new HashCodeManagerMF(f);
       try
       {
         String hashLetto = hashManager.readHash();
         String hashCalcolato = hashManager.computeHash();
         if ( hashCalcolato.equals(hashLetto) )
           risultato = 1;
         else
           risultato = 0;
         // A blank computed hash takes priority over the comparison result.
         if ( hashCalcolato.trim().equals("") )
           risultato = 3;
       }
       catch( Throwable t )
       {
         risultato = 2;
       }
       finally
       {
         // The temporary file is removed whether hashing succeeds or throws.
         hashManager.delFileTemp();
      }
    }
    catch( Throwable t )
    {
      risultato = 2;
      t.printStackTrace();
    }
    return risultato;
  }
  /**
    * Scrive all'interno del file la versione del programma autenticatore nel record "A" del file
   */
  public void writeVersioneFI( String filePath ) throws Throwable
  {
    //Versione Autenticatore
    VersioneApplicazione vers = new VersioneApplicazione();
    // This changes the default time zone for the whole JVM, not just this method, so every later
    // date formatting in the process uses Europe/Rome.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
    String dataOra = "";
    Date adesso = new Date();
    // The timestamp is 15 characters: 8 for day, month and year, a space, then 6 for the time.
    SimpleDateFormat formatoData = new SimpleDateFormat("ddMMyyyy HHmmss");
    dataOra = formatoData.format( adesso );
    //posizione nel record "A" di data, ora e versione
    int posizione = 1755;
    RandomAccessFile raf = null;
    try
    {
      raf = new RandomAccessFile( filePath, "rw");
      // seek is absolute from the start of the file, so after readLine the write still lands at
      // byte 1755 of the first record.
      raf.readLine();
      raf.seek( posizione );
      // writeBytes keeps only the low byte of each character and overwrites in place without
      // changing the file length, unless the write runs past its end.
      raf.writeBytes( dataOra + vers.getVersioneData() );
      raf.close();
    }
    catch( Throwable t )
    {
      t.printStackTrace();
      try
      {
        // raf can still be null here if opening failed. Any error from close is ignored so that
        // the original throwable is the one rethrown.
        raf.close();
      }
      catch (Throwable e) {}
      throw t;
    }
  }
}
