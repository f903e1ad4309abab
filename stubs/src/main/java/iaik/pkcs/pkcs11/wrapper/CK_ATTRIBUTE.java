/* STAND-IN for the IAIK PKCS#11 wrapper: an attribute of a PKCS#11 object (type and value), as the JDK's wrapper has it. */
package iaik.pkcs.pkcs11.wrapper;

public class CK_ATTRIBUTE
{
	public long type;
	public Object pValue;
}
