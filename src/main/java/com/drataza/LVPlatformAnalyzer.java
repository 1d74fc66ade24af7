/*
 * Reads CPU facts from the runtime, the sysfs frequency file, /proc/cpuinfo and the ABI list of
 * Build. Every reader falls back to -1, false or an empty string rather than throw, so callers
 * must treat those values as unknown.
 */
package com.drataza;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU facts the player uses to tune decoding and to score the device.
 */
public final class LVPlatformAnalyzer {
    private LVPlatformAnalyzer() {
    }

    public static boolean isMultithreadDecodingSupported() {
        // An unknown count of -1 also gives false, so decoding stays single-threaded.
        return getCpuCoreCount() > 1;
    }

    /**
     * @return The highest frequency of the first CPU in kHz, or -1 when unknown.
     */
    public static int getMaxCpuFrequency() {
        String value = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            // readFirstLine returns null for a missing or empty file, and trim drops stray spaces
            // before parsing.
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return The number of CPU cores, or -1 when unknown.
     */
    public static int getCpuCoreCount() {
        int count = Runtime.getRuntime().availableProcessors();
        return count > 0 ? count : -1;
    }

    /**
     * @return True when the CPU has the NEON (ASIMD) instructions.
     */
    public static boolean isNeonCpu() {
        // The arm64 ABI answers true without reading the file, so the scan only runs for other
        // ABIs.
        if ("arm64".equals(getLibraryArch())) {
            return true;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the Features line is checked, and the leading space ties the match to a
                // listed flag, as in "Features : half thumb neon".
                if (line.startsWith("Features") && (line.contains(" neon") || line.contains(" asimd"))) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * @return The architecture of the loaded library: "arm", "arm64", "x86" or "x86_64".
     */
    public static String getLibraryArch() {
        // The first supported ABI is the device's preferred one; an empty list gives an empty
        // string, which is returned as is.
        String abi = (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) ? Build.SUPPORTED_ABIS[0] : "";
        // The 64-bit x86 prefix must be tested before the plain one because "x86_64" also starts
        // with "x86"; an unknown ABI such as "mips" falls through unchanged.
        if (abi.startsWith("arm64")) {
            return "arm64";
        } else if (abi.startsWith("armeabi")) {
            return "arm";
        } else if (abi.startsWith("x86_64")) {
            return "x86_64";
        } else if (abi.startsWith("x86")) {
            return "x86";
        }
        return abi;
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
