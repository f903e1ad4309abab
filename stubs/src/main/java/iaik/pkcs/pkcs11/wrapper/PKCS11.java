/*
 * STAND-IN for the IAIK PKCS#11 wrapper: the calls of a PKCS#11 module, each handed on to the
 * JDK's own wrapper (sun.security.pkcs11.wrapper, exported to the class path with
 * --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED).
 */
package iaik.pkcs.pkcs11.wrapper;

import sun.security.pkcs11.wrapper.CK_NOTIFY;

public class PKCS11
{
	private final sun.security.pkcs11.wrapper.PKCS11 modulo;

	PKCS11(sun.security.pkcs11.wrapper.PKCS11 modulo)
	{
		this.modulo = modulo;
	}

	/** il wrapper del JDK inizializza il modulo quando lo carica */
	public void C_Initialize(Object argomenti) throws PKCS11Exception
	{
	}

	/** il JDK tiene un modulo per libreria e lo riconsegna a ogni caricamento: non va chiuso */
	public void C_Finalize(Object riservato) throws PKCS11Exception
	{
	}

	public long[] C_GetSlotList(boolean conToken) throws PKCS11Exception
	{
		try { return modulo.C_GetSlotList(conToken); }
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long slot) throws PKCS11Exception
	{
		try
		{
			sun.security.pkcs11.wrapper.CK_TOKEN_INFO info = modulo.C_GetTokenInfo(slot);
			CK_TOKEN_INFO ritorno = new CK_TOKEN_INFO();
			ritorno.serialNumber = info.serialNumber;
			return ritorno;
		}
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
	}

	public long C_OpenSession(long slot, long flag, Object applicazione, Object notifica) throws PKCS11Exception
	{
		try { return modulo.C_OpenSession(slot, flag, applicazione, (CK_NOTIFY) notifica); }
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
	}

	public void C_CloseSession(long sessione) throws PKCS11Exception
	{
		try { modulo.C_CloseSession(sessione); }
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
	}

	private static sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] attributi(CK_ATTRIBUTE[] modello)
	{
		sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] ritorno = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE[modello.length];
		for (int i = 0; i < modello.length; i++) ritorno[i] = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE(modello[i].type, modello[i].pValue);
		return ritorno;
	}

	public void C_FindObjectsInit(long sessione, CK_ATTRIBUTE[] modello) throws PKCS11Exception
	{
		try { modulo.C_FindObjectsInit(sessione, attributi(modello)); }
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
	}

	public long[] C_FindObjects(long sessione, long massimo) throws PKCS11Exception
	{
		try { return modulo.C_FindObjects(sessione, massimo); }
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
	}

	public void C_FindObjectsFinal(long sessione) throws PKCS11Exception
	{
		try { modulo.C_FindObjectsFinal(sessione); }
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
	}

	/** legge i valori degli attributi e li riporta nel modello */
	public void C_GetAttributeValue(long sessione, long oggetto, CK_ATTRIBUTE[] modello) throws PKCS11Exception
	{
		sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] valori = attributi(modello);
		try { modulo.C_GetAttributeValue(sessione, oggetto, valori); }
		catch (sun.security.pkcs11.wrapper.PKCS11Exception e) { throw new PKCS11Exception(e); }
		for (int i = 0; i < modello.length; i++) modello[i].pValue = valori[i].pValue;
	}
}
