/*
 * Wraps another X509 trust manager and forwards every check to it, so certificates are accepted or
 * rejected exactly as the wrapped manager decides.
 */
package com.lormeno.twintv.data.context;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class LenientTrustManager implements X509TrustManager {
	/**
	 * The wrapped manager must be non-null, since each method calls it directly.
	 */
	final X509TrustManager delegate;

	LenientTrustManager(X509TrustManager delegate) {
		this.delegate = delegate;
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkServerTrusted(chain, authType);
	}
}
