/*
 * Checks that the given credentials can log in: it shows the progress window, authenticates
 * through a Connettore and exits with -1 if that leaves fatal set. Otherwise it logs out of
 * catasto, shuts the connector down and writes "00|Operazione Completata" to the esito target
 * before exiting with 0.
 */
package GalvaLin;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.Video;



public class Chkpwd {
	
	private static Gerrori err;
	private static Class classe = Chkpwd.class;
	private static Video vi; //la gui di progresso	
	

	public static void main(String[] args) {
		RigaComando rc = new RigaComando(args,false,classe,"Utilizzo : " + classe.getCanonicalName() + " USER PASSWORD DIR PINCODE=XXXXXXXX <DELEGANTE=XXX> <HTML> <DEBUG> <PROXY=PROXYIP:PROXYPORT>");
		
		vi = new Video(rc);
		vi.setVisible(true);
		
		Connettore co = new Connettore(classe,rc,vi);
		
		vi.settalabel("Autenticazione");
		vi.avanza(50);
		co.autentica();
		if (co.fatal) System.exit(-1);
		vi.avanza(25);
		co.logoutcatasto();
		co.spegni();		
		vi.avanza(25);

		err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);
	}
}
