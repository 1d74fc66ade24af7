/*
 * Forwards issuer lookup and the client and server certificate checks to the trust manager given
 * at construction, returning its issuers and passing on any CertificateException it throws.
 */
package com.lormeno.twintv.data.context;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class LenientTrustManagerCopy implements X509TrustManager {
    /**
     * Set once in the constructor; a null value makes every call throw NullPointerException.
     */
    final X509TrustManager delegate;

    LenientTrustManagerCopy(X509TrustManager trustManager) {
        this.delegate = trustManager;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        this.delegate.checkClientTrusted(certificates, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        this.delegate.checkServerTrusted(certificates, authType);
    }
}
