/*
 * How often a schedule repeats; both RecordingSchedule constructors start at once.
 */
package com.lormeno.twintv.data2.content;

public enum RepeatMode {
  once,
  weekly,
  daily,
  weekdays,
  weekend
}
