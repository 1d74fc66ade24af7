/*
 * Scrolls the list one row down on each run, then reposts the list's own scrollDownRunnable after
 * 250 ms, so it repeats until that callback is removed.
 */
package com.galsaren.dragndrop;

// Referenced classes of package com.galsaren.dragndrop:
//            DragNDropListView

final class ScrollDownRunnable
    implements Runnable
{

    final DragNDropListView list;

    ScrollDownRunnable(DragNDropListView dragndroplistview)
    {
        list = dragndroplistview;
    }

    @Override
    public final void run()
    {
        int i = list.getFirstVisiblePosition() + 1;
        list.setSelection(i);
        list.postDelayed(list.scrollDownRunnable, 250L);
    }
}
