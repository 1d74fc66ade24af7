/*
 * Static helpers: format copies and normalizes a Time, puts localized day and month names into the
 * enum's pattern, then lets Time.format fill in the rest; formatDay adds a day offset to now.
 */
package com.lormeno.twintv.ui.util;

import android.text.format.Time;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;

/**
 * Formats times for display, with the day and month names of the UiString table.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(Time time, TimeFormat format) {
        // A copy is normalized, so a day moved past the month's end gives the right date.
        time = new Time(time);
        time.normalize(true);
        // Time.weekDay counts from Sunday (0); the UiString day names start on Monday.
        int day = (time.weekDay + 6) % 7;
        String pattern = format.pattern
                .replace("%A", name(UiString.dateTimeMonday, day))
                .replace("%a", name(UiString.dateTimeMon, day))
                .replace("%B", name(UiString.dateTimeJanuary, time.month))
                .replace("%b", name(UiString.dateTimeJan, time.month));
        return time.format(pattern);
    }

    /**
     * Yesterday, today or tomorrow for relDay -1, 0 or 1, else the date of that day.
     */
    public static String formatDay(int relDay) {
        if (relDay == -1) {
            return Application.getString(UiString.dateTimeYesterday);
        } else if (relDay == 0) {
            return Application.getString(UiString.dateTimeToday);
        } else if (relDay == 1) {
            return Application.getString(UiString.dateTimeTomorrow);
        }
        Time time = new Time();
        time.setToNow();
        // Example: on the 30th of a 31-day month, relDay 3 gives monthDay 33, which normalize
        // turns into the 2nd of the next month.
        time.monthDay += relDay;
        time.normalize(true);
        return format(time, TimeFormat.DATE);
    }

    private static String name(UiString first, int offset) {
        // Relies on the UiString day names being declared in a row from the one passed, and the
        // same for the month names; a missing string gives an empty name.
        String name = Application.getString(UiString.values()[first.ordinal() + offset]);
        return name != null ? name : "";
    }
}
