package NormeRo;

import java.util.Hashtable;

/**
 * classe per la segnatura dei set di dati 
 *
 */
public class CardInfo 
{
	private Hashtable infos=new Hashtable();	
	
	/**
	 * aggiunge un set di dati 
	 * @param attribute
	 * @param value
	 */
	public void addProperty(String attribute,Object value)
	{
		infos.put(attribute, value);
	}
	
	/**
	 * restituisce in valore associato al set di dati specificato 
	 * @param attribute
	 * @return
	 */
	public String getProperty(String attribute)
	{
		return (String)infos.get(attribute);
	}

}
