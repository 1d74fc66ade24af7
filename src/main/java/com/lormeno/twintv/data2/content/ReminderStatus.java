/*
 * Plain int constants 1 to 3; none of them is 0.
 */
package com.lormeno.twintv.data2.content;

/** Values of Reminder.getStatus. */
public final class ReminderStatus {
  public static final int UPCOMING = 1;
  public static final int ACTIVE = 2;
  public static final int EXPIRED = 3;
}
