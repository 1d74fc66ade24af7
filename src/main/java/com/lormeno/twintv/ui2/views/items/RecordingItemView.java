/*
 * Shows a recording as an ItemView whose title ends with the start time of the recording's event
 * in parentheses.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;

public class RecordingItemView extends ItemView
{
    Recording recording;

    public RecordingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onFinishInflate();
    }

    @Override
    public final void bind(BrowsePath path, Item item, CatalogLevel level, int position, boolean useCache) {
        // Throws ClassCastException for anything that is not a Recording. Only this overload sets
        // recording, which refreshTitle needs.
        recording = (Recording) item;
        bind(path, item, level, position, useCache, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void refreshTitle() {
        if (titleView != null) {
            Time time = new Time();
            // The start time is taken as seconds, so it is multiplied by 1000 to give the
            // milliseconds Time.set expects.
            time.set(recording.getEvent().getStartTime() * 1000L);
            // Produces the display text followed by the formatted start time in parentheses, e.g.
            // "News (20:15)".
            titleView.setText(getDisplayText() + " (" + TimeFormatter.format(time, TimeFormat.START_TIME) + ")");
        }
    }
}
