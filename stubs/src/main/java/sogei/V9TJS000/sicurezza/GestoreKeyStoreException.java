/* STAND-IN for the Entratel security library: the keystore's errors, with their message. */
package sogei.V9TJS000.sicurezza;

public class GestoreKeyStoreException extends Exception
{
	public GestoreKeyStoreException(String messaggio)
	{
		super(messaggio);
	}

	public String getMessaggio()
	{
		return getMessage();
	}
}
