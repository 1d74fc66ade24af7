/*
 * Int constants for the EPG provider mode, 1 to 4. The aliases reuse the same values:
 * SERVICE_PERIOD == APPEND, PERIOD == REPLACE and SERVICE == RELOAD, so a switch cannot tell an
 * alias from its mode.
 */
package com.lormeno.twintv.data2.handlers;

/**
 * EPG provider modes (GuideCompilerHandler.providerMode): how the EPG files are split and imported.
 */
final class GuideState {
    /** one file, copied and shifted by the last sync time */
    static final int SHIFT = 1;
    /** one file per channel per day */
    static final int APPEND = 2;
    /** one file per day */
    static final int REPLACE = 3;
    /** one file per channel */
    static final int RELOAD = 4;
    static final int DEFAULT_MODE = SHIFT;
    // the imported rows replace the stored ones of the same channel and period, period or channel
    static final int SERVICE_PERIOD = APPEND;
    static final int PERIOD = REPLACE;
    static final int SERVICE = RELOAD;
}
