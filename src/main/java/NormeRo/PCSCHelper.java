/*
 * Lists the smart cards in the PC/SC readers whose ATR is a key of a properties file, pairing each
 * with a library file from a directory. findCards takes the properties file and library directory
 * from the command line or defaults under user.dir, reads each ATR by briefly connecting, and
 * collects CardInfo entries with reader, atr and lib properties. Every failure goes through
 * errore.
 */
package NormeRo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;

/**
 * le smart card presenti nei lettori (PC/SC), ciascuna con la libreria PKCS#11 che il file
 * delle proprieta' (FILEPROP=, righe ATR=libreria, ATR in esadecimale) associa al suo ATR,
 * cercata nel direttorio DLLPATH=
 */
public class PCSCHelper
{
	private RigaComando rc;
	private boolean esci;
	private static Class classe = PCSCHelper.class;

	/** esci: su errore scrive l'esito e termina, altrimenti restituisce un elenco vuoto */
	public PCSCHelper(RigaComando rc, boolean esci)
	{
		this.rc = rc;
		this.esci = esci;
	}

	public List findCards()
	{
		List carte = new ArrayList();
		// An empty option means the default file sc.properties in the working directory; the same
		// rule gives the dll directory on the next line.
		String fileprop = rc.fileprop.equals("") ? System.getProperty("user.dir") + File.separator + "sc.properties" : rc.fileprop;
		String dllpath = rc.dllpath.equals("") ? System.getProperty("user.dir") + File.separator + "dll" : rc.dllpath;
		try
		{
			Properties librerie = new Properties();
			try (InputStream in = new FileInputStream(fileprop))
			{
				librerie.load(in);
			}
			catch (IOException e)
			{
				throw new TsException(TsException.eErrori.FILEPROPERROR);
			}
			// Checked before any reader is touched, so a bad directory fails even when no card is
			// inserted.
			if (!new File(dllpath).isDirectory()) throw new TsException(TsException.eErrori.DLLPATHERROR);

			for (CardTerminal lettore : TerminalFactory.getDefault().terminals().list())
			{
				if (!lettore.isCardPresent()) continue;
				Card carta = lettore.connect("*");
				// Keys in the properties file must be uppercase hex with no separators, e.g. ATR
				// bytes 3B 8F give "3B8F".
				String atr = HexFormat.of().withUpperCase().formatHex(carta.getATR().getBytes());
				// The connection serves only to read the ATR; false leaves the card unreset.
				carta.disconnect(false);
				String libreria = librerie.getProperty(atr);
				if (libreria == null) continue;	// carta non prevista dal file delle proprieta'
				File lib = new File(dllpath, libreria.trim());
				// A listed card with a missing library aborts the whole search, discarding cards
				// already collected.
				if (!lib.isFile()) throw new TsException(TsException.eErrori.DLLNOTFOUND);
				CardInfo ci = new CardInfo();
				ci.addProperty("reader", lettore.getName());
				ci.addProperty("atr", atr);
				ci.addProperty("lib", lib.getPath());
				carte.add(ci);
			}
			if (carte.isEmpty()) throw new TsException(TsException.eErrori.NOCARDFOUND);
		}
		catch (TsException ts)
		{
			return errore(ts);
		}
		catch (CardException ce)
		{
			// CardException from listing readers or connecting is reported as NOCARDFOUND.
			return errore(new TsException(TsException.eErrori.NOCARDFOUND));
		}
		return carte;
	}

	private List errore(TsException ts)
	{
		// With esci set the JVM exits here, so callers get an empty list only when esci is false.
		if (esci)
		{
			new Gerrori(ts, classe).scrivierrore(rc.esito);
			System.exit(-1);
		}
		return new ArrayList();
	}
}
