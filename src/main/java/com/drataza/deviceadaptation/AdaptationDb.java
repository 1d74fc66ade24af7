/*
 * Holds the bitrate tables that DbXmlHandler fills while parsing and LVDeviceAdaptation reads.
 * These are a score-to-bitrate map, three device-keyed maps (general, sw and hw) and two fallback
 * bitrates, where -1 means not set. Device keys are either the device id alone or the id and
 * Android version joined by ";". The put methods keep the first value stored under a key, and the
 * getters return the maps themselves, so callers see later changes.
 */
package com.drataza.deviceadaptation;

import java.util.HashMap;
import java.util.Map;

public final class AdaptationDb {
    private int fallbackBitrate;
    final DeviceAdaptationDbLoader loader;
    private Map scoreBitrates;
    private Map deviceBitrates;
    private Map hwDeviceBitrates;
    private Map swDeviceBitrates;
    private int hwFallbackBitrate;

    public AdaptationDb(DeviceAdaptationDbLoader parent) {
        this.loader = parent;
        this.scoreBitrates = null;
        this.deviceBitrates = null;
        this.swDeviceBitrates = null;
        this.hwDeviceBitrates = null;
        // -1 stands for unset; LVDeviceAdaptation only uses fallback values greater than 0.
        this.hwFallbackBitrate = -1;
        this.fallbackBitrate = -1;
        this.scoreBitrates = new HashMap();
        this.deviceBitrates = new HashMap();
        this.swDeviceBitrates = new HashMap();
        this.hwDeviceBitrates = new HashMap();
    }

    public final Map getScoreBitrates() {
        return this.scoreBitrates;
    }

    public final void setHwFallbackBitrate(int hwFallbackBitrate) {
        this.hwFallbackBitrate = hwFallbackBitrate;
    }

    /**
     * A repeated score replaces the earlier bitrate, unlike the device puts, which keep the first
     * one.
     */
    public final void putScoreBitrate(int score, int bitrate) {
        this.scoreBitrates.put(Integer.valueOf(score), Integer.valueOf(bitrate));
    }

    /**
     * With both parts the key is e.g. "x;29", and with a null version it is just "x"; a null
     * device id stores nothing and returns false.
     */
    public final boolean putDeviceBitrate(String deviceId, String androidVersion, int bitrate) {
        boolean shouldPut;
        boolean hasBoth = deviceId != null & androidVersion != null;
        String separator;
        if (hasBoth) {
            separator = ";";
        } else {
            separator = null;
        }

        String key;
        if (separator != null) {
            key = new String(deviceId + separator + androidVersion);
        } else {
            if (deviceId == null) {
                return false;
            }

            key = new String(deviceId);
        }

        // First value wins: putting "x","29",3000 and then "x","29",5000 returns false the second
        // time and keeps 3000.
        if (this.deviceBitrates.containsKey(key)) {
            shouldPut = false;
        } else {
            this.deviceBitrates.put(key, Integer.valueOf(bitrate));
            shouldPut = true;
        }

        return shouldPut;
    }

    public final Map getDeviceBitrates() {
        return this.deviceBitrates;
    }

    public final void setFallbackBitrate(int fallbackBitrate) {
        this.fallbackBitrate = fallbackBitrate;
    }

    /**
     * Same key and first-wins rules as putDeviceBitrate, applied to the sw table.
     */
    public final boolean putSwDeviceBitrate(String deviceId, String androidVersion, int bitrate) {
        boolean shouldPut;
        boolean hasBoth = deviceId != null & androidVersion != null;
        String separator;
        if (hasBoth) {
            separator = ";";
        } else {
            separator = null;
        }

        String key;
        if (separator != null) {
            key = new String(deviceId + separator + androidVersion);
        } else {
            if (deviceId == null) {
                return false;
            }

            key = new String(deviceId);
        }

        if (this.swDeviceBitrates.containsKey(key)) {
            shouldPut = false;
        } else {
            this.swDeviceBitrates.put(key, Integer.valueOf(bitrate));
            shouldPut = true;
        }

        return shouldPut;
    }

    public final Map getSwDeviceBitrates() {
        return this.swDeviceBitrates;
    }

    /**
     * Same key and first-wins rules as putDeviceBitrate, applied to the hw table.
     */
    public final boolean putHwDeviceBitrate(String deviceId, String androidVersion, int bitrate) {
        boolean shouldPut;
        boolean hasBoth = deviceId != null & androidVersion != null;
        String separator;
        if (hasBoth) {
            separator = ";";
        } else {
            separator = null;
        }

        String key;
        if (separator != null) {
            key = new String(deviceId + separator + androidVersion);
        } else {
            if (deviceId == null) {
                return false;
            }

            key = new String(deviceId);
        }

        if (this.hwDeviceBitrates.containsKey(key)) {
            shouldPut = false;
        } else {
            this.hwDeviceBitrates.put(key, Integer.valueOf(bitrate));
            shouldPut = true;
        }

        return shouldPut;
    }

    public final Map getHwDeviceBitrates() {
        return this.hwDeviceBitrates;
    }

    public final int getHwFallbackBitrate() {
        return this.hwFallbackBitrate;
    }

    public final int getFallbackBitrate() {
        return this.fallbackBitrate;
    }
}
