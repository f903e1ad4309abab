/*
 * STAND-IN for the Entratel utilities: creates an instance of a module's class through a class
 * loader and invokes one of its methods by name, by reflection, with the arguments added.
 */
package sogei.V9TJU000.utility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClassRunner
{
	private final ClassLoader loader;
	private final String classe, metodo;
	private final List<Object> argCostruttore = new ArrayList<Object>(), argomenti = new ArrayList<Object>();
	private int numArgCostruttore, numArgomenti;
	private Object istanza;

	public ClassRunner(ClassLoader loader, String classe, String metodo)
	{
		this.loader = loader;
		this.classe = classe;
		this.metodo = metodo;
	}

	public void setNumArgConstructor(int numero)
	{
		numArgCostruttore = numero;
		argCostruttore.clear();
	}

	public void addArgConstructor(Object argomento)
	{
		argCostruttore.add(argomento);
	}

	public void setNumberOfArguments(int numero)
	{
		numArgomenti = numero;
		argomenti.clear();
	}

	public void addArgument(Object argomento)
	{
		argomenti.add(argomento);
	}

	public void createInstance() throws Exception
	{
		Class<?> c = Class.forName(classe, true, loader);
		if (argCostruttore.size() == numArgCostruttore)
			for (Constructor<?> k : c.getConstructors())
				if (compatibili(k.getParameterTypes(), argCostruttore))
				{
					istanza = k.newInstance(argCostruttore.toArray());
					return;
				}
		throw new NoSuchMethodException(classe + ": nessun costruttore con " + numArgCostruttore + " argomenti");
	}

	public Object invokeMethod() throws Exception
	{
		if (argomenti.size() == numArgomenti)
			for (Method m : istanza.getClass().getMethods())
				if (m.getName().equals(metodo) && compatibili(m.getParameterTypes(), argomenti))
					return m.invoke(istanza, argomenti.toArray());
		throw new NoSuchMethodException(classe + "." + metodo + " con " + numArgomenti + " argomenti");
	}

	private static boolean compatibili(Class<?>[] tipi, List<Object> valori)
	{
		if (tipi.length != valori.size()) return false;
		for (int i = 0; i < tipi.length; i++)
		{
			Object v = valori.get(i);
			Class<?> t = tipi[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(tipi[i]).wrap().returnType() : tipi[i];
			if (v == null ? tipi[i].isPrimitive() : !t.isInstance(v)) return false;
		}
		return true;
	}
}
