/*
 * Orders recordings first by the declaration order of their progress state, then by time within
 * the same state. Both items are cast to Recording, so other Item types throw ClassCastException.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingProgress;

import java.util.Comparator;

final class ItemProgressComparator implements Comparator<Item>
{
    final IViewHandler handler;

    ItemProgressComparator(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(Item item1, Item item2) {
        Recording recording1 = (Recording) item1;
        Recording recording2 = (Recording) item2;
        int result = recording1.getProgress().ordinal() - recording2.getProgress().ordinal();
        if (result == 0) {
            int progress1;
            int progress2;
            // Two in-progress recordings compare by padded end time (end plus after-margin); any
            // other pair in the same state compares by padded start time (start minus
            // before-margin).
            if (recording1.getProgress() == recording2.getProgress() && recording1.getProgress() == RecordingProgress.Progress) {
                progress1 = recording1.getEvent().getEndTime() + recording1.getMarginAfter();
                progress2 = recording2.getEvent().getEndTime() + recording2.getMarginAfter();
            } else {
                progress1 = recording1.getEvent().getStartTime() - recording1.getMarginBefore();
                progress2 = recording2.getEvent().getStartTime() - recording2.getMarginBefore();
            }

            // Completed recordings are listed latest first, all others earliest first
            if (recording1.getProgress() == recording2.getProgress() && recording1.getProgress() == RecordingProgress.Completed) {
                result = progress2 - progress1;
            } else {
                // For example, two recordings in the same non-completed state starting at 1000 and
                // 1200, each with a before-margin of 60, give 940 - 1140 = -200, so the earlier
                // one sorts first.
                result = progress1 - progress2;
            }
        }

        return result;
    }
}
