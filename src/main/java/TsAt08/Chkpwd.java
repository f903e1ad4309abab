package TsAt08;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.Video;

/**
 * Checks the credentials by logging in and straight out again. It exits -1 if the login fails, and
 * writes "00|Operazione Completata" to the result file otherwise.
 */
public class Chkpwd {

	private static Gerrori err;
	@SuppressWarnings("rawtypes")
	private static Class classe = Chkpwd.class;
	private static Video vi ;

	public static void main(String args[]) {

		// Scrivo aiuto per la riga di comando con relativi parametri necessari
		// all'esecuzione 
		RigaComando rc = new RigaComando(args,false,classe,
			 "Utilizzo : "+classe.getCanonicalName()+
			 " USER PASSWORD DIR"+
			 " <DELEGANTE=XXXXXX> <HTML> <DEBUG> <PROXY=PROXYIP:PROXYPORT>" ) ;

		vi = new Video(rc);
		vi.setVisible(true);

		// Connetto
		Connettore co = new Connettore(classe,rc,vi);

		// Autenticazione
		vi.settalabel("Autenticazione");
		vi.avanza(50);
		co.autentica();
		// On a failed login the program exits here, so no logout is attempted.
		if (co.fatal == true) {
			System.exit(-1);
		}
		vi.avanza(25);
		co.logoutcatasto();
		co.spegni();
		vi.avanza(25);

		// Avverto che l'escuzioni è andata a buon fine
		err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);

	}
}
