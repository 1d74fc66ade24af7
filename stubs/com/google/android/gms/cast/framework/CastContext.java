package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast SDK's CastContext: the entry point holding the session manager.
 */
public class CastContext {
    private final SessionManager sessionManager = new SessionManager();

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
