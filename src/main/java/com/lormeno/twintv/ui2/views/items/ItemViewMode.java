package com.lormeno.twintv.ui2.views.items;

/**
 * Modes in which an item view can be shown.
 */
public enum ItemViewMode {

    normal,

    edit,

    create_edit,

    create_new
}
