package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK (play-services-cast), which no registry serves: the members the
 * player calls.
 */
public final class Cast {
    private Cast() {
    }

    /** Receives the messages a receiver app sends on a custom channel. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
