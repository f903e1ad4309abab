/*
 * A checked exception whose failure is picked from a fixed list of error codes, each mapped by the
 * constructor to a fixed Italian message. The code is turned into its text once, at construction,
 * and stored in a public field. The code itself is not kept, so catch blocks can only tell
 * failures apart by that text. getMessage returns the stored text, so standard exception printing
 * shows it and not the usual null detail message.
 */
package uty;

public class TsException
  extends Exception {
  /**
   * Declaration order does not matter to the constructor's switch, which matches cases by constant
   * and not by position; every constant listed here has its own case below. A new constant also
   * needs a case there, or its message ends up null.
   */
  public enum eErrori {
    GENERICO
    ,ARGNV
    ,INVALID_DIR
    ,INVALID_DACBL
    ,INVALID_PHOST
    ,INVALID_PPORT
    ,AUTHFAIL
    ,NOFORM
    ,NOSCRIPT
    ,NOLINK
    ,NOTODO
    ,INVALIDOPEN_ACBL
    ,AUTHFAIL_PIN
    ,CSS_CATA_FAIL
    ,RETRY_STEP1_IDSOGG
    ,RETRY_STEP2_IDSOGG
    ,RETRY_STEP3_IDSOGG
    ,RETRY_STEP4_IDSOGG
    ,RETRY_STEP5_IDSOGG
    ,WRITEOUT
    ,CLOSEOUT
    ,INVALID_DELEGANTE
    ,INVALIDOPEN_COMUCSV
    ,WRITECSV
    ,CLOSECSV
    ,DELE_NOT_VALID
    ,DELE_ERROR_PAGE
    ,RC_NO_PINCODE
    ,ERR_CASSETTO_UTENZA
    ,RC_NO_AVVPAR
    ,NO_RECORD_OUT
    ,NO_DELE_FOUND
    ,INTRA_INFILE_NOT_FOUND
    ,NEW_PWD_NOT_VALID
    ,CHGPWD_ERROR
    ,AVV_INV_DIR_APP
    ,AVV_ALLFILEDISCARD
    ,DIRKEYERROR
    ,KEYNOTFOUND
    ,NOINPUTFILE
    ,FILEOUTFOUND
    ,ERRORINITAMB
    ,FILENONAUTENTICABILE
    ,FILENONCONTROLLATO
    ,FILENONGESTITO
    ,NORISCONTRO
    ,EOFERR
    ,BBANNOTFOUND
    ,IBANNOTFOUND
    ,BBANERRATO
    ,ERRCONBBAN
    ,ERRCONIBAN
    ,CINERRATO
    ,IBANERRATO
    ,ERROREAUTENTICA
    ,DLLPATHERROR
    ,FILEPROPERROR
    ,DLLNOTFOUND
    ,NOCARDFOUND
    ,NOCERTFOUND
    ,PASSWD_EXPIRED
    ,SOURCE_PDF_NULL
    ,TIMEOUT_NOT_NUMERIC
    ,BYEAR_NOT_NUMERIC
    ,INVALID_DATE_FORMAT
    ,CONNESSIONE_FALLITA
    ,SISTER_SESSION_LOCKED
    ,SISTER_NO_MENU
    ,SISTER_NO_MENU_CONSULTAZIONI
    ,NORMALIZE_ERROR
    ,SISTER_NO_MENU_INFORMATIVA
  };

  /**
   * Holds the text chosen by the constructor and is the only state the exception carries. It is
   * public and not final, so a caller may read it directly, and any later assignment also changes
   * what getMessage reports.
   */
  public String smotivo;

  /**
   * Throwable's no-argument constructor runs first, leaving its own detail message null. Passing a
   * null code throws NullPointerException at the switch, because Java switches on an enum by
   * calling ordinal() on the value.
   */
  public TsException(eErrori errore) {
    // Each case sets the message and breaks, so exactly one assignment happens. For example,
    // TIMEOUT_NOT_NUMERIC yields "Formato timeout non valido (Intero)" and no later case
    // overwrites it.
    switch (errore) {
      case GENERICO:
        smotivo = "Errore generico";
      break;
      case ARGNV:
        smotivo = "Numero di argomenti non valido";
      break;
      case INVALID_DIR:
        smotivo = "Direttorio Temporaneo non valido";
      break;
      case INVALID_DACBL:
        // Escaped quotes keep the file name inside the text itself, so the message reads with
        // dacbl in double quotes.
        smotivo = "File \"dacbl\" non trovato";
      break;
      case INVALID_PHOST:
        smotivo = "Proxy Host non valido";
      break;
      case INVALID_PPORT:
        smotivo = "Proxy Port non valida";
      break;
      case AUTHFAIL:
        smotivo = "Autenticazione Fallita";
      break;
      case NOFORM:
        smotivo = "Impossibile recuperare form";
      break;
      case NOSCRIPT:
        smotivo = "Impossibile continuare recupero documenti. Javascript non trovati !";
      break;
      case NOLINK:
        smotivo = "Impossibile continuare recupero documenti. Link documento non trovato !";
      break;
      case NOTODO:
        smotivo = "Nessuna operazione da eseguire";
      break;
      case INVALIDOPEN_ACBL:
        smotivo = "Impossibile aprire file di uscita \"acbl\"";
      break;
      case AUTHFAIL_PIN:
        smotivo = "Autenticazione Fallita (Pincode)";
      break;
        case CSS_CATA_FAIL:
          smotivo = "Errore recupero fogli di stile";
        break;
      // The five retry-step codes produce messages that differ only in the step digit, so the step
      // that failed can be read from the printed text.
      case RETRY_STEP1_IDSOGG:
        smotivo = "Errore Retry Step 1 IdSogg";
        break;
      case RETRY_STEP2_IDSOGG:
        smotivo = "Errore Retry Step 2 IdSogg";
        break;
      case RETRY_STEP3_IDSOGG:
        smotivo = "Errore Retry Step 3 IdSogg";
        break;
      case RETRY_STEP4_IDSOGG:
        smotivo = "Errore Retry Step 4 IdSogg";
        break;
      case RETRY_STEP5_IDSOGG:
        smotivo = "Errore Retry Step 5 IdSogg";
        break;
      case WRITEOUT:
        smotivo = "Errore scrittura file uscita \"acbl\"";
        break;
      case CLOSEOUT:
        smotivo = "Errore Chiusura file uscita \"acbl\"";
        break;
      // INVALID_DELEGANTE and DELE_NOT_VALID share their first words; only the suffix "- Riga
      // Comando -" on this one tells the two apart in output.
      case INVALID_DELEGANTE:
        smotivo = "Delegante non valido - Riga Comando -";
        break;
      case DELE_NOT_VALID:
        smotivo = "Delegante non valido";
        break;
      case DELE_ERROR_PAGE:
        smotivo = "Errore recupero pagina scelta  delegante";
        break;
      case RC_NO_PINCODE:
        smotivo = "Pincode non specificato";
        break;
      case INVALIDOPEN_COMUCSV:
        smotivo = "Impossibile aprire file di uscita \"comucsv\"";
        break;
      case WRITECSV:
        smotivo = "Errore scrittura file di uscita \"comucsv\"";
        break;
      case CLOSECSV:
        smotivo = "Errore chiusura file di uscita \"comucsv\"";
        break;
      case ERR_CASSETTO_UTENZA:
        smotivo = "Impossibile determinare tipo utenza";
        break;
      case RC_NO_AVVPAR:
        smotivo = "Riga Comando Avvisi Telematici non completa (Anno / Modo)";
      break;
      case NO_RECORD_OUT:
        smotivo = "Nessun Record in Uscita";
      break;
      case NO_DELE_FOUND:
        smotivo = "Nessun Delegante Trovato";
      break;
      case INTRA_INFILE_NOT_FOUND:
        smotivo = "File Intra non trovato";
        break;
      case NEW_PWD_NOT_VALID:
        smotivo = "Non e' stata specificata la nuova password";
        break;
      case CHGPWD_ERROR:
        smotivo = "Errore cambio password";
      break;
      case PASSWD_EXPIRED:
        smotivo = "Password scaduta";
      break;
      case AVV_INV_DIR_APP:
        smotivo = "Attenzione direttorio appoggio esistente impossibile proseguire";
        break;
      case AVV_ALLFILEDISCARD:
        smotivo = "Tutti i file scartati";
        break;
      case DIRKEYERROR:
        smotivo = "Direttorio Chiavi errato";
        break;
      case KEYNOTFOUND:
        smotivo = "Chiave non trovata (UTENTE.KS)";
        break;
      case NOINPUTFILE:
        smotivo = "File in ingresso non trovato";
        break;
      case FILEOUTFOUND:
        smotivo = "File destinazione esistente";
        break;
      case ERRORINITAMB:
        smotivo = "Errore inizializzazione ambiente";
        break;
      case FILENONAUTENTICABILE:
        smotivo = "File non autenticabile";
        break;
      case FILENONCONTROLLATO:
        smotivo = "File non controllato";
        break;
      case FILENONGESTITO:
        smotivo = "File non gestito dalla versione corrente di Entratel";
        break;
      case NORISCONTRO:
        smotivo = "Impossibile calcolare il codice di riscontro";
        break;
      case EOFERR:
        smotivo = "Caratteristiche fine record errate";
        break;
      case BBANNOTFOUND:
        // The embedded line break splits the message over two lines when printed; the IBAN and
        // connection-failure messages below do the same.
        smotivo = "La fornitura richiede il codice BBAN.\nImpossibile proseguire !";
        break;
      case IBANNOTFOUND:
        smotivo = "La fornitura richiede il codice IBAN.\nImpossibile proseguire !";
        break;
      case BBANERRATO:
        smotivo = "Codice BBAN Errato";
        break;
      case ERRCONBBAN:
        smotivo = "Errore controllo BBAN";
        break;
      case ERRCONIBAN:
        smotivo = "Errore controllo IBAN";
        break;
      case CINERRATO:
        smotivo = "Codice CIN Errato";
        break;
      case IBANERRATO:
        smotivo = "Codice IBAN Errato";
        break;
      case ERROREAUTENTICA:
        smotivo = "Errore Autenticazione File";
        break;
      case DLLPATHERROR:
        smotivo = "Path Dll non trovata";
        break;
      case FILEPROPERROR:
        // The Unicode escape puts an accented letter into the text while the source line stays
        // plain ASCII.
        smotivo = "File propriet\u00e0 SmartCard non trovato";
      break;
      case DLLNOTFOUND:
        smotivo = "DLL non Trovata";
        break;
      case NOCARDFOUND:
        smotivo = "Nessuna Smart Card rilevata";
        break;
      case NOCERTFOUND:
        smotivo = "Nessun Certificato Trovato";
        break;
      case SOURCE_PDF_NULL:
        smotivo = "Dati sorgente per conversione ricevute pdf nulli";
        break;
      case TIMEOUT_NOT_NUMERIC:
        smotivo = "Formato timeout non valido (Intero)";
        break;
      case BYEAR_NOT_NUMERIC:
        smotivo = "Anni indietro non numerico (Intero)";
        break;
      case INVALID_DATE_FORMAT:
        smotivo = "Formato data non coerente (AAAAMMDD)";
        break;
      case CONNESSIONE_FALLITA:
        // The string is only wrapped across source lines for layout; it is a single literal and
        // the assignment ends at the semicolon.
        smotivo =
            "Tentativo di connessione ad Entratel FALLITO.\nSi prega di riprovare.";
        break;
      case SISTER_SESSION_LOCKED:
        smotivo =
            "Utente collegato da altra postazione";
        break;
      case SISTER_NO_MENU:
        smotivo = "Menu Selezione operazioni non rilevato";
        break;
      case SISTER_NO_MENU_CONSULTAZIONI:
        smotivo = "Link Consultazioni non Disponibile";
        break;
      case SISTER_NO_MENU_INFORMATIVA:
        smotivo = "Link Informativa non Disponibile";
        break;
      case NORMALIZE_ERROR:
        smotivo = "Errore Normalizzazione Richiesta";
        break;
      // Every declared constant has a case above, so this branch is only reached by a constant
      // added later without its own case, and then the message stays null.
      default:
        break;
    }
  };
  /**
   * Overrides Throwable's method. Because the constructor never passes text to the superclass,
   * this override is what makes toString, printStackTrace and logging show the chosen message; it
   * returns null only when the default branch was taken.
   */
  public String getMessage() {
    return smotivo;
  }

}
