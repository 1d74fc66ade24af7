package com.lormeno.twintv.ui.views;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * Listener for horizontal scroll events.
 */
public interface ScrollListener
{
    /**
     * Callback for scroll events of an AbsHListView; the result is returned to whoever dispatches
     * the event.
     */
    boolean onScroll(int fpos, int width, AbsHListView listView);
}
