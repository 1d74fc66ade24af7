package com.lormeno.twintv.ui.util;

import android.text.format.Time;

public final class ErrorThrottle {
  private ErrorThrottle() {
    // Starting the lock time at "now" makes isLocked false right after creation.
    lockedUntil.setToNow();
  }
  static ErrorThrottle instance;
  public static ErrorThrottle getInstance() {
    if (instance == null) {
      instance = new ErrorThrottle();
    }
    return instance;
  }

  int maxFailures = 3;
  int lockSeconds = 600; // 10 minutes

  int failureCount = 0;
  Time lockedUntil = new Time();

  /**
   * @return true while the lock time has not yet passed
   */
  public boolean isLocked() {
    Time now = new Time();
    now.setToNow();
    // The comparison is strict, so the lock ends at exactly lockedUntil.
    return now.before(this.lockedUntil);
  }

  /**
   * Compares the two strings. After maxFailures consecutive mismatches the
   * lock time is set to lockSeconds from now and the counter is reset; a match
   * resets the counter.
   * @param softwareVersion the value to check
   * @param compareVersion the value it is compared with
   * @return True if softwareVersion equals compareVersion
   */
  public boolean compareAndTrack(final String softwareVersion, final String compareVersion) {
    // softwareVersion must not be null. A null compareVersion counts as a mismatch. This method
    // does not consult isLocked itself.
    boolean isEqual = softwareVersion.equals(compareVersion);
    if (isEqual) {
      failureCount = 0;
    } else {
      failureCount += 1;
      if (failureCount >= maxFailures) {
        this.lockedUntil = new Time();
        this.lockedUntil.setToNow();
        // normalize carries the overflow of seconds into minutes and hours, e.g. 12:55:30 plus 600
        // seconds gives 13:05:30.
        this.lockedUntil.second += lockSeconds;
        this.lockedUntil.normalize(true);
        failureCount = 0;
      }
    }
    return isEqual;
  }
}
