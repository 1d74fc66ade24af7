/*
 * Holds the key strings and integer values for the player's custom modes. The values are plain
 * ints shared across keys: ALTERNATE, LOW and ENABLE are all 1, HIGH is 2 and DEFAULT is 0.
 */
package com.drataza.lvmediaplayer;

/** Custom mode keys and values */
public class LVMediaPlayer$CustomMode
{
    public static final String API_MODE_FOR_HLS_LIVESEEK = "APIModeForHLSLiveSeek";
    
    public static final int ALTERNATE = 1;

    public static final String CUSTOM_DNS_SERVERS = "CustomDNSServers";
    
    public static final String LIVE_LATENCY = "LiveLatency";
    public static final int LOW = 1;
    public static final int HIGH = 2;
    public static final String ADAPTIVE_BITRATE_SENSITIVITY = "AdaptiveBitrateSensitivity";
    
    public static final String ALTERNATIVE_MEDIACODEC_MODE = "AlternativeMediaCodecTime";
    
    public static final String SCRUBBING_MODE = "ScrubbingMode";
    
    public static final int ENABLE = 1;

    public static final String FAAS_OFFLINE_MODE = "FaasOfflineMode";
    
    public static final String CODEC_TYPE = "CodecType";

    public static final int DEFAULT = 0;
}
