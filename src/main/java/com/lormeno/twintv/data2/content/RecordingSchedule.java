/*
 * Describes one recording schedule: start mode, repeat mode, channel, start and end times in
 * seconds, margins, priority, week base and two item lists. Both constructors begin with
 * repeatMode once, copyFrom overwrites every field from another schedule, and the week helpers
 * convert between the end time and a count of 604800-second weeks.
 */
package com.lormeno.twintv.data2.content;

import java.util.List;

public final class RecordingSchedule {

  public RepeatMode repeatMode;
  public StartMode startMode;
  String id;
  int start;
  String title;
  List otherItems;
  List linkedItems;
  String name;
  String channelId;
  int end;
  int marginBefore;
  int marginAfter;
  int priority;
  int weekBase;
  int duration;
  boolean enabled;

  /**
   * StartMode.valueOf throws for an unknown or null name here, while the full constructor skips a
   * null name and leaves startMode null.
   */
  public RecordingSchedule(String startMode, String id, int start) {
    this.repeatMode = RepeatMode.once;
    this.startMode = StartMode.valueOf(startMode);
    this.id = id;
    this.start = start;
  }

  public RecordingSchedule(String startMode, String title, String name, String channelId,
      String id, int start, int end, int marginBefore,
      int marginAfter, int priority, int weekBase, int duration, boolean enabled) {
    this.repeatMode = RepeatMode.once;
    if (startMode != null) {
      this.startMode = StartMode.valueOf(startMode);
    }
    this.title = title;
    this.name = name;
    this.channelId = channelId;
    this.id = id;
    this.start = start;
    this.end = end;
    this.marginBefore = marginBefore;
    this.marginAfter = marginAfter;
    this.priority = priority;
    this.weekBase = weekBase;
    this.duration = duration;
    this.enabled = enabled;
  }

  /**
   * Copies all sixteen fields; the two lists are shared by reference, so later changes to them
   * show in both schedules.
   */
  public final void copyFrom(final RecordingSchedule recordingSchedule) {
    this.startMode = recordingSchedule.startMode;
    this.enabled = recordingSchedule.enabled;
    this.name = recordingSchedule.name;
    this.duration = recordingSchedule.duration;
    this.otherItems = recordingSchedule.otherItems;
    this.channelId = recordingSchedule.channelId;
    this.start = recordingSchedule.start;
    this.end = recordingSchedule.end;
    this.id = recordingSchedule.id;
    this.marginBefore = recordingSchedule.marginBefore;
    this.marginAfter = recordingSchedule.marginAfter;
    this.linkedItems = recordingSchedule.linkedItems;
    this.repeatMode = recordingSchedule.repeatMode;
    this.priority = recordingSchedule.priority;
    this.weekBase = recordingSchedule.weekBase;
    this.title = recordingSchedule.title;
  }

  public final String getChannelId() {
    return channelId;
  }

  public final String getId() {
    return id;
  }

  public final void setLinkedItems(final List linkedItems) {
    this.linkedItems = linkedItems;
  }

  public final void setOtherItems(final List otherItems) {
    this.otherItems = otherItems;
  }

  public final int getStart() {
    return start;
  }

  public final int getEnd() {
    return end;
  }

  /**
   * Whole weeks between start and end, remainder dropped; a span of 1,300,000 seconds gives 2.
   */
  public final int getWeekCount() {
    return (end - start) / 604800;
  }

  /**
   * End is measured from weekBase, not start, so setWeeks(3) with weekBase 1000 sets end to
   * 1,815,400.
   */
  public final void setWeeks(final int n) {
    this.end = weekBase + 604800 * n;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Equality rests on id alone and expects o to be a RecordingSchedule and this id to be non-null.
   */
  @Override
  public final boolean equals(final Object o) {
    return id.equals(((RecordingSchedule) o).id);
  }
}
