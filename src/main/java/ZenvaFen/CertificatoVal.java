/*
 * Opens the UTENTE.KS keystore in the directory given first on the command line, prints the
 * details of its encryption certificate and turns the certificate's validity status into an OK or
 * NOK string with a date. That string is written on its own to the file named by rc.acbl, and the
 * success record goes to the esito file. Any failure is written to the esito file and ends the run
 * with -1, so ambiente returns only when the keystore was read.
 */
package ZenvaFen;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import sogei.V9TJS000.sicurezza.GestoreCertificato;
import sogei.V9TJS000.sicurezza.GestoreKeyStoreException;
import sogei.V9TJS000.sicurezza.GestoreKeystore;

import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;

public class CertificatoVal {

	private static Gerrori err;
	private static Class classe = CertificatoVal.class;
	private static String FS = File.separator;
	public static PrintWriter fileLog;

	public static void main(String args[]) {

		// Scrivo aiuto per la riga di comando con relativi parametri necessari
		// all'esecuzione 
		RigaComando rc = new RigaComando(args,false,classe,
			 "Utilizzo : "+classe.getCanonicalName()+
			 " DIRCHIAVI PASSWORD DIRETTORIO" ) ;

		// rc.utente is passed as the key directory.
		String ritorno = ambiente(rc.utente, rc.password, rc.esito); 
		scriviesito(rc.acbl,ritorno,rc.esito);

		// Avverto che l'escuzioni è andata a buon fine
		err = new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
		System.exit(0);

	}

// ----------------------------------------------------------------------------

	private static String ambiente(String dir_chiavi, String password,String esito) {

		// This stays empty when the status is none of 1, 2, 4 or 8, and in that case an empty file
		// is written.
		String ritorno = "";
		
		try {

			GestoreKeystore GK = new GestoreKeystore(dir_chiavi+FS+"UTENTE.KS",password);
			// The result of this call is not kept, and every printed and returned value comes from
			// the certificate returned by getX509Cifra.
			GK.getX509Firma();
			GestoreCertificato gc = GK.getX509Cifra();
			System.out.println("Codice Fiscale : "+gc.getCF());
			System.out.println("Valido dal     : "+gc.getStartValidity());
			System.out.println("Valido al      : "+gc.getEndValidity());
			System.out.print("Valido ?       : ");
			// Not yet valid gives NOK with the start date, valid and about to expire both give OK
			// with the end date, and expired gives NOK with the end date.
			switch (gc.getValidityStatus()) {
			case 1:
				System.out.println("Non ancora valido");
				ritorno = "NOK|"+gc.getStartValidity();
				break;
			case 2:
				System.out.println("Valido");
				ritorno = "OK|"+gc.getEndValidity();
				break;
			case 4:
				System.out.println("Sta per scadere");
				ritorno = "OK|"+gc.getEndValidity();
				break;
			case 8:
				System.out.println("Scaduto");
				ritorno = "NOK|"+gc.getEndValidity();
				break;
			}
			System.out.println("Versione       : "+gc.getVersion());
			System.out.println("Utilizzo       : "+gc.getKeyUsage());
			System.out.println("Numero di Serie: "+gc.getSerialNo());
			System.out.println("Organization   : "+gc.getOrganization());
			System.out.println("Organization Un: "+gc.getOrganizationUnit());
			System.out.println("Cert.Aut       : "+gc.getCA());
			System.out.println("C.A. Country   : "+gc.getCACountry());
			System.out.println("C.A. Organizat.: "+gc.getCAOrganization());
			System.out.println("C.A. Org. Unit : "+gc.getCAOrganizationUnit());
			GK.closeRepository();
			
		} catch (GestoreKeyStoreException gestorekeystoreexception) { 
				// The keystore's own message is carried into a GENERICO error, while the later
				// catches wrap the exception as it is.
				TsException te = new TsException(TsException.eErrori.GENERICO);
				te.smotivo = gestorekeystoreexception.getMessaggio();
				err = new Gerrori(te,classe);
				err.scrivierrore(esito);
				System.exit(-1);
		} catch (Exception exception) { 
				err = new Gerrori(exception,classe);
				err.scrivierrore(esito);
				System.exit(-1);
		} catch (Throwable t) { 
				err = new Gerrori(t,classe);
				err.scrivierrore(esito);
				System.exit(-1);
		} 
		return ritorno; 
	}
	
// ----------------------------------------------------------------------------

	// Scrive il risultato dell'esecuzione sul file di esito
	private static void scriviesito(String acbl,String testo,String es) {
		try {
		 	// Deleting first matters because RandomAccessFile in rw mode keeps an existing file's
		 	// bytes, so a shorter new text would leave old bytes after it.
		 	File delfile = new File(acbl);
			delfile.delete();
			RandomAccessFile esito = new RandomAccessFile(acbl,"rw");
			// writeBytes keeps only the low eight bits of each char.
			esito.writeBytes(testo);
			esito.close();
	    } catch(IOException ioe) {
			err = new Gerrori(ioe,classe);
			err.scrivierrore(es);
	    	System.exit(-1);
	    } catch(Exception exception) {
			err = new Gerrori(exception,classe);
			err.scrivierrore(es);
	    	System.exit(-1);
	    }
	}
	
}
