/*
 * Parses the command line shared by the procedures into public fields. The private constructor
 * takes three or one positional arguments, derives the work-file paths from DIR, applies each
 * remaining argument as an option, then checks the options the usage string marks as required. Any
 * TsException prints the usage, writes the outcome to esito and exits with status 1; before DIR is
 * validated esito is still the relative name, so early errors land in the working directory.
 */
package uty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/** riga di comando comune a tutte le procedure:
 *  USER PASSWORD DIR [opzioni] oppure DIR [opzioni]; i file di lavoro stanno in DIR.
 *  Le opzioni scritte senza <> nella stringa di utilizzo sono obbligatorie.
 *  Se la riga non e' valida scrive l'utilizzo, l'errore nel file esito ed esce. */
public class RigaComando
{
	public String	utente = "", password = "", dirtemp = "",
					esito = "esito", acbl = "", dacbl = "", lastrec = "", comucsv = "",
					delegante = "", pincode = "", newpwd = "", proxyh = "",
					avvmodo = "", avvanno = "", modoelencocf = "A", dllpath = "", fileprop = "";
	public boolean	html = false, debug = false, isScambiCee = false;
	public int		proxyp = 0, timeout = 0, sotimeout = 0, backyear = 1;
	/**
	 * Defaults to construction time; CDATA= replaces it.
	 */
	public GregorianCalendar gdata = new GregorianCalendar();

	private String FS = File.separator;

	/** USER PASSWORD DIR [opzioni]; condacbl: la procedura legge DIR/dacbl */
	public RigaComando(String[] args, boolean condacbl, Class c, String utilizzo)
	{
		this(args, 3, condacbl, c, utilizzo);
	}

	/** DIR [opzioni] */
	public RigaComando(String[] args, Class c, String utilizzo)
	{
		this(args, 1, false, c, utilizzo);
	}

	private RigaComando(String[] args, int posizionali, boolean condacbl, Class c, String utilizzo)
	{
		try
		{
			// Too few arguments fail before any field is set.
			if (args.length < posizionali) throw new TsException(TsException.eErrori.ARGNV);
			if (posizionali == 3)
			{
				utente = args[0].trim();
				password = args[1].trim();
				isScambiCee = password.equals("1");
			}
			// DIR is the last positional argument: args[2] with user and password, args[0]
			// otherwise.
			dirtemp = args[posizionali - 1].trim();
			if (!new File(dirtemp).isDirectory()) throw new TsException(TsException.eErrori.INVALID_DIR);

			esito = dirtemp + FS + "esito";
			acbl = dirtemp + FS + "acbl";
			dacbl = dirtemp + FS + "dacbl";
			lastrec = dirtemp + FS + "lastrec";
			comucsv = dirtemp + FS + "comucsv";

			// Options apply in order, so a repeated option keeps its last value; an unrecognised
			// argument is silently ignored.
			for (int k = posizionali; k < args.length; k++) opzione(args[k].trim());

			if (condacbl && !new File(dacbl).isFile()) throw new TsException(TsException.eErrori.INVALID_DACBL);
			if (richiesta(utilizzo, "PINCODE=") && pincode.equals(""))
				throw new TsException(TsException.eErrori.RC_NO_PINCODE);
			if (richiesta(utilizzo, "NEWPWD=") && newpwd.equals(""))
				throw new TsException(TsException.eErrori.NEW_PWD_NOT_VALID);
			// Both values are needed: MODO=1 with ANNO=1234 passes, MODO=3 or a missing ANNO
			// fails.
			if (richiesta(utilizzo, "MODO=") && !(avvmodo.matches("[012]") && avvanno.matches("\\d{4}")))
				throw new TsException(TsException.eErrori.RC_NO_AVVPAR);
		}
		catch (TsException ts)
		{
			System.out.println(utilizzo);
			new Gerrori(ts, c).scrivierrore(esito);
			System.exit(1);
		}
	}

	private static boolean richiesta(String utilizzo, String opzione)
	{
		// The leading space is what makes an option required: " PINCODE=" matches, while
		// "<PINCODE=" in the usage string does not.
		return utilizzo.contains(" " + opzione);
	}

	private void opzione(String arg) throws TsException
	{
		// Names are matched uppercased but the value keeps its case, e.g. "pincode=Ab1" gives nome
		// "PINCODE=AB1" and valore "Ab1"; without '=' the value is the whole argument.
		String nome = arg.toUpperCase(), valore = arg.substring(arg.indexOf('=') + 1).trim();

		// HTML and DEBUG must be the whole argument; "HTML=1" is not recognised.
		if (nome.equals("HTML")) html = true;
		else if (nome.equals("DEBUG")) debug = true;
		else if (nome.startsWith("DELEGANTE="))
		{
			delegante = valore;
			if (delegante.equals("")) throw new TsException(TsException.eErrori.INVALID_DELEGANTE);
		}
		else if (nome.startsWith("PINCODE=")) pincode = valore;
		else if (nome.startsWith("NEWPWD=")) newpwd = valore;
		else if (nome.startsWith("PROXY=")) proxy(valore);
		else if (nome.startsWith("TIMEOUT=")) timeout = intero(valore, TsException.eErrori.TIMEOUT_NOT_NUMERIC);
		else if (nome.startsWith("SOTIMEOUT=")) sotimeout = intero(valore, TsException.eErrori.TIMEOUT_NOT_NUMERIC);
		else if (nome.startsWith("MODO=")) avvmodo = valore;
		else if (nome.startsWith("ANNO=")) avvanno = valore;
		else if (nome.startsWith("BYEAR=")) backyear = intero(valore, TsException.eErrori.BYEAR_NOT_NUMERIC);
		else if (nome.startsWith("CDATA="))
		{
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// Non-lenient parsing rejects impossible dates such as month 13 instead of rolling
				// them over.
				sdf.setLenient(false);
				// The regex is needed because parse accepts trailing text after a valid prefix.
				if (!valore.matches("\\d{8}")) throw new IllegalArgumentException(valore);
				gdata = new GregorianCalendar();
				gdata.setTime(sdf.parse(valore));
			}
			catch (Exception e)
			{
				throw new TsException(TsException.eErrori.INVALID_DATE_FORMAT);
			}
		}
		else if (nome.startsWith("DLLPATH="))
		{
			dllpath = valore;
			if (!new File(dllpath).isDirectory()) throw new TsException(TsException.eErrori.DLLPATHERROR);
		}
		else if (nome.startsWith("FILEPROP="))
		{
			fileprop = valore;
			if (!new File(fileprop).isFile()) throw new TsException(TsException.eErrori.FILEPROPERROR);
		}
	}

	/** PROXY=HOST:PORTA */
	private void proxy(String valore) throws TsException
	{
		// The last colon splits host from port, e.g. "proxy:8080" gives host "proxy" and port
		// 8080; with no colon the port stays 0 and is rejected below, so a port is required.
		int i = valore.lastIndexOf(':');
		proxyh = (i < 0 ? valore : valore.substring(0, i)).trim();
		if (proxyh.equals("")) throw new TsException(TsException.eErrori.INVALID_PHOST);
		proxyp = i < 0 ? 0 : intero(valore.substring(i + 1), TsException.eErrori.INVALID_PPORT);
		if (proxyp < 1 || proxyp > 65535) throw new TsException(TsException.eErrori.INVALID_PPORT);
	}

	private static int intero(String valore, TsException.eErrori errore) throws TsException
	{
		try
		{
			// Non-digits or a value beyond the int range both map to the caller's error code.
			return Integer.parseInt(valore.trim());
		}
		catch (NumberFormatException e)
		{
			throw new TsException(errore);
		}
	}
}
