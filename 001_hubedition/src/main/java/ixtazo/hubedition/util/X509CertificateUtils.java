package ixtazo.hubedition.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Utilities for X509 certificates.
 */
public class X509CertificateUtils {

	/**
	 * certFilePath names a file that must hold one X.509 certificate. A missing file throws
	 * FileNotFoundException.
	 */
	public static X509Certificate createFromCertFile(String certFilePath) throws FileNotFoundException, CertificateException {
		FileInputStream in = new FileInputStream(certFilePath);
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) certFactory.generateCertificate(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
