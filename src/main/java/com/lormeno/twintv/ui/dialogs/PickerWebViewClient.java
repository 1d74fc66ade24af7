/*
 * Once the picker page loads, converts the picked time into a day offset and a half-hour slot and
 * sets the picker's spinners; with no picked time it closes the picker instead. The day offset is
 * measured from today, then shifted by the profile's EPG past offset, either global or for the
 * picker's channel filter.
 */
package com.lormeno.twintv.ui.dialogs;

import android.text.format.Time;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the date time picker.
 * Initializes the spinners once the page has loaded.
 */
final class PickerWebViewClient extends WebViewClient
{

	final DateTimePicker picker;
	
	PickerWebViewClient(DateTimePicker datetimepicker) 
    {
        super();
        picker = datetimepicker;
    }
	
	public final void onReceivedError(WebView webview, int i, String s, String s1) 
    {
    }

    /**
     * Returning true keeps the WebView from loading any navigated URL itself.
     */
    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        return true;
    }

    public final void onPageFinished(WebView webview, String s) 
    {
        if (picker.pickedTime != null) 
        {
            int dlstart = 0;
            int dlstop = 0;
            DateTimePicker pickerToUpdate = picker;
            DateTimePicker currentPicker = picker;
            Time pickedTime = currentPicker.pickedTime;
            long default1 = 0L;
            if (currentPicker.channelFilter == null) 
            {
                dlstop = com.lormeno.twintv.data.entities.SessionData.getInstance().getProfile().getEpgPastOffset();
            } 
            else 
            {
                dlstop = com.lormeno.twintv.data.entities.SessionData.getInstance().getProfile().getChannelEpgPastOffset(currentPicker.channelFilter);
            }
            Time now = new Time();
            now.setToNow();
            // Difference in minutes (60000 ms each); nowmin is minutes since midnight.
            long ldiffmin = (pickedTime.toMillis(false) - now.toMillis(false)) / 0xea60L;
            int nowmin = now.hour * 60 + now.minute;
            long offsetmin;
            // whole days between today and the picked time
            if (ldiffmin >= 0L) 
            {
                // Future: minutes beyond the end of today. Now 22:00 (nowmin 1320), picked 3 h
                // ahead: 180 - 119 = 61, so 61 / 1440 + 1 gives day 1.
                offsetmin = ldiffmin - (1440 - nowmin - 1);
                if (offsetmin < 0L) 
                {
                    default1 = 0L;
                } 
                else 
                {
                    default1 = offsetmin / 1440L + 1L;
                }
            } 
            else 
            {
                // Past: minutes before midnight today. Now 01:00, picked 2 h back: -120 + 60 =
                // -60; Java division truncates to 0, so day -1.
                offsetmin = ldiffmin + nowmin;
                if (offsetmin >= 0L) {
                    default1 = 0L;
                } else {
                    default1 = offsetmin / 1440L - 1L;
                }
            }
            // A day below the past offset resets both spinners to 0; otherwise the slot is hour*2
            // plus one from minute 30, so 14:45 gives 29.
            if (default1 < (long) dlstop) 
            {
                dlstop = 0;
                dlstart = 0;
            } 
            else 
            {
                int t = (int) default1 - dlstop;
                dlstart = pickedTime.hour * 2;
                if (pickedTime.minute >= 30) {
                    dlstart++;
                }
                dlstop = t;
            }
            pickerToUpdate.setSpinners(Math.abs(dlstop), dlstart, -1);
        } 
        else 
        {
            picker.handleClose(false);
        }
    }
}
