/*
 * STAND-IN for the communications-printing host application, its part only: loads the models
 * and the fields' positions, chooses the model, and asks WinFornDicTs for one PDF of the supply's
 * declarations, as the host's window does.
 * Usage: zallavo.gtpi.grafica.EsempioStampa MODEL(UNIPF|730|770) OUTPUT_FOLDER [SUPPLY DECLARATION...]
 */
package zallavo.gtpi.grafica;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import zallavo.gtpi.util.Costants;
import zallavo.gtpi.util.Modello;

public class EsempioStampa
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.out.println("Utilizzo : zallavo.gtpi.grafica.EsempioStampa MODELLO CARTELLA [FORNITURA DICHIARAZIONE...]");
			System.exit(1);
		}
		Costants.MODELLO = Modello.carica(args[0]);
		String fornitura = args.length > 2 ? args[2] : "F001";
		String[] dichiarazioni = args.length > 3 ? Arrays.copyOfRange(args, 3, args.length) : new String[] {"D001", "D002"};
		Properties posizioni = new Properties();
		try (InputStream in = new FileInputStream(Costants.HOME + "posizioni.txt"))
		{
			posizioni.load(in);
		}
		WinFornDicTs finestra = new WinFornDicTs(new Vector(Arrays.asList(fornitura)), args[1]);
		finestra.posizione = posizioni;
		String pdf = finestra.stampaMultiCom(dichiarazioni, fornitura);
		if (pdf.isEmpty())
		{
			System.out.println("Stampa non riuscita");
			System.exit(2);
		}
		System.out.println("PDF : " + args[1] + File.separator + pdf);
		System.exit(0);
	}
}
