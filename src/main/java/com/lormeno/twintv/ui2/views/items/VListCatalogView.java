/*
 * A vertical catalog list that builds its adapter in a background task started by setData, can
 * snap scrolling to whole rows, and refreshes on content notifications. setData stores the
 * factory, browse path and options and then runs VListLoadTask; createGroupedAdapter builds the
 * adapter, optionally gathering loose events into a leading group catalog. Scroll callbacks drive
 * the snap logic and are passed on to an external listener. Content and filter notifications are
 * received only between attach and detach, and only when setData asked for them.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lormeno.twintv.StyleableIds;
import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui2.callbacks.ViewClickListener;
import com.lormeno.twintv.vini.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class VListCatalogView extends ListView implements android.widget.AbsListView.OnScrollListener,
    android.widget.AbsListView.RecyclerListener, NotificationListener {

    CatalogItemViewFactory viewFactory;

    BrowsePath catalogData;

    CatalogLevel itemHandler;

    /**
     * Row to focus; setData replaces it with the browse path's current index when the path points
     * at a leaf section.
     */
    int focusedIndex;

    private int startIndex;

    private int groupingMode;

    private boolean groupEvents;

    private boolean listenNotifications;

    ViewClickListener catalogListener;

    /**
     * Holds the last state given to onRestoreInstanceState until clearPendingState clears it.
     */
    Parcelable pendingState = null;

    boolean snapEnabled = false;

    /**
     * -1 until the first scroll state change is seen; it is only updated while snapping is
     * enabled.
     */
    int scrollState = -1;

    /**
     * Pixel offset of the current snap row, -1 until the first snap sets it.
     */
    int snapOffset = -1;

    /**
     * Row index of the current snap target, -1 until the first snap sets it.
     */
    int snapPosition = -1;

    Runnable snapRunnable = new VListCatalogNotifier(this);

    private GestureDetector gestureDetector;

    /**
     * Receives every scroll event after this view's own handling.
     */
    private OnScrollListener externalScrollListener;

    /**
     * Static entry that restores list state through restoreSuperState, so pendingState is not
     * touched.
     */
    static void restoreListState(VListCatalogView view, Parcelable state) {
        view.restoreSuperState(state);
    }

    /**
     * Clears pendingState and always returns null.
     */
    static Parcelable clearPendingState(VListCatalogView view) {
        view.pendingState = null;
        return null;
    }

    public VListCatalogView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        setCacheColorHint(0x00000000);
        setScrollingCacheEnabled(false);
        gestureDetector = new GestureDetector(context, new VListScrollGestureListener(this));
        // Check if this view needs snap scrolling
        TypedArray a = getContext().obtainStyledAttributes(attributeset, StyleableIds.dividerAttrs);
        // Index 0 of dividerAttrs is read as the snap flag, which defaults to off.
        snapEnabled = a.getBoolean(0, false);
        a.recycle();
        // add image loading control
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
        setRecyclerListener(this);
        // Over-scroll mode exists only from API level 9.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public final void setData(CatalogItemViewFactory itemfactory, BrowsePath browsepath, Item container,
        CatalogLevel catalogitemhandler, int focusedIndex, int startIndex, int groupingMode, boolean isSection,
        boolean _groupEvents, boolean listenNotifications) {

        // container must be a Catalog; the catalog that is actually listed is the browse path's
        // leaf.
        Assert.assertTrue(container instanceof Catalog);

        viewFactory = itemfactory;
        catalogData = browsepath;
        itemHandler = catalogitemhandler;
        this.focusedIndex = focusedIndex;
        this.startIndex = startIndex;
        this.groupingMode = groupingMode;
        this.groupEvents = _groupEvents;
        this.listenNotifications = listenNotifications;

        // isLeafSection stays true only when no filtered child is a Catalog, so an empty catalog
        // also counts as a leaf.
        boolean isLeafSection = true;
        Catalog container_ = (Catalog) catalogData.resolveLeaf();
        for(Item item : (List<Item>) container_.getFilteredChildren()){
            isLeafSection = isLeafSection && !(item instanceof Catalog);
        }

        // A section without sub-catalogs: take over its index and step back out of it.
        if (isLeafSection && isSection) {
            // focusedIndex takes the path's current index before pop changes the path, so focus
            // stays on the entry being stepped out of.
            this.focusedIndex = catalogData.getCurrentIndex();
            catalogData.pop();
        }

        // VListLoadTask gets this view, the factory and the path as possibly popped above.
        new VListLoadTask(this, viewFactory, catalogData).execute(new String[0]);
    }

    @Override
    protected void onAttachedToWindow() {
        // The flag is read both at attach and at detach, so changing it through setData while
        // attached can leave registering and removing out of step.
        if (listenNotifications) {
            NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
            NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (listenNotifications) {
            NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
            NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
        }
        super.onDetachedFromWindow();
    }

    public final void enableSnapScroll() {
        snapEnabled = true;
    }

    public final CatalogAdapter createGroupedAdapter() {
        // construct the basic adapter for both modes
        Catalog model = (Catalog) catalogData.resolveLeaf();
        List list;
        Catalog group;
        List<Item> events;
        if (groupEvents) {
            // construct events catalog first to prepend it
            events = new ArrayList<Item>();
            list = new ArrayList<Catalog>();
            for (Item subIt : (List<Item>) model.getFilteredChildren()) {
                if (subIt instanceof Catalog) {
                    list.add((Catalog) subIt);
                } else {
                    events.add(subIt);
                }
            }
            // Example: children A (event), C1 (catalog), B (event) give the list [group of A and
            // B, C1].
            if (events.size() > 0) {
                group = new Catalog(events);
                group.setActive(model.isActive());
                list.add(0, group);
                // Change model to the newly created catalog with the events grouped first
                model = new Catalog(list);
                // catalogData is replaced by a new path built from the section and the grouped
                // model, and later reads of catalogData, such as in onNotification, use this new
                // path.
                catalogData = new BrowsePath(catalogData.getSection(), model);
            }
        }

        CatalogAdapter adapter = new VListAdapter(this, model);
        adapter.setShowEmpty(true);
        return adapter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        // During a fling touches are not intercepted, so they go to the children; scrollState is
        // only tracked with snapping on.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            return false;
        }
        return super.onInterceptTouchEvent(motionevent);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state is kept in pendingState before the list restores it, and stays there until
        // clearPendingState runs.
        pendingState = state;
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Recycled rows holding an EPG channel view get refreshChannel; rows without one are
        // ignored.
        EpgChannelView epgView = (EpgChannelView) view.findViewById(R.id.epgchannelview);
        if (epgView != null) {
            epgView.refreshChannel();
        }
    }

    public final void setExternalScrollListener(AbsListView.OnScrollListener scrolllistner) {
        externalScrollListener = scrolllistner;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int j, int totalCount) {
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(absListView, i, j, totalCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newstate) {
        if (snapEnabled) {
            // Snapping runs only when a touch scroll ends, either by going idle or by turning into
            // a fling.
            if (((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && (newstate == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) || (
                (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && (newstate
                    == AbsListView.OnScrollListener.SCROLL_STATE_FLING))) {

                // getChildAt(0) must exist here, and all row offsets below are computed from the
                // first visible row's height.
                int itemheight = getChildAt(0).getHeight();

                //calculate the percentage of the top item visible
                Rect r = new Rect();
                getChildAt(0).getDrawingRect(r);
                offsetDescendantRectToMyCoords(getChildAt(0), r);
                int topRectTop = r.top;

                int firstTopVisiblePosition = super.getFirstVisiblePosition();


                int totalHeight = getChildAt(0).getHeight() * firstTopVisiblePosition;
                // currentPosition is the scroll offset in pixels: with 100 px rows, first visible
                // position 4 and its top at -30, it is 430.
                int currentPosition = -topRectTop + totalHeight;

                int actualTopVisiblePosition;
                int percentage = 0;
                if ((topRectTop <= 0) && (topRectTop >= -itemheight)) {
                    // percentage is how much of the top row is hidden: a top of -30 on a 100 px
                    // row gives 30; above 98 the next row counts as the top.
                    percentage = Math.abs((topRectTop * 100) / itemheight);
                }
                actualTopVisiblePosition = firstTopVisiblePosition;
                if (percentage > 98) {
                    actualTopVisiblePosition = firstTopVisiblePosition + 1;
                }
                // Initialise the snap reference on first use
                if (snapOffset == -1) {
                    snapOffset = actualTopVisiblePosition * itemheight;
                }
                if (snapPosition == -1) {
                    snapPosition = actualTopVisiblePosition;
                }

                int nextSnapPosition = snapPosition;

                // Example: snapOffset 400 and currentPosition 430 give movement 30, which exceeds
                // 20 px on a 100 px row, so the target becomes snapPosition + 1.
                int movement = currentPosition - snapOffset;
                // on a fling, or once moved more than 20% of a row, switch a row in the direction of the movement
                if ((newstate == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    || (Math.abs(movement) > (0.2 * itemheight))) {
                    nextSnapPosition = snapPosition + (int)Math.signum(movement);
                }
                int nextSnapOffset = nextSnapPosition * itemheight;

                new StringBuilder("onScrollStateChanged prev=").append(snapPosition).append("/").append(snapOffset)
                    .append("; current=").append(actualTopVisiblePosition).append("/").append(currentPosition)
                    .append("; new=").append(nextSnapPosition).append("/").append(nextSnapOffset);
                // The remainder keeps the scroll within one row: target 500 minus 430 gives 70 px,
                // and the duration scales 700 ms by distance over screen height, so 70 px on a
                // 1400 px screen takes 35 ms.
                int smoothScrollBy = (int) (nextSnapOffset - currentPosition) % itemheight;
                int duration = 700 * Math.abs(smoothScrollBy) / DisplayUtils.getScreenHeight();
                // Moves of one pixel or less are not posted.
                if (Math.abs(smoothScrollBy) > 1) {
                    post(new VListScrollByRunnable(this, smoothScrollBy, duration));
                }
                // The snap state is set from the intended target before the posted scroll runs:
                // (430 + 70) / 100 gives row 5 at offset 500.
                snapPosition = (currentPosition + smoothScrollBy) / itemheight;
                snapOffset = snapPosition * itemheight;
            }
            scrollState = newstate;
        }
        // The external listener sees every state change, whether or not snapping is on.
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, newstate);
        }
    }

    /**
     * Applies the same rule as the snap code: a top row more than 98 percent scrolled off is
     * skipped. With no children the first visible position is returned unchanged.
     */
    public final int getTopVisiblePosition() {
        int firstTopVisiblePosition = super.getFirstVisiblePosition();
        View child = super.getChildAt(0);
        if (child != null) {
            int itemheight = child.getHeight();
            Rect r = new Rect();
            child.getDrawingRect(r);
            offsetDescendantRectToMyCoords(child, r);
            int topRectTop = r.top;
            int percentage = 0;
            if ((topRectTop <= 0) && (topRectTop >= -itemheight)) {
                percentage = Math.abs((topRectTop * 100) / itemheight);
            }
            if (percentage > 98) {
                firstTopVisiblePosition = firstTopVisiblePosition + 1;
            }
        }
        return firstTopVisiblePosition;
    }

    public final int getCenterPosition() {
        // pointToPosition gives a negative value when no row lies under the centre, which falls
        // back to 0.
        int centerPosition = super.pointToPosition(getWidth() / 2, getHeight() / 2);
        if (centerPosition < 0) {
            centerPosition = 0;
        }
        return centerPosition;
    }

    public final void setCatalogListener(ViewClickListener listener) {
        catalogListener = listener;
    }

    @Override
    public boolean onNotification(Notification notification) {
        Catalog model = (Catalog) catalogData.resolveLeaf();
        new StringBuilder("VListCatalogView.onNotification: ").append(notification);
        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            // handleContentChange decides whether the model changed; only then is a refresh posted
            // to the main handler instead of being run here.
            if (model.handleContentChange((ContentChangedNotification) notification)) {
                try {
                    AndroidUtility.getMainHandler().post(new VListDataChangedRunnable(this));
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        } else if (notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED) {
            // The content filter changed
            post(new VListRelayoutRunnable(this));
        }
        // Always returns false, whatever the notification type.
        return false;
    }

    public final void reportView(ViewGroup view) {
        // Styles the given view group under the "view" and "vCatalog" keys, with this list passed
        // alongside it.
        IxletecStyler.applyStyle(this, "view", "vCatalog", null, view);
    }

    /**
     * Reached through restoreListState, so the restored state is not stored in pendingState again.
     */
    private void restoreSuperState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
