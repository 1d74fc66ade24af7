/*
 * Passes each host name check to whatever default HTTPS hostname verifier the platform holds at
 * call time and returns its answer unchanged.
 */
package com.lormeno.twintv.data.context;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifierCopy implements HostnameVerifier {
    AllowAllHostnameVerifierCopy() {
    }

    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
