/*
 * Serves as the base screen for the settings activities. On create it registers a broadcast
 * receiver, initialises shared utilities and styling, and reads whether a persistent menu is
 * shown. Each resume and pause it re-checks the session, updates the back button and the menu,
 * replays or dismisses queued dialogs, and tracks orientation in a static field. That field
 * decides whether screen open and close are logged. The back key, the menu key, the options menu
 * and click handling share one menu-opening path that depends on the menuVisible flag.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.vini.R;

import java.util.Iterator;
import java.util.List;

public class AbstractSettingsActivity extends FragmentActivity {

	/**
	 * The action and the two MIME types form the filters the receiver is registered with. Each
	 * broadcast helper below sends the action with one of these types, so it matches exactly one
	 * filter.
	 */
	private static String broadcastAction = "clear2";
	static String wildcardType = "content2://whatever_you_like";
	private static String destroyedType = "content://activityDestroyed2";

	SettingsReceiver receiver;

	protected MenuDialog settingsDialog = null;
  private String cssPath;

	private boolean menuVisible = false;

	/**
	 * Static, so it is shared by every instance. A back press sets it, and the next
	 * updateBackButton call in any instance consumes it and skips the back-view update once.
	 */
	private static boolean suppressBackButton = false;

	/**
	 * -1 means no orientation has been recorded yet. It is static so that it survives from one
	 * instance to the next; that is what lets onResume and onPause tell an orientation change
	 * apart from a plain screen switch.
	 */
	static int lastOrientation = -1;

  @Override
	protected void onCreate(Bundle savedInstanceState) {
		receiver = new SettingsReceiver(this, (byte) 0);
		// One receiver is registered twice, once per type, so it receives both the wildcard
		// broadcast and the destroyed broadcast. onDestroy unregisters it once, which removes both
		// filters.
		registerReceiver(receiver, IntentFilter.create(broadcastAction, wildcardType));
		registerReceiver(receiver, IntentFilter.create(broadcastAction, destroyedType));
		// Only the first created instance seeds the orientation; later instances keep whatever
		// onResume last stored.
		if(lastOrientation == -1)
		{
			lastOrientation = this.getResources().getConfiguration().orientation;
		}
		AndroidUtility.setAppContext(getApplicationContext());
		AndroidUtility.init(this);

    cssPath = "css/screens/settingsScreen.css";
    IxletecStyler.loadStyleSheet(this, cssPath);

    RtlUtils.setLocaleForLanguage();

		TwinTVBaseActivity.isLargeScreen();

		// This comes before super.onCreate and before any content is set, because Android rejects
		// window features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The config value is a string: only "true" in any letter case turns the persistent menu on. A
    // missing key falls back to "false".
    this.menuVisible = Boolean.parseBoolean(Settings2.getConfig("options.menu_visible", "false"));

		super.onCreate(savedInstanceState);

    applyStyles();
	}

  private void applyStyles() {
    IxletecStyler.loadStyleSheet(this, cssPath);
	}

	/**
	 * Scans the profile's pending list and keeps the last entry whose logo url equals
	 * "TSettingsScrn", since the loop never breaks. If none matches, the returned path wraps null.
	 */
	private static BrowsePath findSettingsScreen()
	{
		ContentCatalog result = null;
		Application app = SessionData.getInstance().getProfile();
		for(ContentCatalog element : (List<ContentCatalog>) app.getPendingList())
		{
			if("TSettingsScrn".equals(element.getLogoUrl()))
			{
				result = element;
			}
		}
		return new BrowsePath(result, null);
	}

	@Override
	protected void onDestroy()
	{
		// The receiver is unregistered before the destroyed broadcast goes out, so this instance
		// never receives its own notice; only other registered instances do.
		unregisterReceiver(receiver);
		super.onDestroy();
		sendDestroyedBroadcast(this);
		TwinTVBaseActivity.sendActivityDestroyed(this);
	}

	public static void sendDestroyedBroadcast(Context context)
	{
		Intent wake = new Intent(broadcastAction);
		wake.setType(destroyedType);
		context.sendBroadcast(wake);
	}


	@Override
	protected void onResume() {
		new StringBuilder("AbstractSettingsActivity.onResume[").append(this).append("]:").append(this.getClass()).append("; ; bg=").append(AndroidUtility.isOtherAppOnTop((Context) this));
		AndroidUtility.init(this);
		// An expired session restarts the application, but the rest of onResume still runs on this
		// instance.
		if((AndroidUtility.isSessionExpired())
		 ) {
			AndroidUtility.restartApplication();
		}
		super.onResume();
		applyStyles();
		// Enable / disable back button for current screen
		updateBackButton();
		updateMenuVisibility();
		// A screen-open task runs only when the orientation matches the last recorded one and the
		// device is not a tablet. A resume caused by rotation therefore does not count as opening
		// the screen again. The new orientation is recorded right after.
		if(lastOrientation == this.getResources().getConfiguration().orientation && !DisplayUtils.isTablet())
		{
			new ScreenOpenTask(this).execute();
		}
		lastOrientation = this.getResources().getConfiguration().orientation;

		findSettingsScreen();
		// The settings dialog is created once per instance and reused on later resumes.
		if(this.settingsDialog == null)
		{
			this.settingsDialog = new MenuDialog(this, findSettingsScreen());
		}
		// Replays queued dialogs. Entries without a window are dropped, and hidden ones are shown
		// again. A dialog whose show throws is removed so it is not retried on each resume.
		// Removal goes through the iterator, so changing the list during the loop is allowed.
		for(Iterator<Dialog> dit =
				AndroidUtility.getPendingDialogs().iterator();
				dit.hasNext(); )
		{
			Dialog dialog = dit.next();
			if(dialog.getWindow() == null)
			{
				dit.remove();
			}
			else
			{
				if(!dialog.isShowing())
				{
					try
					{
						dialog.show();
					}
					catch(Exception e)
					{
						dit.remove();
					}
				}
			}
		}

	}

	@Override
	protected void onPause() {
		new StringBuilder("AbstractSettingsActivity.onPause[").append(this).append("]:").append(this.getClass()).append("; ; bg=").append(AndroidUtility.isOtherAppOnTop((Context) this));
		AndroidUtility.touchActivityTime();

		for (Iterator<Dialog> iterator =
		   AndroidUtility.getDialogs().iterator();
		   iterator.hasNext();)
		{
			Dialog dialog = iterator.next();
			if(dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		// Queued dialogs are dismissed but stay queued, so onResume can show them again. Only
		// windowless entries or ones whose dismiss throws leave the queue.
		for (Iterator<Dialog> iterator =
				AndroidUtility.getPendingDialogs().iterator();
				iterator.hasNext();)
		{
			Dialog dialog = iterator.next();
			if(dialog.getWindow() == null)
			{
				iterator.remove();
			}
			else
			{
				if(dialog.isShowing())
				{
					try
					{
						dialog.dismiss();
					}
					catch(Exception e)
					{
						iterator.remove();
					}
				}
			}
		}
		AndroidUtility.getDialogs().clear();
		super.onPause();
		// Screen close is logged only for SettingsMain, only when the view handler exists, only on
		// phones, and only when no rotation happened. The check is the same orientation test
		// onResume uses, made before onResume records the new orientation.
		if(lastOrientation == this.getResources().getConfiguration().orientation && IViewHandler.isCreated() && this instanceof SettingsMain && !DisplayUtils.isTablet())
		{
	    	Trigger screenOpenTrigger;
	    	// With no pending trigger, the pause is treated as leaving the app: the close trigger
	    	// is set and the next open is tagged as an application open. Otherwise the existing
	    	// trigger is reused for the next open.
	    	if(TwinTVBaseActivity.trigger == null)
	    	{
        	TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.system, "APPLICATION_CLOSED"));
	    		screenOpenTrigger= new Trigger(TriggerType.system, "APPLICATION_OPENED");
	    	}
	    	else
	    	{
	    		screenOpenTrigger = TwinTVBaseActivity.trigger;
	    	}
	    	HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenClose(TwinTVBaseActivity.trigger, this.getScreenEntity());
	    	TwinTVBaseActivity.setScreenOpenTrigger(screenOpenTrigger, true);
		}
	}


  /**
   * Identifies the screen by its simple class name; in SettingsMain that name is "SettingsMain".
   */
  final ContentCatalog getScreenEntity()
  {
    return new ContentCatalog(null, getClass().getSimpleName(), null);
  }

	@Override
	public void onBackPressed() {
    TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.key, "KEYCODE_BACK"));

    new StringBuilder("onBackPressed:").append(getClass());
    // This makes the next updateBackButton call skip its work once, in whichever instance calls it
    // next.
    suppressBackButton = true;

    // On the last activity, back does not close the app. It opens the start screen with the main
    // menu and root item under an application-open trigger, resets menu selection to suit the
    // current menu mode, and finishes this activity.
    if (AndroidUtility.isLastActivity((Activity) this))
    {
      Action action;
      Application application = SessionData.getInstance().getProfile();
      action = new Action("OpenStartScreen", null, null, ItemAction.OPENITEM, false);
      action.setScreen(application.getMainMenu());
      action.setItem(application.getRootItem());
      action.executeDefault(new Trigger(TriggerType.system, "APPLICATION_OPENED"));
      if(this.menuVisible)
      {
      	PersistentMenu.clearSelection();
      }
      else
      {
      	MenuDialog.reset();
      }
  		finish();
    }
    else
    {
      new StringBuilder("onBackPressed(not-last):").append(getClass());
      super.onBackPressed();
      // Must follow super.onBackPressed, which finishes the activity, so the closing animation
      // replaces the default one.
      overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
    }
  }

	public static void sendWildcardBroadcast(Context context)
	{
		Intent wake = new Intent(broadcastAction);
		wake.setType(wildcardType);
		context.sendBroadcast(wake);
	}

  /**
   * Method to check whether or not the "<" back button can be used
   */
  final void updateBackButton() {
    // A pending suppression is consumed here, leaving the back view exactly as it was.
    if ( suppressBackButton ) {
      suppressBackButton = false;
    } else
    {
	    TextView backView = (TextView)findViewById(R.id.page_back);
	    if ( backView != null )
	    {
	      // SettingsMain is the top settings screen, so its back view is hidden; every other
	      // subclass shows a localized back label that handles clicks.
	      boolean enabled = !(this instanceof SettingsMain);

	      if ( !enabled ) {
	        backView.setVisibility(View.GONE);
	      } else {
	        backView.setVisibility(View.VISIBLE);
	        backView.setText(Application.getString(UiString.genBack));
	        backView.setOnClickListener(new SettingsBackClickListener(this));
	      }
	    }
    }
  }

  final void updateMenuVisibility()
  {
  	// With the persistent menu on, the menu button is hidden and the list is shown. With it off,
  	// only the list is hidden, and the button keeps its current visibility.
  	if(this.menuVisible)
  	{
  		ImageButton menu = (ImageButton)this.findViewById(R.id.page_menu);
  		if(menu != null)
  		{
  			menu.setVisibility(View.GONE);
  		}

  		PersistentMenu menuList = (PersistentMenu)this.findViewById(R.id.menu_list);
  		if(menuList != null)
  		{
  			menuList.setVisibility(View.VISIBLE);
  		}
  	}
  	else
  	{
  		PersistentMenu menuList = (PersistentMenu)this.findViewById(R.id.menu_list);
  		if(menuList != null)
  		{
  			menuList.setVisibility(View.GONE);
  		}
  	}
  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new StringBuilder("onCreateOptionsMenu[").append(this).append("]");
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu:
	            return showSettingsMenu();
	        default:
	            return false;
	    }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == android.view.KeyEvent.KEYCODE_MENU)
		{
			// With the persistent menu on, the menu key is consumed without opening anything.
			// Otherwise the key is consumed only when showSettingsMenu reports success; if it does
			// not, the key falls through to super.
			if((this.menuVisible)?this.menuVisible:showSettingsMenu())
			{
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns true without showing anything when the persistent menu is on. A cached dialog is
	 * shown only once it is loaded. Without caching, a fresh dialog with a null path is shown each
	 * time. It returns false only when caching is on but the cached dialog is missing or not yet
	 * loaded.
	 */
	private boolean showSettingsMenu()
	{
		if(!this.menuVisible)
		{
			if(MenuDialog.cached && this.settingsDialog != null && this.settingsDialog.isLoaded())
			{
				this.settingsDialog.show();
				return true;
			}
			else if(!MenuDialog.cached)
			{
				new MenuDialog(this, null).show();
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * The result of showSettingsMenu is ignored, so a click while the cached dialog is still
	 * loading does nothing.
	 */
	public void onClick(View aView) {
		switch(aView.getId())
		{
			case R.id.page_menu:
				showSettingsMenu();
				break;
		}
	}

  /**
   * Styles the back view and the title texts. Single-line and ellipsis settings are applied
   * regardless of styling mode. Text appearance comes from resource styles when the styler is off,
   * or from stylesheet rules when it is on.
   */
  public void setupTitleBar()
  {
    TextView back = (TextView) findViewById(R.id.page_back);
    if(back != null)
    {
      if(!IxletecStyler.enabled)
      {
        back.setTextAppearance(this, R.style.view_back);
      }
      else
      {
        IxletecStyler.applyStyle(back, "bar-button-item", null, "back", null);
      }
    }

    // These two layouts are never attached to the screen; they serve only as parent contexts for
    // stylesheet matching, with "navigation-bar" for the page titles and "spinner" for the time
    // and catalog titles.
    RelativeLayout navigationBar = new RelativeLayout(this);
    RelativeLayout spinnerLayout = new RelativeLayout(this);

    IxletecStyler.applyStyle(navigationBar, "navigation-bar", null, null, null);
    IxletecStyler.applyStyle(spinnerLayout, null, "spinner", null, null);
    TextView pageTitle = (TextView) findViewById(R.id.page_title);
    TextView pageTitleLeft = (TextView)findViewById(R.id.page_title_left);
    TextView titleTime = (TextView) findViewById(R.id.page_timemenu);
    TextView titleSpinner = (TextView) findViewById(R.id.page_selectcatalog);
    TextView titleServiceMenu = (TextView)findViewById(R.id.page_selectchildcatalog);
    if(titleSpinner != null)
    {
      titleSpinner.setEllipsize(TextUtils.TruncateAt.END);
    }
    if(titleSpinner != null)
    {
      titleSpinner.setMaxLines(1);
    }
    if(titleServiceMenu != null)
    {
      titleServiceMenu.setEllipsize(TextUtils.TruncateAt.END);
    }
    if(titleServiceMenu != null)
    {
      titleServiceMenu.setMaxLines(1);
    }
    if(pageTitle != null)
    {
      pageTitle.setSingleLine(true);
    }
    if(pageTitle != null)
    {
      pageTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }
    if(pageTitle != null)
    {
      pageTitle.setGravity(Gravity.CENTER);
    }
    if(!IxletecStyler.enabled)
    {
      if(pageTitle != null)
      {
        pageTitle.setTextAppearance(this, R.style.page_title);
      }
      if(pageTitleLeft != null)
      {
        pageTitleLeft.setTextAppearance(this, R.style.page_title);
      }
      if(titleTime != null)
      {
        titleTime.setTextAppearance(this, R.style.page_title);
      }
      if(titleSpinner != null)
      {
        titleSpinner.setTextAppearance(this, R.style.page_title);
      }
      if(titleServiceMenu != null)
      {
        titleServiceMenu.setTextAppearance(this, R.style.page_title);
      }
    }
    else
    {
      IxletecStyler.applyStyle(pageTitle, null, null, "title", navigationBar);
      if(pageTitleLeft != null)
      {
        IxletecStyler.applyStyle(pageTitleLeft, null, null, "title", navigationBar);
      }
      IxletecStyler.applyStyle(titleTime, null, null, "title", spinnerLayout);
      IxletecStyler.applyStyle(titleSpinner, null, null, "title", spinnerLayout);
      IxletecStyler.applyStyle(titleServiceMenu, null, null, "title", spinnerLayout);
    }
  }

}
