/*
 * STAND-IN for the Entratel security library: a user's X.509 certificate. The tax code is the
 * subject's CN; dates are dd/MM/yyyy; the validity state is 1 not yet valid, 2 valid, 4 expiring
 * (within 30 days, a threshold the stand-in fixes), 8 expired.
 */
package sogei.V9TJS000.sicurezza;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class GestoreCertificato
{
	static final long GIORNI_SCADENZA = 30;
	static final String[] UTILIZZI = {"digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
			"keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

	private final X509Certificate cert;

	GestoreCertificato(X509Certificate cert)
	{
		this.cert = cert;
	}

	public X509Certificate getCertificato()
	{
		return cert;
	}

	/** il valore di un attributo (CN, O, OU, C) di un nome distinto, "" se assente */
	static String attributo(String dn, String tipo)
	{
		try
		{
			for (Rdn rdn : new LdapName(dn).getRdns()) if (rdn.getType().equalsIgnoreCase(tipo)) return rdn.getValue().toString();
		}
		catch (InvalidNameException e)
		{
		}
		return "";
	}

	private static String data(Date d)
	{
		return new SimpleDateFormat("dd/MM/yyyy").format(d);
	}

	public String getCF()
	{
		return attributo(cert.getSubjectX500Principal().getName(), "CN");
	}

	public String getStartValidity()
	{
		return data(cert.getNotBefore());
	}

	public String getEndValidity()
	{
		return data(cert.getNotAfter());
	}

	public int getValidityStatus()
	{
		long adesso = System.currentTimeMillis();
		if (adesso < cert.getNotBefore().getTime()) return 1;
		if (adesso > cert.getNotAfter().getTime()) return 8;
		if (cert.getNotAfter().getTime() - adesso < GIORNI_SCADENZA * 24 * 3600 * 1000) return 4;
		return 2;
	}

	public String getVersion()
	{
		return String.valueOf(cert.getVersion());
	}

	public String getKeyUsage()
	{
		List<String> usi = new ArrayList<String>();
		boolean[] ku = cert.getKeyUsage();
		for (int i = 0; ku != null && i < ku.length && i < UTILIZZI.length; i++) if (ku[i]) usi.add(UTILIZZI[i]);
		return String.join(" ", usi);
	}

	public String getSerialNo()
	{
		return cert.getSerialNumber().toString(16).toUpperCase();
	}

	public String getOrganization()
	{
		return attributo(cert.getSubjectX500Principal().getName(), "O");
	}

	public String getOrganizationUnit()
	{
		return attributo(cert.getSubjectX500Principal().getName(), "OU");
	}

	public String getCA()
	{
		return attributo(cert.getIssuerX500Principal().getName(), "CN");
	}

	public String getCACountry()
	{
		return attributo(cert.getIssuerX500Principal().getName(), "C");
	}

	public String getCAOrganization()
	{
		return attributo(cert.getIssuerX500Principal().getName(), "O");
	}

	public String getCAOrganizationUnit()
	{
		return attributo(cert.getIssuerX500Principal().getName(), "OU");
	}
}
