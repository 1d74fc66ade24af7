/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget, no registry serves it):
 * the scroll listener set through HListView.b(l).
 */
package it.sephiroth.android.library.widget;

public interface l {

    /** The scroll state changed: 0 idle, 1 dragged by touch, 2 flinging. */
    void a_(AbsHListView view, int scrollState);

    /** The visible items changed: first visible position, number of visible items, item count. */
    void a(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
