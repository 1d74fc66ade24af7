/*
 * Accepts a host name for a TLS session only when the platform's default HTTPS hostname verifier
 * does.
 */
package com.lormeno.twintv.data.context;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
	@Override
	public final boolean verify(String s, SSLSession sslSession) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
	}
}
