/*
 * Read-only bitrate of one stream variant, set by same-package code.
 */
package com.drataza.lvmediaplayer;

/**
 * One alternate (quality) of an HTTP stream, filled by the native engine.
 */
public class LVAlternateInfo {
    int bitrate;

    public int getBitrate() {
        return bitrate;
    }
}
