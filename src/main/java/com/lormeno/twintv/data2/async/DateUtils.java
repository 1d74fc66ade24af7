/*
 * Date helpers on int epoch seconds. startOfDayEpoch and addDays use a Calendar in the caller's
 * time zone, while format always renders in GMT through one shared formatter.
 */
package com.lormeno.twintv.data2.async;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateUtils {

  /**
   * SimpleDateFormat is mutable and applyPattern changes it, so format locks on this instance for
   * each call.
   */
  private static SimpleDateFormat formatter = new SimpleDateFormat();

  static {
    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Returns the latest boundary at or before epochTime, where a boundary is local midnight plus
   * day seconds; the lenient Calendar rolls extra seconds into hours. Example: day 21600 and local
   * 03:00 give today's 06:00, which is later, so yesterday's 06:00 is returned.
   */
  public static int startOfDayEpoch(final int epochTime, final int day, final TimeZone timeZone) {
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.setTimeZone(timeZone);
    calendar.setTime(new Date(((long) epochTime) * 1000));
    Calendar startOfDay = (Calendar) calendar.clone();
    startOfDay.set(Calendar.HOUR_OF_DAY, 0);
    startOfDay.set(Calendar.MINUTE, 0);
    startOfDay.set(Calendar.SECOND, day);
    startOfDay.set(Calendar.MILLISECOND, 0);

    if (calendar.before(startOfDay)) {
      startOfDay = (Calendar) calendar.clone();
      startOfDay.add(Calendar.DATE, -1);
      startOfDay.set(Calendar.HOUR_OF_DAY, 0);
      startOfDay.set(Calendar.MINUTE, 0);
      startOfDay.set(Calendar.SECOND, day);
      startOfDay.set(Calendar.MILLISECOND, 0);
    }

    // Dividing by 1000 drops milliseconds; the int cast limits results to the int epoch range.
    return (int) (startOfDay.getTime().getTime() / 1000);
  }

  public static String format(final int epochTime, final String format) {
    synchronized (formatter) {
      formatter.applyPattern(format);
      Date date = new Date(((long) epochTime) * 1000);
      return formatter.format(date);
    }
  }

  public static int addDays(final int epochTime, final int days, final TimeZone timeZone) {
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.setTimeZone(timeZone);
    calendar.setTime(new Date(((long) epochTime) * 1000));
    // Adding calendar days in the given zone keeps wall-clock time across daylight-saving shifts,
    // so one day is not always 86400 seconds.
    calendar.add(Calendar.DATE, days);
    return (int) (calendar.getTime().getTime() / 1000);
  }
}
