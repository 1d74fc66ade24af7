/*
 * Only IVIEW is named; its value 4 reads bookmarkModes[3], the last entry.
 */
package com.lormeno.twintv.data2.handlers;

/**
 * BookmarkHandler types (1-based, see SwitchMapHolder.bookmarkModes).
 */
final class Mode {
    static final int IVIEW = 4;
}
