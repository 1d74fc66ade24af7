/*
 * A horizontal row view that shows one catalog's items in an HListView, with an optional header,
 * side spacer views and an empty-filter message. bind() must run after the view is inflated, and
 * setTimes() must run before bind() when the row should show a channel's programme events. With
 * both start and end times set, bind() builds a ProgramListAdapter filtered by the current
 * category state and starts a loader keyed by the channel's instance id. Without them, the adapter
 * is filled by HListAdapterLoadTask in the background. Notifications received while attached
 * either schedule an adapter refresh on the list or swap changed recordings and reminders into the
 * catalog's children.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.Section;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.DummyView;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.ItemViewType;
import com.lormeno.twintv.ui2.views.HListScrollListener;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import junit.framework.Assert;

public class HListCatalogView extends OneRow implements NotificationListener {

    Catalog content;
    CatalogLevel itemLevel;
    HListView itemList;
    ZWTextView emptyView;
    BrowsePath browsePath;
    Time currentTime;
    private ViewGroup headerContainer;
    private DummyView leftDummy;
    private DummyView rightDummy;

    private int fixedHeight;
    private boolean listenForChanges;

    private BackgroundTask loadTask;

    private Time startTime, endTime;

    // Shows the empty text while a filter is active and the adapter has no items
    static void updateEmptyView(HListCatalogView view) {
        ProgramListAdapter adapter = (ProgramListAdapter) view.itemList.getAdapter();
        if (HandlerRegistry.getInstance().getCurrentState() != null && view.emptyView != null) {
            if (adapter.isEmpty()) {
                view.emptyView.setVisibility(View.VISIBLE);
            } else {
                view.emptyView.setVisibility(View.GONE);
            }
        }
    }

    public HListCatalogView(Context c, AttributeSet s) {
        super(c, s);
        // Inflates through the current activity rather than the constructor's context, then calls
        // onFinishInflate itself so the child fields are set before bind() can run.
        inflate(AndroidUtility.getCurrentActivity(), R.layout.view_hlistcatalog, this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        headerContainer = (ViewGroup) findViewById(R.id.content_header);
        itemList = (HListView) findViewById(R.id.content_items);
        emptyView = (ZWTextView) findViewById(R.id.hlist_empty_view);
        rightDummy = (DummyView) findViewById(R.id.dummy_right);
        leftDummy = (DummyView) findViewById(R.id.dummy_left);

        // The child views are looked up before the superclass hook runs, so any OneRow logic that
        // reaches them sees them set.
        super.onFinishInflate();
    }

    /**
     * itemHeight below zero tells onMeasure to take its height from an ancestor. hasEvents decides
     * whether recording or reminder notifications are subscribed.
     */
    public final void bind(final CatalogItemViewFactory parentView, View header,
                           BrowsePath path, Item item, CatalogLevel level, int itemHeight, int offset,
                           int paddingLeft, int paddingRight, boolean hasEvents) {
        this.browsePath = path;
        this.content = (Catalog) item;
        this.itemLevel = level;
        this.fixedHeight = itemHeight;
        this.listenForChanges = hasEvents;

        // item is cast to Catalog before this check runs, so a wrong type already fails at that
        // cast.
        Assert.assertTrue(item == null || item instanceof Catalog);

        if (header != null) {
            headerContainer.removeAllViews();
            headerContainer.addView(header);
        }

        itemList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        itemList.setPadding(paddingLeft, 0, paddingRight, 0);
        itemList.setClipToPadding(false);
        itemList.setDividerWidth(0);
        itemList.setSelector(itemList.getResources().getDrawable(R.drawable.background_event_normal));
        // The left spacer is as wide as the left list padding, which getVisibleIndex later uses to
        // tell whether the first child is hidden behind it.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) leftDummy.getLayoutParams();
        param.width = paddingLeft;
        leftDummy.setLayoutParams(param);

        // Both times come only from setTimes(); this branch treats content as a Channel.
        if (startTime != null && endTime != null) {
            // Set adapter
            final ProgramListAdapter adapter = new ProgramListAdapter(getContext(), browsePath, (Channel) content,
                    ItemViewType.VIEWTYPE_DETAIL, startTime, endTime, currentTime, true);

            // Expects the browse path extras to be non-null; the event id may be missing, which
            // leaves a null selection.
            adapter.setSelectedEventId((String) path.getExtras().get("DETAIL_EVENT_ID"));

            //set the filtered lists
            ArrayList<Object> filteredReco = null;
            // Both lists left null means no filter is set, which is the case when every category
            // is selected.
            ArrayList<Object> filteredReminders = null;

            final CategoryFilter currentState = HandlerRegistry.getInstance().getCurrentState();

            if (currentState != null && !currentState.allSelected()) {
                if (currentState.noneSelected()) {
                    filteredReco = new ArrayList<Object>();
                    filteredReminders = new ArrayList<Object>();
                } else {
                    filteredReco = new ArrayList<Object>();
                    // is the last category selected?
                    boolean subscribeToRemindersAndRecordings = currentState.getCategories() != null && currentState.isCategorySelected(currentState.getCategories().size() - 1);
                    // create the second list only if needed
                    if (subscribeToRemindersAndRecordings)
                        filteredReminders = new ArrayList<Object>();

                    // Stops one short of the last category, which holds no sections to copy.
                    // Example: three categories with 0 and 2 selected: filteredReco gets category
                    // 0's items, and filteredReminders gets the items of categories 0 and 1.
                    for (int index = 0; currentState.getCategories() != null && index < currentState.getCategories().size() - 1; index++) {
                        // process this category if it is selected or the last category is selected
                        if (currentState.isCategorySelected(index) || subscribeToRemindersAndRecordings) {
                            for (int sectionIndex = 0; sectionIndex < ((Catalog) currentState.getCategories().get(index)).getFilteredChildren().size(); ++sectionIndex) {
                                final Section section = (Section) ((Catalog) currentState.getCategories().get(index)).getFilteredChildren().get(sectionIndex);
                                for (int recoIndex = 0; section.getItems() != null && recoIndex < section.getItems().size(); ++recoIndex) {
                                    if (currentState.isCategorySelected(index))
                                        filteredReco.add(section.getItems().get(recoIndex));
                                    if (subscribeToRemindersAndRecordings)
                                        filteredReminders.add(section.getItems().get(recoIndex));
                                }
                            }
                        }
                    }
                }
            } else if(currentState != null && currentState.noneSelected()){
                filteredReco = new ArrayList<Object>();
                filteredReminders = new ArrayList<Object>();
            }

            adapter.setFilters(filteredReco, filteredReminders);

            if (emptyView != null) {
                emptyView.setText(Application.getString(UiString.filterEmpty));
            }
            // Registered before setAdapter so that data changes from the loader reach the
            // observer.
            adapter.registerDataSetObserver(new HListDataObserver(this, (byte) 0));

            itemList.setAdapter(adapter);

            Channel channel = adapter.getChannel();
            // The channel's instance id is used both as the adapter's channel id and as the loader
            // id, giving each channel its own loader. LoaderManager.initLoader reuses a loader
            // already registered under that id.
            int selectedPosition = channel.getInstanceId();

            adapter.setChannelId(selectedPosition);
            String channelId = channel.getContentReference().getPath().getSecond();
            String contentRef = "zw:events";
            // Copies the channel's source query parameter into the events reference. A source of X
            // gives "zw:events?source=X".
            if (channel.getUri().getQueryParams().get("source") != null) {
                contentRef += "?source=" + (String) channel.getUri().getQueryParams().get("source");
            }

            Bundle args = new Bundle();
            args.putSerializable("channelId", channelId);
            args.putSerializable("contentRef", contentRef);

            AndroidUtility.getCurrentActivity()
                    .getSupportLoaderManager()
                    .initLoader(selectedPosition, args, adapter);
        } else {
            loadTask = new HListAdapterLoadTask(this, parentView, header);
            // The offset is handed to the task with the list so it can position the row once
            // loading is done. The task is kept so onDetachedFromWindow can cancel it.
            loadTask.execute(itemList, offset);
        }

        // Only the first path segment of the catalog's URI picks the notification type:
        // "recordings" or "reminders". Any other value subscribes to neither.
        if (listenForChanges && content != null
                && content.getUri().getPath() != null && "recordings".equals(content.getUri().getPath().getFirst())) {
            NotificationManager2.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        } else if (listenForChanges && content != null
                && content.getUri().getPath() != null && "reminders".equals(content.getUri().getPath().getFirst())) {
            NotificationManager2.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Content and filter changes are watched whenever the view is attached, whatever hasEvents
        // was. Both are removed in onDetachedFromWindow.
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
        if (listenForChanges) {
            if (content != null
                    && content.getUri().getPath() != null && "recordings".equals(content.getUri().getPath().getFirst())) {
                NotificationManager2.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
            } else if (content != null
                    && content.getUri().getPath() != null && "reminders".equals(content.getUri().getPath().getFirst())) {
                NotificationManager2.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending background load so it cannot fill a list that is no longer shown.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
        // Both types are removed without checking which one was added, which covers whichever one
        // bind() or onAttachedToWindow subscribed.
        if (listenForChanges) {
            NotificationManager2.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
            NotificationManager2.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // A negative fixedHeight means the height has not been resolved yet. The first ancestor
        // with a positive height supplies it as an exact spec. The result is stored, so later
        // passes skip the walk.
        if (fixedHeight < 0) {
            ViewParent parentView = getParent();
            int parentHeight = -1;

            // Walk up the parents until one of them has a height
            for (; parentView != null && parentView instanceof View && parentHeight <= 0; parentView = parentView.getParent()) {
                parentHeight = ((View) parentView).getHeight();
            }

            if (parentHeight > 0) {
                // If no ancestor has been laid out yet, fixedHeight stays negative and the walk is
                // repeated on the next measure pass.
                fixedHeight = parentHeight;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final boolean scrollToPosition(int position) {
        // Always returns true, whether or not the position exists in the adapter.
        itemList.setSelection(position);
        return true;
    }

    public final ListAdapter getAdapter() {
        return itemList.getAdapter();
    }

    public final void setRightDummyVisibility(int visibility) {
        rightDummy.setVisibility(visibility);
    }

    public final void setTimes(Time startTime, Time endTime, Time currentTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.currentTime = currentTime;
    }

    public final void setScrollListener(HListScrollListener listener) {
        // Hands the listener to the HListView through its a() method.
        itemList.a(listener);
    }

    public final void setItemSelectedListener(AbsHListView.OnScrollListener listener) {
        itemList.setOnScrollListener(listener);
    }

    public final View getHeaderView() {
        // Returns only the first child of the header container, or null when no header was bound.
        View result = null;
        if (headerContainer != null && headerContainer.getChildCount() > 0) {
            result = headerContainer.getChildAt(0);
        }

        return result;
    }

    public final int getCenterPosition() {
        // Looks up the item under the screen's centre point. pointToPosition gives a negative
        // value on a miss, and that is mapped to 0.
        final int result = itemList.pointToPosition(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2);
        // Negative when no position is found
        return result < 0 ? 0 : result;
    }

    public final String getContentName() {
        return content != null ? content.getName().toString() : null;
    }

    public final int getVisibleIndex() {
        int result = 0;
        if (itemList != null) {
            result = itemList.getFirstVisiblePosition();
            // If the first child's left edge is still under the left spacer, it counts as hidden.
            // Example: first visible 4, child left 10 and spacer width 40 give 5.
            if (leftDummy != null && itemList.getChildAt(0) != null
                    && itemList.getChildAt(0).getLeft() < leftDummy.getWidth()) {
                ++result;
            }
        }

        return result;
    }

    @Override
    public boolean onNotification(Notification notification) {
        if (content != null) {
            if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
                ContentChangedNotification contentNote = (ContentChangedNotification) notification;
                // Changes relevant to me?
                if (content.handleContentChange(contentNote) || contentNote.getReference().getFragmentParams().containsKey("group")) {
                    try {
                        // The refresh is posted to the list's message queue rather than run here,
                        // so it runs as a separate message on the UI thread.
                        itemList.post(new HListAdapterNotifier(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED) {
                try {
                    itemList.post(new HListAdapterNotifier(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
                // Relies on the notification's item argument being a Recording. It replaces the
                // first child that equals it, so the new object takes that slot in the list.
                Recording recording = (Recording) ((KeyedNotification) notification).getArgument(NotificationKey.item);
                if (recording != null) {
                    // The catalog is locked while its children list is read and written.
                    synchronized (content) {
                        for (int i = 0; i < content.getFilteredChildren().size(); ++i) {
                            if (content.getFilteredChildren().get(i).equals(recording)) {
                                content.getFilteredChildren().set(i, recording);
                                break;
                            }
                        }
                    }
                }
            } else if (notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
                // Same replacement as for recordings, for a changed Reminder.
                Reminder reminder = (Reminder) ((KeyedNotification) notification).getArgument(NotificationKey.item);
                if (reminder != null) {
                    synchronized (content) {
                        for (int i = 0; i < content.getFilteredChildren().size(); ++i) {
                            if (content.getFilteredChildren().get(i).equals(reminder)) {
                                content.getFilteredChildren().set(i, reminder);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Always returns false, whatever type was handled.
        return false;
    }

    public final void applyStyle(ViewGroup styleRoot) {
        IxletecStyler.applyStyle(this, "view", "hCatalog", null, styleRoot);
        if (emptyView != null) {
            // The empty-text view is styled separately under the "filterEmpty" id, using the same
            // style root as the row.
            IxletecStyler.applyStyle(emptyView, "view", null, "filterEmpty", styleRoot);
        }
    }
}
