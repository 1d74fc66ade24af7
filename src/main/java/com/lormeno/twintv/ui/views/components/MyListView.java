package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lormeno.twintv.StyleableIds;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that, when snapping is enabled, scrolls after each touch scroll so that a whole row
 * lines up with the top. It always measures to an exact size. It also listens to its own row
 * recycling.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener, AbsListView.RecyclerListener
{
    boolean snapEnabled = false;
    int lastScrollState = -1;
    /**
     * snapOffset and snapPosition stay -1 until the first snap sets them. After that they carry
     * the last snap target from one snap to the next.
     */
    int snapOffset = -1;
    int snapPosition = -1;

    public MyListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Index 0 of StyleableIds.dividerAttrs is read as the snap flag, so reordering that array
        // changes which attribute turns snapping on.
        TypedArray viewAttrs = getContext().obtainStyledAttributes(attrs, StyleableIds.dividerAttrs);
        snapEnabled = viewAttrs.getBoolean(0, false);
        viewAttrs.recycle();

        // ListView holds a single OnScrollListener, so a later setOnScrollListener call replaces
        // this one.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
        setRecyclerListener(this);
        // getIdentifier returns 0 when the platform has no drawable of that name, and the tint is
        // then skipped.
        int id = getResources().getIdentifier("overscroll_glow", "drawable", "android");
        if (id != 0)
        {
            getResources().getDrawable(id).setColorFilter(getResources()
                    .getColor(R.color.overscroll_color),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        id = getResources().getIdentifier("overscroll_edge", "drawable", "android");
        if (id != 0)
        {
            getResources().getDrawable(id).setColorFilter(getResources()
                .getColor(R.color.overscroll_color),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        setFadingEdgeLength(0);
    }

    /**
     * Callback method to be invoked while the list view or grid view is being scrolled. If the
     * view is being scrolled, this method will be called before the next frame of the scroll is
     * rendered. In particular, it will be called before any calls to getView(int, View, ViewGroup).
     * 
     * @param view The view whose scroll state is being reported
     * @param firstVisibleItem the index of the first visible cell (ignore if visibleItemCount == 0)
     * @param visibleItemCount the number of visible cells
     * @param totalItemCount the number of items in the list adaptor
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * Callback method to be invoked while the list view or grid view scroll state is changed. When
     * snapping is enabled, the list is scrolled so that a whole item lines up with the top.
     * 
     */
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Snapping only reacts to leaving TOUCH_SCROLL. lastScrollState is updated only while
        // snapping is enabled.
        if (snapEnabled)
        {
            /*
             * Entered when a touch scroll ends, either going idle or going into a fling.
             */

            if ( (lastScrollState == SCROLL_STATE_TOUCH_SCROLL && scrollState == SCROLL_STATE_IDLE) || (lastScrollState == SCROLL_STATE_TOUCH_SCROLL && scrollState == SCROLL_STATE_FLING) )
            {
                // Every row is taken to have the first child's height, so pixel positions are
                // computed as index * height. The list must have at least one child here.
                int height = getChildAt(0).getHeight();
                int first = getFirstVisiblePosition();

                Rect rect = new Rect();
                getChildAt(0).getDrawingRect(rect);
                offsetDescendantRectToMyCoords(getChildAt(0), rect);
                // Pixels scrolled from the list top. Example: height 100, first 3, rect.top -40
                // gives 340.
                int currentPosition = first * height - rect.top;
                int currentPercentageSeen = 0;

                if (rect.top <= 0 && rect.top >= -height) /*
                                                           * only if the first child is (partly)
                                                           * scrolled out at the top
                                                           */
                {
                    // Integer division truncates. Example: rect.top -99 with height 100 gives 99.
                    currentPercentageSeen = Math.abs(100 * rect.top / height);

                }

                // Above 98 percent hidden, the next row is taken as the current one.
                if (currentPercentageSeen > 98) 
                {
                    // The first child is almost entirely scrolled out, so snap to the next child.
                    first++;
                }

                // The first snap starts from where the list currently is.
                if (snapOffset == -1)
                {
                    snapOffset = first * height;
                }
                if (snapPosition == -1)
                {
                    snapPosition = first;
                }
                int newSnapPosition = snapPosition;
                // A fling always moves one row. A touch scroll moves only when it left the last
                // snap point by more than a fifth of a row, for example more than 20 px for 100 px
                // rows. One call never moves more than one row.
                boolean snap = scrollState == SCROLL_STATE_FLING
                        || Math.abs(currentPosition - snapOffset) > 0.2 * height;

                if (snap)
                {
                    // signum of 0 is 0, which keeps the current snap position.
                    newSnapPosition = snapPosition + (int) Math.signum(currentPosition - snapOffset);
                    // currentPosition - snapOffset could also return 0
                }

                int newSnapOffset = newSnapPosition * height;

                StringBuilder sb0 = new StringBuilder();
                sb0.append("onScrollStateChanged ")
                   .append("prev=").append(snapPosition).append("/").append(snapOffset).append("; ")
                   .append("current=").append(first).append("/").append(currentPosition).append("; ")
                   .append("new=").append(newSnapPosition).append("/").append(newSnapOffset);
                // Duration is 1000 ms per screen height of travel. Example: a 300 px jump on a
                // 1200 px screen takes 250 ms. Jumps of 1 px or less are not posted.
                int jumpSize = newSnapOffset - currentPosition;
                int screenHeight = DisplayUtils.getScreenHeight();
                int speedDuration = Math.abs(1000 * jumpSize / screenHeight);

                if (Math.abs(jumpSize) > 1)
                {
                    post(new SmoothScrollRunnable(this, jumpSize, speedDuration));
                }

                // Stored even when no scroll is posted, so the next snap is measured from this
                // target.
                snapOffset = newSnapOffset;
                snapPosition = newSnapPosition;

            }
            lastScrollState = scrollState;
        }
    }

    /**
     * Measures with an exact width (the screen width when not exact) and an exact height (taken
     * from the parents when not exact).
     * 
     * @param widthMeasureSpec requirements from parent.
     * @param heightMeasureSpec requirements from parent.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A width that is not exact becomes the screen width.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(),
                    MeasureSpec.EXACTLY);
        }
        // A height that is not exact becomes the spec size if positive, else the height of the
        // nearest ancestor whose height is positive. If there is none, the list is measured with
        // height 0.
        if (heightMode != MeasureSpec.EXACTLY)
        {
            ViewParent parent = getParent();
            int size = MeasureSpec.getSize(heightMeasureSpec);
            while (parent != null && parent instanceof View && size <= 0)
            {
                size = ((View) parent).getHeight();
                StringBuilder sb0 = new StringBuilder();
                sb0.append("MyListView.onMeasure = ").append(size).append("; parent=").append(parent);

                parent = parent.getParent();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Indicates that a view previously placed into this ListView has been removed from the list so
     * that it can be used for other items.
     * 
     * @param view The specified view.
     */
    public void onMovedToScrapHeap(View view)
    {
        // Rows holding an EpgChannelView release its resources as soon as they go to the scrap
        // heap.
        EpgChannelView epgView = (EpgChannelView) view.findViewById(R.id.epgchannelview);
        if (epgView != null)
        {
            epgView.releaseLogo();
        }
        View viewG = findViewById(R.id.page_listview);
        if (viewG != null)
        {
            releaseViewTree(viewG);
        }
        view.findViewById(R.id.row_horizontallistview);
    }

    /**
     * Depth-first walk over v and all its descendants. For a null v, instanceof is false and the
     * call returns at once.
     */
    private void releaseViewTree(View v)
    {
        if (v instanceof ViewGroup)
        {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
            {
                releaseViewTree(g.getChildAt(i));
            }
        }
    }

    /**
     * Detach the view from its parent window.
     */
    protected void onDetachedFromWindow()
    {
        releaseViewTree(findViewById(R.id.page_listview));
        super.onDetachedFromWindow();
    }
    
    /**
     * Timestamps of the draws in the last second. Its size is the number of frames drawn in that
     * window.
     */
    List frameTimes = new ArrayList();

    /**
     * Implement this to do your drawing.
     * 
     * @param canvas the canvas on which the background will be drawn.
     */
    protected void onDraw(Canvas canvas)
    {
        long time = System.currentTimeMillis();
        //create a time window, list of times and filter
        //out times prior to the current time - 1000ms
        long minimumTime = time - (1 * 1000);
        frameTimes.add(time);
        // The time just added is never older than minimumTime, so the list never empties and
        // get(0) always has an element. Example: draws at 0, 500 and 1200 ms leave 2 entries at
        // 1200.
        while ((Long) frameTimes.get(0) < minimumTime)
        {
            frameTimes.remove(0);
        }
        StringBuilder sb0 = new StringBuilder();
        sb0.append("PERF: ***fps=").append(frameTimes.size());

        super.onDraw(canvas);
    }
    

}
