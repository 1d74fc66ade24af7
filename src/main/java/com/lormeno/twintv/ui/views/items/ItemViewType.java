/*
 * Integer constants for EpgEventView.viewType, kept in a class that cannot be instantiated.
 */
package com.lormeno.twintv.ui.views.items;

/**
 * How an EpgEventView lays out its event (EpgEventView.viewType; 0 is none).
 */
public final class ItemViewType {
    /** A cell of the programme guide grid, as wide as its part of the visible time range. */
    public static final int VIEWTYPE_OVERVIEW = 1;
    /** A full-width row of a programme list. */
    public static final int VIEWTYPE_FULL = 2;
    /** A cell of the detail screen's event row. */
    public static final int VIEWTYPE_DETAIL = 3;
    /** A filler without an event. */
    public static final int VIEWTYPE_DUMMY = 4;

    /**
     * Private, so the class only carries its constants.
     */
    private ItemViewType() {
    }
}
