package com.lormeno.twintv.data2.handlers;

import java.util.Comparator;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.ItemType;

final class ProgramOrderComparator implements Comparator {
    final DeviceHandler handler;

    ProgramOrderComparator(DeviceHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Item lhs = (Item) obj1;
        Item rhs = (Item) obj2;

        // Items are ordered by type first. The 1 taken off each side cancels out, so this is just
        // the type difference.
        int assetDiff = (lhs.getType() - 1) - (rhs.getType() - 1);
        if (assetDiff == 0) {
            int startLhs;
            int startRhs;
            // Two ONGOING items compare by event start plus end offset. Every other pair compares
            // by start minus start offset.
            if (lhs.getType() == rhs.getType() && lhs.getType() == ItemType.ONGOING) {
                startLhs = lhs.getEvent().getStart() + lhs.getEndOffset();
                startRhs = rhs.getEndOffset() + rhs.getEvent().getStart();
            } else {
                startLhs = lhs.getEvent().getStart() - lhs.getStartOffset();
                startRhs = rhs.getEvent().getStart() - rhs.getStartOffset();
            }
            // this type is sorted in descending order
            if (lhs.getType() == rhs.getType() && lhs.getType() == ItemType.COMPLETED) {
                // Example: COMPLETED starts 100 and 200 give 200 - 100 = 100, so the later item
                // sorts first.
                assetDiff = startRhs - startLhs;
            } else {
                assetDiff = startLhs - startRhs;
            }
        }
        return assetDiff;
    }
}
