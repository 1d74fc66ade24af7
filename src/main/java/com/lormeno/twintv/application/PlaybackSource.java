package com.lormeno.twintv.application;

/**
 * Origin of the content being played.
 */
public enum PlaybackSource {
    /**
     * VOD.
     */
    vod,
    /**
     * Radio playback.
     */
    radio,
    /**
     * Live TV.
     */
    tv_live,
    /**
     * Catch-up TV.
     */
    tv_catchup,
    /**
     * Restart TV.
     */
    tv_restart,
    /**
     * Recording playback.
     */
    recording
}
