/*
 * Picks a recommended maximum bitrate for the device. It loads the adaptation database, computes a
 * device score from 0 to 7 out of CPU frequency, core count, NEON support and API level, and then
 * looks in order through the device-keyed tables, the hw fallback, and the score table. If none of
 * these gives a positive value, it returns the database's fallback bitrate. The result is -1 when
 * the database cannot be loaded.
 */
package com.drataza.deviceadaptation;

import android.content.Context;
import android.os.Build;

import com.drataza.LVPlatformAnalyzer;

import java.util.Map;

public class LVDeviceAdaptation {
    /**
     * Indexed by core count, so 0 and 1 core get 1.0 and 8 or more cores get 3.0.
     */
    private static final double[] coefficients = new double[]{1.0D, 1.0D, 1.5D, 1.8D, 2.0D, 2.3D, 2.6D, 2.8D, 3.0D};
    private static final double[] thresholds = new double[]{18.0D, 26.0D, 29.0D, 34.0D, 40.0D};
    /**
     * Seven ascending breakpoints turn the score into an index from 0 to 7.
     */
    private static final double[] breakpoints = new double[]{11.0D, 14.0D, 22.0D, 26.0D, 32.0D, 48.0D, 60.0D};

    protected LVDeviceAdaptation() {
    }

    /**
     * allowOverrides chooses the hw table and enables the hw fallback, while false chooses the sw
     * table. The result is -1 for no database or a gapped score table and -2 for a negative score,
     * and any value of 0 or less lets callers fall back.
     */
    private static int resolveBitrate(int deviceScore, AdaptationDb dbConfig, boolean allowOverrides) {
        int bitrate = -1;
        if (dbConfig == null) {
            return bitrate;
        } else {
            if (true == allowOverrides) {
                bitrate = lookupByDevice(dbConfig.getHwDeviceBitrates(), ";");
            } else {
                bitrate = lookupByDevice(dbConfig.getSwDeviceBitrates(), ";");
            }

            if (bitrate > 0) {
                return bitrate;
            } else {
                bitrate = lookupByDevice(dbConfig.getDeviceBitrates(), ";");
                if (bitrate > 0) {
                    return bitrate;
                } else {
                    if (true == allowOverrides) {
                        int hwBitrate = dbConfig.getHwFallbackBitrate();
                        if (hwBitrate > 0) {
                            return hwBitrate;
                        }
                    }

                    Map scoreMap = dbConfig.getScoreBitrates();
                    boolean hasBounds = true;

                    // The score table must have keys 0 to size−1 with no gaps; e.g. keys 0, 1 and
                    // 3 have size 3 but lack 2, so the result is -1.
                    for (int needLookup = 0; needLookup < scoreMap.size(); ++needLookup) {
                        if (!scoreMap.containsKey(needLookup)) {
                            hasBounds = false;
                        }
                    }

                    if (!hasBounds) {
                        return -1;
                    } else if (deviceScore < 0) {
                        return -2;
                    } else if (deviceScore >= scoreMap.size()) {
                        bitrate = ((Integer) scoreMap.get(scoreMap.size() - 1)).intValue();
                        return bitrate;
                    } else {
                        bitrate = ((Integer) scoreMap.get(deviceScore)).intValue();
                        return bitrate;
                    }
                }
            }
        }
    }

    private static int lookupByDevice(Map deviceBitrates, String separator) {
        int bitrate = -1;
        // Checks in order device name, device;SDK, model and model;SDK, so an unversioned key wins
        // over a versioned one for the same name.
        if (deviceBitrates.containsKey(Build.DEVICE)) {
            bitrate = ((Integer) deviceBitrates.get(Build.DEVICE)).intValue();
        } else if (deviceBitrates.containsKey(Build.DEVICE + separator + Build.VERSION.SDK_INT)) {
            bitrate = ((Integer) deviceBitrates.get(Build.DEVICE + separator + Build.VERSION.SDK_INT)).intValue();
        } else if (deviceBitrates.containsKey(Build.MODEL)) {
            bitrate = ((Integer) deviceBitrates.get(Build.MODEL)).intValue();
        } else if (deviceBitrates.containsKey(Build.MODEL + separator + Build.VERSION.SDK_INT)) {
            bitrate = ((Integer) deviceBitrates.get(Build.MODEL + separator + Build.VERSION.SDK_INT)).intValue();
        }

        return bitrate;
    }

    public static int computeDeviceScore() {
        int freqKhz = LVPlatformAnalyzer.getMaxCpuFrequency();
        // A result of -1 is replaced by 800000 for the frequency and by 1 for the core count.
        if (-1 == freqKhz) {
            freqKhz = 800000;
        }

        int numCores = LVPlatformAnalyzer.getCpuCoreCount();
        if (-1 == numCores) {
            numCores = 1;
        }

        boolean hasNeon = LVPlatformAnalyzer.isNeonCpu();
        // Divides by 1000 and then 100; e.g. 2000000 kHz gives 20.0.
        double ghz = (double) freqKhz / 1000.0D;
        double cpuScore = ghz / 100.0D;
        double cpuCoeff;
        if (numCores <= 8) {
            cpuCoeff = coefficients[numCores];
        } else {
            cpuCoeff = coefficients[8];
        }

        double rawScore = cpuScore * cpuCoeff;
        if (true == hasNeon) {
            rawScore *= 1.2D;
        }

        double osScore;
        // API 14 and above scores 3.0, 13 scores 2.5, 11–12 score 2.1, 9–10 score 2.0, 8 scores
        // 1.0 and anything lower scores 0.
        if (Build.VERSION.SDK_INT >= 14) {
            osScore = 3.0D;
        } else {
            switch (Build.VERSION.SDK_INT) {
                case 8:
                    osScore = 1.0D;
                    break;
                case 9:
                case 10:
                    osScore = 2.0D;
                    break;
                case 11:
                case 12:
                    osScore = 2.1D;
                    break;
                case 13:
                    osScore = 2.5D;
                    break;
                default:
                    osScore = 0.0D;
            }
        }

        double finalScore = rawScore * 1.0D + osScore;
        int idx;
        // Stops at the highest breakpoint below the score, so the final index counts the
        // breakpoints below it; e.g. 2000000 kHz, 4 cores, NEON and API 14+ give 20×2.0×1.2+3 =
        // 51, which stops at 48 (index 5) and becomes 6.
        for (idx = breakpoints.length - 1; idx >= 0 && finalScore <= breakpoints[idx]; --idx) {
            ;
        }

        if (idx >= 0) {
            ++idx;
        }

        // A score at or below 11 leaves idx at -1, which becomes 0.
        if (idx < 0) {
            idx = 0;
        }

        return idx;
    }

    /**
     * A resolved value of 0 or less, including -1 and -2, falls back to the database's fallback
     * bitrate, which is itself -1 if the XML did not set it.
     */
    public static int getRecommendedMaxBitrate(Context context, boolean hasGpu) {
        DeviceAdaptationDbLoader loader = new DeviceAdaptationDbLoader();
        AdaptationDb dbConfig = loader.loadFromAssets(context);
        if (dbConfig == null) {
            return -1;
        } else {
            int deviceScore = computeDeviceScore();
            int bitrate = resolveBitrate(deviceScore, dbConfig, hasGpu);
            if (bitrate > 0) {
                return bitrate;
            } else {
                bitrate = dbConfig.getFallbackBitrate();
                return bitrate;
            }
        }
    }

    /**
     * Same as the asset version, but the database is read from the given file.
     */
    public static int getRecommendedMaxBitrate(String xmlFilePath, boolean hasGpu) {
        DeviceAdaptationDbLoader loader = new DeviceAdaptationDbLoader();
        AdaptationDb dbConfig = loader.loadFromFile(xmlFilePath);
        if (dbConfig == null) {
            return -1;
        } else {
            int deviceScore = computeDeviceScore();
            int bitrate = resolveBitrate(deviceScore, dbConfig, hasGpu);
            return bitrate > 0 ? bitrate : dbConfig.getFallbackBitrate();
        }
    }
}
