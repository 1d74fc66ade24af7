/*
 * Stand-in for the HockeyApp SDK (net.hockeyapp.android, not served here): registration for crash
 * reports and update checks. Crash reporting and updates are not rebuilt: registering records the
 * app id, sends nothing, and tells a given listener that no update is available.
 */
package net.hockeyapp.android;

import android.app.Activity;

public final class b_2 {

    private static String appId;

    private b_2() {
    }

    public static void a(Activity activity, String id) {
        appId = id;
    }

    public static void a(Activity activity, String id, UpdateManagerListener listener) {
        appId = id;
        listener.onNoUpdateAvailable();
    }
}
