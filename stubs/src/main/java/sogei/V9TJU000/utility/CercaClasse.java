/*
 * STAND-IN for the Entratel utilities: finds the class of the installed module that writes the
 * receipts of a supply code. The stand-in installs one module, for the supply IVA25
 * (sogei.V9TJR000.ricevute.iva25); it has no generic classes.
 */
package sogei.V9TJU000.utility;

import java.io.File;
import java.util.Map;

public class CercaClasse
{
	static final Map<String, String> RICEVUTE = Map.of("IVA25", "sogei.V9TJR000.ricevute.iva25.IVA25TestoRicevute");

	/** la classe delle ricevute della fornitura per l'operazione (RR stampa), "" se il modulo non c'e' o il file manca */
	public String getClasseRicevute(String codiceFornitura, String tipoOp, String nomeRel)
	{
		if (!new File(nomeRel).isFile()) return "";
		return RICEVUTE.getOrDefault(codiceFornitura.trim(), "");
	}

	/** la classe generica della fornitura: nessuna nel sostituto */
	public String getClasse(String codiceFornitura, String tipoOp)
	{
		return "";
	}
}
