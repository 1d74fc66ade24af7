/*
 * Orders recordings by progress state first and then by time, the time direction taken from the
 * owning device's sortAscending flag at each comparison. RemoteDevice.queryRecordings uses it for
 * lists that are not series queries.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;

import java.util.Comparator;

final class ProgressOrderComparator implements Comparator {

  final RemoteDevice device;

  ProgressOrderComparator(RemoteDevice device) {
    this.device = device;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    Item recording = (Item) o1;
    Item recording2 = (Item) o2;
    int i = 0;
    // The progress ordinal difference decides first and ignores sortAscending, so a lower ordinal
    // always comes first; only ties fall to the time key.
    if ((recording instanceof Recording) && (recording2 instanceof Recording)) {
      i = ((Recording) recording).getProgress().ordinal()
          - ((Recording) recording2).getProgress().ordinal();
      if (i == 0) {
        int i2 = 0;
        int int1 = 0;
        // Two in-progress recordings compare by end time plus margin after; every other tie uses
        // start time minus margin before, so a start of 1000 with a 60 second margin sorts as 940.
        if (((Recording) recording)
            .getProgress() == ((Recording) recording2).getProgress() && ((Recording) recording)
            .getProgress() == RecordingProgress.Progress) {
          i2 = ((Recording) recording).getEvent().getEndTime()
              + ((Recording) recording).getMarginAfter();
          int1 = ((Recording) recording2).getEvent().getEndTime() + (((Recording) recording2)
              .getMarginAfter());
        } else {
          i2 = ((Recording) recording).getEvent().getStartTime()
              - ((Recording) recording).getMarginBefore();
          int1 = ((Recording) recording2).getEvent().getStartTime()
              - ((Recording) recording2).getMarginBefore();
        }
        if (this.device.sortAscending) {
          i = i2 - int1;
        } else {
          i = int1 - i2;
        }
      }
    } else {
      // Otherwise both items must be catalogs with at least one filtered child, compared by that
      // first child's padded start time.
      int i3 = ((Recording) ((Catalog) recording).getFilteredChildren().get(0)).getEvent()
          .getStartTime()
          - (((Recording) ((Catalog) recording).getFilteredChildren().get(0)).getMarginBefore());
      int i4 = ((Recording) ((Catalog) recording2).getFilteredChildren().get(0)).getEvent()
          .getStartTime()
          - (((Recording) ((Catalog) recording2).getFilteredChildren().get(0)).getMarginBefore());
      if (this.device.sortAscending) {
        i = i3 - i4;
      } else {
        i = i4 - i3;
      }
    }
    return i;
  }
}
