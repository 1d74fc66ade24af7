/*
 * Orders items by padded start time, event start minus margin before, in the direction given by
 * the device's sortAscending flag. Two recordings compare directly, while a catalog is represented
 * by its first filtered child.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;

import java.util.Comparator;

final class StartTimeComparator implements Comparator {

  final RemoteDevice device;

  StartTimeComparator(RemoteDevice device) {
    this.device = device;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    Item recording = (Item) o1;
    Item recording2 = (Item) o2;
    int i = 0;
    int i2 = 0;
    if ((recording instanceof Recording) && (recording2 instanceof Recording)) {
      i = ((Recording) recording).getEvent().getStartTime() - (((Recording) recording).getMarginBefore());
      i2 = ((Recording) recording2).getEvent().getStartTime() -
          (((Recording) recording2).getMarginBefore());

      if (this.device.sortAscending) {
        return i - i2;
      }
      return i2 - i;
    } else {
      // Mixed pairs work too, provided each side that is not a Recording is a Catalog with at
      // least one filtered child; start 5000 with a 120 second margin sorts as 4880.
      Recording r1 = recording instanceof Recording ? (Recording) recording
          : (Recording) ((Catalog) recording).getFilteredChildren().get(0);
      Recording r2 = recording2 instanceof Recording ? (Recording) recording2
          : (Recording) ((Catalog) recording2).getFilteredChildren().get(0);
      int i3 = r1.getEvent().getStartTime() - r1.getMarginBefore();
      int i4 = r2.getEvent().getStartTime() - r2.getMarginBefore();
      if (device.sortAscending) {
        return i3 - i4;
      }
      return i4 - i3;
    }
  }
}
