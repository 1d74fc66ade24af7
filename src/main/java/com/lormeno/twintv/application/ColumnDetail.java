/*
 * Shows a browse path as a vertical list of rows, each row a horizontal list of columns, and each
 * column a vertical list of events, recordings, reminders or catalog entries. onCreate resolves
 * the shared static currentPath, picks the title bar layout and column widths, then starts the
 * load task and panels; createView then builds the view for each CatalogLevel and gives each list
 * the next level down. The title bar arrows and labels follow the row and column positions tracked
 * in currentRow and currentPosition, which are saved and restored through the instance state
 * bundle. Columns register as weakly held Refreshables that onViewClick refreshes, and the
 * autoRefresh flag, cleared by user interaction, decides whether a new column is refreshed at once
 * or stored. Between onResume and onPause a Timer runs a refresh task once a minute.
 */
package com.lormeno.twintv.application;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.TitleBarStyle;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.dialogs.ChannelSelectorDialog;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ViewMode;
import com.lormeno.twintv.ui2.callbacks.Refreshable;
import com.lormeno.twintv.ui2.callbacks.ViewClickListener;
import com.lormeno.twintv.ui2.views.HListScrollListener;
import com.lormeno.twintv.ui2.views.items.ColumnEventView;
import com.lormeno.twintv.ui2.views.items.ColumnItemView;
import com.lormeno.twintv.ui2.views.items.ColumnRecordingConflictView;
import com.lormeno.twintv.ui2.views.items.ColumnRecordingView;
import com.lormeno.twintv.ui2.views.items.ColumnReminderView;
import com.lormeno.twintv.ui2.views.items.ColumnSeriesRecordingView;
import com.lormeno.twintv.ui2.views.items.DetailedCatalogView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.QuotaHeaderView;
import com.lormeno.twintv.ui2.views.items.RecordingItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ColumnDetail extends TwinTVBaseActivity implements AbsListView.OnScrollListener, CatalogItemViewFactory, ViewClickListener, HListScrollListener {
    /**
     * Sample labels styled by styleViews; createDayCatalog copies their appearance when Ixletec
     * styling is enabled. Being static, they outlive any one screen and stay null until styleViews
     * has run at least once.
     */
    static TextView titleStyleView;
    static TextView dayStyleView;
    /**
     * Shared by the static helpers and every instance; onCreate replaces it with the result of
     * takePendingAction, which receives the previous value.
     */
    static BrowsePath currentPath;
    /**
     * Both EPG window sizes are read from the session profile once, when the class is initialised,
     * and do not follow later profile changes.
     */
    static final int EPG_DAYS_BACK = SessionData.getInstance().getProfile().getEpgPastOffset();
    static final int EPG_DAYS_FORWARD = SessionData.getInstance().getProfile().getEpgWindowDays();
    private static String lastStyle = null;
    /**
     * Width in pixels of the fixed leading area of each row; onCreate picks EPG or VOD dimensions,
     * and getItemWidth subtracts it from the screen width.
     */
    int leftWidth;
    private int rightWidth;
    /**
     * True after onCreate, selectRow and onViewClick, false after any user interaction;
     * registerListener uses it to choose between refreshing a new column at once and storing it.
     */
    private boolean autoRefresh;
    /**
     * A new Timer and task are made on every onResume and both are cancelled on onPause.
     */
    Timer refreshTimer;
    TimerTask refreshTask;
    TextView childCatalogLabel;
    TextView catalogLabel;
    VListCatalogView catalogView;
    TitleBarStyle titleBarStyle;
    /**
     * Holds WeakReference wrappers around Refreshable columns; every access synchronises on the
     * list itself, and cleared references are pruned as they are met.
     */
    private List listeners;
    /**
     * Index of the selected row, saved under "row"; -1 means not yet known, and onCreate turns a
     * remaining -1 into 0.
     */
    int currentRow = -1;
    int scrollPosition = 0;
    /**
     * Horizontal position saved under "xPos"; -1 means none, and on a fresh start it may come from
     * the item's "showCatalog" attribute.
     */
    int currentPosition = -1;
    private Runnable clearViewRunnable = new ClearViewRunnable(this);
    private int lastPosition = -1;

    /**
     * Builds the catalog holding the channel's events of one day, titled with the day label.
     */
    static Catalog createDayCatalog(ColumnDetail detail, BrowsePath path, Channel channel, int dayIndex, int dayOffset,
            Time baseTime, Map eventIndexes) {
        // The window covers whole days counted from baseTime: with baseTime on the 10th, dayIndex
        // 2 and dayOffset -1, the start is the 11th and the end the 12th; normalize rolls overflow
        // into the next month, so 31 plus 1 becomes the 1st.
        Time dayStart = new Time(baseTime);
        Time dayEnd = new Time(baseTime);
        dayStart.monthDay += dayIndex + dayOffset;
        dayEnd.monthDay += dayIndex + 1 + dayOffset;
        dayStart.normalize(true);
        dayEnd.normalize(true);
        // Both bounds become epoch seconds in an int, the unit in which event start times are
        // compared below.
        int startSeconds = (int) (dayStart.toMillis(false) / 1000L);
        int endSeconds = (int) (dayEnd.toMillis(false) / 1000L);
        // The channel URL's "source" query value is stamped on every event taken into the day.
        String sourceName = (String) new ContentReference(channel.getUrl()).getQueryParams().get("source");
        List events = new ArrayList<>();
        // Children are loaded first so the filtered list read in the loop is filled.
        channel.loadChildren();
        // The loop relies on the filtered children being in ascending start order: earlier events
        // are skipped and the first event starting at or after the end stops the scan, so the
        // window is half open, from start inclusive to end exclusive.
        for (int index = 0; index < channel.getFilteredChildren().size(); index++) {
            Event event = (Event) channel.getFilteredChildren().get(index);
            if (event.getStartTime() >= startSeconds) {
                if (event.getStartTime() >= endSeconds) {
                    break;
                }
                // The stored value is the event's index in the channel's filtered children, not
                // its index in the day catalog built here.
                eventIndexes.put(event.getId(), index);
                event.setSourceName(sourceName);
                events.add(event);
            }
        }
        Catalog dayCatalog = new Catalog(events);
        SpannableString dayName = new SpannableString("");
        // The key is picked by the day's offset plus one, so -1 gives yesterday, 0 today and 1
        // tomorrow; for example dayIndex 1 with dayOffset -1 gives offset 0 and the prefix "Today:
        // ". Any other day keeps the empty name, so its title is the date alone.
        UiString[] dayKeys = {UiString.dateTimeYesterday, UiString.dateTimeToday, UiString.dateTimeTomorrow};
        if (dayIndex + dayOffset == -1 || dayIndex + dayOffset == 0 || dayIndex + dayOffset == 1) {
            dayName = new SpannableString(Application.getString(dayKeys[dayIndex + dayOffset + 1]) + ": ");
        }
        SpannableString dayDate;
        // Tablets show the long date format, other devices the medium one.
        if (DisplayUtils.isTablet()) {
            dayDate = new SpannableString(TimeFormatter.format(dayStart, TimeFormat.LONG));
        } else {
            dayDate = new SpannableString(TimeFormatter.format(dayStart, TimeFormat.MEDIUM));
        }
        ZWTextAppearanceSpan nameSpan;
        ZWTextAppearanceSpan dateSpan;
        // Without Ixletec the spans use fixed style resources. With Ixletec they copy the appearance
        // of the static sample labels, which are only ever assigned in styleViews.
        if (!IxletecStyler.enabled) {
            nameSpan = new ZWTextAppearanceSpan(detail, R.style.column_title_part1);
            dateSpan = new ZWTextAppearanceSpan(detail, R.style.column_title_part2);
        } else {
            nameSpan = new ZWTextAppearanceSpan(titleStyleView);
            dateSpan = new ZWTextAppearanceSpan(dayStyleView);
        }
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take on
        // the span.
        dayName.setSpan(nameSpan, 0, dayName.length(), 33);
        dayDate.setSpan(dateSpan, 0, dayDate.length(), 33);
        // TextUtils.concat keeps the spans of both parts, so the title carries the two
        // appearances.
        dayCatalog.setTitle(TextUtils.concat(dayName, dayDate));
        // The filter empty message is set only when the first licensing interface grants filtering
        // and the section's provider is filterable; otherwise the catalog keeps its own empty
        // message.
        if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fFiltering) == EntitlementResult.ok
                && path.getSection() != null && path.getSection().getProvider() != null
                && path.getSection().getProvider().isFilterable()) {
            dayCatalog.setEmptyMessage(Application.getString(UiString.filterEmpty));
        }
        return dayCatalog;
    }

    /**
     * Gives code outside the instance access to the private updateNavigationButtons; that method
     * ignores the call unless style matches the screen's current style.
     */
    static void refreshNavigationButtons(ColumnDetail detail, int index, TitleBarStyle style) {
        detail.updateNavigationButtons(index, style);
    }

    /**
     * Fills the title bar for the inflated style: CatalogSpinner shows the root title, RowSpinner
     * the title of the top visible row, title styles the back title, and ChildCatalogSpinner only
     * caches its label, whose text is set later from columns and clicks.
     */
    static void updateTitleBar(ColumnDetail detail) {
        if (detail.titleBarStyle == TitleBarStyle.CatalogSpinner) {
            detail.catalogLabel = (TextView) detail.findViewById(R.id.page_selectcatalog);
            detail.catalogLabel.setText(currentPath.getRoot().getTitle());
        } else if (detail.titleBarStyle == TitleBarStyle.RowSpinner) {
            detail.catalogLabel = (TextView) detail.findViewById(R.id.page_selectcatalog);
            // The row title is set only when the top visible position is a real index into the
            // root's children and that child is not a placeholder; otherwise the label keeps its
            // previous text.
            if (currentPath.getRoot().getFilteredChildren().size() > 0 && detail.catalogView.getTopVisiblePosition() >= 0
                    && detail.catalogView.getTopVisiblePosition() < currentPath.getRoot().getFilteredChildren().size()
                    && !(currentPath.getRoot().getFilteredChildren().get(detail.catalogView.getTopVisiblePosition()) instanceof PlaceholderEntity)) {
                detail.catalogLabel.setText(((Item) currentPath.getRoot().getFilteredChildren()
                        .get(detail.catalogView.getTopVisiblePosition())).getTitle());
            }
        } else if (detail.titleBarStyle == TitleBarStyle.ChildCatalogSpinner) {
            detail.childCatalogLabel = (TextView) detail.findViewById(R.id.page_selectchildcatalog);
        } else if (detail.titleBarStyle == TitleBarStyle.CatalogTitle
                || detail.titleBarStyle == TitleBarStyle.BreadCrumb
                || detail.titleBarStyle == TitleBarStyle.ScreenTitle) {
            ((TextView) detail.findViewById(R.id.page_title)).setText(detail.buildBackTitle(false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyleSheet("css/screens/columnDetailScreen.css");
        super.onCreate(savedInstanceState);
        // The path comes from the intent, with the previous static path passed along; when it is
        // null, or the view handler is not created, the application restarts and none of the
        // screen below is built.
        if ((currentPath = takePendingAction(getIntent(), currentPath)) == null) {
            AndroidUtility.restartApplication();
        } else if (AndroidUtility.isViewHandlerNotCreated()) {
            AndroidUtility.restartApplication();
        } else {
            setContentView(R.layout.screen_generic);
            // On restore, the saved row replaces the path's last index through pop followed by
            // push, so the path points at the row the user left.
            if (savedInstanceState != null) {
                currentPosition = savedInstanceState.getInt("xPos", -1);
                currentRow = savedInstanceState.getInt("row", -1);
                if (currentRow >= 0) {
                    currentPath.pop();
                    currentPath.push(currentRow);
                }
            } else if (currentPath.getItem() != null && currentPath.getItem().getAttribute("showCatalog") != null) {
                try {
                    currentPosition = Integer.parseInt(currentPath.getItem().getAttribute("showCatalog"));
                } catch (NumberFormatException ex) {
                }
            }
            // The listener list must exist before columns are built, because registerListener and
            // onViewClick synchronise on it.
            listeners = new ArrayList<>();
            autoRefresh = true;
            // The title bar layout must be chosen and inflated before any lookup of the title bar
            // views: a provider dictates the style, a channel leaf gets the catalog spinner, and
            // anything else a plain title.
            ViewStub viewStub = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
            if (currentPath.getSection().getProvider() != null) {
                titleBarStyle = currentPath.getSection().getProvider().getTitleBarStyle();
                viewStub.setLayoutResource(titleBarStyle.getLayoutId());
            } else if (currentPath.resolveLeaf() instanceof Channel) {
                titleBarStyle = TitleBarStyle.CatalogSpinner;
                viewStub.setLayoutResource(R.layout.titlebarstyle_catalogspinner);
            } else {
                titleBarStyle = TitleBarStyle.CatalogTitle;
                viewStub.setLayoutResource(R.layout.titlebarstyle_title);
            }
            viewStub.inflate();
            // The row is taken from the path, which after a restore already holds the saved row;
            // an unset index of -1 falls back to the first row.
            currentRow = currentPath.getCurrentIndex();
            if (currentRow == -1) {
                currentRow = 0;
            }
            new StringBuilder("ColumnDetail.init: ROW: ").append(currentRow);
            // Channel screens use the EPG dimensions; other screens use the VOD dimensions and
            // reset the root catalog.
            if (currentPath.resolveLeaf() instanceof Channel) {
                leftWidth = (int) getResources().getDimension(R.dimen.epgdummyview_widthleft);
                rightWidth = (int) getResources().getDimension(R.dimen.epgdummyview_widthright);
            } else {
                leftWidth = (int) getResources().getDimension(R.dimen.voddummyview_widthleft);
                rightWidth = (int) getResources().getDimension(R.dimen.voddummyview_widthright);
                currentPath.getRoot().reset();
            }
            // The load task is started before the panels are loaded.
            new ColumnDetailLoadTask(this).execute(new String[0]);
            loadPanels(savedInstanceState);
        }
    }

    /**
     * Builds the view for one level of the hierarchy and reuses convertView when it already has
     * the right type; a level with no matching case, or a header for an item that is not a
     * Catalog, returns null.
     */
    @Override
    public final View createView(View convertView, BrowsePath browsePath, Item item, CatalogLevel catalogLevel, Map extras, ViewGroup parent) {
        new StringBuilder("CHANNELDETAIL: level: ").append(catalogLevel.name()).append(", item: ").append(item);
        View root = null;
        switch (catalogLevel) {
            // The top level is a vertical list, wrap content wide and full height, that is given
            // LEVEL2CATALOG as the level of its children, the current row and both widths.
            case LEVEL1CATALOG:
                root = new VListCatalogView(this, null);
                root.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                ((VListCatalogView) root).setData(this, new BrowsePath(browsePath, true), item, CatalogLevel.LEVEL2CATALOG, currentRow, leftWidth, rightWidth, true, true, true);
                ((VListCatalogView) root).enableSnapScroll();
                ((VListCatalogView) root).setCatalogListener((ViewClickListener) this);
                ((VListCatalogView) root).reportView(parent);
                break;
            // Each row is a full-size horizontal list whose header is built through a recursive
            // LEVEL2HEADER call, with the list's header view offered for reuse; LoadEventsTask
            // then fills the list in the background.
            case LEVEL2CATALOG:
                {
                    root = new HListCatalogView(this, null);
                    ((HListCatalogView) root).setRightDummyVisibility(View.INVISIBLE);
                    ((HListCatalogView) root).setScrollListener(this);
                    HListView.a((ViewClickListener) this);
                    root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                    ((HListCatalogView) root).applyStyle(parent);
                    BrowsePath headerPath = new BrowsePath(browsePath, true);
                    View head = createView(((HListCatalogView) root).getHeaderView(), headerPath, item, CatalogLevel.LEVEL2HEADER, null, (HListCatalogView) root);
                    new LoadEventsTask(this, item, browsePath, head).execute(new View[]{root});
                    break;
                }
            // Headers: a channel gets an EpgChannelView, and only a reused one has its width set
            // to leftWidth; a quota header needs a quota-enabled provider and at least one
            // recording device; everything else gets a HeaderView of the fixed VOD node size with
            // its title aligned to the top start corner.
            case LEVEL2HEADER:
                if (item instanceof Catalog) {
                    if (item instanceof Channel) {
                        if (convertView instanceof EpgChannelView) {
                            EpgChannelView epgView = (EpgChannelView) convertView;
                            root = epgView;
                            epgView.setWidth(leftWidth);
                        } else {
                            root = LayoutInflater.from(getBaseContext()).inflate(R.layout.epgchannelview, null);
                        }
                        BrowsePath channelPath = new BrowsePath(browsePath, true);
                        ((EpgChannelView) root).bind(channelPath, item, ViewMode.GRID);
                        break;
                    }
                    if (browsePath.getSection().getProvider() != null && browsePath.getSection().getProvider().isQuotaEnabled()
                            && HandlerRegistry.getInstance().getRecordingDevices() != null
                            && HandlerRegistry.getInstance().getRecordingDevices().length > 0) {
                        root = new QuotaHeaderView(this, HandlerRegistry.getInstance().findRecordingDevice(item.getId()));
                        ((QuotaHeaderView) root).refreshTextAppearance();
                        break;
                    }
                    root = new HeaderView(this, null);
                    ((HeaderView) root).bind(this, browsePath, item, CatalogLevel.LEVEL2SEARCHITEM, false);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.vodnodeview_width),
                            (int) getResources().getDimension(R.dimen.vodnodeview_height));
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
                    RtlUtils.setMirroredMargins(layoutParams1, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(4), 0);
                    layoutParams1.addRule(RtlUtils.getAlignParentStartRule());
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if (!IxletecStyler.enabled) {
                        ((TextView) root.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detailheader_title);
                    }
                    ((HeaderView) root).bindLayout(params, layoutParams1, null);
                    ((HeaderView) root).onAttachToGroup(parent);
                }
                break;
            // Columns: each catalog becomes a DetailedCatalogView as wide as getItemWidth and full
            // height; the first catalog title fills an empty child catalog label, and an item that
            // is not a catalog gets an empty View.
            case LEVEL2ITEM:
                if (item instanceof Catalog) {
                    if (childCatalogLabel != null && childCatalogLabel.getText().length() == 0) {
                        childCatalogLabel.setText(item.getTitle());
                    }
                    if (convertView instanceof DetailedCatalogView) {
                        root = convertView;
                    } else {
                        root = new DetailedCatalogView(this, null);
                    }
                    // A channel on top of the given path is popped, which changes the caller's
                    // path as well as the one bound below.
                    if (browsePath.getCurrentNode() instanceof Channel) {
                        browsePath.pop();
                    }
                    root.setLayoutParams(new AbsHListView.LayoutParams(getItemWidth(), -1));
                    DetailedCatalogView detailedCatalogView = (DetailedCatalogView) root;
                    CatalogLevel itemLevel = CatalogLevel.LEVEL3ITEM;
                    detailedCatalogView.bindWithCallbacks(this, browsePath, item);
                    // Registering may refresh the column at once when autoRefresh is set;
                    // otherwise it is kept for the next onViewClick.
                    registerListener((Refreshable) root);
                    ((DetailedCatalogView) root).onAttachToGroup(parent);
                    break;
                }
                root = new View(this);
                break;
            // Popover rows are 44dp high with a single-line title; a recording is bound to a path
            // rooted at the root child whose id equals its recordingId.
            case LEVEL2SEARCHITEM:
                if (item instanceof Recording) {
                    root = new RecordingItemView(this, null);
                    Catalog recordingCatalog = null;
                    if (((Recording) item).recordingId != null) {
                        // Root children are loaded before the search; the loop runs to the end, so
                        // the last match wins, and without a match or without a recordingId the
                        // path is rooted at a null catalog.
                        currentPath.getRoot().loadChildren();
                        for (int i = 0; i < currentPath.getRoot().getFilteredChildren().size(); i++) {
                            recordingCatalog = ((Recording) item).recordingId
                                    .equals(((Catalog) currentPath.getRoot().getFilteredChildren().get(i)).getId())
                                    ? (Catalog) currentPath.getRoot().getFilteredChildren().get(i) : recordingCatalog;
                        }
                    } else {
                        recordingCatalog = null;
                    }
                    BrowsePath recordingPath = new BrowsePath(browsePath.getSection(), recordingCatalog);
                    // The recording path copies the given path's last and current indexes in that
                    // order.
                    recordingPath.push(browsePath.getLastIndex());
                    recordingPath.push(browsePath.getCurrentIndex());
                    ((RecordingItemView) root).bind(recordingPath, item, CatalogLevel.LEVEL2SEARCHITEM, 0, true);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, DisplayUtils.dpToPx(44));
                    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -1);
                    RtlUtils.setMirroredMargins(titleParams, DisplayUtils.dpToPx(4), 0, 0, 0);
                    titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    RelativeLayout.LayoutParams sideParams = new RelativeLayout.LayoutParams(-2, -1);
                    RtlUtils.setMirroredMargins(sideParams, DisplayUtils.dpToPx(4), 0, 0, 0);
                    sideParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    sideParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_title);
                    ((RecordingItemView) root).applyLayoutParams(params, null, titleParams, null, null);
                } else {
                    root = new ItemView(this, null);
                    ((ItemView) root).bind(browsePath, item, CatalogLevel.LEVEL2SEARCHITEM, 0, true);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, DisplayUtils.dpToPx(44));
                    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -1);
                    RtlUtils.setMirroredMargins(titleParams, DisplayUtils.dpToPx(4), 0, 0, 0);
                    titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((ItemView) root).applyLayoutParams(params, null, titleParams, null, null);
                }
                ((TextView) root.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_popover_list_item);
                ((TextView) root.findViewById(R.id.item_title)).setSingleLine(true);
                ((TextView) root.findViewById(R.id.item_title)).setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
                ((TextView) root.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(10), 0, 0, 0);
                ((ItemView) root).onAttachToGroup(parent);
                if (!IxletecStyler.enabled) {
                    ((TextView) root.findViewById(R.id.item_title)).setTextAppearance(this, R.style.popover_item_title);
                }
                break;
            // Column entries: each type has its own view class, reused when convertView is that
            // class or is a wrapper whose first child is; otherwise a new view is made and
            // decorated once. Each type also builds copy1, a path rooted at one of the root's
            // child catalogs, to bind with.
            case LEVEL3ITEM:
                {
                    BrowsePath copy1;
                    View itemView;
                    if (item instanceof Event) {
                        if (!(convertView instanceof ColumnEventView)) {
                            if (convertView instanceof ViewGroup && ((ViewGroup) convertView).getChildAt(0) instanceof ColumnEventView) {
                                convertView = ((ViewGroup) convertView).getChildAt(0);
                            } else {
                                convertView = new ColumnEventView(this, null);
                                decorateItemView(convertView);
                            }
                        }
                        // When the path extras map this event id to an index, that Integer
                        // replaces the path's last index before the copy is built.
                        if (browsePath.getExtras().get(item.getId()) != null) {
                            browsePath.pop();
                            browsePath.push(((Integer) browsePath.getExtras().get(item.getId())).intValue());
                        }
                        // The event path keeps the penultimate index only when it is not negative,
                        // then the last and current indexes, and it carries the event's start time
                        // and id in its extras.
                        copy1 = new BrowsePath(browsePath.getSection(), browsePath.getRoot());
                        if (browsePath.getPenultimateIndex() >= 0) {
                            copy1.push(browsePath.getPenultimateIndex());
                        }
                        copy1.push(browsePath.getLastIndex());
                        copy1.push(browsePath.getCurrentIndex());
                        copy1.getExtras().put("DETAIL_CURRENT_TIME", ((Event) item).getStartTime());
                        copy1.getExtras().put("DETAIL_EVENT_ID", ((Event) item).getId());
                        itemView = convertView;
                    } else if (item instanceof Recording) {
                        // The first root child is the default; when the recordingId names another
                        // child, the search keeps the last child with that id, and a missing id or
                        // no match keeps the first.
                        Catalog filteredChild = (Catalog) browsePath.getRoot().getFilteredChildren().get(0);
                        if (((Recording) item).recordingId != null && !((Recording) item).recordingId.equals(filteredChild.getId())) {
                            for (int i = 0; i < browsePath.getRoot().getFilteredChildren().size(); i++) {
                                if (((Recording) item).recordingId.equals(((Catalog) browsePath.getRoot().getFilteredChildren().get(i)).getId())) {
                                    filteredChild = (Catalog) browsePath.getRoot().getFilteredChildren().get(i);
                                }
                            }
                        }
                        copy1 = new BrowsePath(browsePath.getSection(), filteredChild);
                        copy1.push(browsePath.getLastIndex());
                        copy1.push(browsePath.getCurrentIndex());
                        // A path URL containing "partOfSeries=true" selects the series recording
                        // view; any other recording uses the plain recording view.
                        if (copy1.getCurrentNode().getUrl().contains("partOfSeries=true")) {
                            if (convertView instanceof ColumnSeriesRecordingView) {
                                itemView = convertView;
                            } else if (convertView instanceof ViewGroup
                                    && ((ViewGroup) convertView).getChildAt(0) instanceof ColumnSeriesRecordingView) {
                                itemView = ((ViewGroup) convertView).getChildAt(0);
                            } else {
                                itemView = new ColumnSeriesRecordingView(this, null);
                                decorateItemView(itemView);
                            }
                        } else if (convertView instanceof ColumnRecordingView) {
                            itemView = convertView;
                        } else if (convertView instanceof ViewGroup
                                && ((ViewGroup) convertView).getChildAt(0) instanceof ColumnRecordingView) {
                            itemView = ((ViewGroup) convertView).getChildAt(0);
                        } else {
                            itemView = new ColumnRecordingView(this, null);
                            decorateItemView(itemView);
                        }
                    } else if (item instanceof Reminder) {
                        if (!(convertView instanceof ColumnReminderView)) {
                            if (convertView instanceof ViewGroup
                                    && ((ViewGroup) convertView).getChildAt(0) instanceof ColumnReminderView) {
                                convertView = ((ViewGroup) convertView).getChildAt(0);
                            } else {
                                convertView = new ColumnReminderView(this, null);
                                decorateItemView(convertView);
                            }
                        }
                        // Reminders are always bound under the root's first child catalog.
                        copy1 = new BrowsePath(browsePath.getSection(), (Catalog) browsePath.getRoot().getFilteredChildren().get(0));
                        copy1.push(browsePath.getLastIndex());
                        copy1.push(browsePath.getCurrentIndex());
                        itemView = convertView;
                    } else if (item instanceof PlaceholderEntity) {
                        // Placeholders reuse only a convertView that is itself a ColumnItemView; a
                        // wrapper layout is not searched here.
                        if (!(convertView instanceof ColumnItemView)) {
                            convertView = new ColumnItemView(this, null);
                            decorateItemView(convertView);
                        }
                        copy1 = new BrowsePath(browsePath.getSection(), (Catalog) browsePath.getRoot().getFilteredChildren().get(0));
                        copy1.push(browsePath.getLastIndex());
                        copy1.push(browsePath.getCurrentIndex());
                        itemView = convertView;
                    } else {
                        Catalog filteredChild = (Catalog) browsePath.getRoot().getFilteredChildren().get(0);
                        // Catalogs are matched to a root child only when the root has more than
                        // one child and the catalog's first child is a Recording, using that
                        // recording's id; the last match wins and no match keeps the first child.
                        if (browsePath.getRoot().getFilteredChildren().size() > 1 && item instanceof Catalog
                                && ((Catalog) item).getFilteredChildren().size() > 0
                                && ((Catalog) item).getFilteredChildren().get(0) instanceof Recording) {
                            for (int i = 0; i < browsePath.getRoot().getFilteredChildren().size(); i++) {
                                if (((Recording) ((Catalog) item).getFilteredChildren().get(0)).recordingId
                                        .equals(((Catalog) browsePath.getRoot().getFilteredChildren().get(i)).getId())) {
                                    filteredChild = (Catalog) browsePath.getRoot().getFilteredChildren().get(i);
                                }
                            }
                        }
                        copy1 = new BrowsePath(browsePath.getSection(), filteredChild);
                        copy1.push(browsePath.getLastIndex());
                        copy1.push(browsePath.getCurrentIndex());
                        // A path URL containing "recordingconflicts" selects the conflict view;
                        // other catalogs use the plain item view.
                        if (copy1.getCurrentNode().getUrl().contains("recordingconflicts")) {
                            if (convertView instanceof ColumnRecordingConflictView) {
                                itemView = (ColumnItemView) convertView;
                            } else {
                                itemView = new ColumnRecordingConflictView(this, null);
                                decorateItemView(itemView);
                            }
                        } else if (convertView instanceof ColumnItemView) {
                            itemView = (ColumnItemView) convertView;
                        } else {
                            itemView = new ColumnItemView(this, null);
                            decorateItemView(itemView);
                        }
                    }
                    ((ColumnItemView) itemView).bind(copy1, item);
                    ((ColumnItemView) itemView).onAttachToGroup(parent);
                    // Item views are wrapped in a layout so they keep their own layout parameters inside the list
                    if (itemView.getParent() == null) {
                        RelativeLayout rl = new RelativeLayout(this);
                        rl.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
                        rl.addView(itemView);
                        root = rl;
                        break;
                    }
                    root = (View) itemView.getParent();
                    break;
                }
            default:
                break;
        }
        return root;
    }

    /**
     * Every column item is 40dp high and clickable, and its action image is clickable on its own.
     * The second parameter set places the action at the start edge, vertically centred.
     */
    private static void decorateItemView(View view) {
        // Every decorated view must contain an item_action image, because it is cast and changed
        // without a null check.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(-1, DisplayUtils.dpToPx(40));
        view.setBackgroundResource(R.drawable.btn_event_channel_bg_sel);
        view.setClickable(true);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        RtlUtils.setMirroredMargins(layoutParams2, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), 0);
        layoutParams2.addRule(RtlUtils.getAlignParentStartRule());
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        ((ImageView) view.findViewById(R.id.item_action)).setClickable(true);
        ((ImageView) view.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);
        RelativeLayout.LayoutParams layoutParams3;
        RelativeLayout.LayoutParams layoutParams4;
        // Event rows place the title between the start time and the icons at the top.
        if ((view instanceof ColumnEventView)) {
            layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
            RtlUtils.setMirroredMargins(layoutParams3, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(10), 0, 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams3.addRule(RtlUtils.getSecondIndex(), R.id.event_start);
            layoutParams3.addRule(RtlUtils.getFirstIndex(), R.id.event_icons);
            layoutParams4 = new RelativeLayout.LayoutParams(-2, -2);
            RtlUtils.setMirroredMargins(layoutParams4, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(12), 0, 0);
            // The time lines up with the title's text baseline.
            layoutParams4.addRule(RelativeLayout.ALIGN_BASELINE, R.id.item_title);
            layoutParams4.addRule(RtlUtils.getAlignParentEndRule());
            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams5.addRule(RtlUtils.getFirstIndex(), R.id.item_action);
            layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
            ((ColumnEventView) view).setEventSkin(layoutParams1, layoutParams3, layoutParams2, layoutParams4, layoutParams5);
        } else if ((view instanceof ColumnSeriesRecordingView)) {
            layoutParams4 = null;
            layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
            RtlUtils.setMirroredMargins(layoutParams3, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams3.addRule(RtlUtils.getAlignParentEndRule());
            // On tablets the series recording title stops at the series info and a series info
            // parameter set is built; on phones the title stops at the recording icon and null is
            // passed instead.
            if (DisplayUtils.isTablet()) {
                layoutParams3.addRule(RtlUtils.getFirstIndex(), R.id.recording_serieinfo);
            } else {
                layoutParams3.addRule(RtlUtils.getFirstIndex(), R.id.recording_icon);
            }
            if (DisplayUtils.isTablet()) {
                layoutParams4 = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(layoutParams4, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), 0);
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams4.addRule(RtlUtils.getFirstIndex(), R.id.recording_icon);
            }
            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24));
            RtlUtils.setMirroredMargins(layoutParams5, DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(1), 0);
            layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams5.addRule(RtlUtils.getFirstIndex(), R.id.recording_day);
            RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(-2, -2);
            RtlUtils.setMirroredMargins(layoutParams6, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams6.addRule(RtlUtils.getFirstIndex(), R.id.item_action);
            ((ColumnSeriesRecordingView) view).setSkin(layoutParams1, layoutParams3, layoutParams2, layoutParams6, layoutParams4, layoutParams5);
        } else if ((view instanceof ColumnRecordingView)) {
            // Plain recordings get duration and icon parameter sets only on tablets, and null for
            // both on phones; the small 24dp image sits before the duration on tablets and before
            // the action on phones.
            layoutParams4 = null;
            RelativeLayout.LayoutParams layoutParams5 = null;
            layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
            RtlUtils.setMirroredMargins(layoutParams3, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams3.addRule(RtlUtils.getAlignParentEndRule());
            RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(-2, -2);
            RtlUtils.setMirroredMargins(layoutParams6, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams6.addRule(RtlUtils.getSecondIndex(), R.id.recording_day);
            if (DisplayUtils.isTablet()) {
                layoutParams6.addRule(RtlUtils.getFirstIndex(), R.id.recording_serieinfo);
            } else {
                layoutParams6.addRule(RtlUtils.getFirstIndex(), R.id.recording_icon);
            }
            RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24));
            RtlUtils.setMirroredMargins(layoutParams7, DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(1), 0);
            layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (DisplayUtils.isTablet()) {
                layoutParams7.addRule(RtlUtils.getFirstIndex(), R.id.recording_duration);
            } else {
                layoutParams7.addRule(RtlUtils.getFirstIndex(), R.id.item_action);
            }
            if (DisplayUtils.isTablet()) {
                layoutParams4 = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(layoutParams4, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), 0);
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams4.addRule(RtlUtils.getFirstIndex(), R.id.item_action);
                layoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(layoutParams5, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), 0);
                layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams5.addRule(RtlUtils.getFirstIndex(), R.id.recording_icon);
            }
            ((ColumnRecordingView) view).setSkin(layoutParams1, layoutParams6, layoutParams2, layoutParams3, layoutParams4, layoutParams5, layoutParams7);
        } else {
            RelativeLayout.LayoutParams detailParams;
            // Conflict rows pair a top end detail block with a title between the day and the
            // action.
            if ((view instanceof ColumnRecordingConflictView)) {
                detailParams = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(detailParams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
                detailParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                detailParams.addRule(RtlUtils.getAlignParentEndRule());
                layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(layoutParams3, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams3.addRule(RtlUtils.getSecondIndex(), R.id.recording_day);
                layoutParams3.addRule(RtlUtils.getFirstIndex(), R.id.item_action);
                ((ColumnRecordingConflictView) view).setConflictSkin(layoutParams1, layoutParams3, layoutParams2, detailParams);
            } else if ((view instanceof ColumnReminderView)) {
                detailParams = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(detailParams, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
                detailParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                detailParams.addRule(RtlUtils.getFirstIndex(), R.id.item_action);
                layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(layoutParams3, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams3.addRule(RtlUtils.getAlignParentEndRule());
                layoutParams3.addRule(RtlUtils.getFirstIndex(), R.id.reminder_day);
                ((ColumnReminderView) view).setSkin(layoutParams1, layoutParams3, layoutParams2, detailParams);
            } else {
                // Any other view is cast to ColumnItemView and skinned with the row, one detail
                // block and the action.
                detailParams = new RelativeLayout.LayoutParams(-2, -2);
                RtlUtils.setMirroredMargins(detailParams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), 0, 0);
                detailParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                detailParams.addRule(RtlUtils.getAlignParentEndRule());
                ((ColumnItemView) view).setSkin(layoutParams1, detailParams, layoutParams2);
            }
        }
    }

    @Override
    protected void onResume() {
        // The clear runnable is posted to the handler before super.onResume runs.
        this.handler.post(this.clearViewRunnable);
        super.onResume();
        // A new Timer is needed on each resume because onPause cancels the previous one, and a
        // cancelled Timer accepts no more tasks.
        this.refreshTimer = new Timer();
        this.refreshTask = new DetailRefreshTask(this);
        // first run at the start of the next minute, then every minute
        this.refreshTimer.scheduleAtFixedRate(this.refreshTask, new Date(60000 * (1 + System.currentTimeMillis() / 60000)), 60000);
        refreshPersistentMenu();
    }

    @Override
    protected void onPause()
    {
        // Cancelling the timer ends its thread; the task is cancelled and dropped as well, so
        // onResume starts a fresh pair.
        super.onPause();
        if (this.refreshTask != null)
        {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
        this.refreshTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
        // These keys are the ones onCreate reads back when it restores the screen.
        paramBundle.putInt("xPos", currentPosition);
        paramBundle.putInt("row", currentRow);
        super.onSaveInstanceState(paramBundle);
    }

    @Override
    protected void onDestroy()
    {
        // The adapter is detached from the row list before the activity is destroyed.
        if (this.catalogView != null) {
            this.catalogView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public final BrowsePath getCurrentScreen()
    {
        return currentPath;
    }

    @Override
    public void onClick(View view)
    {
        int index = 0;
        HListCatalogView catalogList = null;
        switch (view.getId())
        {
            // The row arrows move one row from the top visible one; selectRow does not clamp, so
            // the ends rely on updateNavigationButtons disabling the arrows.
            case R.id.page_catalogspinner_left:
                selectRow(this.catalogView.getTopVisiblePosition() - 1);
                break;
            case R.id.page_catalogspinner_right:
                selectRow(this.catalogView.getTopVisiblePosition() + 1);
                break;
            // Every visible row list moves one column back, clamped at 0, and index keeps the last
            // list's target for the label and buttons below.
            case R.id.page_childcatalogspinner_left:
                catalogList = null;
                index = 0;
                for (int child = 0; child < this.catalogView.getChildCount(); child++)
                {
                    catalogList = (HListCatalogView) this.catalogView.getChildAt(child);
                    index = Math.max(catalogList.getCenterPosition() - 1, 0);
                    catalogList.scrollToPosition(index);
                }
                break;
            // Every visible row list moves one column forward, clamped at its last adapter
            // position; index is the loop counter here and is then set to the last target.
            case R.id.page_childcatalogspinner_right:
                {
                    catalogList = null;
                    int target = 0;
                    for (; index < this.catalogView.getChildCount(); index++)
                    {
                        catalogList = (HListCatalogView) this.catalogView.getChildAt(index);
                        target = Math.min(catalogList.getCenterPosition() + 1, catalogList.getAdapter().getCount() - 1);
                        catalogList.scrollToPosition(target);
                    }
                    index = target;
                    break;
                }
            // Only the catalog spinner style opens the channel selector from the title.
            case R.id.page_selectcatalog:
                if (this.titleBarStyle == TitleBarStyle.CatalogSpinner)
                {
                    ChannelSelectorDialog localChannelSelectorDialog = new ChannelSelectorDialog(this, this, currentPath);
                    Rect localRect = new Rect();
                    view.getGlobalVisibleRect(localRect);
                    WindowManager.LayoutParams localLayoutParams = localChannelSelectorDialog.getWindow().getAttributes();
                    // y is measured from the top edge.
                    localLayoutParams.gravity = RtlUtils.getStartGravity() | Gravity.TOP;
                    // The dialog is centred horizontally under the tapped view: with left 100 and
                    // right 300 the centre is 200, and a startover_width of 160 gives x = 200 - 80
                    // = 120; y is the view's bottom.
                    localLayoutParams.x = (int) (localRect.left + (localRect.right - localRect.left) / 2
                            - localChannelSelectorDialog.getContext().getResources().getDimension(R.dimen.startover_width) / 2.0F);
                    localLayoutParams.y = localRect.bottom;
                    localChannelSelectorDialog.getWindow().setAttributes(localLayoutParams);
                    localChannelSelectorDialog.findViewById(R.id.d_popover_list).requestFocus();
                    // On phones the dialog spans the full width and wraps its height.
                    if (!DisplayUtils.isTablet())
                    {
                        localChannelSelectorDialog.getWindow().setLayout(-1, -2);
                    }
                    localChannelSelectorDialog.show();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
        // Only the child spinner cases set catalogList, and only when the row list has at least
        // one child; the label then shows the item at index and the buttons are updated.
        if (catalogList != null) {
            if (catalogList.getAdapter().getItem(index) != null) {
                childCatalogLabel.setText(((Item) catalogList.getAdapter().getItem(index)).getTitle());
            }
            updateNavigationButtons(index, titleBarStyle);
        }
    }

    /**
     * Selects a row by index and renews autoRefresh; the row label is set only for a RowSpinner
     * bar when the index is in range and not a placeholder.
     */
    public final void selectRow(int row)
    {
        this.currentRow = row;
        this.autoRefresh = true;
        this.catalogView.setSelection(this.currentRow);
        updateNavigationButtons(this.currentRow, this.titleBarStyle);
        if ((this.titleBarStyle == TitleBarStyle.RowSpinner) && (this.catalogLabel != null) && (this.currentRow >= 0) && (this.currentRow < currentPath.getRoot().getFilteredChildren().size()) && (!(currentPath.getRoot().getFilteredChildren().get(this.currentRow) instanceof PlaceholderEntity))) {
            this.catalogLabel.setText(((Item) currentPath.getRoot().getFilteredChildren().get(this.currentRow)).getTitle());
        }
    }

    private void updateNavigationButtons(int paramInt, TitleBarStyle paramTitleBarStyle)
    {
        // Calls for a style other than the screen's own are ignored; onViewClick always passes
        // ChildCatalogSpinner, so its call only acts on such screens.
        if (paramTitleBarStyle != this.titleBarStyle) {
            return;
        }
        int lastIndex;
        View localView1;
        View localView2;
        switch (paramTitleBarStyle)
        {
            case CatalogSpinner:
            case RowSpinner:
                localView1 = findViewById(R.id.page_catalogspinner_left);
                localView2 = findViewById(R.id.page_catalogspinner_right);
                // For both spinners the last index is the current node's child count minus one.
                lastIndex = currentPath.getCurrentNode().getFilteredChildren().size() - 1;
                break;
            case ChildCatalogSpinner:
                localView1 = findViewById(R.id.page_childcatalogspinner_left);
                localView2 = findViewById(R.id.page_childcatalogspinner_right);
                // The child spinner takes its last index from the adapter of the row view at the
                // top visible position, and falls back to 0 when the row view or its adapter is
                // missing.
                if ((this.catalogView != null) && (this.catalogView.getChildAt(this.catalogView.getTopVisiblePosition()) != null)
                        && (((HListCatalogView) this.catalogView.getChildAt(this.catalogView.getTopVisiblePosition())).getAdapter() != null))
                {
                    lastIndex = ((HListCatalogView) this.catalogView.getChildAt(this.catalogView.getTopVisiblePosition())).getAdapter().getCount() - 1;
                    break;
                }
                lastIndex = 0;
                break;
            default:
                return;
        }
        if ((localView1 != null) && (localView2 != null))
        {
            // With lastIndex 3, index 0 disables back and enables forward, 3 enables back and
            // disables forward, and 1 or 2 enables both; with lastIndex 0 both arrows are
            // disabled.
            if (paramInt <= 0)
            {
                localView1.setEnabled(false);
                localView2.setEnabled(lastIndex > 0);
            }
            else if (paramInt == lastIndex)
            {
                localView1.setEnabled(lastIndex > 0);
                localView2.setEnabled(false);
            }
            else
            {
                localView1.setEnabled(true);
                localView2.setEnabled(true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
        // Only scrolls of the row list update currentRow, which is the adapter's visible index of
        // the centred row; every event is then forwarded to the row list.
        if ((this.catalogView == paramAbsListView) && (this.catalogView.getAdapter() != null)) {
            this.currentRow = ((CatalogAdapter) this.catalogView.getAdapter()).getVisibleIndex(this.catalogView.getCenterPosition());
        }
        this.catalogView.onScroll(paramAbsListView, paramInt1, paramInt2, paramInt3);
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
        // After forwarding the state change, the arrows and the RowSpinner label follow the top
        // visible row.
        this.catalogView.onScrollStateChanged(paramAbsListView, paramInt);
        updateNavigationButtons(this.catalogView.getTopVisiblePosition(), this.titleBarStyle);
        if ((this.titleBarStyle == TitleBarStyle.RowSpinner) && (this.catalogLabel != null) && (currentPath.getRoot().getFilteredChildren().size() > 0) && (!(currentPath.getRoot().getFilteredChildren().get(this.catalogView.getTopVisiblePosition()) instanceof PlaceholderEntity))) {
            this.catalogLabel.setText(((Item) currentPath.getRoot().getFilteredChildren().get(this.catalogView.getTopVisiblePosition())).getTitle());
        }
    }

    @Override
    protected final void initContent() {
    }

    /**
     * The column width is the screen width minus leftWidth, scaled by device and orientation: with
     * 1280 and 200 the rest is 1080, giving 540 on a landscape tablet, 756 on a portrait tablet,
     * 648 on a landscape phone and 1080 on a portrait phone; the int casts truncate.
     */
    public final int getItemWidth() {
        boolean tablet = DisplayUtils.isTablet();
        boolean landscape = DisplayUtils.isLandscape();
        int width;
        if (tablet) {
            int available = DisplayUtils.getScreenWidth() - this.leftWidth;
            width = landscape ? (int) (available * 0.5) : (int) (available * 0.7);
        } else {
            int available = DisplayUtils.getScreenWidth() - this.leftWidth;
            width = landscape ? (int) (available * 0.6) : (int) (available * 1.0);
        }
        return width;
    }

    @Override
    public final void onScrollStateChanged2(AbsHListView paramAbsHListView, int paramInt)
    {
        // The value received here is stored as currentPosition and is saved as "xPos".
        this.currentPosition = paramInt;
    }

    @Override
    public final void onViewClick(View paramView)
    {
        // The listener lock covers the whole refresh, so registerListener cannot change the list
        // while it is iterated.
        synchronized (this.listeners)
        {
            if (paramView instanceof HListView)
            {
                HListView localHListView = (HListView) paramView;
                // The column under the screen centre becomes the current position, drives the
                // child spinner arrows and, for that style, the child catalog label.
                int position = localHListView.pointToPosition(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2);
                this.currentPosition = position;
                updateNavigationButtons(position, TitleBarStyle.ChildCatalogSpinner);
                if ((this.titleBarStyle == TitleBarStyle.ChildCatalogSpinner) && (this.childCatalogLabel != null)
                        && (localHListView.getAdapter().getItem(position) != null) && (localHListView.getAdapter().getItem(position) instanceof Item)) {
                    this.childCatalogLabel.setText(((Item) localHListView.getAdapter().getItem(position)).getTitle());
                }
                // When that column is a catalog whose first child is an Event, the events content
                // interface is asked to preload from that event's start time data and time.
                if ((position >= 0) && (localHListView.getAdapter() != null) && (localHListView.getAdapter().getItem(position) != null)
                        && (localHListView.getAdapter().getItem(position) instanceof Catalog)
                        && (((Catalog) localHListView.getAdapter().getItem(position)).getFilteredChildren().size() > 0)
                        && (((Catalog) localHListView.getAdapter().getItem(position)).getFilteredChildren().get(0) != null))
                {
                    Item firstChild = (Item) ((Catalog) localHListView.getAdapter().getItem(position)).getFilteredChildren().get(0);
                    // preload the events around the centred column
                    if (firstChild instanceof Event)
                    {
                        String channelKey = ((Event) firstChild).getStartTimeData();
                        Time startTime = ((Event) firstChild).getStartTimeAsTime();
                        HandlerRegistry.getInstance().getContentInterfaces(new ContentReference("zw:events"))[0]
                                .preload(null, channelKey, startTime);
                    }
                }
            }
            else if ((paramView == null) && (this.currentRow >= 0) && (this.catalogView != null) && (this.catalogView.getAdapter() != null))
            {
                ((EntityAdapter) this.catalogView.getAdapter()).notifyDataSetChanged();
            }
            // Every live column is refreshed; cleared references are removed on the way.
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext())
            {
                WeakReference localWeakReference = (WeakReference) iterator.next();
                if (localWeakReference.get() == null)
                {
                    iterator.remove();
                    continue;
                }
                ((Refreshable) localWeakReference.get()).onRefresh();
            }
        }
        autoRefresh = true;
    }

    /**
     * With autoRefresh set the column is refreshed at once and not stored; otherwise it is stored
     * behind a WeakReference after cleared references and any earlier reference to the same column
     * are removed, so it appears only once.
     */
    private void registerListener(Refreshable paramRefreshable) {
        synchronized (this.listeners)
        {
            if (this.autoRefresh) {
                paramRefreshable.onRefresh();
            }
            else
            {
                // drop cleared references and any earlier registration of this listener
                Iterator iterator = this.listeners.iterator();
                while (iterator.hasNext())
                {
                    WeakReference localWeakReference = (WeakReference) iterator.next();
                    if (localWeakReference.get() != null && localWeakReference.get() != paramRefreshable) {
                        continue;
                    }
                    iterator.remove();
                }
                this.listeners.remove(paramRefreshable);
                this.listeners.add(new WeakReference(paramRefreshable));
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Once the user interacts, new columns wait for the next onViewClick instead of refreshing
        // at once, until selectRow or onViewClick sets the flag again.
        this.autoRefresh = false;
        super.onUserInteraction();
    }

    @Override
    public final void styleViews() {
        super.styleViews();
        // The sample labels are rebuilt only when the Ixletec style changes. lastStyle is static,
        // so a new screen with an unchanged style keeps the earlier labels.
        if (!IxletecStyler.getCurrentStyle().equals(lastStyle)) {
            lastStyle = IxletecStyler.getCurrentStyle();

            // A detached hierarchy of column, header and two labels is built so the labels receive
            // the styles a real column header title and day would get.
            ViewGroup column = new RelativeLayout(this);
            ViewGroup header = new RelativeLayout(this);
            TextView leftColumn = new TextView(this);
            TextView rightColumn = new TextView(this);

            column.addView(header);
            header.addView(leftColumn);
            header.addView(rightColumn);

            // Each element is styled after its parent, which is passed in, so a child is styled in
            // the context of an already styled parent.
            IxletecStyler.applyStyle(column, "view", "column", null, null);
            IxletecStyler.applyStyle(header, "view", "header2 catalog", null, column);
            IxletecStyler.applyStyle(leftColumn, "label", null, "title", header);
            IxletecStyler.applyStyle(rightColumn, "label", null, "day", header);

            // From here createDayCatalog copies these labels' appearance into the day titles.
            titleStyleView = leftColumn;
            dayStyleView = rightColumn;
        }
    }

}
