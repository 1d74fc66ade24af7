package com.lormeno.twintv.data.entities;

import java.util.Comparator;

/**
 * Compare on alias or name.
 *
 * 
 */
public final class ItemComparator implements Comparator {
    /** The member data. */
    final SessionData owner;

    /**
     * The Constructor.
     */
    public ItemComparator(final SessionData owner) {
        this.owner = owner;
    }

    /**
     * Implements compare.
     */
    @Override
    public int compare(final Object a, final Object b) {
        // Uses String.compareTo, which compares UTF-16 code units, so "Zed" sorts before "abc". A
        // null alias-or-name on the left throws.
        return ((ProgramInfo) a).getAliasOrName().compareTo(((ProgramInfo) b).getAliasOrName());
    }
}
