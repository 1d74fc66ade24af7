/*
 * Stand-in for the HockeyApp SDK (net.hockeyapp.android, not served here): told the result of an
 * update check.
 */
package net.hockeyapp.android;

/**
 * Lacks the SDK's onUpdateAvailable callback.
 */
public abstract class UpdateManagerListener {

    /** The server has no newer version. */
    public void onNoUpdateAvailable() {
    }
}
