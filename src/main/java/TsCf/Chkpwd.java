/*
 * Runs one sign-in cycle from the command line: builds the argument reader, progress window and
 * Connettore, then calls autentica, logoutcf and spegni in that order while advancing the progress
 * bar, and finally writes a success outcome through Gerrori to rc.esito.
 */
package TsCf;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.Video;

public class Chkpwd {
	
	private static Gerrori err;
	private static Class classe=TsCf.Chkpwd.class;
    private static Video vi ; 
	
	public static void main(String[] args) {
		
		RigaComando rc=new RigaComando(args,false,classe,"Utilizzo : "+classe.getCanonicalName()+" USER PASSWORD DIR <DELEGANTE=XXX> <HTML> <DEBUG> <PROXY=PROXYIP:PROXYPORT>");	
        vi =new  Video(rc);
        vi.setVisible(true);
        Connettore co=new Connettore(classe,rc,vi);
        vi.settalabel("Autenticazione");
        vi.avanza(50);
		co.autentica();
		// When autentica leaves fatal set, the process ends with -1, so logoutcf, spegni and the
		// success outcome are skipped.
		if (co.fatal) {System.exit(-1);}
		co.logoutcf();
		vi.avanza(25);
		co.spegni(); 
		vi.avanza(25);		
		err=new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
        System.exit(0);				
	}
	
}
