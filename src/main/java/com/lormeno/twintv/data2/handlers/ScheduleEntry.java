/*
 * Holds a trigger and its item with a priority, stored in type, plus a start time built from epoch
 * milliseconds; end starts at epoch zero.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Trigger;

import java.util.Date;

final class ScheduleEntry {
  Trigger trigger;
  Item item;
  int type;
  Date start;
  Date end;
  
  public ScheduleEntry(Trigger trigger, Item item, int priority, long startTime) {
    this.trigger = trigger;
    this.item = item;
    this.type = priority;
    this.start = new Date(startTime);
    this.end = new Date(0L);
  }
}
