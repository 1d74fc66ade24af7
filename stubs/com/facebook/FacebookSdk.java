/*
 * Stand-in for the Facebook SDK (com.facebook, not served here): a sign-in/share service that is
 * not rebuilt. This lets the project's code run; nothing is sent to Facebook.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Keeps the context as given and does nothing else, where the SDK keeps the application
     * context and loads its settings.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context;
    }
}
