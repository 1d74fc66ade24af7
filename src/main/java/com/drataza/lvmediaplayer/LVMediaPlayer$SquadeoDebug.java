/*
 * Holds integer constants for the debug facility: component IDs, trace levels and debug options.
 * Each of the three groups is numbered from 0, so the same number recurs across groups; for
 * example, 2 is the LVMC_VIDEO component, the WARNING level and the SHOW_PLAYER_INFO option.
 */
package com.drataza.lvmediaplayer;

/** Debug component IDs, trace levels and options */
public class LVMediaPlayer$SquadeoDebug
{
    /**
     * Component IDs run consecutively from 0 (LVMC_AUDIO) to 20 (SUBTITLE_DECODER), with one ID
     * per constant.
     */
    public  static final int SQUADEO_DBG_ID_LVMC_AUDIO = 0;
    public  static final int SQUADEO_DBG_ID_LVMC_JNI = 1;
    public  static final int SQUADEO_DBG_ID_LVMC_VIDEO = 2;
    public static final int SQUADEO_DBG_ID_NET_ENG = 3;
    public static final int SQUADEO_DBG_ID_NET_ENG_AUCB = 4;
    public static final int SQUADEO_DBG_ID_VIDEO_SINK = 5;
    public static final int SQUADEO_DBG_ID_VPS = 6;
    public static final int SQUADEO_DBG_ID_VPS_API = 7;
    public static final int SQUADEO_DBG_ID_VPS_SUB = 8;
    public static final int SQUADEO_DBG_ID_VPSIL = 9;
    public static final int SQUADEO_DBG_ID_VPSIL_CB = 10;
    public static final int SQUADEO_DBG_ID_VPSIL_OTHERS = 11;
    public static final int SQUADEO_DBG_ID_VPSIL_UTILS = 12;
    public static final int SQUADEO_DBG_ID_VIDEO_DECODER = 13;
    public static final int SQUADEO_DBG_ID_VIDEO_PRESENTER = 14;
    public static final int SQUADEO_DBG_ID_DRM = 15;
    public static final int SQUADEO_DBG_ID_LVVTB_VIDEO = 16;
    public static final int SQUADEO_DBG_ID_AUDIO_PRESENTER = 17;
    public static final int SQUADEO_DBG_ID_QPPROXY = 18;
    public static final int SQUADEO_DBG_ID_AUDIO_SERVICE = 19;
    public static final int SQUADEO_DBG_ID_SUBTITLE_DECODER = 20;

    /** The different available levels for internal traces */
    public static final int SQUADEO_DBG_LVL_NO = 0;
    /**
     * Levels are ordered from NO at 0 up to DEV at 5.
     */
    public static final int SQUADEO_DBG_LVL_ERROR = 1;
    public static final int SQUADEO_DBG_LVL_WARNING = 2;
    public static final int SQUADEO_DBG_LVL_ENTRY = 3;
    public static final int SQUADEO_DBG_LVL_INFO = 4;
    public static final int SQUADEO_DBG_LVL_DEV = 5;

    /** The distinct debug options */
    public static final int SQUADEO_DBG_OPT_FORCE_MIN_INFO = 0;
    /**
     * Options are numbered from 0 to 2.
     */
    public static final int SQUADEO_DBG_OPT_OUTPUT_TO_FILE = 1;
    public static final int SQUADEO_DBG_OPT_SHOW_PLAYER_INFO = 2;
}
