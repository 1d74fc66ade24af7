/*
 * Applies the date and time chosen in the popup's picker to the recording's event. On the set
 * button it reads both pickers into a GregorianCalendar in the default time zone and converts that
 * to whole seconds. It writes the result as the start or end time, depending on which row opened
 * the picker, and returns the popup to its main list.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lormeno.twintv.vini.R;

import java.util.GregorianCalendar;

final class SaveDateTimeListener
    implements View.OnClickListener
{

    final RecordingSettingsPopup owner;
    final View view;
    final int position;

    SaveDateTimeListener(RecordingSettingsPopup recordingsettingspopup, View v, int pos)
    {
        owner = recordingsettingspopup;
        view = v;
        position = pos;
    }

    public final void onClick(View v)
    {
        DatePicker datePicker = (DatePicker)view.findViewById(R.id.listview_recSettings_datepicker);
        TimePicker timePicker = (TimePicker)view.findViewById(R.id.listview_recSettings_timepicker);
        GregorianCalendar dateTimeCalendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker
                .getCurrentMinute());
        // Integer division drops the milliseconds before widening; for example, 90,500 ms gives 90
        // seconds.
        double seconds = dateTimeCalendar.getTimeInMillis() / 1000L;
        if (owner.displayedItems.get(position) == RecordingSetting.start) {
            owner.recording.getEvent().setStartTime((int)seconds);
        }
        else
        if (owner.displayedItems.get(position) == RecordingSetting.end) {
            owner.recording.getEvent().setEndTime((int)seconds);
        }
        owner.setState(SettingsState.MAIN);
    }

}
