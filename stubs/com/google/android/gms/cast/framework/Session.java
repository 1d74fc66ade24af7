package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast SDK's Session: a session with a receiver device.
 */
public abstract class Session {
    public abstract boolean isConnected();
}
