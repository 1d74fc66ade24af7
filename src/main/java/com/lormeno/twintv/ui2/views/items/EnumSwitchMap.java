/*
 * Two int tables turn an enum value into a small case number. recordingStatusMap is indexed by
 * RecordingProgress ordinal and maps Completed to 1, Progress to 2 and Planned to 3;
 * statusOrdinalMap is indexed by ReminderStatus minus one and maps UPCOMING to 1. Every other slot
 * stays 0.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.content.ReminderStatus;
import com.lormeno.twintv.data2.content.RecordingProgress;

// Lookup tables mapping enum values to switch case labels.
final class EnumSwitchMap {
    static final int[] recordingStatusMap = new int[RecordingProgress.values().length];
    static final int[] statusOrdinalMap;

    static {
        // Each store has its own try, so a NoSuchFieldError on one constant leaves only that slot
        // at 0.
        try {
            recordingStatusMap[RecordingProgress.Completed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            recordingStatusMap[RecordingProgress.Progress.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            recordingStatusMap[RecordingProgress.Planned.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        statusOrdinalMap = new int[ReminderStatus.EXPIRED];
        try {
            statusOrdinalMap[ReminderStatus.UPCOMING - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
