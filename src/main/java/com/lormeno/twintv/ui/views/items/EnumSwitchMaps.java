/*
 * Maps enum values to small case numbers, filled once by the static initializer. RecordingProgress
 * Completed, Progress and Planned get 1, 2 and 3, and every other slot stays 0. Each assignment is
 * wrapped so that an enum constant missing at runtime leaves its slot at 0 instead of failing
 * class initialization.
 */
package com.lormeno.twintv.ui.views.items;

import com.lormeno.twintv.data2.content.ReminderStatus;
import com.lormeno.twintv.data2.content.RecordingProgress;

// Lookup tables for the switch statements over these enum values
final class EnumSwitchMaps {

  static final int[] $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress = new int[
      RecordingProgress.values().length];
  static final int[] $SwitchMap$com$lormeno$twintv$data2$content$ReminderStatus;

  static {
    try {
      $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress[RecordingProgress.Completed.ordinal()] = 1;
    } catch (final NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress[RecordingProgress.Progress.ordinal()] = 2;
    } catch (final NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress[RecordingProgress.Planned.ordinal()] = 3;
    } catch (final NoSuchFieldError ignored) {
    }
    // ReminderStatus uses int constants, so this table is sized by the value of EXPIRED rather
    // than by a values() count, and only the UPCOMING entry is filled.
    $SwitchMap$com$lormeno$twintv$data2$content$ReminderStatus = new int[ReminderStatus.EXPIRED];
    try {
      // This slot is indexed by UPCOMING minus one rather than by an ordinal.
      $SwitchMap$com$lormeno$twintv$data2$content$ReminderStatus[ReminderStatus.UPCOMING - 1] = 1;
    } catch (final NoSuchFieldError ignored) {
    }
  }
}
