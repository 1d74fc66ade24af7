/*
 * Sets the owning DragNDropListView's dragHandleTouched and dropAllowed flags from touch events.
 * It returns false every time, so the list's own touch handling still runs. On a press it finds
 * the child row under the finger and checks whether the finger is on the first child of that row's
 * right view switcher, widened on both sides by the list's dragHandleMargin. On a release,
 * dropAllowed follows whether the row's drag view is shown, and a release below every row allows
 * the drop.
 */
package com.galsaren.dragndrop;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.vini.R;

// Referenced classes of package com.galsaren.dragndrop:
//            DragNDropListView

// Records whether a press hits a drag handle and whether a release may drop
final class ItemTouchListener implements android.view.View.OnTouchListener
{

    final DragNDropListView list;
    
    ItemTouchListener(DragNDropListView dragndroplistview)
    {
    	list = dragndroplistview;
    }

    @Override
	public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Action 0 is ACTION_DOWN; a press that hits no child clears the flag.
        if(motionevent.getAction() == 0)
        { 
            int i = 0;
            do
            {
                if(i >= list.getChildCount())
                {
                    list.dragHandleTouched = false;
                    break;
                }
                View view1 = list.getChildAt(i);
                Rect rect = new Rect(view1.getLeft(), view1.getTop(), view1.getRight(), view1.getBottom());
                if(rect.contains((int)motionevent.getX(), (int)motionevent.getY()))
                {
                    ViewSwitcher viewswitcher = (ViewSwitcher)view1.findViewById(R.id.listview_item_editable_rightviewswitcher);
                    // The handle only counts while the switcher is VISIBLE (0) and showing its
                    // first child.
                    if(viewswitcher.getVisibility() == 0 && viewswitcher.getDisplayedChild() == 0)
                    {
                        // For example, with the switcher at left 300, its child spanning 10 to 60
                        // and a margin of 20, x from 290 to 380 counts as the handle.
                        Rect rect1 = new Rect(viewswitcher.getLeft() + viewswitcher.getChildAt(0).getLeft() - list.dragHandleMargin, view1.getTop(), viewswitcher.getLeft() + viewswitcher.getChildAt(0).getRight() + list.dragHandleMargin, view1.getBottom());
                        if(rect1.contains((int)motionevent.getX(), (int)motionevent.getY()))
                        {
                            list.dragHandleTouched = true;
                            break;
                        }
                        list.dragHandleTouched = false;
                        break;
                    }
                    list.dragHandleTouched = false;
                    break;
                }
                i++;
            } while(true);
        } else
        if(motionevent.getAction() == 1)
        {
            int j = 0;
            while(j < list.getChildCount()) 
            {
                View view2 = list.getChildAt(j);
                Rect rect2 = new Rect(view2.getLeft(), view2.getTop(), view2.getRight(), view2.getBottom());
                if(rect2.contains((int)motionevent.getX(), (int)motionevent.getY()))
                {
                    View view3 = view2.findViewById(R.id.listview_item_editable_drag);
                    if(view3.isShown()) {
                        list.dropAllowed = true;
                    } else {
                        list.dropAllowed = false;
                    }
                    new StringBuilder("DragNDropListView allowed to drop is: ").append(list.dropAllowed);
                    // A release on a row returns early, so dragHandleTouched keeps its value and
                    // is only cleared by a release outside every row.
                    return false;
                }
                // Reaching the last child without a hit allows the drop; with no children,
                // dropAllowed is left unchanged.
                if(j == list.getChildCount() - 1)
                {
                    list.dropAllowed = true;
                }
                j++;
            }
            list.dragHandleTouched = false;
        }
        return false;
    }
}
