package com.drataza.lvmediaplayer;

/** Predefined Audio Booster configurations */
public class LVMediaPlayer$AudioBoosterMode
{
    /** The booster is off. */
    public static final int LVMP_AUDIO_BOOSTER_OFF = -1;
    /** Gentle boost. */
    public static final int LVMP_AUDIO_BOOSTER_GENTLE = 0;
    /** Medium boost. */
    public static final int LVMP_AUDIO_BOOSTER_MEDIUM = 1;
    /** Extreme boost. */
    public static final int LVMP_AUDIO_BOOSTER_EXTREME = 2;
}
