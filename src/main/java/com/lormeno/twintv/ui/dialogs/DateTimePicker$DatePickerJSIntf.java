package com.lormeno.twintv.ui.dialogs;

import android.text.format.Time;
import android.webkit.JavascriptInterface;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;

import java.text.DateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateTimePicker$DatePickerJSIntf {

    final DateTimePicker picker;

    public DateTimePicker$DatePickerJSIntf(DateTimePicker picker) {
        this.picker = picker;
    }

    @JavascriptInterface
    public void setValue(final String s) {
        StringTokenizer tok = new StringTokenizer(s, " ");
        picker.dayIndex = Integer.parseInt(tok.nextToken());
        picker.slotIndex = Integer.parseInt(tok.nextToken());
        picker.selectedTime = null;

    }

    @JavascriptInterface
    public String getDays() {
        int days;
        if (picker.channelFilter == null) {
            days = SessionData.getInstance().getProfile().getEpgWindowDays();
        } else {
            days = SessionData.getInstance().getProfile().getChannelEpgWindowDays(picker.channelFilter);
        }

        int index;
        if (picker.channelFilter == null) {
            index = SessionData.getInstance().getProfile().getEpgPastOffset();
        } else {
            index = SessionData.getInstance().getProfile().getChannelEpgPastOffset(picker.channelFilter);
        }
        StringBuilder sb = new StringBuilder("[");

        Time now = new Time();
        now.setToNow();
        now.monthDay += index;

        for (int i = 0; i < days; i++) {
            // Normalised before each format, because the previous pass advanced monthDay past the
            // month's end.
            now.normalize(true);

            if (i > 0) {
                sb.append(",");
            }

            if ((index + i) == 0) {
                sb.append("\"" + Application.getString(UiString.dateTimeToday).toUpperCase()
                        + "\"");
            } else {
                sb.append("\"" + TimeFormatter.format(now, TimeFormat.dayFormat).toUpperCase()
                        + "\"");
            }
            now.monthDay++;
        }
        sb.append("]");
        return sb.toString();
    }

    @JavascriptInterface
    public String getHours() {
        StringBuilder sb = new StringBuilder("[");
        long clock = 0;
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(AndroidUtility
                .getAppContext());
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC+0"));

        for (int i = 0; i < 48; i++) {
            if (i > 0) {
                sb.append(",");
            }

            sb.append("\"" + timeFormat.format(clock) + "\"");
            // 1,800,000 ms is 30 minutes, so entry i is i * 30 minutes, e.g. 41 is 20:30.
            clock += 60 * 30 * 1000;
        }
        sb.append("]");
        return sb.toString();
    }

}
