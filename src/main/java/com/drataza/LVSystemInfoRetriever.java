/*
 * Builds a fresh LVSystemInfo in one pass: Build fields and the os.arch property, CPU facts from
 * LVPlatformAnalyzer, the default display's pixel size, then the first H.264 decoder in the codec
 * list.
 */
package com.drataza;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Gathers the facts of LVSystemInfo from the platform.
 */
public final class LVSystemInfoRetriever {
    private LVSystemInfoRetriever() {
    }

    /**
     * @return A new LVSystemInfo for this device; callers may change it.
     */
    public static LVSystemInfo getSystemInfo(Context context) {
        LVSystemInfo info = new LVSystemInfo();
        info.androidVersion = Build.VERSION.SDK_INT;
        // Any of three marks counts: a generic build fingerprint or one of two emulator hardware
        // names.
        info.isEmulator = Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
        info.deviceModel = Build.MODEL;
        info.deviceBrand = Build.BRAND;
        info.devicePlatform = Build.HARDWARE;
        info.osArch = System.getProperty("os.arch");
        info.cpuCount = LVPlatformAnalyzer.getCpuCoreCount();
        info.cpuMaxFrequency = LVPlatformAnalyzer.getMaxCpuFrequency();

        // The display fills this object in place, and its sizes are read in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        info.screenWidth = metrics.widthPixels;
        info.screenHeight = metrics.heightPixels;

        // Stays "none", with color format 0, when no decoder handles video/avc.
        info.codecName = "none";
        // REGULAR_CODECS leaves out codecs meant only for tunneled or secure playback; decoders
        // are tried in list order.
        for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!codec.isEncoder()) {
                for (String type : codec.getSupportedTypes()) {
                    // MIME types are compared without case, and encoders were already skipped.
                    if (type.equalsIgnoreCase("video/avc")) {
                        int[] formats = codec.getCapabilitiesForType(type).colorFormats;
                        info.codecName = codec.getName();
                        // An empty color format list records 0 rather than fail, and the early
                        // return ends the search at the first match.
                        info.codecColorFormat = formats.length > 0 ? formats[0] : 0;
                        return info;
                    }
                }
            }
        }
        return info;
    }

    /**
     * The long benchmarks (GPU texture upload, CPU, memory copy) are run by the native engine
     * through LVMediaPlayer.runPlatformBenchmark; their scores stay unmeasured here.
     * @return True: the device facts can be reported.
     */
    public static boolean executeLongBenchmarks(boolean force) {
        return true;
    }
}
