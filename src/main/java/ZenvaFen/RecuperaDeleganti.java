/*
 * Authenticates through Connettore, asks it to download the list of deleganti with
 * ScaricaDeleganti, then writes a success line to rc.esito. Any fatal flag after the two
 * Connettore steps ends the run with exit code -1.
 */
package ZenvaFen;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.Video;

public class RecuperaDeleganti
{
  static private Gerrori err;
  static private Class classe = RecuperaDeleganti.class;
    
  static private Video vi;

  public static void main(String[] args)
  {
    RigaComando rc = new RigaComando(args, false, classe, "Utilizzo : "+classe.getCanonicalName()+" USERNAME PASSWORD DIRETTORIO <DEBUG> <\"PROXY=PROXYHOST:PROXYPORT\">");
    vi = new Video(rc);
    vi.setVisible(true);
    // Any delegante given on the command line is blanked before rc is handed to Connettore.
    if(rc.delegante.equals("") == false)
      rc.delegante = "";
    Connettore co = new Connettore(classe, rc, vi);
    vi.settalabel("Autenticazione");
    vi.avanza(25);
    co.autentica();
    if(co.fatal)
    	System.exit(-1);
    vi.settalabel("Controllo Deleganti");
    vi.avanza(50);
    co.ScaricaDeleganti();
    if(co.fatal)
    	System.exit(-1);
    vi.avanza(100);
    co.spegni();    
    
    err = new Gerrori();
    err.seterrore("00|Operazione Completata");
    err.scrivierrore(rc.esito);
    System.exit(0);
  }
 
}
