/*
 * Loads one PKCS#11 library through the IAIK wrapper and gives access to it: initlib connects and
 * initializes, GetSlotList reads slots, finalizelib shuts it down. The module field is static, so
 * every instance shares it, and initlib must run first.
 */
package NormeRo;

import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.io.PrintStream;

import uty.Gerrori;
import uty.RigaComando;

public class PCSC11helper
{
	private static PrintStream log = System.out;
	private static PKCS11 pkcs11Module=null;
	private RigaComando rc=null;
	private static Gerrori err;
	private static Class classe = PCSC11helper.class;
	
	public PCSC11helper(RigaComando rc)
	{
		this.rc=rc;
	}
	public void initlib(String lib) throws IOException, PKCS11Exception
	{
		pkcs11Module = PKCS11Connector.connectToPKCS11Module(lib.trim());
		pkcs11Module.C_Initialize(null);
	}
	public void finalizelib()
	{
		try 
		{
			pkcs11Module.C_Finalize(null);
		} 
		catch (Throwable ex) 
		{
			err=new Gerrori(ex,classe);
			err.scrivierrore(rc.esito);
			// Any failure during finalization is logged to rc.esito and then ends the whole
			// process with status -1.
			System.exit(-1);
		}
	}
	public long[] GetSlotList(boolean b) 
	{
		try {
			return pkcs11Module.C_GetSlotList(b);
		} catch (PKCS11Exception ex) {
			// A PKCS#11 error comes back as null rather than an exception, so callers must check
			// for null.
			return null;
		}

	}
	public PKCS11 getPkcs11Module() {
		return pkcs11Module;
	}
}
