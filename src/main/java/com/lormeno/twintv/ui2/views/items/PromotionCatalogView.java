/*
 * Scrolls a column of promotion views and keeps scrolling them automatically through a posted
 * PromotionAutoScroller. bindPromotion checks that the item is a Catalog and starts a
 * PromotionLoadTask with the factory, path and level. postScroll reschedules the scroller, and
 * touch handling pushes the next scroll further out. stopAutoScroll and startAutoScroll pause and
 * resume the scroller, and updateFlippingViews passes a state map to each FlippingCatalogView
 * among the children.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.ui.util.VerticalScrollListener;
import com.lormeno.twintv.vini.R;

import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class PromotionCatalogView extends ScrollView {

    /**
     * Static, so it is shared by every instance: while false, showPromotions starts a
     * PromotionScrollTimer instead of showing the view.
     */
    static boolean initialized = false;
    List children;
    /**
     * -1 means no child is selected.
     */
    int selectedIndex = -1;

    PromotionAutoScroller autoScroller = new PromotionAutoScroller(this);

    private GestureDetector gestureDetector;
    private CatalogLevel promotionItem;

    // Initializes once in the background, afterwards shows the view from the top and schedules scrolling
    static void showPromotions(PromotionCatalogView view) {
        if (!initialized) {
            new PromotionScrollTimer(view).start();
        } else {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            view.scrollTo(0, 0);
            // Auto-scrolling resumes 3 s after the view is shown again from the top.
            view.postScroll(3000);
        }
    }

    public PromotionCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with the current activity rather than the constructor's context.
        inflate(AndroidUtility.getCurrentActivity(), R.layout.view_promotioncatalog, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
    }

    public final void bindPromotion(CatalogItemViewFactory factory, BrowsePath path, Item item, CatalogLevel promotionItem) {
        // Throws an AssertionFailedError for any item that is not a Catalog, before the level is
        // stored.
        Assert.assertTrue(item instanceof Catalog);
        this.promotionItem = promotionItem;
        new PromotionLoadTask(this, item, path, factory, promotionItem).execute(new String[0]);
    }

    final void postScroll(int delay) {
        // Removing first leaves at most one pending run, so touches every second keep pushing the
        // scroll 6 s past the latest touch.
        this.removeCallbacks(autoScroller);
        this.postDelayed(autoScroller, delay);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        new StringBuilder("PromotionCatalogView.onInterceptTouchEvent ").append(ev.getAction());
        postScroll(6000);
        // Because of the short-circuit, the gesture detector sees an event only when the
        // ScrollView itself intercepts it.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    public final void stopAutoScroll() {
        autoScroller.pause();
        removeCallbacks(autoScroller);
    }

    public final void startAutoScroll() {
        autoScroller.resume();
        // The scroller is resumed at once, but scrolling starts only when PromotionScrollStarter
        // runs 1 s later.
        postDelayed(new PromotionScrollStarter(this), 1000L);
    }

    public final void updateFlippingViews(Map state) {
        // Does nothing before children is set; any entry that is not a View throws
        // ClassCastException.
        if (children != null) {
            for (Object child : children) {
                View view = (View) child;
                if (view instanceof FlippingCatalogView) {
                    ((FlippingCatalogView) view).saveState(state);
                }
            }
        }
    }

}
