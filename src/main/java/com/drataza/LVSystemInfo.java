/*
 * A plain mutable holder filled by LVSystemInfoRetriever. Facts the retriever cannot learn keep -1
 * (CPU count and frequency, scores), "none" with color format 0 (no H.264 decoder), or the Java
 * default.
 */
package com.drataza;

/**
 * Facts about the device handed to the native engine and to the codec lookup and report servers.
 */
public class LVSystemInfo {
    public int androidVersion;
    public boolean isEmulator;
    public String deviceModel;
    public String deviceBrand;
    public String devicePlatform;
    public String osArch;
    public int cpuCount;
    /**
     * In kHz, as read by LVPlatformAnalyzer.
     */
    public int cpuMaxFrequency;
    public int screenWidth;
    public int screenHeight;
    /** Name and first color format of the H.264 hardware decoder. */
    public String codecName;
    public int codecColorFormat;
    /** Codec type the lookup server or the caller forces, or -1. */
    public int codecTypeException = -1;
    /** Scores of the long benchmarks, -1 until measured. */
    public int gpuTextureUpScore = -1;
    public int cpuBenchmarkScore = -1;
    public int copyBenchmarkScore = -1;
}
