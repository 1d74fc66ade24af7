package com.drataza.downloader;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the downloader's native engine (the .so behind HTTPStreamingGateway's native
 * methods), as a Robolectric shadow registered in robolectric.properties. com.drataza is
 * instrumented, so the native methods not written here do nothing and answer 0, false or null. It
 * downloads nothing and accepts no licence: every prepare is refused as offline not allowed. Its
 * local server (the library's NanoHTTPD) serves the download folder on 127.0.0.1.
 */
@DoNotInstrument
@Implements(HTTPStreamingGateway.class)
public class ShadowHTTPStreamingGateway {
    @RealObject
    private HTTPStreamingGateway realGateway;
    private Object gatewayRef;
    private String cacheRoot;
    private String downloadRoot;
    private String localServerUrl;
    private NanoHTTPD localServer;

    /** Native setup: keeps the weak reference for the events and gives the gateway a handle. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123004(Object gatewayRef, String cacheRoot) {
        this.gatewayRef = gatewayRef;
        this.cacheRoot = cacheRoot;
        realGateway.mNativeContext = System.identityHashCode(realGateway) | 1;
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300o(String path) {
        downloadRoot = path;
    }

    /** Local server address: the server starts on its port and serves the download folder. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300p(String url) {
        localServerUrl = url;
        if (localServer == null) {
            try {
                localServer = new NanoHTTPD(URI.create(url).getPort(), new File(downloadRoot != null ? downloadRoot : cacheRoot));
            } catch (IOException e) {
                localServer = null;
            }
        }
    }

    @Implementation
    protected String SqNfDlDGDFGDHDZARDDEOUA12300q() {
        return localServerUrl;
    }

    /** Prepare: refused, as without a license. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123007() {
        ReflectionHelpers.callStaticMethod(HTTPStreamingGateway.class, "postEventFromNative", ClassParameter.from(Object.class, gatewayRef),
                ClassParameter.from(int.class, 200), ClassParameter.from(int.class, HTTPStreamingGateway.DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }
}
