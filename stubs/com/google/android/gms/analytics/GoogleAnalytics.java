/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, not served here): trackers
 * record their hits in memory; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.List;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private int dispatchPeriod;
    private boolean appOptOut;
    private final List<Tracker> trackers = new java.util.concurrent.CopyOnWriteArrayList<Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Seconds between dispatches (nothing is dispatched here). */
    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    /** While opted out, trackers record no hits. */
    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** The trackers made so far (for tests: their hits). */
    public List<Tracker> getTrackers() {
        return trackers;
    }

    /** The SDK's log settings. */
    public static final class Logger {
        private int logLevel;

        public void setLogLevel(int level) {
            // The level is only kept and changes nothing here; in the SDK it sets how much the
            // library logs.
            logLevel = level;
        }
    }
}
