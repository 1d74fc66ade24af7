package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.content.IndicatorType;
import com.lormeno.twintv.data2.model.RecordingStatus;

// Lookup tables mapping enum values to switch case labels.
final class EnumSwitchMap {
    /**
     * Statuses given no case below stay 0.
     */
    static final int[] recordingStatusMap = new int[RecordingStatus.values().length];
    static final int[] statusOrdinalMap;

    static {
        // NoSuchFieldError is caught so that a constant absent at runtime leaves its entry at 0
        // instead of failing class initialization.
        try {
            recordingStatusMap[RecordingStatus.Completed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            recordingStatusMap[RecordingStatus.Progress.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            recordingStatusMap[RecordingStatus.Planned.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        statusOrdinalMap = new int[IndicatorType.values().length];
        try {
            statusOrdinalMap[IndicatorType.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
