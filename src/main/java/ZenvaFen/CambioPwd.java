/*
 * Logs in, changes the password through Connettore and logs out, stopping with -1 whenever the
 * fatal flag is set. If forzapwd is set after that, a second Connettore logs in again to check the
 * new password, and the success record is written only after that check.
 */
package ZenvaFen;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;
import uty.Video;

public class CambioPwd {

	private static Gerrori err;
	@SuppressWarnings("rawtypes")
	private static Class classe = CambioPwd.class;
	private static Video vi ;
 
	public static void main(String args[]) {

		// Scrivo aiuto per la riga di comando con relativi parametri necessari
		// all'esecuzione 
		RigaComando rc = new RigaComando(args,false,classe,
			 "Utilizzo : "+classe.getCanonicalName()+
			 " USERNAME PASSWORD DIRETTORIO NEWPWD=NEWPASSWORD" +
			 " <DEBUG> <\"PROXY=PROXYHOST:PROXYPORT\">" ) ;

		vi = new Video(rc);
		vi.setVisible(true);

		// Connetto
		Connettore co = new Connettore(classe,rc,vi);

		// Autenticazione 
		vi.settalabel("Autenticazione");
		// The progress steps of 50, 25 and 25 add up to 100 across the first login, the password
		// change and the logout.
		vi.avanza(50);
		co.autentica();
		if (co.fatal == true) {
			System.exit(-1);
		}

		// Cambio Password
		vi.settalabel("Cambio Password");
		vi.avanza(25);
		co.changepassword();
		if (co.fatal == true) {
			System.exit(-1);
		}

		// Disconnetto 
		vi.avanza(25);
		vi.settalabel("Logout");
		co.logoutat();
		co.spegni();
		
		// Controllo Forzatamente
		if (co.forzapwd==true) {
			vi.videolog("Password forzata.\nEseguo controllo aggiuntivo !");
			// This is assigned before the new Connettore is built, so the rc it receives carries
			// the new password.
			rc.password = rc.newpwd;
			co = new Connettore(UserData.class,rc,vi);
			vi.avanza(0,0.0F);
			vi.settalabel("Autenticazione");
			vi.avanza(50);
			co.autentica();
			if (co.fatal == true) {
				// A failed check gets its own GENERICO message instead of the plain fatal exit
				// used for the first login.
				TsException te = new TsException(TsException.eErrori.GENERICO); 
				te.smotivo = "Errore in fase controllo cambio password forzato."+
						     "Autenticazione fallita";
				err = new Gerrori(te,classe);
				err.scrivierrore(rc.esito);
				System.exit(-1);
			}
			vi.avanza(25);
			vi.settalabel("Logout");
			co.logoutat();
			co.spegni();
		}

		// Avverto che l'escuzioni è andata a buon fine
		err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);

	}
}
