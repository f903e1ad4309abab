/* STAND-IN for the Entratel application's version: the text written into record A (10 characters). */
package sogei.V9TJG000.generale;

public class VersioneApplicazione
{
	public String getVersioneData()
	{
		return "V9TJ 1.0.0";
	}
}
