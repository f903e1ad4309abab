/* STAND-IN for the Entratel utilities: the class loader of the installed modules, those in the folder given and those on the class path. */
package sogei.V9TJU000.utility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class LocalClassLoader extends URLClassLoader
{
	public LocalClassLoader(String cartella)
	{
		super(new URL[] {url(cartella)}, LocalClassLoader.class.getClassLoader());
	}

	private static URL url(String cartella)
	{
		try
		{
			return new File(cartella).toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(cartella, e);
		}
	}
}
