/*
 * Shows conflicting recordings, one row per Recording with title, channel, start time, end time, a
 * checkbox and a hidden delete button. The adapter itself listens for clicks on those controls.
 * Each ConflictHolder records its row's current position, so a click finds its Recording through
 * the tag on the control's parent layout. Ticking the checkbox reveals the delete button, and
 * pressing delete asks the device whose id matches the recording's recordingId to remove it. After
 * styling, each row posts a ConflictLayoutFixer to its layout so the texts can wrap once real
 * widths are known.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.vini.R;

import java.util.List;

public final class RecordingConflictAdapter extends EntityAdapter implements OnClickListener {
    /**
     * Elements are cast to Item in getEntityAt and to Recording everywhere else, so each element
     * must pass both casts.
     */
    List               conflicts;
    Context            context;
    protected String   screenName;
    protected String   trackingName;

    public RecordingConflictAdapter(Context context, List conflicts, String screenName, String trackingName) {
        this.conflicts = conflicts;
        this.context = context;
        this.screenName = screenName;
        this.trackingName = trackingName;
    }

    @Override
    protected final Item getEntityAt(int position) {
        return (Item) this.conflicts.get(position);
    }

    /**
     * The on click listener for ListView items click
     * 
     * @param view
     *            The view that was clicked
     */
    @Override
    public final void onClick(View view) {
        // Both handled ids expect the clicked view's parent to be a RelativeLayout tagged with the
        // row's ConflictHolder. Clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.listview_recordingconflict_delete:
                Recording recording = (Recording) this.conflicts
                        .get(((ConflictHolder) ((RelativeLayout) view.getParent()).getTag()).position);
                RecordingManager[] devices = HandlerRegistry.getInstance().getRecordingDevices();
                RecordingManager recordingDevice = null;
                // There is no break, so the last device whose id equals recording.recordingId is
                // used; if none matches, nothing is removed.
                for (RecordingManager device : devices) {
                    RecordingManager m = (RecordingManager) device;
                    recordingDevice = ((RemoteDevice) m).getId().equals(recording.recordingId) ? m : recordingDevice;
                }
                if (recordingDevice != null) {
                    try {
                        recordingDevice.remove(recording);
                    } catch (HandlerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.listview_recordingconflict_remove:
                // The delete button is visible only while its row's checkbox is ticked.
                if (((CheckBox) view).isChecked()) {
                    ((ConflictHolder) ((RelativeLayout) view.getParent()).getTag()).delete
                            .setVisibility(View.VISIBLE);
                }
                else {
                    ((ConflictHolder) ((RelativeLayout) view.getParent()).getTag()).delete.setVisibility(View.GONE);
                }
                break;
            default:
        }
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        return this.conflicts.size();
    }

    /**
     * See if the previous view, if not null and returns the view we want
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_recordingconflict, parent, false);
            ConflictHolder holder = new ConflictHolder();
            holder.title = (TextView) convertView.findViewById(R.id.listview_recordingconflict_title);
            holder.channel = (TextView) convertView.findViewById(R.id.listview_recordingconflict_channel);
            holder.start = (TextView) convertView.findViewById(R.id.listview_recordingconflict_start);
            holder.end = (TextView) convertView.findViewById(R.id.listview_recordingconflict_end);
            holder.delete = (TextView) convertView.findViewById(R.id.listview_recordingconflict_delete);
            holder.remove = (CheckBox) convertView.findViewById(R.id.listview_recordingconflict_remove);
            convertView.setTag(holder);
        }
        ConflictHolder holder = (ConflictHolder) convertView.getTag();
        // Set on every bind because a recycled row may now show a different position; onClick
        // reads it to find the Recording.
        holder.position = position;

        holder.delete.setText(Application.getString(UiString.genDelete));

        // Set listener
        holder.delete.setOnClickListener(this);

        // Set title and channel
        holder.title.setText(((Recording) this.conflicts.get(position)).getEvent().getTitle() + " ");
        // A recording whose event has no channel shows an empty channel text; otherwise the name
        // is prefixed with "@ ".
        holder.channel.setText(((Recording) this.conflicts.get(position)).getEvent().getChannel() != null ? ("@ " + ((Recording) this.conflicts
                .get(position)).getEvent().getChannel().getName()) : "");

        // Set start and end time
        Time pe = ((Recording) this.conflicts.get(position)).getEvent().getStartTimeAsTime();
        Time pe2 = ((Recording) this.conflicts.get(position)).getEvent().getEndTimeAsTime();

        // Example: an event from 20:00 to 22:00 on one day shows its date once, after the end
        // time. An event that runs past midnight shows a date after both times.
        if (pe.monthDay == pe2.monthDay && pe.month == pe2.month && pe.year == pe2.year) {
            holder.start.setText(TimeFormatter.format(pe, TimeFormat.TIME) + " - ");
            holder.end.setText(TimeFormatter.format(pe2, TimeFormat.TIME) + " " + TimeFormatter.format(pe2, TimeFormat.DATE));
        }
        else {
            holder.start.setText(TimeFormatter.format(pe, TimeFormat.TIME) + " " + TimeFormatter.format(pe, TimeFormat.DATE) + " - ");
            holder.end.setText(TimeFormatter.format(pe2, TimeFormat.TIME) + " " + TimeFormatter.format(pe2, TimeFormat.DATE));
        }

        // Set listener
        holder.remove.setOnClickListener(this);

        // Set checkbox
        holder.remove.setChecked(false);
        holder.delete.setVisibility(View.GONE);

        // Click in the relative layout
        ((RelativeLayout) holder.title.getParent()).setOnClickListener(this);

        // Style by IxletecStyler
        IxletecStyler.loadStyleSheet(this.context, this.screenName);
        holder = (ConflictHolder) convertView.getTag();
        // Without IxletecStyler every text is the same grey. With it, the row and each text take
        // the style for their role: title, channel or time.
        if (!IxletecStyler.enabled) {
            holder.channel.setTextColor(0xFF999999);
            holder.title.setTextColor(0xFF999999);
            holder.start.setTextColor(0xFF999999);
            holder.end.setTextColor(0xFF999999);
        }
        else {
            IxletecStyler.applyStyle(convertView, null, "item", null, null);
            IxletecStyler.applyStyle(holder.title, null, null, "title", convertView);
            IxletecStyler.applyStyle(holder.channel, null, null, "channel", convertView);
            IxletecStyler.applyStyle(holder.start, null, null, "time", convertView);
            IxletecStyler.applyStyle(holder.end, null, null, "time", convertView);
        }
        if (this.trackingName != null) {
            IxletecStyler.loadStyleSheet(this.context, this.trackingName);
        }

        // Handle layout issues
        View checkbox = convertView.findViewById(R.id.listview_recordingconflict_remove);
        View relativeparent = (RelativeLayout) holder.title.getParent();
        relativeparent.post(new ConflictLayoutFixer(this, checkbox, holder));

        return convertView;
    }
}
