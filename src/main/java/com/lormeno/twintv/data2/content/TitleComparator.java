/*
 * Orders recordings by title and then by padded start time, for the series listing in
 * RemoteDevice.queryRecordings. Both arguments must be Recording instances, since every item is
 * cast without a check.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Item;

import java.util.Comparator;

final class TitleComparator implements Comparator {

  final RemoteDevice device;

  TitleComparator(RemoteDevice device) {
    this.device = device;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    Item recording = (Item) o1;
    Item recording2 = (Item) o2;
    String title = null;
    // A non-empty alternative schedule title overrides the recording's own title; an empty or
    // missing one falls back to getTitle().toString().
    if (((Recording) recording).alternative != null && (((Recording) recording).alternative.title != null)
        && (((Recording) recording).alternative.title.length() > 0)) {
      title = ((Recording) recording).alternative.title;
    }
    String s = title == null ? ((Recording) recording).getTitle().toString() : title;
    String title2 = null;
    if (((Recording) recording2).alternative != null && (((Recording) recording2).alternative.title != null)
        && (((Recording) recording2).alternative.title.length() > 0)) {
      title2 = ((Recording) recording2).alternative.title;
    }
    // String.compareTo is case-sensitive and ignores sortAscending, so uppercase titles come
    // before lowercase ones in either direction.
    int i = s.compareTo(title2 == null ? ((Recording) recording2).getTitle().toString() : title2);
    int int2 = 0;
    int int22 = 0;
    // Only equal titles fall through to start time minus margin before, the one key that follows
    // sortAscending.
    if (i == 0) {
      int2 = ((Recording) recording).getEvent().getStartTime() - (((Recording) recording).getMarginBefore());
      int22 = ((Recording) recording2).getEvent().getStartTime()
          - (((Recording) recording2).getMarginBefore());
      if (this.device.sortAscending) {
        i = int2 - int22;
      } else {
        i = int22 - int2;
      }
    }
    return i;
  }
}
