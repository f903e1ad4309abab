/* STAND-IN for the Entratel utilities: the IBAN check, handed to iban4j. Answer: "0..." correct, "1 ..." wrong. */
package sogei.V9TJU000.utility;

import org.iban4j.Iban4jException;
import org.iban4j.IbanUtil;

public class CTRL_IBAN
{
	public String isCorrect(String iban)
	{
		try
		{
			IbanUtil.validate(iban.replace(" ", "").toUpperCase());
			return "0 IBAN corretto";
		}
		catch (Iban4jException e)
		{
			return "1 " + e.getMessage();
		}
	}
}
