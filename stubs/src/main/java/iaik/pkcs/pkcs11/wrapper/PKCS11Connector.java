/* STAND-IN for the IAIK PKCS#11 wrapper: loads a PKCS#11 library through the JDK's own wrapper (module jdk.crypto.cryptoki, which initializes it). */
package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;

public class PKCS11Connector
{
	public static PKCS11 connectToPKCS11Module(String libreria) throws IOException, PKCS11Exception
	{
		try
		{
			return new PKCS11(sun.security.pkcs11.wrapper.PKCS11.getInstance(libreria, "C_GetFunctionList", null, false));
		}
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e)
		{
			throw new PKCS11Exception(e);
		}
	}
}
