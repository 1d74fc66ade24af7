/*
 * Named strftime-style patterns that TimeFormatter.format reads through the package-private field;
 * several names share one pattern.
 */
package com.lormeno.twintv.ui.util;

/**
 * Formats of TimeFormatter, as android.text.format.Time patterns. %a/%A (day) and %b/%B (month)
 * are replaced by the localized UiString names.
 */
public enum TimeFormat {
    TIME("%H:%M"),
    HHMM("%H:%M"),
    TIME_ONLY("%H:%M"),
    DISPLAY("%H:%M"),
    SHORT("%H:%M"),
    HOUR_LABEL("%H:00"),
    START_TIME("%d.%m. %H:%M"),
    DATE("%a %d %b"),
    defaultStyle("%a %d %b"),
    MEDIUM("%a %d %b"),
    dayFormat("%a %d %b"),
    LONG("%A %d %B"),
    DAY_MONTH("%d %b"),
    DDMMYYYY("%d/%m/%Y"),
    OPEN_GRAPH("%Y-%m-%dT%H:%M:%S");

    /**
     * Readable only inside this package; codes like %H and %M go straight to Time.format.
     */
    final String pattern;

    TimeFormat(String pattern) {
        this.pattern = pattern;
    }
}
