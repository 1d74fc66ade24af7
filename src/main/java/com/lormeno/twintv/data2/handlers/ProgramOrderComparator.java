package com.lormeno.twintv.data2.handlers;

import java.util.Comparator;

import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.ReminderStatus;

final class ProgramOrderComparator implements Comparator {
    final DeviceHandler handler;

    ProgramOrderComparator(DeviceHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Reminder lhs = (Reminder) obj1;
        Reminder rhs = (Reminder) obj2;

        // Items are ordered by status first. The 1 taken off each side cancels out, so this is just
        // the type difference.
        int assetDiff = (lhs.getStatus() - 1) - (rhs.getStatus() - 1);
        if (assetDiff == 0) {
            int startLhs;
            int startRhs;
            // Two ACTIVE items compare by event start plus end offset. Every other pair compares
            // by start minus start offset.
            if (lhs.getStatus() == rhs.getStatus() && lhs.getStatus() == ReminderStatus.ACTIVE) {
                startLhs = lhs.getProgramme().getStartTime() + lhs.getEndOffset();
                startRhs = rhs.getEndOffset() + rhs.getProgramme().getStartTime();
            } else {
                startLhs = lhs.getProgramme().getStartTime() - lhs.getStartOffset();
                startRhs = rhs.getProgramme().getStartTime() - rhs.getStartOffset();
            }
            // this type is sorted in descending order
            if (lhs.getStatus() == rhs.getStatus() && lhs.getStatus() == ReminderStatus.EXPIRED) {
                // Example: EXPIRED starts 100 and 200 give 200 - 100 = 100, so the later item
                // sorts first.
                assetDiff = startRhs - startLhs;
            } else {
                assetDiff = startLhs - startRhs;
            }
        }
        return assetDiff;
    }
}
