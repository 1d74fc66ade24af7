/*
 * Robolectric tests of LVDeviceAdaptation.getRecommendedMaxBitrate. One replaces
 * LVPlatformAnalyzer's CPU queries with a shadow and reads the shipped database; the other writes
 * its own database file. The boolean argument chooses between the software and hardware limits, as
 * the second test shows.
 */
package com.drataza.deviceadaptation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import com.drataza.LVPlatformAnalyzer;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LVDeviceAdaptationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The CPU of the device the test runs as. */
    @Implements(LVPlatformAnalyzer.class)
    public static class ShadowCpu {
        /**
         * Static because the shadowed methods are static; the values stay set between calls, so
         * each test sets them before asking.
         */
        static int khz;
        static int cores;

        @Implementation
        protected static int getMaxCpuFrequency() {
            return khz;
        }

        @Implementation
        protected static int getCpuCoreCount() {
            return cores;
        }

        @Implementation
        protected static boolean isNeonCpu() {
            // Always false, so only the frequency and core count change between the two calls.
            return false;
        }
    }

    /** The shipped deviceAdaptationDb.xml gives a device the bitrate of its score: a slow one less than a fast one. */
    @Test
    @Config(shadows = ShadowCpu.class)
    public void recommendedBitrateFollowsTheDeviceScore() {
        ShadowCpu.khz = 1000000;
        ShadowCpu.cores = 1;
        // The slower single-core setting expects 1500, and four cores at twice the frequency
        // expect 4000.
        assertEquals(1500, LVDeviceAdaptation.getRecommendedMaxBitrate(RuntimeEnvironment.getApplication(), false));
        ShadowCpu.khz = 2000000;
        ShadowCpu.cores = 4;
        assertEquals(4000, LVDeviceAdaptation.getRecommendedMaxBitrate(RuntimeEnvironment.getApplication(), false));
    }

    /** A device listed by id gets its own software and hardware limits before the score table. */
    @Test
    public void deviceIdLimitsComeBeforeTheScoreTable() throws Exception {
        File db = folder.newFile("db.xml");
        // Closing the writer flushes the file before it is read.
        try (FileWriter out = new FileWriter(db)) {
            // Score 0 maps to 800 and another id to 100, while Build.DEVICE gets 1500 for software
            // and 6000 for hardware; reading those two back shows that the device's own entry
            // wins.
            out.write("<db><limits_per_score><limit><score>0</score><bitrate>800</bitrate></limit></limits_per_score>"
                    + "<limit_per_ids><apply_to_ids><id>" + Build.DEVICE + "</id></apply_to_ids>"
                    + "<sw_bitrate>1500</sw_bitrate><hw_bitrate>6000</hw_bitrate></limit_per_ids>"
                    + "<limit_per_ids><apply_to_ids><id>other-device</id></apply_to_ids><bitrate>100</bitrate></limit_per_ids></db>");
        }
        assertEquals(1500, LVDeviceAdaptation.getRecommendedMaxBitrate(db.getPath(), false));
        assertEquals(6000, LVDeviceAdaptation.getRecommendedMaxBitrate(db.getPath(), true));
    }
}
