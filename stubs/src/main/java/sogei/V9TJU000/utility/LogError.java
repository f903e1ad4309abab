/* STAND-IN for the Entratel utilities: the application's one error log, named by its file (the tools only open it; nothing is written to it). */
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
