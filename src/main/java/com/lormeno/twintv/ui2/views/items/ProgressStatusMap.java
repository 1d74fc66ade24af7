/*
 * Maps enum ordinals to small case numbers. The recording progress values Completed, Progress and
 * Planned map to 1, 2 and 3, and any other ordinal stays 0. A second table, sized by the
 * ReminderStatus.EXPIRED value, sets only the UPCOMING slot, to 1.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.content.RecordingProgress;
import com.lormeno.twintv.data2.content.ReminderStatus;

/**
 * Switch lookup tables; an entry stays unset when its constant is missing at runtime.
 */
final class ProgressStatusMap {
    static final int[] $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress = new int[RecordingProgress.values().length];
    static final int[] contentKinds;

    static {
        try {
            $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress[RecordingProgress.Completed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress[RecordingProgress.Progress.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress[RecordingProgress.Planned.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Slots in this table are indexed by the status value minus one, so UPCOMING lands at
        // UPCOMING - 1.
        contentKinds = new int[ReminderStatus.EXPIRED];
        try {
            contentKinds[ReminderStatus.UPCOMING - 1] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
