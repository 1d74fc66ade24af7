/*
 * Runs after a conflict row has been laid out. It moves the channel text below the title, and the
 * end time below the start time, when either pair would not fit side by side. Each test adds the
 * width of the given view, the row's checkbox, to the measured widths of both texts. It then
 * compares the sum with the width of that pair's RelativeLayout parent.
 */
package com.lormeno.twintv.ui2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

final class ConflictLayoutFixer implements Runnable {
    final RecordingConflictAdapter adapter;
    final View                     view;
    final ConflictHolder           holder;

    ConflictLayoutFixer(RecordingConflictAdapter parent, View view, ConflictHolder holder) {
        this.adapter = parent;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Test title/channel
        int widthTitle = this.view.getWidth() + DisplayUtils.measureTextWidth(this.holder.title);
        int widthChannel = DisplayUtils.measureTextWidth(this.holder.channel);
        int widthAll = widthTitle + widthChannel;
        RelativeLayout relativeparent = (RelativeLayout) this.holder.title.getParent();
        int width = relativeparent.getWidth();
        if (widthAll > width) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The replacement params also keep the moved text to the right of the checkbox.
            // Without that rule, the text would start at the layout's left edge.
            params.addRule(RelativeLayout.BELOW, R.id.listview_recordingconflict_title);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.listview_recordingconflict_remove);
            this.holder.channel.setLayoutParams(params);
        }

        // Test start/end
        int widthStart = this.view.getWidth() + DisplayUtils.measureTextWidth(this.holder.start);
        int widthEnd = DisplayUtils.measureTextWidth(this.holder.end);
        widthAll = widthStart + widthEnd;
        relativeparent = (RelativeLayout) this.holder.start.getParent();
        width = relativeparent.getWidth();
        if (widthAll > width) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Same rule pair as for the channel, anchored below the start time instead of the
            // title.
            params.addRule(RelativeLayout.BELOW, R.id.listview_recordingconflict_start);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.listview_recordingconflict_remove);
            this.holder.end.setLayoutParams(params);
        }
    }
}
