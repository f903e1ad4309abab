package ZenvaFen;

import java.util.ArrayList;
import java.util.List;

import uty.Connettore;
import uty.Gerrori;
import uty.RigaComando;
import uty.Video;

public class UserData {
	private static Gerrori err;
	/**
	 * The usage text and Connettore are given ControlloInvio's class, not UserData's.
	 */
	private static Class classe = ControlloInvio.class;
	private static Video vi;
	private static String savedele = "";

	public static void main(String[] args) {
		RigaComando rc = new RigaComando(args,
											false,
											classe,
											"Utilizzo : "+ 
												classe.getCanonicalName() +
												" USERNAME PASSWORD DIRETTORIO " +
												"<DELEGANTE=XXXXXX> <DEBUG> <\"PROXY=PROXYHOST:PROXYPORT\">");
        
        vi = new Video(rc);
        
        // Se è stato scelto di non trascinare il delegante ma di specificarlo riparto con lui
		if (!rc.delegante.equals("") && !rc.delegante.equals(rc.utente) ){
			savedele = rc.delegante;
			rc.delegante = "";
		}
		
		Connettore co = new Connettore(classe,rc,vi);
		vi.settalabel("Autenticazione");
		vi.avanza(25);
		
		// Autentico l'utente e mi assumo i dati di trascinamento
		co.autentica();
		if (co.fatal)  System.exit(-1);
		
		vi.settalabel("Controllo Dati");
		List<String> uscita = new ArrayList<String>();

		// SCARICO SU FILE QUELLO DELL'USER
		
		if (co.fatal)  System.exit(-1);
		uscita.add(co.recuperainformazioni());
		
		vi.avanza(75);

		// SCARICO SUL FILE UNIVOCO QUELLO DEL DELEGANTE
		if (!savedele.equals("")) {
			rc.delegante = savedele;
			co.sceglidelegante();
			if (co.fatal)  System.exit(-1);
			uscita.add(co.recuperainformazioni());
		}
		vi.avanza(100);
		co.spegni();
		
        // One entry per identity: the user's data, then the delegate's when one was set aside.
        co.scriviuscitaat(uscita);
        if (co.fatal)  System.exit(-1);

		// The success line is written only when no step reported fatal.
		err = new Gerrori();
        err.seterrore("00|Operazione Completata");
    	err.scrivierrore(rc.esito);
    	System.exit(0);
	}

	
	
}
