/*
 * Shows only the last toBeShown entries of a shared static menu list and runs the action of the
 * row the user picks. onCreate reads the count from the intent, refreshes the static list and
 * gives the adapter the same offset that onItemClick later adds back to a row position. While
 * attached to a window the screen listens for message and content notifications and refreshes its
 * adapter on the UI thread. Closing the screen logs a close event and sets the trigger for the
 * next screen opening.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class MenuMore extends TwinTVBaseActivity implements OnItemClickListener, NotificationListener{

	/**
	 * Number of trailing menu entries to list, from the TO_BE_SHOWN intent extra; 0 when the extra
	 * is absent.
	 */
	private int toBeShown = 0;

	private TextView pageTitle;

	private ListView listView;

	/**
	 * Static, so every instance shares it; onCreate replaces it, and onItemClick indexes into
	 * whichever list is current at click time.
	 */
	static List menuItems = null;

	EntityAdapter adapter;

	/**
	 * Styles a menu row: through Ixletec when enabled, otherwise with the default text appearance.
	 */
	static void styleMenuItem(MenuMore more, View view, ViewGroup group) {
		TextView title = (TextView) view.findViewById(R.id.menu_title);
		ZWBadgeView badge = (ZWBadgeView) view.findViewById(R.id.menubadge);
		if (!IxletecStyler.enabled) {
			title.setTextAppearance(more, R.style.menu_more_item);
			// Rows without a badge view get only the title appearance.
			if (badge != null) {
				badge.applyTextStyle();
			}
		} else {
			IxletecStyler.applyStyle(view, "view", "item", null, group);
			// The title is styled with the row view as its parent, so row-level Ixletec rules apply
			// to it.
			IxletecStyler.applyStyle(title, "label", null, "title", (ViewGroup) view);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		setStyleSheet("css/screens/moreScreen.css");
		super.onCreate(savedInstanceState);
		// Without a view handler the application is restarted and creation stops before any layout
		// is set, leaving listView, pageTitle and adapter null.
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
			return;
		}		

		setContentView(R.layout.menumore);

		toBeShown = getIntent().getIntExtra("TO_BE_SHOWN", 0);

		MenuMore.menuItems = takePendingList(getIntent().getIntExtra("UiControls", 0), MenuMore.menuItems);

		super.styleViews();

		pageTitle = (TextView)findViewById(R.id.page_title);

		listView = (ListView) findViewById(R.id.page_listview);

		listView.setScrollingCacheEnabled(false);

		listView.setOnItemClickListener(this);

		// The adapter gets size minus toBeShown and toBeShown; with 10 items and toBeShown 3 these
		// are 7 and 3.
		adapter = new MenuMoreAdapter(this, MenuMore.menuItems.size()-toBeShown, toBeShown);

		listView.setAdapter(adapter);

		paused = false;

		initContent();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the removals in onDetachedFromWindow, so notifications reach this screen
		// only while it is attached.
		NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
	}		

	@Override
	protected final void initContent() {
		this.pageTitle.setText(Application.getString(UiString.genMore));
	}

	@Override
	public final void styleViews() {
		super.styleViews();
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return null;
	}

	/**
	 * Perform an action where this item was selected.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Row positions count from the first shown entry, so the offset is added back: with 10
		// items and toBeShown 3, row 0 maps to index 7.
		ActionItem item = (ActionItem) MenuMore.menuItems.get(position + (MenuMore.menuItems.size()-toBeShown));

		// The selected id goes to whichever menu host is active: the persistent menu or the menu
		// dialog.
		if(isMenuVisible()){
			PersistentMenu.selectedItemId = item.getId();
		}else{
			MenuDialog.selectedId = item.getId();
		}

		Action action = item.getAction();
		// Activity creation is announced only for actions that carry an item.
		if(action.getItem() != null){
			TwinTVBaseActivity.sendActivityCreated(this);
		}
		// The same ui trigger, built from the item title, becomes the current trigger and is also
		// passed to execute.
		TwinTVBaseActivity.setTrigger(new com.lormeno.twintv.data2.content.Trigger(com.lormeno.twintv.data2.content.TriggerType.ui, item.getTitle()));
		action.execute(null,
				new com.lormeno.twintv.data2.content.Trigger(com.lormeno.twintv.data2.content.TriggerType.ui, item.getTitle()), v, true);

		this.finish();
	}

	@Override
	final void sendScreenCloseTrigger() {
		Trigger lscTrigger;
		// With no current trigger, APPLICATION_CLOSED becomes the current trigger and
		// APPLICATION_OPENED the next opening trigger; otherwise the current trigger is reused for
		// the next opening.
		if(trigger == null){
			TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.system, "APPLICATION_CLOSED"));
			lscTrigger = new Trigger(TriggerType.system, "APPLICATION_OPENED");
		}else{
			lscTrigger = trigger;
		}				
		// Only the first logging interface receives the close, with a catalog named after this
		// class.
		HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenClose(trigger, new com.lormeno.twintv.data.entities.ContentCatalog(null, MenuMore.class.getSimpleName(), null));			
		TwinTVBaseActivity.setScreenOpenTrigger(lscTrigger, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onNotification(Notification notification) {
		// Refreshes on any message change, and on content changes whose reference path starts with
		// messages; posting to the list view runs the refresh on the UI thread.
		if(notification.getType() == NotificationType.NTF_MESSAGE_CHANGED 
				|| (notification.getType() == NotificationType.NTF_CONTENT_CHANGED 
						&& "messages".equals(((ContentChangedNotification)notification).getReference().getPath().getFirst()))) {
			listView.post(new NotifyMenuAdapterRunnable(this));
		}
		
		return false;
	}
}
