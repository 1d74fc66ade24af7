/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget.HListView), which no
 * registry serves. Written from this project's callers, with the members they call under the
 * library's names; those of the project's build of the library (its app-specific setters) whose
 * library name is not known keep the names the callers call them by.
 * The row itself is laid out and scrolled by AbsHListView.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;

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

    /** Moves to position (without animation). */
    public void j(int position) {
        setSelection(position);
    }

    /** Space between items. */
    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    /** Drawable drawn behind the selected item. */
    public void setSelector(Drawable drawable) {
        // Unlike the library, which also takes the drawable's padding and makes this view its
        // callback, this only stores the drawable and redraws.
        selector = drawable;
        invalidate();
    }

    /** How far the first item may stay from the left edge, and the last one from the right edge. */
    public void a(int margin) {
        edgeMargin = margin;
        requestLayout();
    }

    /** Choice mode: AbsListView.CHOICE_MODE_NONE or CHOICE_MODE_SINGLE. */
    public void setChoiceMode(int mode) {
        choiceMode = mode;
        if (mode == AbsListView.CHOICE_MODE_NONE) {
            clearChoices();
        }
    }

    /** Sets the scroll listener. */
    public void setOnScrollListener(OnScrollListener listener) {
        // Unlike the library, which calls the new listener's onScroll at once, this only stores
        // it.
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

    /** Keeps the preload task of this row's data. */
    public void a(BackgroundTask task) {
        preloadTask = task;
    }

    /** The preload task of this row's data. */
    public BackgroundTask c() {
        return preloadTask;
    }
}
