/*
 * Builds the rows of a recording's settings list, one per RecordingSetting entry. Each row shows a
 * localized label and either a text value with an arrow or an on/off switch image. Values are read
 * straight from the Recording passed to the constructor: its device through HandlerRegistry, its
 * event's channel, times and title, its guard margins, and its alternative's repeat mode, week
 * count and enabled flag. Row views are recycled through a RecordingSettingsHolder tag, so each
 * bind first resets the visibility of arrow, value and switch before the chosen case changes it.
 * Text colors are a fixed grey, or come from IxletecStyler when it is enabled.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.content.RepeatMode;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.popups.RecordingSetting;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;

public final class RecordingSettingsAdapter extends ArrayAdapter {
    private ArrayList items;
    private Context   context;
    /**
     * Read on every getView, so changes to this recording appear when rows are redrawn.
     */
    Recording         recording;

    public RecordingSettingsAdapter(Context context, ArrayList items, Recording recording) {
        super(context, R.layout.listview_recordingsettings_item, items);
        this.items = items;
        this.context = context;
        this.recording = recording;
    }

    /**
     * Get the view from the ListView or from the cache
     * 
     * @param position
     *            The position in the list
     * @param convertView
     *            The cached view
     * @param parent
     *            The Parent ViewGroup
     * @return The view to paint
     * @see android.widget.BaseAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflate any convert views first
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_recordingsettings_item, parent, false);

            RecordingSettingsHolder holder = new RecordingSettingsHolder();
            holder.label = (TextView) convertView.findViewById(R.id.listview_recSettings_label);
            holder.value = (TextView) convertView.findViewById(R.id.listview_recSettings_value);
            holder.arrow = (ImageView) convertView.findViewById(R.id.listview_recSettings_arrow);
            holder.option = (ImageView) convertView.findViewById(R.id.listview_recSettings_option);
            convertView.setTag(holder);
        }

        // Fill holder
        RecordingSettingsHolder holder = (RecordingSettingsHolder) convertView.getTag();
        // The reset is needed because a recycled view may last have shown a switch row, with arrow
        // and value hidden.
        holder.arrow.setVisibility(View.VISIBLE);
        holder.value.setVisibility(View.VISIBLE);
        holder.option.setVisibility(View.GONE);

        // Get data
        String label = "";
        String value = "";
        // Items must be RecordingSetting values. An entry with no matching case leaves both label
        // and value empty.
        switch ((RecordingSetting) this.items.get(position)) {
            case platform:
                label = Application.getString(UiString.recSettingsRecordOn);
                RecordingManager[] devices = HandlerRegistry.getInstance().getRecordingDevices();
                RecordingManager recordingDevice = null;
                // The last device whose id equals recordingId supplies the label. Without a match
                // the value stays empty.
                for (RecordingManager device : devices) {
                    RecordingManager m = (RecordingManager) device;
                    recordingDevice = ((RemoteDevice) m).getId().equals(this.recording.recordingId) ? m : recordingDevice;
                }
                value = recordingDevice != null ? ((RemoteDevice) recordingDevice).getLabel() : "";
                break;
            case channel:
                label = Application.getString(UiString.recSettingsChannel);
                value = this.recording.getEvent().getChannel().getName().toString();
                break;
            case start:
                label = Application.getString(UiString.recSettingsStart);
                // Times are shown as month/day/year with 24-hour hours and minutes, so 8:05 in the
                // evening appears as 20:05.
                value = this.recording.getEvent().getStartTimeAsTime().format("%m/%d/%Y %H:%M");
                break;
            case end:
                label = Application.getString(UiString.recSettingsStop);
                value = this.recording.getEvent().getEndTimeAsTime().format("%m/%d/%Y %H:%M");
                break;
            case name:
                label = Application.getString(UiString.recSettingsName);
                value = this.recording.getEvent().getTitle();
                break;
            case beforeTime:
                label = Application.getString(UiString.recSettingsBeforeGuard);
                // Margins are shown as bare numbers with no unit.
                value = this.recording.getMarginBefore() + "";
                break;
            case afterTime:
                label = Application.getString(UiString.recSettingsAfterGuard);
                value = this.recording.getMarginAfter() + "";
                break;
            case frequency:
                label = Application.getString(UiString.recSettingsFrequency);
                // A repeat mode not listed below, or a null one, leaves the value empty.
                RepeatMode repeat = this.recording.alternative.repeatMode;
                if (repeat == RepeatMode.once) {
                    value = Application.getString(UiString.recSettingsFreqOnce);
                }
                else if (repeat == RepeatMode.weekly) {
                    value = Application.getString(UiString.recSettingsFreqWeekly);
                }
                else if (repeat == RepeatMode.daily) {
                    value = Application.getString(UiString.recSettingsFreqDaily);
                }
                else if (repeat == RepeatMode.weekdays) {
                    value = Application.getString(UiString.recSettingsFreqWeekdays);
                }
                else if (repeat == RepeatMode.weekend) {
                    value = Application.getString(UiString.recSettingsFreqWeekends);
                }
                break;
            case weeks:
                label = Application.getString(UiString.recSettingsWeeks);
                value = String.valueOf(this.recording.alternative.getWeekCount());
                break;
            case protectThis:
                label = Application.getString(UiString.recSettingsProtectThis);
                // Switch rows hide arrow and value and show the option image instead, whose
                // background follows the recording's selected flag.
                holder.arrow.setVisibility(View.GONE);
                holder.value.setVisibility(View.GONE);
                holder.option.setVisibility(View.VISIBLE);
                holder.option.setBackgroundResource(this.recording.selected ? R.drawable.bttn_on_off_on
                        : R.drawable.bttn_on_off_off);
                value = "";
                break;
            case protectAll:
                label = Application.getString(UiString.recSettingsProtectSeries);
                holder.arrow.setVisibility(View.GONE);
                holder.value.setVisibility(View.GONE);
                holder.option.setVisibility(View.VISIBLE);
                // The series switch follows whether the alternative is enabled, not the
                // recording's own flag.
                holder.option.setBackgroundResource(this.recording.alternative.isEnabled() ? R.drawable.bttn_on_off_on
                        : R.drawable.bttn_on_off_off);
                value = "";
                break;
            default:
        }

        // Set label
        holder.label.setText(label);

        // Set value
        if (holder.label.getVisibility() == View.VISIBLE) {
            // This method never changes label visibility, so the value is set whenever the
            // inflated label is visible. Switch rows pass an empty value into a hidden view.
            holder.value.setText(value);
        }

        // Style by IxletecStyler
        holder = (RecordingSettingsHolder) convertView.getTag();
        // Without IxletecStyler, label and value use a fixed grey; with it, the style sheet decides
        // their colors.
        if (!IxletecStyler.enabled) {
            holder.label.setTextColor(0xFF999999);
            holder.value.setTextColor(0xFF999999);
        }
        else {
            IxletecStyler.applyStyle(convertView, null, "item", null, null);
            IxletecStyler.applyStyle(holder.label, null, "item", "title", convertView);
            IxletecStyler.applyStyle(holder.value, null, "item", "value", convertView);
        }

        return convertView;
    }

    /**
     * Get the count
     * 
     * @return The count
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public final int getCount() {
        return this.items.size();
    }
}
