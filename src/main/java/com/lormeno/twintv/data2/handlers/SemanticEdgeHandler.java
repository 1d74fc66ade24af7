/*
 * Lazy singleton that can be discarded: getInstance builds the handler on first use, and reset
 * clears it so the next call builds a new one.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.api.Feature;

/**
 * The speech search handler (SpeechSearchInterface in twintv.cfg): its presence turns on the
 * title bar's voice search and the websocket settings page, which resets it by name when the
 * speech server address changes.
 */
public final class SemanticEdgeHandler implements Feature {

    private static SemanticEdgeHandler instance;

    /**
     * Both methods lock the class, so reset cannot run in the middle of a creation. A caller that
     * kept the old instance still holds it after reset.
     */
    public static synchronized SemanticEdgeHandler getInstance() {
        if (instance == null) {
            instance = new SemanticEdgeHandler();
        }
        return instance;
    }

    /** Drops the instance (the speech server address changed); the next getInstance makes a new one. */
    public static synchronized void reset() {
        instance = null;
    }
}
