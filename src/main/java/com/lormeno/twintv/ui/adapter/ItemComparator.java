/*
 * Orders adapter positions, given as Integer objects, by comparing the items the owner's adapter
 * holds there. Items come from getEntityAt of ProgramListAdapter or, otherwise, EntityAdapter;
 * when the first item is null the result is -1, whatever the second is.
 */
package com.lormeno.twintv.ui.adapter;

import android.widget.ListAdapter;

import com.lormeno.twintv.data.entities.Item;

import java.util.Comparator;

final class ItemComparator implements Comparator {
    final EpgSectionItem owner;

    ItemComparator(EpgSectionItem owner) {
        this.owner = owner;
    }

    public final int compare(Object o, Object o1)
    {
        Integer first = (Integer)o;
        Integer second = (Integer)o1;
        Item firstItem = ((ListAdapter)this.owner.getAdapter()) instanceof ProgramListAdapter?((ProgramListAdapter)((ListAdapter)this.owner.getAdapter())).getEntityAt(first.intValue()):((EntityAdapter)((ListAdapter)this.owner.getAdapter())).getEntityAt(first.intValue());
        Item secondItem = ((ListAdapter)this.owner.getAdapter()) instanceof ProgramListAdapter?((ProgramListAdapter)((ListAdapter)this.owner.getAdapter())).getEntityAt(second.intValue()):((EntityAdapter)((ListAdapter)this.owner.getAdapter())).getEntityAt(second.intValue());
        return firstItem!= null?firstItem.compareTo(secondItem):-1;
    }
}
