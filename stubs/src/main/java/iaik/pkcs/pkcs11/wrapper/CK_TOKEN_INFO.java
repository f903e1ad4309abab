/* STAND-IN for the IAIK PKCS#11 wrapper: a token's information (the fields read here). */
package iaik.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO
{
	public char[] serialNumber;
}
