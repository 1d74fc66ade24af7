package com.google.android.gms.cast.framework;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Google Cast SDK's SessionManager: keeps the listeners and the current session,
 * which stays null while no receiver device is found. Only a test's own call, startReceiverSession,
 * makes one receiver available and casts to it.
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

    /** Test-only: one receiver is found and the user casts to it; the session starts and the listeners hear it. */
    @SuppressWarnings("unchecked")
    public CastSession startReceiverSession() {
        currentCastSession = new CastSession(true);
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarting(currentCastSession);
            listener.onSessionStarted(currentCastSession, "receiver-session");
        }
        return currentCastSession;
    }

    /** Ends the session with the receiver; the listeners hear it. */
    @SuppressWarnings("unchecked")
    public void endCurrentSession(boolean stopCasting) {
        // stopCasting is ignored; in the SDK, true also stops the receiver app and false leaves it
        // running.
        CastSession ended = currentCastSession;
        if (ended != null) {
            ended.end();
            currentCastSession = null;
            for (SessionManagerListener listener : listeners) {
                listener.onSessionEnding(ended);
                listener.onSessionEnded(ended, 0);
            }
        }
    }
}
