/*
 * Shows a catalog as a vertical column: a header text above an InnerListView, both created on the
 * first bindWithCallbacks and framed by shared divider images. Loading is deferred. Once a layout
 * width is known, dispatchDraw posts a DetailLoaderRunnable once per bind. onRefresh later
 * installs the prepared adapter and scrolls to the first event that has not ended. Notifications
 * about content, recordings or reminders update the bound Catalog's children, and handled content
 * changes post an AdapterRefreshRunnable to the main handler. The static divider drawables live
 * until releaseDrawables.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.adapters.MediaListAdapter;
import com.lormeno.twintv.ui2.callbacks.Refreshable;
import com.lormeno.twintv.vini.R;

public class DetailedCatalogView extends AbstractMediaItemView implements NotificationListener, Refreshable {

    CatalogItemViewFactory viewFactory;


    ZWTextView headerView;

    InnerListView listView;

    /**
     * Shared by all instances; loaded by the first constructor call and cleared by
     * releaseDrawables.
     */
    static Drawable dividerRight;

    static Drawable dividerLeft;

    /**
     * Set to false on every bind and to true in onRefresh.
     */
    boolean loaded;

    /**
     * Prepared adapter; onRefresh installs it only while the list has no adapter.
     */
    EntityAdapter adapter;

    /**
     * Keeps dispatchDraw from posting the loader runnable more than once per bind.
     */
    private boolean drawScheduled;

    /**
     * Layout-param width captured in onMeasure. While it is zero, dispatchDraw does not start
     * loading.
     */
    private int layoutWidth;

    // Starts loading the catalog content for the given view.
    static void loadContent(DetailedCatalogView view) {
        new ItemAdapterLoadTask(view).execute(new String[0]);
    }

    public DetailedCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fixed id 1110; the divider images added in bindWithCallbacks use 1111 and 1112.
        setId(1110);

        // The dividers are reloaded only on the first construction, or on the first one after
        // releaseDrawables.
        if (dividerRight == null) {
            dividerRight = AndroidUtility.getCurrentActivity().getApplicationContext().getResources().getDrawable(R.drawable.column_divider_right);
            dividerLeft = AndroidUtility.getCurrentActivity().getApplicationContext().getResources().getDrawable(R.drawable.column_divider_left);
        }

        // Content-change registration happens here and again in onAttachedToWindow;
        // onDetachedFromWindow removes it.
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
    }

    public final void bindWithCallbacks(CatalogItemViewFactory viewFactory, BrowsePath browsePath, Item item) {
        super.bind(browsePath, item);
        this.viewFactory = viewFactory;

        // The first path segment of the catalog URI picks the extra subscription: "recordings"
        // adds recording changes, "reminders" adds reminder changes, and no path or any other
        // segment adds neither. A non-Catalog item throws ClassCastException.
        ContentReference ref = ((Catalog) item).getUri();
        if (ref.getPath() != null && "recordings".equals(ref.getPath().getFirst())) {
            NotificationManager2.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        }
        else if (ref.getPath() != null && "reminders".equals(ref.getPath().getFirst())) {
            NotificationManager2.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
        }

        // Resetting both flags and clearing the list's adapter lets a rebound view draw, load and
        // install its adapter again.
        loaded = false;
        drawScheduled = false;
        if (listView != null) {
            listView.setAdapter(null);
        }
        // The header, list and divider images are built only once per view and reused by later
        // binds. The inner layout takes this view's layout-param width, so layout params must be
        // set before the first bind.
        if (headerView == null) {
            headerView = new ZWTextView(getContext());
            RtlUtils.setMirroredPadding(headerView, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(10),
                    DisplayUtils.dpToPx(5));
            listView = new InnerListView(getContext(), null);
            listView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setSelector(getContext().getResources().getDrawable(R.drawable.btn_event_channel_bg_sel));
            // List dividers are inset 10 dp on the left and right.
            InsetDrawable divider = new InsetDrawable(getResources().getDrawable(R.drawable.event_divider), DisplayUtils.dpToPx(10), 0,
                    DisplayUtils.dpToPx(10), 0);

            listView.setDivider(divider);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(this.getLayoutParams().width, -1));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(headerView);
            layout.addView(listView);
            addView(layout);

            ImageView ivRight = new ImageView(getContext());
            ivRight.setScaleType(ImageView.ScaleType.FIT_XY);
            ivRight.setImageDrawable(dividerRight);

            ImageView ivLeft = new ImageView(getContext());
            ivLeft.setScaleType(ImageView.ScaleType.FIT_XY);
            ivLeft.setImageDrawable(dividerLeft);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The drawable named right is placed at the parent's left edge, and the one named left
            // at the right edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivRight.setLayoutParams(params);
            ivRight.setId(1111);
            addView(ivRight);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivLeft.setId(1112);
            ivLeft.setLayoutParams(params2);
            addView(ivLeft);

            View divider1 = new View(getContext());
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            divider1.setLayoutParams(params3);
            divider1.setVisibility(VISIBLE);
            divider1.setBackgroundColor(Color.TRANSPARENT);
            addView(divider1);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // A post with zero delay runs the loader after the current draw pass, not inside it.
        if (layoutWidth != 0 && !drawScheduled) {
            drawScheduled = true;
            this.postDelayed(new DetailLoaderRunnable(this), 0);
        }
    }

    @Override
    public synchronized final void onRefresh() {
        // Marks the view as loaded. It installs the adapter only when the list exists, has no
        // adapter yet, and one has been prepared; otherwise nothing more happens.
        loaded = true;

        if (this.listView != null && this.listView.getAdapter() == null && this.adapter != null) {
            this.listView.setAdapter(adapter);
            InnerListView iv = this.listView;

            /* Scroll to the first event that has not ended yet */
            if (iv.getAdapter() instanceof MediaListAdapter) {
                MediaListAdapter mlAdapter = (MediaListAdapter) iv.getAdapter();
                // When the first item is an Event, every item is cast to Event. The target is the
                // first item whose end time is after now; if all have ended, the position stays 0.
                // That row is placed a third of the list height from the top, so a 600 px list
                // gives 200 px.
                if (mlAdapter.getCount() > 0 && mlAdapter.getItem(0) instanceof Event) {
                    Time time = new Time();
                    time.setToNow();
                    int position = 0;
                    for (int i = 0; i < mlAdapter.getCount(); i++) {
                        if (((Event) mlAdapter.getItem(i)).getEndTimeAsTime().after(time)) {
                            position = i;
                            break;
                        }
                    }

                    iv.setSelectionFromTop(position, iv.getHeight() / 3);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // When the parent has a height, it replaces the spec's height; either value is then passed
        // on as EXACTLY.
        int parentHeight = ((View) this.getParent()).getHeight();
        if (parentHeight != 0) {
            measuredHeight = parentHeight;
        }
        // Capturing the width here is what enables the deferred load in dispatchDraw.
        layoutWidth = this.getLayoutParams().width;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Callbacks are cleared before the references are dropped; the next constructor call reloads
     * both drawables.
     */
    public static void releaseDrawables() {
        if (dividerRight != null) {
            dividerRight.setCallback(null);
        }
        if (dividerLeft != null) {
            dividerLeft.setCallback(null);
        }
        dividerRight = null;
        dividerLeft = null;
    }

    @Override
    public boolean onNotification(Notification notification) {
        new StringBuilder("DetailedCatalogView.onNotification: ").append(notification);
        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            if (this.getMediaItem() instanceof Catalog) {
                Catalog catalog = (Catalog) this.getMediaItem();
                // A refresh is posted only when the Catalog reports that it handled the change;
                // exceptions from posting are printed and otherwise ignored.
                if (catalog.handleContentChange((ContentChangedNotification) notification)) {
                    try {
                        AndroidUtility.getMainHandler().post(new AdapterRefreshRunnable(this));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
            // The first filtered child that equals the changed recording is replaced in place,
            // under the catalog's monitor. No refresh is posted, and equals() decides the match.
            Recording tmp = (Recording) ((KeyedNotification) notification).getArgument(NotificationKey.item);
            if (tmp != null) {
                if (this.getMediaItem() instanceof Catalog) {
                    Catalog catalog = (Catalog) this.getMediaItem();
                    synchronized (catalog) {
                        for (int i = 0; i < catalog.getFilteredChildren().size(); i++) {
                            if (catalog.getFilteredChildren().get(i).equals(tmp)) {
                                catalog.getFilteredChildren().set(i, tmp);
                                break;
                            }
                        }
                    }
                }
            }
        }
        else if (notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
            // Reminders are handled like recordings: the first equal filtered child is replaced in
            // place, with no refresh.
            Reminder tmp = (Reminder) ((KeyedNotification) notification).getArgument(NotificationKey.item);
            if (tmp != null) {
                if (this.getMediaItem() instanceof Catalog) {
                    Catalog catalog = (Catalog) this.getMediaItem();
                    synchronized (catalog) {
                        for (int i = 0; i < catalog.getFilteredChildren().size(); i++) {
                            if (catalog.getFilteredChildren().get(i).equals(tmp)) {
                                catalog.getFilteredChildren().set(i, tmp);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // All three types are removed, which covers whichever ones bind added.
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onAttachToGroup(ViewGroup skin) {
        super.onAttachToGroup(skin);
        if (headerView != null) {
            headerView.setBackgroundResource(R.drawable.background_date);
        }
        // Without the styler, the header gets a fixed 20 dip white text. With it, the view is
        // styled as a header with a description of its item.
        if (!IxletecStyler.enabled) {
            if (titleView != null) {
                titleView.setTextAppearance(getContext(), R.style.s16_bold_white);
            }
            if (headerView != null) {
                headerView.setTextAppearance(getContext(), R.style.s20_bold_white);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                headerView.setTextColor(Color.WHITE);
            }
        }
        else {
            IxletecStyler.applyStyle(this, "view", "header2 " + IxletecStyler.describeItem(getMediaItem()), null, skin);
            IxletecStyler.applyStyle(headerView, "label", null, "title", this);
        }
    }
}
