/*
 * matches() tests the whole name, so cpu0 and cpu12 pass while cpufreq and cpuidle are rejected.
 */
package com.lormeno.twintv.data.context;

import java.io.File;
import java.io.FileFilter;

/** Matches the cpuN entries of /sys/devices/system/cpu. */
final class CpuDirFilter implements FileFilter {
  @Override
  public final boolean accept(File file) {
    return file.getName().matches("cpu[0-9]+");
  }
}
