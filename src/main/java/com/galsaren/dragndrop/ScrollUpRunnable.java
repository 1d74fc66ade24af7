/*
 * Scrolls the list one row up on each run and reposts the list's scrollUpRunnable after 250 ms; at
 * the top it passes -1 to setSelection.
 */
package com.galsaren.dragndrop;

// Referenced classes of package com.galsaren.dragndrop:
//            DragNDropListView

final class ScrollUpRunnable
    implements Runnable
{

    final DragNDropListView list;

    ScrollUpRunnable(DragNDropListView dragndroplistview)
    {
        list = dragndroplistview;
    }

    @Override
    public final void run()
    {
        int i = list.getFirstVisiblePosition() - 1;
        list.setSelection(i);
        list.postDelayed(list.scrollUpRunnable, 250L);
    }
}
