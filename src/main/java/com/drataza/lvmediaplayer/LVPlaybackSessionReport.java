/*
 * Keeps the report in one insertion-ordered map guarded by the instance lock. The constructor
 * seeds the network type and seven zero counters, startSession and pauseSession add up session
 * time, and newValue turns four event keys into counts and running averages while storing any
 * other key as given.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.drataza.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Quality report of one playback session. The player feeds it events with newValue; the report
 * keeps the given values and derives the counters and averages from the buffering, bitrate and
 * bandwidth events.
 */
public class LVPlaybackSessionReport {
    private static final String TAG = "LVPlaybackSessionReport";

    /**
     * Insertion order sets the summary order: the seeded keys first, then other keys in the order
     * they were first stored.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    /**
     * 0 means the clock is stopped, and bufferingStart uses 0 the same way.
     */
    private long sessionStart = 0L;
    private long sessionTime = 0L;
    private long bufferingStart = 0L;
    private long bufferingTime = 0L;
    private int lastAlternateBitrate = -1;
    private long bitrateSum = 0L;
    private int bitrateCount = 0;
    private long bandwidthSum = 0L;
    private int bandwidthCount = 0;

    public LVPlaybackSessionReport(Context context) {
        values.put("terminated_code", "");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = (connectivity != null) ? connectivity.getActiveNetworkInfo() : null;
        // "NONE" when there is no connectivity service or no active network.
        values.put("network_type", (network != null) ? network.getTypeName() : "NONE");
        for (String key : new String[] {"average_bitrate", "average_bandwidth", "average_time_in_rebuffering", "nb_alternate_switch_dn",
                "nb_alternate_switch_up", "session_duration", "rebuffering_count"}) {
            values.put(key, Integer.valueOf(0));
        }
    }

    /** Starts or resumes the session clock. */
    public synchronized void startSession() {
        // Calling again while the clock is running keeps the first start time.
        if (sessionStart == 0L) {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    /** Stops the session clock and updates the session duration (seconds). */
    public synchronized void pauseSession() {
        if (sessionStart != 0L) {
            sessionTime += SystemClock.elapsedRealtime() - sessionStart;
            sessionStart = 0L;
        }
        // Whole seconds, truncated: runs of 2500 ms and 1800 ms give 4300 ms and a duration of 4.
        values.put("session_duration", Integer.valueOf((int) (sessionTime / 1000)));
    }

    public synchronized void newValue(String key, Object value) {
        if ("new_buffering".equals(key)) {
            // A repeated new_buffering while a stall is already open is ignored, so one stall
            // counts once.
            if (bufferingStart == 0L) {
                bufferingStart = SystemClock.elapsedRealtime();
                values.put("rebuffering_count", Integer.valueOf(getInt("rebuffering_count") + 1));
            }
        } else if ("end_buffering".equals(key)) {
            if (bufferingStart != 0L) {
                bufferingTime += SystemClock.elapsedRealtime() - bufferingStart;
                bufferingStart = 0L;
                // The divisor is at least 1 here because the stall was counted when it began: 3
                // stalls totalling 4500 ms give 1500.
                values.put("average_time_in_rebuffering", Integer.valueOf((int) (bufferingTime / getInt("rebuffering_count"))));
            }
        } else if ("new_alt_bitrate".equals(key)) {
            // The value must be an Integer, or the cast throws.
            int bitrate = ((Integer) value).intValue();
            // The first bitrate only sets the baseline, and an equal bitrate counts no switch:
            // 800000, 1200000, 600000 give one switch up, one switch down and an average of
            // 866666.
            if ((lastAlternateBitrate >= 0) && (bitrate > lastAlternateBitrate)) {
                values.put("nb_alternate_switch_up", Integer.valueOf(getInt("nb_alternate_switch_up") + 1));
            } else if ((lastAlternateBitrate >= 0) && (bitrate < lastAlternateBitrate)) {
                values.put("nb_alternate_switch_dn", Integer.valueOf(getInt("nb_alternate_switch_dn") + 1));
            }
            lastAlternateBitrate = bitrate;
            bitrateSum += bitrate;
            // The pre-increment includes the new sample in the divisor.
            values.put("average_bitrate", Integer.valueOf((int) (bitrateSum / ++bitrateCount)));
        } else if ("bandwidth".equals(key)) {
            // The sum is a long, so many samples do not overflow an int.
            bandwidthSum += ((Integer) value).intValue();
            values.put("average_bandwidth", Integer.valueOf((int) (bandwidthSum / ++bandwidthCount)));
        } else {
            // Any other key is stored, or replaced, as given.
            values.put(key, value);
        }
    }

    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    public synchronized Map getValues() {
        // Returns a copy, so callers cannot change the report through it.
        return new LinkedHashMap<String, Object>(values);
    }

    /** One line per value, each starting with a line break, as shown in the player info. */
    public synchronized String getSummary() {
        StringBuilder summary = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            summary.append('\n').append(entry.getKey()).append(':').append(entry.getValue());
        }
        return summary.toString();
    }

    public void displayCurrentData() {
        Logger.log(TAG, getSummary());
    }

    private int getInt(String key) {
        // Only called under the instance lock, and it expects the key to hold an Integer.
        return ((Integer) values.get(key)).intValue();
    }
}
