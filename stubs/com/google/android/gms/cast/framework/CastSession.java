package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's CastSession: a session with a receiver device. Without a
 * receiver it is never connected, so no message comes in or goes out. Connected, it keeps the
 * messages the sender sent on its channels, as the receiver app gets them, and hands the
 * receiver app's own messages (receive) to the callback of their channel.
 */
public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final CastDevice device = new CastDevice();
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private boolean connected;
    private String namespace;
    private Cast.MessageReceivedCallback callback;

    CastSession(boolean connected) {
        this.connected = connected;
    }

    void end() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /**
     * Returns nothing and drops the message while not connected; the SDK's version returns a
     * PendingResult for the send.
     */
    public void sendMessage(String namespace, String message) {
        if (connected) {
            sent.add(namespace + " " + message);
        }
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        // Keeps one channel only, so a later call replaces the earlier namespace and callback,
        // where the SDK keeps a callback for each namespace.
        this.namespace = namespace;
        this.callback = callback;
    }

    /** The messages the receiver app got, each as "namespace message". */
    public List<String> getReceivedByReceiver() {
        return new ArrayList<String>(sent);
    }

    /** The receiver app sends message on its channel. */
    public void receive(String message) {
        if (connected && callback != null) {
            callback.onMessageReceived(device, namespace, message);
        }
    }
}
