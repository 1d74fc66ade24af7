/*
 * Media item that reminds about a programme in a window set by offsets around its start time.
 * getStatus compares the current Unix time in seconds with that window, and the two URI helpers
 * build zw: paths from the reminder id and from the programme's channel and id.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.reference.ContentReference;

public final class Reminder extends MediaItem {

  private ChannelEvent programme;
  private int startOffset;
  private int endOffset;

  public Reminder(ChannelEvent programme2, int startOffset2, int endOffset2) {
    // The base id is REM plus the creation time in milliseconds, so two reminders made in the same
    // millisecond share an id.
    super("REM" + System.currentTimeMillis(), programme2.getName());
    this.programme = programme2;
    this.startOffset = startOffset2;
    this.endOffset = endOffset2;
  }

  @Override
  public final String getName() {
    return null;
  }

  @Override
  protected final boolean isVisible() {
    return false;
  }

  /**
   * Null when the base item has no id, otherwise the id under zw:reminders/.
   */
  public final String getUri() {
    return (getId() != null) ? ("zw:reminders/" + getId()) : null;
  }

  /**
   * With start 1000, startOffset 300, endOffset 300 and end 1200, the status is upcoming before
   * 700, active through 1199 and expired from 1200, the earlier of start plus endOffset and
   * programme end.
   */
  public final int getStatus() {
    int current = (int) (System.currentTimeMillis() / 1000);
    if (current < programme.getStartTime() - startOffset) {
      return ReminderStatus.UPCOMING;
    }
    if (current < programme.getStartTime() - startOffset
        || current >= Math.min(programme.getStartTime() + endOffset, programme.getEndTime())) {
      return ReminderStatus.EXPIRED;
    }
    return ReminderStatus.ACTIVE;
  }

  public final ChannelEvent getProgramme() {
    return programme;
  }

  /**
   * The channel part is the second path segment of the channel URL as split by ContentReference,
   * followed by the programme id under events.
   */
  public final String getChannelEventUri() {
    return "zw:channels/" + (new ContentReference(programme.getChannel().getUrl())).getPath().getSecond()
        + "/events" + "/" + programme.getId();
  }

  public final int getStartOffset() {
    return startOffset;
  }

  public final int getEndOffset() {
    return endOffset;
  }
}
