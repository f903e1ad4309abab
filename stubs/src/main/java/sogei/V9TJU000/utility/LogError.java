/* STAND-IN for the Entratel utilities: the error log, one for the application, kept in the file named. */
package sogei.V9TJU000.utility;

public class LogError
{
	private static LogError istanza;
	private final String file;

	private LogError(String file)
	{
		this.file = file;
	}

	public static synchronized LogError getInstance(String file)
	{
		if (istanza == null) istanza = new LogError(file);
		return istanza;
	}
}
