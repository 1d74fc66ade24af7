/*
 * Orders reminders so that emergency-priority ones come before all others, and within each group
 * newer creation times come first. Both items are cast to Reminder, so any other Item type throws
 * ClassCastException.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.Reminder;

import java.util.Comparator;

final class EmergencyFirstComparator implements Comparator<Item>
{
    final IViewHandler handler;

    EmergencyFirstComparator(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(Item item1, Item item2) {
        Reminder reminder1 = (Reminder) item1;
        Reminder reminder2 = (Reminder) item2;
        boolean isEmergency1 = reminder1.getPriority() == Priority.emergency;
        boolean isEmergency2 = reminder2.getPriority() == Priority.emergency;
        // Negative when only the first is an emergency, so it sorts ahead: emergency versus normal
        // gives 0 - 1 = -1.
        int result = (isEmergency2 ? 1 : 0) - (isEmergency1 ? 1 : 0);
        if (result == 0) {
            // Newest first, compared in seconds
            long createdSeconds1 = reminder1.getCreatedAt() / 1000L;
            long createdSeconds2 = reminder2.getCreatedAt() / 1000L;
            result = (int) createdSeconds2 - (int) createdSeconds1;
        }

        return result;
    }
}
