package com.google.android.gms.cast.framework;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Google Cast SDK's SessionManager: keeps the listeners and the current session,
 * which stays null while no receiver device is found.
 */
public class SessionManager {
    private final CopyOnWriteArrayList<SessionManagerListener> listeners = new CopyOnWriteArrayList<SessionManagerListener>();
    private CastSession currentCastSession = null;

    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }
}
