package no.fp.prod.mobilbank;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Checks the server certificates of a connected HTTPS connection. getException returns the
 * exception met while reading them (SSLPeerUnverifiedException or IllegalStateException), else
 * null; isValid tells whether the server sent certificates that are all within their dates.
 */
public class TestSecuredConnection {

	private Exception exception;
	private boolean valid = false;

	public TestSecuredConnection(HttpsURLConnection conn) {
		try {
			Certificate[] certificates = conn.getServerCertificates();
			valid = certificates != null && certificates.length > 0;
			for (int i = 0; valid && i < certificates.length; i++) {
				if (certificates[i] instanceof X509Certificate) {
					((X509Certificate) certificates[i]).checkValidity();
				}
			}
		} catch (SSLPeerUnverifiedException e) {
			exception = e;
		} catch (IllegalStateException e) {
			exception = e;
		} catch (CertificateException e) {
			valid = false;
		}
	}

	public Exception getException() {
		return exception;
	}

	public boolean isValid() {
		return valid;
	}
}
