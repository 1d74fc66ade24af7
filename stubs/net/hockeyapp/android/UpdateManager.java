/*
 * Stand-in for the HockeyApp SDK (net.hockeyapp.android, not served here): UpdateManager, the
 * registration for update checks. Updates are not rebuilt: registering records the app id, sends
 * nothing, and tells a given listener that no update is available.
 */
package net.hockeyapp.android;

import android.app.Activity;

public final class UpdateManager {

    private static String appId;

    private UpdateManager() {
    }

    public static void register(Activity activity, String id) {
        appId = id;
    }

    /**
     * Unlike the SDK, which asks its server first, this answers at once.
     */
    public static void register(Activity activity, String id, UpdateManagerListener listener) {
        appId = id;
        listener.onNoUpdateAvailable();
    }
}
