package uty;

import java.io.File;
import java.io.FileOutputStream;

/** la riga di esito che ogni procedura lascia nel file "esito":
 *  "00|Operazione Completata" se tutto va a buon fine, "01|motivo" per un errore previsto (TsException),
 *  "99|eccezione" per un errore imprevisto */
public class Gerrori
{
	private String errore = "";

	public Gerrori() {}

	public Gerrori(Throwable t, Class c)
	{
		String motivo = t.getMessage() == null ? t.toString() : t.getMessage();
		seterrore((t instanceof TsException ? "01|" : "99|") + motivo.replaceAll("[\r\n]+", " "));
		System.err.println(c.getName() + " : " + errore);
	}

	public void seterrore(String stringa)
	{
		errore = stringa;
	}

	public void scrivierrore(String fileuscita)
	{
		new File(fileuscita).delete();
		try
		{
			FileOutputStream fout = new FileOutputStream(fileuscita);
			fout.write((errore + "\r\n").getBytes());	//Windows !!!
			fout.flush();fout.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			System.out.println("Errore Apertura file uscita. Esco !!!");
		}
	}
}
