/*
 * Validates one input file with BrokerDettagliVerifica and prints the result text into a ".wri"
 * file named after the input and placed in rc.dirtemp, then writes a "00" completion status
 * through Gerrori. The constructor loads settings into the static df before main touches any file.
 * A failure there, in valida or while writing exits the process with -1. When rc.isScambiCee is
 * false, the first line of the input is stripped into a temporary copy, which is validated and
 * then deleted.
 */
package IxroDex;

import it.zallavo.ag_dogane.dogane.dogana.intra.controller.DomainFacadeProxy;
import it.zallavo.ag_dogane.dogane.dogana.intra.utility.BrokerDettagliVerifica;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import uty.Gerrori;
import uty.RigaComando;

public class TestIntra {
	
	private static Gerrori err;
	private static Class classe=TestIntra.class;
	private static String FS = File.separator;
	private static DomainFacadeProxy df;
	
	public TestIntra() {
		try{
			df = new DomainFacadeProxy();
			df.caricaImpostazioni();
		}catch(Throwable t) {
			t.printStackTrace();
			System.exit(-1);
		}
	}
	
	public static void main(String[] args) {
		int p;
		String filename;
		String out;
		RigaComando rc;
		File ferrore;
		PrintStream ps = null;		
		TestIntra ti;		
		rc=new RigaComando(args,false,classe,"Utilizzo : " + classe.getCanonicalName() + " NOMEFILE [0|1] DIRETTORIO");	
		ti = new TestIntra();
		filename = new File(rc.utente).getName();
		// The output name keeps the name up to and including its last dot and appends "wri":
		// "dati.txt" gives p=4 and "dati.wri", while "dati" with no dot also gives "dati.wri".
		p=filename.lastIndexOf(".");
		out=rc.dirtemp+FS;
		if( p < 0)
			out = out + filename.trim() + ".wri";
		else 
			out = out + filename.trim().substring(0, p+1) +  "wri";
		ferrore = new File(out);
		try{
			ps = new PrintStream(ferrore);
			ps.print(ti.valida(rc.utente,rc));
			ps.flush();
			ps.close();
		}catch(Throwable t){
			err = new Gerrori(t,classe);
			err.scrivierrore(rc.esito);
			System.exit(-1);
		}	
		err=new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(rc.esito);
        System.exit(0);
		
	}
	
	public String valida(String filename,RigaComando rc){
				
			String validateResult = "";
			BrokerDettagliVerifica brokerDettagliVerifica = null;
			try{
				File  file = new File(filename);
				File  file2 = null ;
				if(rc.isScambiCee) {
					file2 = file;
				}
				else {
					file2=deleteTestataFromInterchange(file);
				}
				brokerDettagliVerifica = new BrokerDettagliVerifica(file2);
				// A non-null result right after construction is used as is. Otherwise validate()
				// runs, and its result is read only when it returns true, so a false return leaves
				// the empty string.
				if(brokerDettagliVerifica.getValidateResult() == null){
					if (brokerDettagliVerifica.validate()) {
						validateResult = brokerDettagliVerifica.getValidateResult() ;				
					}
				}
				else {
					validateResult = brokerDettagliVerifica.getValidateResult() ;		
				}
				brokerDettagliVerifica.closeParser();
				if (!rc.isScambiCee) {
					file2.delete();
				}
			}catch (Exception e){
				err = new Gerrori(e,classe);
				err.scrivierrore(rc.esito);
				System.exit(-1);
			}
			return validateResult;
	}
	
	/**
	 * Copies every line after the first into a sibling file whose path ends in ".appo", writing
	 * each line back with the platform line separator; the caller deletes the copy.
	 */
	private File deleteTestataFromInterchange(File file) throws IOException{

		File file2 = new File(file.getPath()+".appo");
		BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file2));
		String s = bufferedReader.readLine();
		while((s = bufferedReader.readLine()) != null){
			bufferedWriter.write(s);
			bufferedWriter.newLine();
		}
		bufferedReader.close();
		bufferedWriter.close();
		return file2;

	}
	

}
