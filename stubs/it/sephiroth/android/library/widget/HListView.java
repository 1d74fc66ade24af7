/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget.HListView), which no
 * registry serves. Written from this project's callers, with the members they call under the
 * names they call them (the project's build of the library, including its app-specific setters).
 * The row itself is laid out and scrolled by AbsHListView.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.views.ScrollListener;
import com.lormeno.twintv.ui2.callbacks.ViewClickListener;
import com.lormeno.twintv.ui2.views.HListScrollListener;

public class HListView extends AbsHListView {

    private BackgroundTask preloadTask;

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the listener told when an item of any horizontal list is tapped. */
    public static void a(ViewClickListener listener) {
        viewClickListener = listener;
    }

    /** Sets the adapter. */
    public void a(ListAdapter listAdapter) {
        setAdapter(listAdapter);
    }

    /** The adapter. */
    public ListAdapter C() {
        return getAdapter();
    }

    /** Position of the item at (x, y), or -1. */
    public int a(int x, int y) {
        return pointToPosition(x, y);
    }

    /** Shows position as the first item. */
    public void d(int position) {
        setSelection(position);
    }

    /** Shows position with its left edge x pixels from the list's left edge. */
    public void d(int position, int x) {
        setSelectionFromLeft(position, x);
    }

    /** Moves to position (without animation). */
    public void j(int position) {
        setSelection(position);
    }

    /** Space between items. */
    public void i(int width) {
        dividerWidth = width;
        requestLayout();
    }

    /** Drawable drawn behind the selected item. */
    public void a(Drawable drawable) {
        selector = drawable;
        invalidate();
    }

    /** How far the first item may stay from the left edge, and the last one from the right edge. */
    public void a(int margin) {
        edgeMargin = margin;
        requestLayout();
    }

    /** Choice mode: h.a or h.b. */
    public void b(int mode) {
        choiceMode = mode;
        if (mode == h.a) {
            b();
        }
    }

    /** Sets the scroll listener. */
    public void b(l listener) {
        onScrollListener = listener;
    }

    /** Sets the listener told of the item the row settles on after scrolling. */
    public void a(HListScrollListener listener) {
        scrollStateListener = listener;
    }

    /** Sets the listener told of each scroll step made by the user, to move other rows along. */
    public void a(ScrollListener listener) {
        syncListener = listener;
    }

    /** Moves the items by v pixels as if scrolled; true when the row is at its end and did not move. */
    public boolean c(int h, int v) {
        return trackMotionScroll(h, v);
    }

    /** Keeps the preload task of this row's data. */
    public void a(BackgroundTask task) {
        preloadTask = task;
    }

    /** The preload task of this row's data. */
    public BackgroundTask c() {
        return preloadTask;
    }
}
