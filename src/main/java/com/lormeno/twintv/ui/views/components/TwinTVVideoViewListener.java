package com.lormeno.twintv.ui.views.components;

/**
 * Callbacks from TwinTVVideoView playback to its owner.
 */
public interface TwinTVVideoViewListener
{
    /**
     * The video size has changed.
     */
    public void onVideoSizeChanged();

    /**
     * There was an error playing the video.
     * 
     * @param error - The native error that triggered the bad playback.
     * @param errorClass - The high level error type
     */
    public boolean onError(int error, int errorClass);

    /**
     * Playback is done.
     */
    public void onCompletion();

    /**
     * The device was detected as rooted.
     */
    public void onRooted();

    /**
     * An informational message from the playback.
     * 
     * @param key - The message name.
     * @param extra - The extended message information.
     */
    public void onInfo(int key, boolean extra);

    /**
     * TwinTVVideoView's current bitrate.
     * 
     * @param bitrate in Bits per Second
     */
    public void onBitrateChanged(int bitrate);

    /**
     * TwinTVVideoView's jni message. This message comes from jni code's debug messages.
     * 
     * @param level video jni debug message level
     * @param message jni debug message
     */
    public void onMessage(Level level, String message);

    /**
     * Level of a jni debug message.
     */
    public enum Level
    {
        /**
         * Ordered from most to least severe, so the ordinals follow that order. The letters are
         * the matching Android log priorities, with trace as V (verbose).
         */
        error, // E
        warn, // W
        info, // I
        debug, // D
        trace;// V
    }
}
