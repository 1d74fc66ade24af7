/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget.AbsHListView), which no
 * registry serves. Written from this project's callers: it lays out an adapter's views in one
 * horizontal row, scrolls it by touch and fling, and reports item clicks, the checked/selected item
 * and scrolling (including the app's own listeners that the project's build of the library took).
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.lormeno.twintv.ui.views.ScrollListener;
import com.lormeno.twintv.ui2.callbacks.ViewClickListener;
import com.lormeno.twintv.ui2.views.HListScrollListener;

import java.util.ArrayList;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    private static final int STATE_IDLE = 0;
    private static final int STATE_TOUCH_SCROLL = 1;
    private static final int STATE_FLING = 2;

    private static final int TOUCH_REST = 0;
    private static final int TOUCH_DOWN = 1;
    private static final int TOUCH_SCROLL = 2;

    /** Told of a tap on any horizontal list (set through HListView.a(ViewClickListener)). */
    static ViewClickListener viewClickListener;

    /** The action mode of a modal choice; cleared when that mode ends. */
    public ActionMode mChoiceActionMode;
    /** Set when the adapter's data changed: the next layout binds every view again. */
    public boolean mDataChanged;

    ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // In this stub a data change only flags a rebind and asks for a new layout. The
            // library's observer also records the old and new item counts, remembers the sync
            // position, and updates the view set with setEmptyView.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled here exactly like a change. The library's observer instead
            // also drops the selected position and sync state, and sets its item count to zero.
            onChanged();
        }
    };
    private ArrayList<View>[] scrap;

    int firstPosition;
    int firstLeft;
    int dividerWidth;
    /** How far the first item may stay from the left edge, and the last from the right edge. */
    int edgeMargin;
    Drawable selector;
    int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private int selectedPosition = INVALID_POSITION;

    OnScrollListener onScrollListener;
    HListScrollListener scrollStateListener;
    ScrollListener syncListener;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private int touchMode = TOUCH_REST;
    private int scrollState = STATE_IDLE;
    private float downX;
    private float lastX;
    private int motionPosition = INVALID_POSITION;
    private VelocityTracker velocityTracker;
    private final OverScroller scroller;
    private int lastFlingX;
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                setScrollState(STATE_IDLE);
                return;
            }
            int x = scroller.getCurrX();
            int dx = x - lastFlingX;
            lastFlingX = x;
            boolean blocked = trackMotionScroll(dx, dx);
            if (syncListener != null && !blocked && dx != 0) {
                syncListener.onScroll(dx, dx, AbsHListView.this);
            }
            if (blocked || scroller.isFinished()) {
                scroller.abortAnimation();
                setScrollState(STATE_IDLE);
            } else {
                postOnAnimation(this);
            }
        }
    };

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    // ---- adapter ----

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        adapter = newAdapter;
        firstPosition = 0;
        firstLeft = getPaddingLeft();
        selectedPosition = INVALID_POSITION;
        checked.clear();
        int types = 1;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            types = Math.max(1, adapter.getViewTypeCount());
        }
        scrap = new ArrayList[types];
        for (int i = 0; i < types; i++) {
            scrap[i] = new ArrayList<View>();
        }
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    // ---- choices and selection ----

    /** Number of checked items. */
    public int getCheckedItemCount() {
        return checked.size();
    }

    /** Unchecks every item. */
    public void clearChoices() {
        // The visible items lose their activated state at once here. The library's clearChoices
        // only empties its check states and checked ids and resets the checked count, leaving the
        // views to the next layout.
        checked.clear();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(false);
        }
    }

    /** Keeps the current first item and its offset for the next layout. */
    public void rememberSyncState() {
        // Only the first child's left edge is kept here. The library's rememberSyncState also
        // records the position and row id of the selected or first item, so the next layout can
        // find that item again after the data changes.
        if (getChildCount() > 0) {
            firstLeft = getChildAt(0).getLeft();
        }
    }

    @Override
    public View getSelectedView() {
        int index = selectedPosition - firstPosition;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromLeft(position, getPaddingLeft() + edgeMargin);
    }

    /** Shows the item at position with its left edge x pixels from the list's left edge. */
    public void setSelectionFromLeft(int position, int x) {
        int count = getCount();
        if (count == 0 || position < 0) {
            return;
        }
        position = Math.min(position, count - 1);
        int index = position - firstPosition;
        if (getWidth() > 0 && index >= 0 && index < getChildCount()) {
            offsetChildren(x - getChildAt(index).getLeft());
            trim();
            fillGaps();
            correctEdges();
            invalidate();
            reportScroll();
        } else {
            while (getChildCount() > 0) {
                recycle(getChildAt(0));
            }
            firstPosition = position;
            firstLeft = x;
            requestLayout();
            if (getWidth() > 0) {
                fillGaps();
                correctEdges();
                invalidate();
                reportScroll();
            }
        }
        select(position);
    }

    private void select(int position) {
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        OnItemSelectedListener listener = getOnItemSelectedListener();
        View view = getSelectedView();
        if (listener != null && view != null) {
            listener.onItemSelected(this, view, position, adapter.getItemId(position));
        }
        invalidate();
    }

    /** Position of the item at x, or INVALID_POSITION; a row's items span its height, so y is not checked. */
    public int pointToPosition(int x, int y) {
        // Here each visible child is tested on its x range alone. The library's pointToPosition
        // takes each child's hit rectangle and requires it to contain both x and y.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()) {
                return firstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    private void clickItem(int position) {
        int index = position - firstPosition;
        if (adapter == null || index < 0 || index >= getChildCount()) {
            return;
        }
        View child = getChildAt(index);
        // Only single choice changes the checked set here. In the library, a click in multiple
        // mode also toggles the item, and so does a click in modal mode while mChoiceActionMode is
        // open, which it then reports to the multi-choice listener.
        if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            clearChoices();
            checked.put(position, true);
            child.setActivated(true);
        }
        select(position);
        performItemClick(child, position, adapter.getItemId(position));
        if (viewClickListener != null) {
            viewClickListener.onViewClick(this);
        }
    }

    // ---- layout ----

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // Without a fixed height the row is as high as its first item.
            int itemHeight = 0;
            if (getCount() > 0) {
                View child = obtainView(0);
                LayoutParams lp = toListParams(child.getLayoutParams(), 0);
                child.setLayoutParams(lp);
                measureItem(child, lp, width - getPaddingLeft() - getPaddingRight(), 0);
                itemHeight = child.getMeasuredHeight();
                addScrap(child, lp.viewType);
            }
            int wanted = getPaddingTop() + getPaddingBottom() + itemHeight;
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private void layoutChildren() {
        int count = getCount();
        if (count == 0) {
            while (getChildCount() > 0) {
                recycle(getChildAt(0));
            }
            firstPosition = 0;
            firstLeft = getPaddingLeft() + edgeMargin;
            mDataChanged = false;
            reportScroll();
            return;
        }
        if (mDataChanged) {
            // Bind the views on screen again, reusing each as the adapter's convertView.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View old = getChildAt(i);
                int position = firstPosition + i;
                if (position >= count) {
                    recycle(old);
                    continue;
                }
                int type = adapter.getItemViewType(position);
                View view = typeOf(old) == type ? adapter.getView(position, old, this) : obtainView(position);
                if (view != old) {
                    recycle(old);
                    addViewInLayout(view, i, toListParams(view.getLayoutParams(), position), true);
                }
            }
            mDataChanged = false;
        }
        if (firstPosition >= count) {
            firstPosition = count - 1;
            firstLeft = getPaddingLeft() + edgeMargin;
        }
        int x = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            placeItem(child, firstPosition + i, x, false);
            x = child.getRight() + dividerWidth;
        }
        trim();
        fillGaps();
        correctEdges();
        reportScroll();
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convert = null;
        if (type >= 0 && type < scrap.length && !scrap[type].isEmpty()) {
            convert = scrap[type].remove(scrap[type].size() - 1);
        }
        View view = adapter.getView(position, convert, this);
        if (convert != null && view != convert) {
            scrap[type].add(convert);
        }
        return view;
    }

    private LayoutParams toListParams(ViewGroup.LayoutParams p, int position) {
        LayoutParams lp;
        if (p == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        } else if (p instanceof LayoutParams) {
            lp = (LayoutParams) p;
        } else {
            lp = new LayoutParams(p.width, p.height);
        }
        lp.viewType = adapter.getItemViewType(position);
        return lp;
    }

    private static int typeOf(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        return p instanceof LayoutParams ? ((LayoutParams) p).viewType : ITEM_VIEW_TYPE_IGNORE;
    }

    private void addScrap(View view, int type) {
        if (type >= 0 && type < scrap.length) {
            scrap[type].add(view);
        }
    }

    private void recycle(View child) {
        removeViewInLayout(child);
        child.setPressed(false);
        addScrap(child, typeOf(child));
    }

    private void measureItem(View child, ViewGroup.LayoutParams lp, int availableWidth, int availableHeight) {
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (availableHeight <= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        }
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && availableWidth > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    /** Measures and lays out child with its left edge at x, or its right edge at x when toLeft. */
    private void placeItem(View child, int position, int x, boolean toLeft) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        measureItem(child, lp == null ? generateDefaultLayoutParams() : lp, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        int width = child.getMeasuredWidth();
        int left = toLeft ? x - width : x;
        int top = getPaddingTop();
        child.layout(left, top, left + width, top + child.getMeasuredHeight());
        child.setActivated(checked.get(position));
    }

    private View addItem(int position, int x, boolean toLeft) {
        View child = obtainView(position);
        LayoutParams lp = toListParams(child.getLayoutParams(), position);
        addViewInLayout(child, toLeft ? 0 : -1, lp, true);
        placeItem(child, position, x, toLeft);
        return child;
    }

    /** Drops the items that lie wholly outside the list, keeping one as the anchor of the row. */
    private void trim() {
        trimLeft();
        trimRight();
    }

    private void trimLeft() {
        while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
            View child = getChildAt(0);
            firstLeft = child.getRight() + dividerWidth;
            recycle(child);
            firstPosition++;
        }
    }

    private void trimRight() {
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
            recycle(getChildAt(getChildCount() - 1));
        }
    }

    /** Adds items on both sides until the list's width is covered. */
    private void fillGaps() {
        int count = getCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        if (firstPosition >= count) {
            firstPosition = count - 1;
        }
        int n = getChildCount();
        int position = firstPosition + n;
        int x = n > 0 ? getChildAt(n - 1).getRight() + dividerWidth : firstLeft;
        while ((x < getWidth() || getChildCount() == 0) && position < count) {
            x = addItem(position++, x, false).getRight() + dividerWidth;
            trimLeft();
        }
        x = getChildAt(0).getLeft() - dividerWidth;
        position = firstPosition - 1;
        while (x > 0 && position >= 0) {
            x = addItem(position, x, true).getLeft() - dividerWidth;
            firstPosition = position--;
            trimRight();
        }
        firstLeft = getChildAt(0).getLeft();
    }

    /** Pulls the row back where it was moved past its first or last item. */
    private void correctEdges() {
        for (int pass = 0; pass < 2; pass++) {
            int n = getChildCount();
            if (n == 0) {
                return;
            }
            int start = getPaddingLeft() + edgeMargin;
            int end = getWidth() - getPaddingRight() - edgeMargin;
            int shift = 0;
            if (firstPosition + n == getCount() && getChildAt(n - 1).getRight() < end) {
                shift = end - getChildAt(n - 1).getRight();
            }
            if (firstPosition == 0 && getChildAt(0).getLeft() + shift > start) {
                shift = start - getChildAt(0).getLeft();
            }
            if (shift == 0) {
                return;
            }
            offsetChildren(shift);
            trim();
            fillGaps();
        }
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        firstLeft += dx;
    }

    /**
     * Moves the items by incrementalDelta pixels (positive moves them right, towards the first
     * item). Returns true when the row is at its end and could not move at all.
     */
    public boolean trackMotionScroll(int delta, int incrementalDelta) {
        int n = getChildCount();
        if (n == 0 || getWidth() == 0) {
            return true;
        }
        int dx = incrementalDelta;
        // The row stops hard at the edge margin here. When over-scrolling is allowed, the library
        // instead lets a drag or fling pull past the ends with an edge glow, then springs back.
        if (dx > 0 && firstPosition == 0) {
            dx = Math.min(dx, Math.max(0, getPaddingLeft() + edgeMargin - getChildAt(0).getLeft()));
        }
        if (dx < 0 && firstPosition + n == getCount()) {
            dx = Math.max(dx, Math.min(0, getWidth() - getPaddingRight() - edgeMargin - getChildAt(n - 1).getRight()));
        }
        if (dx == 0) {
            return incrementalDelta != 0;
        }
        offsetChildren(dx);
        trim();
        fillGaps();
        correctEdges();
        invalidate();
        reportScroll();
        return false;
    }

    private void reportScroll() {
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, firstPosition, getChildCount(), getCount());
        }
    }

    private void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, state);
        }
        if (state == STATE_IDLE && scrollStateListener != null) {
            // The settled position is the item at the middle of the row.
            int position = pointToPosition(getWidth() / 2, getHeight() / 2);
            scrollStateListener.onScrollStateChanged2(this, position == INVALID_POSITION ? firstPosition : position);
        }
    }

    // ---- drawing ----

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selected = getSelectedView();
        // The selector is drawn beneath the items here whenever a selected item is on screen. The
        // library draws it only while its selector should show (focused outside touch mode, or an
        // item pressed), and above the items when drawSelectorOnTop is set.
        if (selector != null && selected != null) {
            selector.setState(selected.getDrawableState());
            selector.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (scrollState == STATE_FLING) {
                    scroller.abortAnimation();
                    removeCallbacks(flingRunnable);
                    startTouchScroll(ev);
                    return true;
                }
                touchMode = TOUCH_DOWN;
                trackVelocity(ev, true);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (touchMode == TOUCH_DOWN && Math.abs(ev.getX() - downX) > touchSlop) {
                    startTouchScroll(ev);
                }
                return touchMode == TOUCH_SCROLL;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_DOWN && viewClickListener != null) {
                    // A tap on an item that handles its own click.
                    viewClickListener.onViewClick(this);
                }
                touchMode = TOUCH_REST;
                return false;
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_REST;
                return false;
            default:
                return touchMode == TOUCH_SCROLL;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = ev.getX();
                trackVelocity(ev, true);
                if (scrollState == STATE_FLING) {
                    scroller.abortAnimation();
                    removeCallbacks(flingRunnable);
                    startTouchScroll(ev);
                } else {
                    // No tap or long-press check is posted here, so a long press is never
                    // reported. On down, the library schedules that check, which can call the item
                    // long-click listener or start the modal choice mode.
                    touchMode = TOUCH_DOWN;
                    motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    setPressedItem(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                trackVelocity(ev, false);
                if (touchMode == TOUCH_DOWN && Math.abs(ev.getX() - downX) > touchSlop) {
                    setPressedItem(false);
                    startTouchScroll(ev);
                }
                if (touchMode == TOUCH_SCROLL) {
                    int dx = (int) (ev.getX() - lastX);
                    if (dx != 0) {
                        lastX += dx;
                        boolean blocked = trackMotionScroll((int) (ev.getX() - downX), dx);
                        if (syncListener != null && !blocked) {
                            syncListener.onScroll((int) (ev.getX() - downX), dx, this);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                trackVelocity(ev, false);
                if (touchMode == TOUCH_DOWN) {
                    setPressedItem(false);
                    if (motionPosition != INVALID_POSITION) {
                        clickItem(motionPosition);
                    } else if (viewClickListener != null) {
                        viewClickListener.onViewClick(this);
                    }
                } else if (touchMode == TOUCH_SCROLL) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastFlingX = 0;
                        scroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        setScrollState(STATE_FLING);
                        postOnAnimation(flingRunnable);
                    } else {
                        setScrollState(STATE_IDLE);
                    }
                }
                endTouch();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                setPressedItem(false);
                if (touchMode == TOUCH_SCROLL) {
                    setScrollState(STATE_IDLE);
                }
                endTouch();
                return true;
            }
            default:
                return true;
        }
    }

    private void startTouchScroll(MotionEvent ev) {
        touchMode = TOUCH_SCROLL;
        lastX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(STATE_TOUCH_SCROLL);
    }

    private void setPressedItem(boolean pressed) {
        int index = motionPosition - firstPosition;
        if (index >= 0 && index < getChildCount()) {
            getChildAt(index).setPressed(pressed);
        }
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void endTouch() {
        touchMode = TOUCH_REST;
        motionPosition = INVALID_POSITION;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Told when the list scrolls (set through HListView.setOnScrollListener). */
    public interface OnScrollListener {

        /** The scroll state changed: 0 idle, 1 dragged by touch, 2 flinging. */
        void onScrollStateChanged(AbsHListView view, int scrollState);

        /** The visible items changed: first visible position, number of visible items, item count. */
        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** Layout parameters of the items in a horizontal list. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
