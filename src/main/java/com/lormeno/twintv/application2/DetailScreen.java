/*
 * Shows one item's details inside a two-level catalog: a vertical list whose rows are horizontal
 * lists of item views, opened at the row and column recorded in the static browse path. onCreate
 * takes the pending browse path. setupContent then updates the static history stack, picks the
 * title bar layout and builds the vertical list through createView, which handles each
 * CatalogLevel in turn: row list, row header, item view and compact search item. When the
 * day-spinner title bar is used, minTime, maxTime and currentTime bound the EPG day range, and
 * setCurrentTime preloads events and posts a refresh. Scroll callbacks keep detailRow,
 * detailColumn and detailId matched to what is visible, so save/restore and finish can rely on
 * them.
 */
package com.lormeno.twintv.application2;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.notification.SimpleNotification;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ViewMode;
import com.lormeno.twintv.ui2.adapters.MediaListAdapter;
import com.lormeno.twintv.ui2.callbacks.ViewClickListener;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.ui2.views.HListScrollListener;
import com.lormeno.twintv.ui2.views.items.AssetDetailView;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;
import com.lormeno.twintv.ui2.views.items.EpisodeItemView;
import com.lormeno.twintv.ui2.views.items.EventDetailView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.QuotaHeaderView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements both the AbsListView and AbsHListView scroll listeners: vertical callbacks track the
 * current row, and horizontal callbacks track the column in the first visible row.
 * HListScrollListener's onScrollStateChanged2 moves the EPG time when a channel row settles.
 */
public class DetailScreen extends TwinTVBaseActivity implements AbsListView.OnScrollListener, CatalogItemViewFactory, NotificationListener, ViewClickListener, HListScrollListener, AbsHListView.OnScrollListener {

	/**
	 * Static, so it is shared by every instance of this screen. onCreate replaces it with
	 * takePendingAction's result, and finish rewrites it from history.
	 */
	static BrowsePath browsePath;
	/**
	 * Newest path first, because entries are added with addFirst; finish removes from the front.
	 * It is cleared whenever an incoming browse path reports isChanged.
	 */
	private static LinkedList<BrowsePath> history = new LinkedList<BrowsePath>();

	/**
	 * setupContent sets the stub's layout resource and inflates it. onCreate later reads that
	 * resource back to choose which title bar setup to run, so setupContent must run first.
	 */
	private ViewStub titleBarStub;
	/**
	 * -1 in both detailRow and detailColumn means no position yet; only in that case, without
	 * saved state, does setupContent take the position from the browse path.
	 */
	int detailRow = -1;
	int detailColumn = -1;
	/**
	 * Id of the item at detailRow/detailColumn, refreshed by both scroll handlers and saved with
	 * the row and column.
	 */
	String detailId;

	/**
	 * Constructed only in onCreate's day-spinner branch, so it stays null for screens with a plain
	 * title bar.
	 */
	DateTimePicker timePicker = null;
	/**
	 * Set when the picker is shown and saved across rotation, so onCreate can reopen it.
	 */
	boolean pickerVisible = false;

	/**
	 * The EPG time being shown. In createView it is kept only while it lies inside [minTime,
	 * maxTime).
	 */
	Time currentTime;
	/**
	 * true when the time was set by an explicit day action (initial setup, day buttons, now
	 * button); onScrollStateChanged2 sets it false for scroll-driven changes.
	 */
	public boolean dayChanged = false;
	/**
	 * When setupContent finds this true, it clears the flag and posts a
	 * DetailScreenUpdateRunnable.
	 */
	boolean pendingRefresh = false;
	boolean forceReposition = false;
	/**
	 * minTime is the start of today shifted by the profile's past offset, and maxTime is minTime
	 * plus the EPG window days. Channel rows recompute both from their own source in createView.
	 */
	Time minTime, maxTime;

	/**
	 * The vertical list of rows. setupContent rebuilds it, removing the previous instance first.
	 */
	VListCatalogView catalogList;
	/**
	 * Set to catalogList only in onCreate's day-spinner branch. onViewClick and the content-filter
	 * refresh act only when it is set; onRestart reloads only when it is null.
	 */
	VListCatalogView lastList;
	/**
	 * The single horizontal row whose scroll listener is active; setHCatalog swaps it.
	 */
	HListCatalogView hCatalog;
	TextView timeMenuView;

	/**
	 * One shared instance, posted at the end of every setCurrentTime call, including calls where
	 * no row is active or an exception was caught.
	 */
	private Runnable refreshRunnable = new DetailScreenRefreshItemsRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/mediaDetailScreen.css");
		super.onCreate(savedInstanceState);

		// Replaces the static path with whatever takePendingAction returns for this intent; the
		// current static value is passed in as the second argument.
		browsePath = takePendingAction(getIntent(), browsePath);
		// restart when the browse path got lost
		if (browsePath == null) {
			AndroidUtility.restartApplication();
			return;
		}

		// A second precondition: without a created view handler the screen cannot build, so the
		// application is restarted instead.
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
			return;
		}

		// Order matters here. setupContent inflates the title bar stub and builds the list before
		// loadPanels and styleViews, and the title bar branches below read the stub's layout
		// resource that setupContent chose.
		setContentView(R.layout.screen_generic);
		setupContent(savedInstanceState);
		loadPanels(savedInstanceState);
		super.styleViews();


		// Day-spinner mode: compute the allowed day window, restore the previously viewed time and
		// prepare the date picker.
		if (titleBarStub.getLayoutResource() == R.layout.titlebarstyle_dayspinner) {
			int daysInFuture = SessionData.getInstance().getProfile().getEpgWindowDays();
			int daysInPast = SessionData.getInstance().getProfile().getEpgPastOffset();

			minTime = new Time();
			// startOfDayEpoch works in seconds, so the current time is divided by 1000 and the
			// result multiplied back to milliseconds. The offset is then added as days. For
			// example, a past offset of -2 and 7 window days give minTime = today 00:00 minus two
			// days and maxTime = that plus seven days.
			minTime.set(DateUtils.startOfDayEpoch((int) (System.currentTimeMillis()/1000), 0, TimeZone.getDefault()) * 1000L);
			minTime.monthDay += daysInPast;
			// normalize(false) rolls an out-of-range monthDay into the neighbouring month or year,
			// for example day 31 + 3 into day 3 of the next month.
			minTime.normalize(false);

			maxTime = new Time(minTime);
			maxTime.monthDay += daysInFuture;
			maxTime.normalize(false);
			currentTime = new Time(minTime);
			// setCurrentTime stores this extra in seconds, so it is multiplied by 1000 here.
			// Returning to the screen therefore reopens the day last viewed instead of minTime.
			if (browsePath.getExtras().get("DETAIL_CURRENT_TIME") != null) {
				currentTime.set(((Integer) browsePath.getExtras().get("DETAIL_CURRENT_TIME")) * 1000L);
			}

			// Marks this as an explicit day selection before the time is applied. setCurrentTime
			// only preloads when a channel row has already become hCatalog.
			dayChanged = true;
			setCurrentTime(currentTime);

			// From here on, onViewClick, the content-filter refresh and onRestart treat this as a
			// day-spinner screen.
			lastList = catalogList;

			// Setup service list timeline view
			timeMenuView = (TextView) findViewById(R.id.page_timemenu);
			timePicker = new DateTimePicker(this);

			// set good width for daySpinner
			Paint mPaint = timeMenuView.getPaint();
			// The label is measured with a wide sample string, plus 8 pixels, so the day label
			// keeps a stable minimum width as the date text changes.
			int textWidth = (int) mPaint.measureText("WWW 30 WWW") ;
			timeMenuView.setMinWidth(textWidth + 8);

		} else if (titleBarStub.getLayoutResource() == R.layout.titlebarstyle_title) {
			TextView titleView = (TextView) findViewById(R.id.page_title);
			RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.page_titlebar);
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
			// Places the title after the back button when it is shown, and before the titlebar
			// buttons when search or remote is visible; otherwise the title is bound to the parent
			// edges through the RTL helpers.
			if (findViewById(R.id.page_back).getVisibility() != View.GONE){
				titleParams.addRule(RtlUtils.getSecondIndex(), R.id.page_back);
			}else{
				titleParams.addRule(RtlUtils.getAlignParentEndRule());
			}
			if (findViewById(R.id.page_search).getVisibility() == View.VISIBLE){
				titleParams.addRule(RtlUtils.getFirstIndex(), R.id.titlebar_buttons);
			}else{
				if(findViewById(R.id.page_remote).getVisibility() == View.VISIBLE){
					titleParams.addRule(RtlUtils.getFirstIndex(), R.id.titlebar_buttons);
				}else{
					titleParams.addRule(RtlUtils.getAlignParentStartRule());
				}
			}
			// Required so that the rules added to the existing params take effect on the already
			// attached title view.
			titleBar.updateViewLayout(titleView, titleParams);

			String title = buildBackTitle(false);
			// Selection lets the TextView run a marquee if its layout asks for marquee
			// ellipsizing.
			titleView.setSelected(true);
			titleView.setText(title);
		}
		updateFeatureViews();

		// restore dateTimePicker when rotating
		if (savedInstanceState != null) {
			pickerVisible = savedInstanceState.getBoolean("dateTimePickerVisible");
			// The picker is reopened from a global layout listener, so the anchor timeMenuView has
			// been laid out first. The saved flag and millis tell the listener whether to restore
			// a selected time.
			if (pickerVisible) {
				boolean hasPickerTime = savedInstanceState.getBoolean("hasPickerTime");
				long pickerTimeMillis = savedInstanceState.getLong("pickerTimeMillis");
				DetailScreenLayoutListener layoutListener = new DetailScreenLayoutListener(this, hasPickerTime, pickerTimeMillis);

                timeMenuView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The content-filter listener is registered only between onResume and onPause, so
		// notifications arrive only while this screen is in the foreground.
		this.refreshPersistentMenu();
		// set listeners
		NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
	}

	@Override
	public void finish() {
		// sets active screen to previous or clears to home state
		if (history.size() == 1) {
			browsePath = history.peek();

		} else if (history.size() > 0) {
			history.removeFirst() ;
			browsePath = history.peek();
		}

		super.finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when a position and id are known and the list exists while lastList is
		// null, which is the plain-title-bar case.
		if (detailRow >= 0 && detailColumn >= 0 && detailId != null && (catalogList != null && lastList == null)) {
			new DetailScreenLoadTask(this).execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);

        // store state of dateTimePicker
        toSave.putBoolean("dateTimePickerVisible", pickerVisible);
        // When no time is selected, 0 is saved with hasPickerTime false, so the restore path can
        // tell a missing selection from a real time.
        if (pickerVisible) {
            timePicker.applySelection();
            if (timePicker.getSelectedTime() != null) {
                toSave.putBoolean("hasPickerTime", true);
                toSave.putLong("pickerTimeMillis", timePicker.getSelectedTime().toMillis(false));
            } else {
                toSave.putBoolean("hasPickerTime", false);
                toSave.putLong("pickerTimeMillis", 0);
            }
        }

		// Read back both in setupContent (through onCreate's saved state) and in
		// onRestoreInstanceState.
		toSave.putInt("DETAILSCREEN_ROW", detailRow);
		toSave.putInt("DETAILSCREEN_COLUMN", detailColumn);
		toSave.putString("DETAILSCREEN_ID", detailId);
	}

	void setupContent(Bundle savedInstance) {
		// if this activity is not part of the back-stack
		if (browsePath.isChanged()) {
			history.clear();
		}

		// add current browse path if has not been added already
		if (history.peek() == null || !history.peek().equals(browsePath)) {
			history.addFirst(browsePath);
		}

		// Three cases. A fresh start takes row = the path's last index, column = its current index
		// and id = its leaf's id. A restore takes the saved values. Otherwise, when no state was
		// saved but the position is already set, the existing values are kept.
		if (savedInstance == null && detailRow == -1 && detailColumn == -1) {
			detailRow = browsePath.getLastIndex();
			detailColumn = browsePath.getCurrentIndex();
			detailId = browsePath.resolveLeaf().getId();

		// overwrite on restore when not null
		} else if (savedInstance != null) {
			detailRow = savedInstance.getInt("DETAILSCREEN_ROW");
			detailColumn = savedInstance.getInt("DETAILSCREEN_COLUMN");
			detailId = savedInstance.getString("DETAILSCREEN_ID");

		}

		// create view to keep track of path
		BrowsePath browse = new BrowsePath(browsePath, true);
		browse.pop();
		browse.pop();
		// structure: catalog > catalog > item

		ViewGroup group = (ViewGroup)findViewById(R.id.content);

		// view the content
		if (catalogList != null) {
			group.removeView(catalogList);
		}
		// Asking this factory for LEVEL1CATALOG gives the vertical list. It is configured with
		// LEVEL2CATALOG, so its rows also come from createView.
		catalogList = (VListCatalogView)createView(null, browse, browse.resolveLeaf(), CatalogLevel.LEVEL1CATALOG, null, group);
		group.addView(catalogList);


		// Any root child that is not a Channel turns the day spinner off. An empty child list
		// leaves it on.
		boolean hasDaySpinnerTitlebar = true;
		List<Item> list = browsePath.getRoot().getFilteredChildren();
		List<Item> workingCopy = new ArrayList<Item>(list);
		for (Item item : workingCopy) {
			if (!(item instanceof Channel)) {
				hasDaySpinnerTitlebar = false;
			}
		}

		// Update title
		titleBarStub = (ViewStub)findViewById(R.id.page_titlebarstyleholder);
		if (titleBarStub != null) {
	        // Precedence: the section provider's title bar style, then a TITLEBARSTYLE extra, then
	        // the day spinner when every root child is a Channel, otherwise the plain title.
	        if (browsePath.getSection().getProvider() != null && browsePath.getSection().getProvider().getTitleBarStyle() != null) {
	        	titleBarStub.setLayoutResource(browsePath.getSection().getProvider().getTitleBarStyle().getLayoutId());
	        } else if (browsePath.getExtras().get("TITLEBARSTYLE") != null) {
	        	titleBarStub.setLayoutResource((Integer)browsePath.getExtras().get("TITLEBARSTYLE"));
	        } else {
	        	if(hasDaySpinnerTitlebar) {
	        		titleBarStub.setLayoutResource(R.layout.titlebarstyle_dayspinner);
	        	}else {
	        		titleBarStub.setLayoutResource(R.layout.titlebarstyle_title);
	        	}

	        }
	        // The stub object keeps its layout resource after inflating, which is what onCreate
	        // compares against afterwards.
	        titleBarStub.inflate();
		}
		if (pendingRefresh) {
			pendingRefresh = false;
			handler.post(new DetailScreenUpdateRunnable(this));
		}

	}

	/**
	 * Needs a session, a profile and the NM_itemNotAvailableAfterUpdate system message; if any is
	 * missing, no dialog is shown.
	 */
	void showItemNotAvailableDialog() {
		SystemMessage message;
		if (SessionData.getInstance() != null && SessionData.getInstance().getProfile() != null) {
			message = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_itemNotAvailableAfterUpdate);
		} else {
			message = null;
		}
		if (message != null) {
			// The builder uses the activity AndroidUtility reports as current, while the
			// isFinishing check below applies to this screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
			builder.setMessage(message.getBody());
			builder.setCancelable(true);
			builder.setPositiveButton(Application.getString(UiString.genOk), new DetailScreenCancelClickListener(this));
			if (message.getDefaultHelpButton() != null) {
				// Labels the neutral button with the default help button's code. It has no click
				// listener of its own; PopupDialog receives the help item separately.
				builder.setNeutralButton(message.getDefaultHelpButton().getCode(), null);
			}
			builder.setTitle(message.getTitle());
			builder.setIcon(R.drawable.icon);
			PopupDialog dialog = new PopupDialog(builder.create());
			dialog.setHelpItem(message.getDefaultHelpButton());
			if (!dialog.isShowing() && !isFinishing()) {
				// The second argument tells the dialog whether a help button exists.
				dialog.show(true, message.getDefaultHelpButton() != null);
			}
		}
	}

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // new state
		detailRow = inState.getInt("DETAILSCREEN_ROW");
		detailColumn = inState.getInt("DETAILSCREEN_COLUMN");
		detailId = inState.getString("DETAILSCREEN_ID");
    }

	@Override
	protected final void initContent() { }

	@Override
	public final BrowsePath getCurrentScreen() {
		return browsePath;
	}

	@Override
	public final View createView(View convertView, BrowsePath path, Item item, CatalogLevel childLevel, Map style, ViewGroup parentView) {
		View view = null;

		// create rows for the level 1 catalog, columns for level 2
		switch (childLevel) {
		// The vertical list is given detailRow as its start row, dummy widths from resources at
		// both ends and snap scrolling. Its external scroll listener is this screen, so
		// onScroll(AbsListView) tracks the row.
		case LEVEL1CATALOG:
			view = new VListCatalogView(this, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((VListCatalogView)view).setData(this, path, item, CatalogLevel.LEVEL2CATALOG, detailRow, (int)getResources().getDimension(R.dimen.voddummyview_widthleft), (int)getResources().getDimension(R.dimen.voddummyview_widthright), true, true, false);
			((VListCatalogView)view).enableSnapScroll();
			((VListCatalogView)view).setExternalScrollListener((AbsListView.OnScrollListener)this);
			((VListCatalogView)view).reportView(parentView);
			break;
		// One horizontal row. Channel rows get an EPG time range and this screen as their scroll
		// listener; other rows get none.
		case LEVEL2CATALOG:
			view = new HListCatalogView(this, null);
			((HListCatalogView)view).setRightDummyVisibility(View.VISIBLE);
			HListView.a((ViewClickListener)this);
			((HListCatalogView)view).setItemSelectedListener((AbsHListView.OnScrollListener)this);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			if (item instanceof Channel) {
				// The channel's source query parameter selects per-channel window and offset
				// values. Without it, setTimes receives whatever minTime, maxTime and currentTime
				// currently hold.
				String id = (String)((Channel) item).getUri().getQueryParams().get("source");
				if (id != null) {
					int daysInFuture = SessionData.getInstance().getProfile().getChannelEpgWindowDays(id);
					int daysInPast = SessionData.getInstance().getProfile().getChannelEpgPastOffset(id);

					// Same day computation as onCreate, but with per-channel values. It overwrites
					// the shared fields, so the last channel row built sets the range the day
					// buttons use.
					minTime = new Time();
					minTime.set(DateUtils.startOfDayEpoch((int) (System.currentTimeMillis()/1000), 0, TimeZone.getDefault()) * 1000L);
					minTime.monthDay += daysInPast;
					minTime.normalize(false);

					maxTime = new Time(minTime);
					maxTime.monthDay += daysInFuture;
					maxTime.normalize(false);

					// if time is already valid, keep it; otherwise use default
					if (currentTime != null && !(currentTime.toMillis(false) < minTime.toMillis(false) || currentTime.toMillis(false) >= maxTime.toMillis(false))) {
						// keep current time
					} else {
						// use default minTime
						currentTime = new Time(minTime);
					}

					// timePicker is created only after setupContent returns in onCreate, so rows
					// built before that skip the channel filter and day control update.
					if (timePicker != null) {
						timePicker.setChannelFilter(id);
						updateDayControls();
					}
				}
	 			((HListCatalogView)view).setTimes(minTime, maxTime, currentTime);
				// Makes this row the active hCatalog and detaches the listener from the previous
				// one.
				this.setHCatalog((HListCatalogView)view, this);
			} else {
				this.setHCatalog((HListCatalogView)view, (HListScrollListener)null);
			}

			// order is significant
			View header = createView(null, path, item, CatalogLevel.LEVEL2HEADER, null, (HListCatalogView)view);
			((HListCatalogView)view).bind(this, header, path, item, CatalogLevel.LEVEL2ITEM, -1, path.getCurrentIndex() == detailRow ? detailColumn : 0, (int)getResources().getDimension(R.dimen.voddummyview_widthleft), (int)getResources().getDimension(R.dimen.voddummyview_widthright), true);
			((HListCatalogView)view).applyStyle(parentView);
			break;
		case LEVEL2HEADER:
			// Headers are made only for catalogs: an EpgChannelView for a Channel, a
			// QuotaHeaderView for a catalog whose first path segment is "recordings", and a
			// HeaderView otherwise. A non-catalog item leaves view null.
			if (item instanceof Catalog) {
				if (item instanceof Channel) {
					view = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.epgchannelview, null);
					BrowsePath p = new BrowsePath(path, true);
					((EpgChannelView)view).bind(p, item, ViewMode.GRID);
					((EpgChannelView)view).setWidth((int)getResources().getDimension(R.dimen.voddummyview_widthleft));
				}
				else if (item instanceof Catalog && ((Catalog)item).getUri().getPath() != null && "recordings".equals(((Catalog)item).getUri().getPath().getFirst())){
					view = new QuotaHeaderView(this);
				}else {
					view = new HeaderView(this, null);
					((HeaderView)view).bind(this, path, item, CatalogLevel.LEVEL2SEARCHITEM, true);
					ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.vodnodeview_width), (int)getResources().getDimension(R.dimen.vodnodeview_height));
					RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					RtlUtils.setMirroredMargins(titleParams, 0, 0, DisplayUtils.dpToPx(4), 0);
					titleParams.addRule(RtlUtils.getAlignParentStartRule());
					titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
					if(!IxletecStyler.enabled){
						((TextView)view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detailheader_title);
					}
					RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					RtlUtils.setMirroredMargins(actionParams, 0, 0, DisplayUtils.dpToPx(2), 0);
					actionParams.addRule(RtlUtils.getAlignParentStartRule());
					actionParams.addRule(RelativeLayout.BELOW, R.id.item_title);


					// When the header_action_menu resource flag is off, the action params are
					// passed as null.
					if (!getResources().getBoolean(R.bool.header_action_menu)) {
						actionParams = null;
					}
					((HeaderView)view).bindLayout(viewParams, titleParams, actionParams);
					((HeaderView)view).onAttachToGroup(parentView);
			}
		}
			break;
		// Each branch's view is later cast to DetailedItemView and the item to MediaItem, so every
		// item reaching this level must be a MediaItem and each view class a DetailedItemView.
		case LEVEL2ITEM:
			if (item instanceof Asset) {
				view = new AssetDetailView(this, ((MediaItem)item).isLandscapeImage());
				// Layout params are applied before bind, for each item type.
				applyItemLayout(view, item);
				((AssetDetailView)view).bind(path, item, CatalogLevel.LEVEL2SEARCHITEM);
			} else if (item instanceof Product) {
				view = new EpisodeItemView(this, ((MediaItem)item).isLandscapeImage());
				applyItemLayout(view, item);
				((EpisodeItemView)view).bind(path, item, CatalogLevel.LEVEL2SEARCHITEM);
			} else if (item instanceof Event || item instanceof Recording || item instanceof Reminder) {
				view = new EventDetailView(this, ((MediaItem)item).isLandscapeImage());
				applyItemLayout(view, item);
				((EventDetailView)view).bind(path, item, CatalogLevel.LEVEL2SEARCHITEM);
			} else {
				view = new DetailedItemView(this, ((MediaItem)item).isLandscapeImage());
				applyItemLayout(view, item);
				((DetailedItemView)view).bind(path, item, CatalogLevel.LEVEL2SEARCHITEM);
			}
			((DetailedItemView)view).onAttachToGroup(parentView);
			break;
		// A 44dp full-width entry with a single-line, end-ellipsized, start-aligned title anchored
		// to the bottom.
		case LEVEL2SEARCHITEM:
			view = new ItemView(this, null);
			((ItemView)view).bind(path, item, CatalogLevel.LEVEL2SEARCHITEM, 0, true);
			AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(44));
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			RtlUtils.setMirroredMargins(titleParams, DisplayUtils.dpToPx(4), 0, 0, 0);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			((ItemView)view).applyLayoutParams(viewParams, null, titleParams, null, null);
			((TextView)view.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_popover_list_item);
			((TextView)view.findViewById(R.id.item_title)).setSingleLine(true);
			((TextView)view.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);
			((TextView)view.findViewById(R.id.item_title)).setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
			((TextView)view.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(10), 0, 0, 0);
			((ItemView)view).onAttachToGroup(parentView);
			if(!IxletecStyler.enabled){
				((TextView)view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.popover_item_title);
			}
			break;
		}

		return view;
	}

	/**
	 * Builds RelativeLayout params for each part of a detail view from the device type (tablet or
	 * phone), the view's isPromo flag, whether it is an EventDetailView, landscape orientation and
	 * landscape images. Params never assigned are passed as null.
	 */
	private void applyItemLayout(View view, Item item) {
        AbsHListView.LayoutParams rootParams = new AbsHListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams iconsParams = null;
        RelativeLayout.LayoutParams logoParams = null;
        RelativeLayout.LayoutParams textParams = null;
        RelativeLayout.LayoutParams buttonParams = null;
        RelativeLayout.LayoutParams positionParams = null;
        RelativeLayout.LayoutParams actionParams = null;
        RelativeLayout.LayoutParams infoParams = null;
        RelativeLayout.LayoutParams titleParams = null;
        RelativeLayout.LayoutParams promoParams = null;
        RelativeLayout.LayoutParams promoInfoParams = null;

        // Tablet layout: a 132dp text column at the start edge, with the info area filling the
        // remaining space.
        if (DisplayUtils.isTablet()) {
            if (!((DetailedItemView)view).isPromo) {
                iconsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(48));
                RtlUtils.setMirroredMargins(iconsParams, 0, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(30), 0);
                iconsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                iconsParams.addRule(RtlUtils.getAlignParentStartRule());

                ((LinearLayout)view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout)view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
            }


            // Logo: full width at the top for promos, timeline height at the top end for events,
            // otherwise a 132dp-wide image below the icons, 74dp tall for landscape images and
            // 190dp for portrait ones.
            if (((DetailedItemView)view).isPromo) {
                logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                logoParams.addRule(RtlUtils.getAlignParentEndRule());
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }else if (view instanceof EventDetailView) {
                logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset));
                logoParams.addRule(RtlUtils.getAlignParentEndRule());
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((ImageView)view.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                if (((MediaItem)item).isLandscapeImage()) {
                    logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), DisplayUtils.dpToPx(74));
                } else {
                    logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), DisplayUtils.dpToPx(190));
                }
                RtlUtils.setMirroredMargins(logoParams, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
                logoParams.addRule(RtlUtils.getAlignParentStartRule());
                logoParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
            }
            if (((DetailedItemView)view).isPromo) {
                iconsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(48));
                RtlUtils.setMirroredMargins(iconsParams, 0, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(30), 0);
                iconsParams.addRule(RtlUtils.getAlignParentStartRule());
                iconsParams.addRule(RelativeLayout.BELOW, R.id.item_logo);

                ((LinearLayout)view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout)view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
            }

            textParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), ViewGroup.LayoutParams.WRAP_CONTENT);
            RtlUtils.setMirroredMargins(textParams, 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30), 0);
            textParams.addRule(RtlUtils.getAlignParentStartRule());
            // For events, the text block aligns with the top of the scroll view and its top margin
            // becomes 20dp instead of 10dp.
            if (view instanceof EventDetailView) {
                textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_scrollview);
                RtlUtils.setMirroredMargins(textParams, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
            } else if (((DetailedItemView)view).isPromo) {
                textParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
            } else {
                textParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
            }
            ((LinearLayout)view.findViewById(R.id.item_buttons)).setOrientation(LinearLayout.VERTICAL);

            if (((DetailedItemView)view).isPromo) {
                promoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(promoParams, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
                promoParams.addRule(RtlUtils.getAlignParentEndRule());
                promoParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
                promoParams.addRule(RtlUtils.getFirstIndex(), R.id.item_buttons);

                promoInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                promoInfoParams.setMargins(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
                promoInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                promoInfoParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_info);
            }

            // The info area sits below the logo for promos and events, or starts at the top before
            // the logo for other items.
            infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            infoParams.addRule(RtlUtils.getAlignParentEndRule());
            if (((DetailedItemView)view).isPromo) {
                infoParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
            }else if (view instanceof EventDetailView) {
                infoParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
                infoParams.addRule(RtlUtils.getFirstIndex(), R.id.item_buttons);
            } else {
                infoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                infoParams.addRule(RtlUtils.getFirstIndex(), R.id.item_logo);
            }

            titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RtlUtils.setMirroredMargins(titleParams, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
            titleParams.addRule(RtlUtils.getAlignParentEndRule());
            if (((DetailedItemView)view).isPromo) {
                titleParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_divider);
            } else {
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            // Non-promo buttons align with the top of the scroll view, in the start slot relative
            // to it.
            if (!((DetailedItemView)view).isPromo) {
                buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(buttonParams, 0, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
                buttonParams.addRule(RtlUtils.getStartSlot(), R.id.item_scrollview);
                buttonParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_scrollview);
            }
        } else {
            // Phone layout: 36dp icon strip at the top start unless this is a promo in portrait,
            // in which case a 48dp strip is placed below the logo later.
            if (!((DetailedItemView)view).isPromo || DisplayUtils.isLandscape()) {
                iconsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(36));
                RtlUtils.setMirroredMargins(iconsParams, DisplayUtils.dpToPx(40), 0, DisplayUtils.dpToPx(4), 0);
                iconsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                iconsParams.addRule(RtlUtils.getAlignParentStartRule());

                ((LinearLayout)view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout)view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
            }
            // Portrait promos get a full-width logo; events get timeline height plus 3dp; other
            // items get a 100dp-wide image, 56dp tall for landscape images and 142dp for portrait
            // ones. Every phone logo is then pinned to the top end.
            if (((DetailedItemView)view).isPromo && !DisplayUtils.isLandscape()) {
                logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(logoParams, 0, DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(0), 0);
            } else if (view instanceof EventDetailView) {
                logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset) + DisplayUtils.dpToPx(3));
                ((ImageView)view.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                if (((MediaItem)item).isLandscapeImage()) {
                    logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(56));
                } else {
                    logoParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(142));
                }
                RtlUtils.setMirroredMargins(logoParams, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(16), 0, 0);
            }
            logoParams.addRule(RtlUtils.getAlignParentEndRule());
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (((DetailedItemView)view).isPromo && !DisplayUtils.isLandscape()) {
                iconsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(48));
                RtlUtils.setMirroredMargins(iconsParams, 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30), 0);
                iconsParams.addRule(RtlUtils.getAlignParentStartRule());
                iconsParams.addRule(RelativeLayout.BELOW, R.id.item_logo);

                ((LinearLayout)view.findViewById(R.id.item_icons)).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout)view.findViewById(R.id.item_icons)).setGravity(Gravity.CENTER_VERTICAL);
            }
            // The position block is 132dp wide at the start edge. Its top margin is 5, 15 or 48dp
            // (portrait promo, event, other), and it sits below the icons, below the logo, or
            // aligned with the logo's bottom.
            positionParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (((DetailedItemView)view).isPromo && !DisplayUtils.isLandscape()) {
                RtlUtils.setMirroredMargins(positionParams, 0, DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), 0);
            } else if (view instanceof EventDetailView) {
                RtlUtils.setMirroredMargins(positionParams, 0, DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(5), 0);
            } else {
                RtlUtils.setMirroredMargins(positionParams, 0, DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(5), 0);
            }
            if (((DetailedItemView)view).isPromo) {
                positionParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
            } else if (view instanceof EventDetailView) {
                positionParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
            } else {
                positionParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_logo);
            }
            positionParams.addRule(RtlUtils.getAlignParentStartRule());
            // The action image sits before the main button and aligned to its top, and it is made
            // clickable with its own background.
            actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RtlUtils.setMirroredMargins(actionParams, 0, 0, DisplayUtils.dpToPx(4), 0);
            actionParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_button);
            actionParams.addRule(RtlUtils.getFirstIndex(), R.id.item_button);
            ((ImageView)view.findViewById(R.id.item_action)).setClickable(true);
            ((ImageView)view.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);

            if (((DetailedItemView)view).isPromo) {
                promoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(promoParams, DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
                promoParams.addRule(RtlUtils.getAlignParentEndRule());
                if (DisplayUtils.isLandscape()) {
                    promoParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
                } else {
                    promoParams.addRule(RelativeLayout.BELOW, R.id.item_button);
                }

                promoInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                promoInfoParams.setMargins(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
                promoInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                promoInfoParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_info);
            }

            infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            infoParams.addRule(RtlUtils.getAlignParentEndRule());
            if (view instanceof EventDetailView) {
                infoParams.addRule(RelativeLayout.BELOW, R.id.item_button);
            } else {
                infoParams.addRule(RelativeLayout.BELOW, R.id.item_logo);
            }

            titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (view instanceof EventDetailView) {
                RtlUtils.setMirroredMargins(titleParams, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(10));
            } else {
                RtlUtils.setMirroredMargins(titleParams, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(10));
            }
            titleParams.addRule(RtlUtils.getAlignParentEndRule());
            if (!((DetailedItemView)view).isPromo) {
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                titleParams.addRule(RelativeLayout.BELOW, R.id.item_promotion_divider);
            }


            if (!((DetailedItemView)view).isPromo) {
                buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(buttonParams, 0, 0, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(8));
                buttonParams.addRule(RtlUtils.getAlignParentStartRule());
                buttonParams.addRule(RelativeLayout.ABOVE, R.id.item_action);
            }
        }
        // When event images are disabled by resource, the logo gets no params. BELOW replaces any
        // earlier BELOW rule, so tablet event info moves from below the logo to below the icons.
        // On the phone path, where positionParams exists, the position block moves below the icons
        // and info stays below the button.
        if (view instanceof EventDetailView && !getResources().getBoolean(R.bool.view_event_showimage)) {
            logoParams = null;
            if (positionParams != null) {
                RtlUtils.setMirroredMargins(positionParams, 0, DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), 0);
                positionParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
                infoParams.addRule(RelativeLayout.BELOW, R.id.item_button);
            } else {
                infoParams.addRule(RelativeLayout.BELOW, R.id.item_icons);
            }
        }

        ((DetailedItemView)view).applyLayoutParams(rootParams, iconsParams, logoParams, textParams, positionParams, actionParams, titleParams, infoParams,
                                       promoParams, promoInfoParams, buttonParams); // promo
    }

	// switches the shown time, preloads the events around it and remembers it in the browse path
	void setCurrentTime(Time time) {

		// Any exception from the preload or adapter calls is printed and swallowed; the refresh
		// below is still posted.
		try {

			// Needs an active row whose adapter is a ProgramListAdapter. Without hCatalog, neither
			// the time nor the stored extra changes.
			if(hCatalog!=null){
				Channel toFind = ((ProgramListAdapter)hCatalog.getAdapter()).getChannel();
				// The channel id is the second segment of the channel's URI path. The events
				// reference carries the channel's source as a query parameter when it has one.
				String toFindChannelId = toFind.getUri().getPath().getSecond();
				Time preloadTime = new Time(time);
				String refString = "zw:events";
				if (toFind.getUri().getQueryParams().get("source") != null ) {
					refString = "zw:events?source=" + (String)toFind.getUri().getQueryParams().get("source");
				}
				// Preloads three points: the target time, then 10 hours before and 10 hours after
				// it. For 20:00 these are 20:00, 10:00 and 06:00 the next day.
				HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(refString))[0].preload(null, toFindChannelId, preloadTime);
				preloadTime.set(time.toMillis(true) - (10 * 60 * 60 * 1000L));
				preloadTime.normalize(false);
				HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(refString))[0].preload(null, toFindChannelId, preloadTime);
				preloadTime.set(time.toMillis(true) + (10 * 60 * 60 * 1000L));
				preloadTime.normalize(false);
				HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(refString))[0].preload(null, toFindChannelId, preloadTime);
				int index = ((ProgramListAdapter)hCatalog.getAdapter()).positionForTime(this.currentTime.toMillis(true) / 1000L);
				((ProgramListAdapter)hCatalog.getAdapter()).getEntityAt(index);

				// The new time is applied to the adapter and saved in the path's extras in
				// seconds, as an int, for onCreate to read back.
				this.currentTime = time;
				((ProgramListAdapter)hCatalog.getAdapter()).setCurrentTime(this.currentTime.toMillis(true) / 1000L);
				browsePath.getExtras().put("DETAIL_CURRENT_TIME", (int)(this.currentTime.toMillis(false) / 1000L));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		handler.post(refreshRunnable);
	}

	final void updateDayControls() {
		// Shows the day label, then enables or disables the two arrows by checking whether a
		// one-day step leaves [minTime, maxTime].
		timeMenuView.setText(TimeFormatter.format(currentTime, TimeFormat.DAY_MONTH));

		View leftDaySelectView = findViewById(R.id.page_dayspinner_left);
		View rightDaySelectView = findViewById(R.id.page_dayspinner_right);

		if (leftDaySelectView != null && rightDaySelectView != null) {
			Time nextDayTime = new Time(this.currentTime);
			nextDayTime.monthDay++;
			Time prevDayTime = new Time(this.currentTime);
			prevDayTime.monthDay--;
			// With minTime Monday 00:00 and maxTime the next Monday 00:00, Sunday 14:00 steps past
			// maxTime and disables the right arrow, while Monday 10:00 steps before minTime and
			// disables the left one. The next-day check wins if both would apply.
			if (nextDayTime.after(maxTime)) {
				leftDaySelectView.setEnabled(true);
				rightDaySelectView.setEnabled(false);
			} else if (prevDayTime.before(minTime)) {
				leftDaySelectView.setEnabled(false);
				rightDaySelectView.setEnabled(true);
			} else {
				leftDaySelectView.setEnabled(true);
				rightDaySelectView.setEnabled(true);
			}
		}
	}

	void showTimePicker(final View anchor) {
		// Marks the picker visible so onSaveInstanceState records it; a
		// DetailScreenDismissListener is attached after it is shown.
		timePicker.showAtAnchor(anchor);
		pickerVisible = true;
        timePicker.setOnDismissListener(new DetailScreenDismissListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_dayspinner_left:
			// Day steps keep the time of day and do not check minTime or maxTime themselves; the
			// enabled state set in updateDayControls is what stops clicks past the range.
			Time prevDayTime = new Time(currentTime);
			prevDayTime.monthDay--;
			dayChanged = true;
			setCurrentTime(prevDayTime);
			break;
		case R.id.page_dayspinner_right:
			Time nextDayTime = new Time(currentTime);
			nextDayTime.monthDay++;
			dayChanged = true;
			setCurrentTime(nextDayTime);
			break;
		case R.id.page_nowbutton:
			// Copied from currentTime before setToNow, so the time zone carries over.
			Time now = new Time(currentTime);
			now.setToNow();
			dayChanged = true;
			setCurrentTime(now);
			break;
		case R.id.page_timemenu:
			showTimePicker(v);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) { }

    @Override
    public final void onScrollStateChanged2(AbsHListView v, int position) {
        dayChanged = false;
        Event event = (Event)((ProgramListAdapter)v.getAdapter()).getEntityAt(position);
        Time scrollTime = event.getStartTimeAsTime();
        setCurrentTime(scrollTime);
    }

	private void setHCatalog(HListCatalogView view, HListScrollListener listener) {
		// The old row's listener is cleared first, so only one row reports scroll changes at a
		// time.
		if (hCatalog != null) {
			hCatalog.setScrollListener((HListScrollListener)null);
		}
		hCatalog = view;
		hCatalog.setScrollListener(listener);
	}

	@Override
	public final void styleViews() {
		super.styleViews();
	}

	@Override
	public final void onViewClick(View view) {
		// Finds the visible row whose adapter is the tapped HListView's adapter and makes it the
		// active hCatalog. Only day-spinner screens, where lastList is set, do this.
		if (view instanceof HListView && lastList != null) {
			HListCatalogView hCatalog;
			// Child indices are relative to the first visible row, so a visible range of 3..6
			// gives 4 children at indices 0..3.
			int count = (lastList.getLastVisiblePosition() - lastList.getFirstVisiblePosition()) + 1;
			for (int i = 0; i < count; i++) {
				hCatalog = (HListCatalogView)lastList.getChildAt(i);
				if (view != null && ((HListView)view).getAdapter() != null && ((HListView)view).getAdapter() == hCatalog.getAdapter()) {
					this.setHCatalog(hCatalog, this);
				}

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The row index is the list's center position mapped through getVisibleIndex. When it
		// changes, detailColumn resets to 0, and detailId is taken from the first visible row's
		// adapter when that entry is an Item.
		if (catalogList == view && catalogList.getAdapter() != null) {
			final int position = ((CatalogAdapter)catalogList.getAdapter()).getVisibleIndex(catalogList.getCenterPosition());
			if (position != detailRow && catalogList.getChildAt(0) != null && ((HListCatalogView)catalogList.getChildAt(0)).getAdapter() != null) {
				detailRow = position;
				detailColumn = 0;
				if (((HListCatalogView)catalogList.getChildAt(0)).getAdapter().getItem(firstVisibleItem) instanceof Item) {
					detailId = ((Item)((HListCatalogView)catalogList.getChildAt(0)).getAdapter().getItem(firstVisibleItem)).getId();
				}
			}
		}
	}

	@Override
	public final void onScrollStateChanged(AbsHListView view, int scrollState) { }

	@Override
	public final void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Tracks the column in the first visible row only when its adapter is a MediaListAdapter.
		// getSourceIndex maps the visible position back to the source index saved as detailColumn.
		if (catalogList != null && catalogList.getChildAt(0) != null && ((HListCatalogView)catalogList.getChildAt(0)).getAdapter() instanceof MediaListAdapter) {
			detailColumn = ((MediaListAdapter)((HListCatalogView)catalogList.getChildAt(0)).getAdapter()).getSourceIndex(firstVisibleItem);
			if (((HListCatalogView)catalogList.getChildAt(0)).getAdapter().getItem(firstVisibleItem) != null) {
				detailId = ((Item)((HListCatalogView)catalogList.getChildAt(0)).getAdapter().getItem(firstVisibleItem)).getId();
			}
		}
	}

	@Override
	public boolean onNotification(final Notification notification) {

		// Ignored while finishing. The base class handles every notification first, and this
		// method always returns false.
		if (!isFinishing()) {
			super.onNotification(notification);

			// Only a SimpleNotification for a content-filter change acts here, and only while the
			// browse path has a root.
			if(notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED && browsePath != null && browsePath.getRoot() != null &&
					notification instanceof SimpleNotification) {
				// A content-filter change triggers a notify on the UI thread and, when lastList is
				// set, a refresh queued on the list.
				runOnUiThread(new DetailScreenNotifyRunnable(this));
				if (lastList != null) {
					lastList.post(new DetailScreenRefreshRunnable(this));
				}
			}
		}
		return false;
	}
}
