/*
 * Stand-in for com.galsaren.dragndrop.DragNDropListView (the project holds the rest of the package
 * but not this class; no registry serves it). A ListView whose rows can be dragged by their drag
 * handle (found by ItemTouchListener): dropping a row on another reports the move to the
 * ItemMoveListener; dropping it more than half the list's width to the side reports its removal to
 * the ItemRemoveListener. Near the top or bottom edge the list scrolls while dragging.
 */
package com.galsaren.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;

public class DragNDropListView extends ListView {

    /** Set by ItemTouchListener: the press is on a row's drag handle. */
    boolean dragHandleTouched;
    /** Set by ItemTouchListener on release: the row under the finger accepts a drop. */
    boolean dropAllowed = true;
    /** Extra width around a drag handle that still counts as the handle. */
    int dragHandleMargin;
    final Runnable scrollUpRunnable = new ScrollUpRunnable(this);
    final Runnable scrollDownRunnable = new ScrollDownRunnable(this);

    private final ItemTouchListener handleListener = new ItemTouchListener(this);
    private final Paint dragPaint = new Paint();
    private ItemMoveListener moveListener;
    private ItemRemoveListener removeListener;
    private a dragListener;
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragImage;
    private float dragStartX;
    private float dragX;
    private float dragY;
    private float dragOffsetY;
    private int autoScroll;

    public DragNDropListView(Context context) {
        this(context, null);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHandleMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        dragPaint.setAlpha(192);
    }

    public final void a(ItemMoveListener listener) {
        moveListener = listener;
    }

    public final void a(ItemRemoveListener listener) {
        removeListener = listener;
    }

    public final void a(a listener) {
        dragListener = listener;
    }

    /** Sets the adapter's mode. */
    public final void a(ItemViewMode mode) {
        if (getAdapter() instanceof DragNDropAdapter) {
            ((DragNDropAdapter) getAdapter()).setMode(mode);
        }
    }

    /** Sets the adapter's current service list. */
    public final void a(Catalog serviceList) {
        if (getAdapter() instanceof DragNDropAdapter) {
            ((DragNDropAdapter) getAdapter()).setCurrentServiceList(serviceList);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handleListener.onTouch(this, ev);
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (dragHandleTouched && position != INVALID_POSITION) {
                startDrag(position, ev);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = ev.getX();
                dragY = ev.getY();
                scrollNearEdge();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                handleListener.onTouch(this, ev);
                stopDrag(ev, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(ev, false);
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(int position, MotionEvent ev) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            dragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(dragImage));
        }
        dragPosition = position;
        dragStartX = dragX = ev.getX();
        dragY = ev.getY();
        dragOffsetY = ev.getY() - row.getTop();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            dragListener.a(row);
        }
        invalidate();
    }

    private void scrollNearEdge() {
        int edge = getHeight() / 6;
        int wanted = dragY < edge ? -1 : dragY > getHeight() - edge ? 1 : 0;
        if (wanted == autoScroll) {
            return;
        }
        removeCallbacks(scrollUpRunnable);
        removeCallbacks(scrollDownRunnable);
        autoScroll = wanted;
        if (wanted < 0) {
            post(scrollUpRunnable);
        } else if (wanted > 0) {
            post(scrollDownRunnable);
        }
    }

    private void stopDrag(MotionEvent ev, boolean drop) {
        removeCallbacks(scrollUpRunnable);
        removeCallbacks(scrollDownRunnable);
        autoScroll = 0;
        int from = dragPosition;
        dragPosition = INVALID_POSITION;
        dragImage = null;
        dragHandleTouched = false;
        if (dragListener != null) {
            dragListener.b(getChildAt(from - getFirstVisiblePosition()));
        }
        if (drop) {
            if (Math.abs(ev.getX() - dragStartX) > getWidth() / 2) {
                if (removeListener != null) {
                    removeListener.removeItem(from);
                }
            } else if (dropAllowed && moveListener != null) {
                int to = pointToPosition(getWidth() / 2, (int) ev.getY());
                if (to == INVALID_POSITION) {
                    to = ev.getY() < 0 ? getFirstVisiblePosition() : getCount() - 1;
                }
                if (to != from) {
                    moveListener.moveItem(from, to);
                }
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            canvas.drawBitmap(dragImage, dragX - dragStartX, dragY - dragOffsetY, dragPaint);
        }
    }
}
