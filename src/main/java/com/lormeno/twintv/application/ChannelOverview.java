/*
 * Shows a grid of channels for the catalog at the head of a static browse path. The activity
 * restarts the app if no path is available. While resumed it listens for content-filter changes
 * and re-posts one if the filter state moved on while paused. Each change is handled by a refresh
 * posted to the main handler. showServiceList pushes a new path level, reloads its root's
 * children, and rebuilds the adapter, the category label and the empty-filter message.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.notification.SimpleNotification;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.vini.R;

public class ChannelOverview extends TwinTVBaseActivity implements
		NotificationListener {

	private TextView titleView;
	/**
	 * Static, so the browse position survives from one instance to the next and is passed to
	 * takePendingAction when the next instance is created.
	 */
	static BrowsePath channelState;
	int lastFilterId;

	GridView gridView;

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The stylesheet is set before super.onCreate, so the base class can use it during
		// creation.
		setStyleSheet("css/screens/mediaGridScreen.css");

		BrowsePath overview;

		overview = takePendingAction(this.getIntent(), channelState);

		channelState = overview;
		if (overview == null) {
			AndroidUtility.restartApplication();
			return;
		}

		super.onCreate(savedInstanceState);

		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
			return;
		}

		setContentView(R.layout.channeloverview);

		titleView = (TextView) findViewById(R.id.page_title);

		gridView = (GridView) this.findViewById(R.id.page_gridview);

		// Column width, spacing and count all come from EpgChannelView, so grid cells match the
		// item views. The padding mirrors for right-to-left layouts, with 4dp on top.
		gridView.setColumnWidth(EpgChannelView.getItemWidth(this));
		gridView.setHorizontalSpacing(EpgChannelView.getColumnSpacing(this));
		RtlUtils.setMirroredPadding(
				gridView, EpgChannelView.getColumnSpacing(this), DisplayUtils.dpToPx(4), EpgChannelView.getColumnSpacing(this), 0);
		gridView.setVerticalSpacing(EpgChannelView.getColumnSpacing(this));
		gridView.setNumColumns(EpgChannelView.getNumColumns(this));

		// Image loading is paused while the grid scrolls and while it flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(
		  ImageLoader.getInstance(), true, true));

		setupServiceList(new ChannelOverviewListener(this));

		loadPanels(savedInstanceState);

		styleViews();

		showServiceList((Catalog) null);
	}

	@Override
	protected void onResume() {
		NotificationManager2.getInstance().addListener(
				NotificationType.NTF_CONTENTFILTER_CHANGED, this);
		if (HandlerRegistry.getInstance().getCurrentState() != null) {
			// If the filter change count moved while this screen was paused, a change notification
			// is posted so the grid refreshes as if it had been listening.
			if (HandlerRegistry.getInstance().getCurrentState().getChangeCount() != lastFilterId) {
				NotificationManager2.getInstance().post(
						new SimpleNotification(
								NotificationType.NTF_CONTENTFILTER_CHANGED));
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		NotificationManager2.getInstance().removeListener(
				NotificationType.NTF_CONTENTFILTER_CHANGED, this);
		super.onPause();
	}

	/**
	 * A null catalog means the current root. Each call wraps the previous path as the parent of a
	 * new level, then resets and reloads the new root's children before the adapter reads them.
	 */
	void showServiceList(Catalog aCatalog) {
		if (aCatalog == null) {
			aCatalog = channelState.getRoot();
		}

		channelState = new BrowsePath(channelState.getSection(),
				aCatalog, channelState);
		channelState.getRoot().reset();
		channelState.getRoot().loadChildren();
		channelState.getRoot().getFilteredChildren();

		if (aCatalog != null) {
			ChannelGridAdapter adapter = new ChannelGridAdapter(this, aCatalog);
			gridView.setAdapter(adapter);
			TextView categoryView = (TextView) this
					.findViewById(R.id.page_servicelist);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			categoryView.setLayoutParams(rlp);
			categoryView.setPadding(DisplayUtils.dpToPx(10), 0,
					DisplayUtils.dpToPx(10), 0);
			categoryView.setText(channelState.getRoot().getName());
			if (HandlerRegistry.getInstance().getCurrentState() != null) {
				View parent = (View) gridView.getParent().getParent();
				TextView emptyView = (TextView) parent
						.findViewById(R.id.empty_view);
				// The empty-filter message appears only when a current filter state exists, this
				// catalog is filtered and the adapter has no items; the view is looked up two
				// levels above the grid.
				if (emptyView != null && aCatalog.isFilterEnabled()
						&& gridView.getAdapter().getCount() == 0) {
					emptyView.setText(Application
							.getString(UiString.filterEmpty));
					emptyView.setVisibility(View.VISIBLE);
				} else if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected final void initContent() {
		if (serviceListView != null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(channelState.getRoot().getName());
		}
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return channelState;
	}

	@Override
	public final void styleViews() {

		findViewById(R.id.page_servicelist)
				.setBackgroundResource(R.drawable.btn_option_bg_sel);

		super.styleViews();

	}

	@Override
	public boolean onNotification(Notification aNotification) {

		// The path's leaf is resolved for every notification, not only for filter changes.
		channelState.resolveLeaf();

		new StringBuilder("ChannelOverview.onNotification: ").append(aNotification);

		if (aNotification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED) {
			// The adapter refresh is posted to the main handler rather than run inline, so any
			// notification thread can trigger it. A failure to post is printed and ignored, and
			// the method always returns false.
			try {
				AndroidUtility.getMainHandler().post(
						new RefreshAdapterRunnable(this));
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return false;
	}

}
