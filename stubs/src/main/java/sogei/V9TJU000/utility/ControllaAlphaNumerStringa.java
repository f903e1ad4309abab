/* STAND-IN for the Entratel utilities: string checks. */
package sogei.V9TJU000.utility;

public class ControllaAlphaNumerStringa
{
	public boolean isNumerique(String s)
	{
		return s.matches("\\d+");
	}
}
