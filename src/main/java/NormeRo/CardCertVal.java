package NormeRo;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import sun.security.x509.X500Name;

import uty.Gerrori;
import uty.RigaComando;
import uty.TsException;

/**
 * Reads every certificate from the tokens on the cards found and writes one fixed-width record per
 * card and usage to the acbl file. The exit code is 0 on success and -1 when no record was
 * collected.
 */
public class CardCertVal {
	private static PrintStream log=System.out;
	private static Gerrori err;
	private static Class classe = CardCertVal.class;
	private static String esito="";
	private static String acbl="";
	private static String fileprop="";
	/**
	 * Keyed by trimmed card number plus usage letter, so a later certificate with the same card
	 * and usage replaces the earlier one.
	 */
	private static Hashtable ht=new Hashtable();

	public static void main(String[] args) {
		RigaComando rc=new RigaComando(args,classe,"Utilizzo : "+classe.getCanonicalName() +" DIRETTORIOELAB <DLLPATH=X:\\PATHDLL> <FILEPROP=X:\\sc.properties>");
		acbl=rc.acbl;
		esito=rc.esito;
		fileprop=rc.fileprop;
		
		// Get a reference to the private static field sys_paths.
		// This stores the paths as a String array after they are
		// fetched from the property called java.library.path.
		Class loaderClass = ClassLoader.class;
		try {
		    Field userPaths = loaderClass.getDeclaredField("sys_paths");
		    userPaths.setAccessible(true);
		    
		    // Reset the sys_paths field of the ClassLoader to null.
		    userPaths.set(null, null);
		} catch(NoSuchFieldException nsf) { // dal JDK 9 il campo non c'e': java.library.path non si ricarica
		} catch(Throwable t) {
		    t.printStackTrace();
		    err=new Gerrori(t,classe);
			err.scrivierrore(esito);
			System.exit(-1);
		}
		String libFolderPath="";
		String currPath = System.getProperty("user.dir");
		if(!rc.dllpath.equals(""))
			libFolderPath=rc.dllpath;
		else
			libFolderPath= currPath + File.separatorChar + "dll";  
		// The dll folder is appended after the existing entries with ';', the Windows path
		// separator.
		String libraryPath =System.getProperty("java.library.path").concat(";"+ libFolderPath);
		System.setProperty("java.library.path",libraryPath);
		PCSCHelper pcsc=new PCSCHelper(rc,true);
		// find all smart cards present
		List cards=pcsc.findCards();
		//for ciclo per le smartcard
		CardInfo ci=null;
		// Each card gets its own library load. Token errors are logged and the next token is
		// tried, so one bad token does not stop the card.
		for (Object oci:cards){
			try {
				ci=(CardInfo) oci;
				PCSC11helper pcsc11h = new PCSC11helper(rc);
				pcsc11h.initlib(ci.getProperty("lib"));
				long[] tokenIDs=pcsc11h.GetSlotList(true);
				// A null slot list means listing failed; the library is still finalized before
				// moving to the next card.
				if (tokenIDs == null)
				{
					pcsc11h.finalizelib();
					continue;
				}
				PKCS11 p=pcsc11h.getPkcs11Module();
				for (int i=0;i<tokenIDs.length;i++)
				{
					try
					{
						CK_TOKEN_INFO ti =  p.C_GetTokenInfo(tokenIDs[i]);
						findCertificateWithNonRepudiationCritical(tokenIDs[i],p,String.valueOf(ti.serialNumber));
					}
					catch (PKCS11Exception ex)
					{
						log.println("PKCS11Exception : " + ex.getMessage());
					}
					catch (TokenException ex)
					{
						log.println("Token Exception : " + ex.getMessage());
					}
					catch (CertificateException ex)
					{
						log.println("Certificate Exeception : " + ex.getMessage());
					}
					
				}
				pcsc11h.finalizelib();
			}
			catch (IOException ex) 
			{
				log.println("Libreria "+ ci.getProperty("lib") + " non trovata...");
			}
			catch (PKCS11Exception ex)
			{
				log.println("PKCS11Exception : " + ex.getMessage());
				continue;
			}
			
		}//fine for lettore
		// When no record was collected, the error goes to the esito file and the acbl file is
		// never written.
		if (ht.isEmpty())
		{
			TsException te=new TsException(TsException.eErrori.NOCERTFOUND);
			err=new Gerrori(te,classe);
			err.scrivierrore(esito);
			System.exit(-1);
		}
		scriviesito();
		
		err=new Gerrori();
		err.seterrore("00|Operazione Completata");
		err.scrivierrore(esito);
		System.exit(0);
	}
	
	/**
	 * genera il file con la struttura dei certificati presenti sulle carte
	 *
	 */
	private static void scriviesito()
	{
		File facbl=new File(acbl);
		PrintStream ps=null;
		try {
			ps=new PrintStream(facbl);
			// Hashtable enumeration order is unspecified, so the record order in the file is not
			// fixed.
			Enumeration e=ht.keys();
			while(e.hasMoreElements())
			{
				String key=(String)e.nextElement();
				ps.println(ht.get(key));
			}

		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(91);
		}
		ps.flush();
		ps.close();

	}
	/**
	 * Opens a relativeHandle to a session.
	 */
	public static long openSession(long aTokenHandle,PKCS11 p) throws TokenException {
		// Without CKF_RW_SESSION this is a read-only session, and no login is done, so only
		// objects visible without login are found.
		return p.C_OpenSession(aTokenHandle, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
	}
	/**
	 * Reads every certificate on the token and records its key usage,
	 * validity dates, issuer and subject, keyed by card number and usage.
	 */
	public static void findCertificateWithNonRepudiationCritical(long token,PKCS11 p,String cardnumber) throws TokenException, CertificateException{
		long certKeyHandle=-1L;
		long s = openSession(token,p);
		if (s==-1)
			return;
		// search for all certificates
		CK_ATTRIBUTE[] attributeTemplateList = new CK_ATTRIBUTE[1];
		attributeTemplateList[0] = new CK_ATTRIBUTE();
		attributeTemplateList[0].type = PKCS11Constants.CKA_CLASS;
		// use the certificate object class as value
		attributeTemplateList[0].pValue = Long.valueOf(PKCS11Constants.CKO_CERTIFICATE);
		p.C_FindObjectsInit(s, attributeTemplateList);
		// At most 100 certificate objects are read per token; any beyond that are not seen.
		long[] availableCertificates = p.C_FindObjects(s, 100);
		p.C_FindObjectsFinal(s);
		if (availableCertificates != null) {
			// check for each certificate the "key usage" extension
			byte[] certBytes = null;
			X509Certificate javaCert = null;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = null;
			for(int i = 0; i < availableCertificates.length &&
					certKeyHandle < 0; i++) {
				certBytes =
					getDEREncodedCertificate(availableCertificates[i],s,p);
				bais = new ByteArrayInputStream(certBytes);
				try
				{
					javaCert = (X509Certificate) cf.generateCertificate(bais);
				}
				catch (CertificateException ex)
				{
					System.out.println("Certificate Exeception : " + ex.getMessage());
					continue;
				}
				X500Name Issuer = (X500Name)javaCert.getIssuerDN();
				X500Name Subject = (X500Name)javaCert.getSubjectDN();
				boolean[] keyUsages = javaCert.getKeyUsage();
				String sa="";
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
				String dal=sdf.format(javaCert.getNotBefore());
				String al=sdf.format(javaCert.getNotAfter());
				// F = non repudiation, C = key/data encipherment, E = both
				if (keyUsages != null)
				{
					// X.509 key usage bits: 1 is nonRepudiation, 2 keyEncipherment, 3
					// dataEncipherment. Without the extension, sa stays empty and the key is the
					// bare card number.
					if (keyUsages[1])
						sa="F";
					if (keyUsages[2] || keyUsages[3])
					{
						if (sa.equals(""))
							sa="C";
						else
							sa="E";
					}	
				}
				String is="";
				String su="";
				try
				{
					// Null name parts become empty strings through formatta and are then
					// space-padded to their width.
					if (Issuer!=null)
						is=String.format("%-100s%-5s%-100s%-100s",formatta(Issuer.getCommonName(),100),formatta(Issuer.getCountry(),5),formatta(Issuer.getOrganization(),100),formatta(Issuer.getOrganizationalUnit(),100));
					if (Subject!=null)
						su=String.format("%-100s%-5s%-50s%-50s%-100s",formatta(Subject.getCommonName(),100),formatta(Subject.getCountry(),5),formatta(Subject.getSurname(),50),formatta(Subject.getGivenName(),50),formatta(Subject.getDNQualifier(),100));
				}
				catch (IOException ex)
				{
					System.out.println("IOException : " + ex.getMessage());
					continue;
				}
				// The record is 30+1+8+8+500+305+305 = 1157 characters. Issuer is 100+5+100+100,
				// subject 100+5+50+50+100. The card number is not cut, so one longer than 30
				// widens the record.
				ht.put(cardnumber.trim()+sa,String.format("%-30s%1s%-8s%-8s%-500s%-305s%-305s",cardnumber.trim(),sa,dal,al,formatta(javaCert.getSubjectDN().toString(),500),is,su));
			}
		}
		closeSession(s,p);
	}
	/**
	 * Closes a relativeHandle to a session.
	 */
	public static void closeSession(long sessionHandle,PKCS11 p) throws PKCS11Exception {
		p.C_CloseSession(sessionHandle);
	}
	/**
	 * Retrieves the DER encoded raw data of a X.509.PKC certificate
	 * for a given certificate handle.
	 */
	public static byte[] getDEREncodedCertificate(long certHandle,
			long sessionHandle,PKCS11 p) throws PKCS11Exception {
		CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
		template[0] = new CK_ATTRIBUTE();
		template[0].type = PKCS11Constants.CKA_VALUE;
		p.C_GetAttributeValue(sessionHandle, certHandle, template);
		return (byte[]) template[0].pValue;
	}

	/**
	 * Checks whether the KeyUsage non repudiation extension is correctly there.
	 * The extension must be marked critical and must be OID = { 2 5 29 15 }.
	 */
	static boolean isKeyUsageNonRepudiationCritical(
			X509Certificate javaCert) {
		boolean isNonRepudiationPresent = false;
		boolean isKeyUsageCritical =false;
		// first check whether this extension is marked critical
		Set oids = javaCert.getCriticalExtensionOIDs();
		if(oids != null) {
			isKeyUsageCritical = oids.contains("2.5.29.15");
		}
		// now check whether the key usage non repudiation is correctly set
		boolean[] keyUsages = javaCert.getKeyUsage();
		if(keyUsages != null) {
			isNonRepudiationPresent = keyUsages[1];
		}
		return isKeyUsageCritical && isNonRepudiationPresent;
	}
	/**
	 * A null value gives "". A trimmed length over len keeps the first len characters of the
	 * untrimmed value, leading spaces included: "  abcd" with len 3 gives "  a".
	 */
	private static String formatta(String arg, int len)
	{
		String s="";
		if (arg==null)
			return s;
		
		if (arg.trim().length()>len)
			s=arg.substring(0, len);
		else
			s=arg.trim();
		
		return s;
	}
}
