/*
 * Builds the settings menu as a scrolling vertical list of eight entries and opens the chosen
 * section either inside the activity's details pane or as a separate activity. activityClasses,
 * fragmentClasses and menuTitles are read by the same index, so they must keep the same order and
 * length, and menuItems is sized from menuTitles. onCreateView creates the entries and hides some
 * based on profile, configuration and household data. onActivityCreated then detects the details
 * pane and picks the selected entry. openSection and highlightItem share selectedIndex, which
 * onSaveInstanceState stores under "curChoice".
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.twintv.application.SettingsAbout;
import com.lormeno.twintv.application.SettingsAccount;
import com.lormeno.twintv.application.SettingsChangeMasterPin;
import com.lormeno.twintv.application.SettingsDiagnosticsAndAnalytics;
import com.lormeno.twintv.application.SettingsLanguageSelection;
import com.lormeno.twintv.application.SettingsTermsAndConditions;
import com.lormeno.twintv.application.SettingsViewOptions;
import com.lormeno.twintv.application.SettingsWebsockets;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class SettingsMainFragment extends android.support.v4.app.Fragment {

	/**
	 * Index of the highlighted entry; stays -1 until onActivityCreated runs, then is set by
	 * highlightItem on every section opening.
	 */
	int selectedIndex = -1;

	/**
	 * Section requested by the launching intent's "index" extra, or -1 when the extra is absent.
	 */
	int initialIndex;

	TextView menuItems[];
	/**
	 * True when the activity layout shows a visible settings_details view; openSection uses it to
	 * choose between replacing a fragment and starting an activity.
	 */
	boolean detailsPaneVisible;

	/**
	 * Index i names the activity started for entry i in single-pane mode; its simple name also
	 * forms the UI trigger name in both modes.
	 */
	Class<?> activityClasses[] = {
			SettingsLanguageSelection.class, SettingsAccount.class,
			SettingsChangeMasterPin.class, SettingsViewOptions.class,
			SettingsTermsAndConditions.class, SettingsDiagnosticsAndAnalytics.class,
			SettingsAbout.class, SettingsWebsockets.class
	};

	Class<?> fragmentClasses[] = {
			SettingsLanguageSelectionFragment.class, SettingsAccountFragment.class, 
		  	SettingsChangeMasterPinFragment.class, SettingsViewOptionsFragment.class,
		  	SettingsTermsAndConditionsFragment.class, SettingsDiagnosticsAndAnalyticsFragment.class,
		  	SettingsAboutFragment.class, SettingsWebsocketsFragment.class
	};

	/**
	 * Strings are resolved when the fragment instance is created, before onCreate. The last entry
	 * is a fixed literal rather than a UiString lookup.
	 */
	String menuTitles[] = {
		Application.getString(UiString.settingsLanguageTitle), Application.getString(UiString.settingsAccountTitle), 
		Application.getString(UiString.settingsMasterpinTitle), Application.getString(UiString.settingsOptionsTitle), 
		Application.getString(UiString.settingsTermsAndCondTitle), Application.getString(UiString.settingsDiagAndAnaTitle),
		Application.getString(UiString.settingsAboutTitle), "IP address of nodejs server"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initialIndex = getActivity().getIntent().getIntExtra("index", -1);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		final HouseholdManager household = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
		// Activation and guest state both require the first household interface to have a
		// household; with none, isGuest is false.
		final boolean isDeviceActivated = household.getHousehold() != null;
		final boolean isGuest = household.getHousehold() != null && household.getHousehold().hasRestrictedCommunity();
		
		ScrollView scroll = new ScrollView(context);

		TextView tv;
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);

		boolean isTablet = DisplayUtils.isTablet();

		// Only phones get a header text with id page_text. It is looked up again after the list is
		// attached, to center and style it.
		if (isTablet == false) {
			tv = new ZWTextView(context);
			tv.setId(R.id.page_text);
			tv.setText(Application.getString(UiString.settingsDlgTitle));
			list.addView(tv);

			scroll.setBackgroundResource(R.drawable.background_page);
		}
		else {
			scroll.setBackgroundResource(R.drawable.background_menu_left);
		}

		// Every entry starts visible; the checks below then hide some entries, and index 6 is
		// never hidden here.
		menuItems = new ZWTextView[menuTitles.length];

		for (int i=0; i<menuTitles.length; i++) {
			menuItems[i] = new ZWTextView(context);

			styleMenuItem(menuItems[i], false);

			menuItems[i].setText(menuTitles[i]);
			if (isTablet) {
				RtlUtils.setMirroredPadding(menuItems[i], DisplayUtils.dpToPx(8), 0, 0, 0);
				menuItems[i].setHeight(DisplayUtils.dpToPx(24));
				menuItems[i].setWidth(DisplayUtils.dpToPx(150));
				menuItems[i].setBackgroundResource(R.drawable.btn_event_channel_bg_sel);
			}
			else {
				menuItems[i].setBackgroundResource(R.drawable.btn_sys_bg_sel);
				menuItems[i].setWidth(getResources().getDimensionPixelSize(R.dimen.settings_width));
			}

			// Each listener is given this fragment and the entry's index.
			menuItems[i].setOnClickListener(new MainItemClickListener(this, i));

			list.addView(menuItems[i]);
		}
		
		
		List languages = SessionData.getInstance().getProfile().getLanguages();
		List genres = SessionData.getInstance().getProfile().getGenres();
		List userPackages = SessionData.getInstance().getProfile().getPackages();
		
		String primaryLabel = SessionData.getInstance().getProfile().getPrimaryLabel();
		String secondaryLabel = SessionData.getInstance().getProfile().getSecondaryLabel();

		// && binds tighter than ||, so the entry is hidden in two cases. The first is a guest user
		// with language selection disabled by configuration. The second is nothing to choose: at
		// most one language, at most one genre, no packages and neither label set. For example,
		// two languages make the second case false, so a non-guest sees the entry.
		boolean showLanguageSelectionMenu = ! ( (Boolean.parseBoolean(Settings2.getConfig("options.guest.languageSelectionDisabled", "false")) && isGuest) 
				|| (languages.size() <=1) && (genres.size() <=1) && (userPackages.size() <=0) && (primaryLabel == null) && (secondaryLabel == null));
		menuItems[0].setVisibility(showLanguageSelectionMenu ? View.VISIBLE : View.GONE);

		// The account entry needs an activated device, meaning a household exists.
		menuItems[1].setVisibility(isDeviceActivated ? View.VISIBLE : View.GONE);

		// Master PIN needs household support for MASTERPIN, no masterpinDisabled config flag, and
		// a non-guest user.
		boolean showMasterPinMenu = 
				household.isSupported(HouseholdSetting.MASTERPIN) && 
				!Boolean.parseBoolean(Settings2.getConfig("options.masterpinDisabled", "false")) && 
				(isGuest==false);
		menuItems[2].setVisibility(showMasterPinMenu ? View.VISIBLE : View.GONE);

		boolean showOptionsMenu = 
				!Boolean.parseBoolean(Settings2.getConfig("options.optionsDisabled", "false"));
		menuItems[3].setVisibility(showOptionsMenu ? View.VISIBLE : View.GONE);

		boolean showTcMenu = SessionData.getInstance().getProfile().isTermsAndConditionsEnabled();
		menuItems[4].setVisibility(showTcMenu ? View.VISIBLE : View.GONE);

		// Guests lose this entry only when the guest config flag is true; every user also needs it
		// enabled in the profile.
		boolean showPrivacyMenu = 
				!(Boolean.parseBoolean(Settings2.getConfig("options.guest.diagnosticsAndAnalytics", "false")) && isGuest) && 
				SessionData.getInstance().getProfile().isDiagnosticsAndAnalyticsEnabled();
		menuItems[5].setVisibility(showPrivacyMenu ? View.VISIBLE : View.GONE);

		// Entry 7, the server address entry, is shown only when at least one speech search
		// interface is registered.
		menuItems[7].setVisibility(HandlerRegistry.getInstance().getSpeechSearchInterfaces().length > 0 ? View.VISIBLE : View.GONE);

		
		scroll.addView(list);

		// Null on tablets, since no header was added there.
		tv = (TextView) scroll.findViewById(R.id.page_text);
		if (tv != null) {
			tv.setGravity(Gravity.CENTER);
		}

		if (IxletecStyler.enabled == false) {
			if (tv != null) {
				tv.setTextAppearance(getActivity(), R.style.page_settings_text);
			}
		}
		else {
			IxletecStyler.applyStyle(tv, "label", null, "subtitle", null);
		}

		return scroll;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looked up in the activity's layout; when the pane is absent or hidden, sections open as
		// separate activities.
		View detailsPane = getActivity().findViewById(R.id.settings_details);
		detailsPaneVisible = (detailsPane != null && 
				detailsPane.getVisibility() == View.VISIBLE);

		if (savedInstanceState == null) { 
			// First-time init; figure out initial choice
			selectedIndex = 0;      // default choice is first menu item

			// Picks the first visible entry. For example, with language hidden and account shown,
			// selectedIndex becomes 1. Since entry 6 is never hidden, the loop always finds one.
			for (int i=0; i<menuItems.length; i++) {
				if (menuItems[i].getVisibility() == View.VISIBLE) {
					selectedIndex = i;
					break;
				}
			}
		} 
		else {
			// Restore choice
			selectedIndex = savedInstanceState.getInt("curChoice", 0);
		}

		// In single-pane mode nothing opens automatically; only the list is shown unless an index
		// was requested.
		if (detailsPaneVisible) {
			openSection(selectedIndex);
		}

		if (initialIndex >= 0 && savedInstanceState == null) {
			// Runs after the details-pane opening above, so a requested "index" takes precedence
			// over the default choice on first start; a restored choice is kept.
			openSection(initialIndex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a re-created fragment reopen the same section instead of the first visible one.
		outState.putInt("curChoice", selectedIndex);
	}

	/**
	 * index must be valid for all three parallel arrays; highlightItem also stores it in
	 * selectedIndex.
	 */
	final void openSection(int index) {
		highlightItem(index);

		if (detailsPaneVisible) {
			if (IxletecStyler.enabled == false) {
				// Appearance
				for (int i=0; i<menuItems.length; i++) {
					menuItems[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
					menuItems[i].setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.view_multipane_main);
				}
				menuItems[selectedIndex].setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.view_multipane_main_selected);
			}
			try {
				// Show the section in the details pane
				final Fragment details = (Fragment)fragmentClasses[index].newInstance();
				final Bundle args = new Bundle();
				// The section index reaches the fragment as the "index" argument, the same key the
				// activity intent uses below.
				args.putInt("index", index);
				details.setArguments(args);

				// Trigger name is the activity's simple name plus Button, e.g. SettingsAboutButton
				// for index 6.
				TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.ui, activityClasses[index].getSimpleName() + "Button"));

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

				fragmentTransaction.replace(R.id.settings_details, details);
				// Section switches are not recorded on the back stack, so Back does not step
				// through earlier sections.
				fragmentTransaction.disallowAddToBackStack();
				fragmentTransaction.commit();
			} 
			catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} 
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} 
		else {
			// Open the section in a new activity
			TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.ui, activityClasses[index].getSimpleName() + "Button"));

			final Intent intent = new Intent();	
			intent.setClass(getActivity(), activityClasses[index]);
			intent.putExtra("index", index);
			// The started activity receives the index as the "index" extra, the same key this
			// fragment reads in onCreate.
			startActivity(intent);
			// Called right after startActivity so the page-open animations replace the default
			// transition.
			AndroidUtility.getCurrentActivity().overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
		}
	}

	/**
	 * Clears and restyles every entry as unselected before marking the one at index, so exactly
	 * one entry is selected afterwards.
	 */
	final void highlightItem(int index) {
		selectedIndex = index;

		// Highlight choice
		for (int i=0; i<menuItems.length; i++) {
			menuItems[i].setSelected(false);
			styleMenuItem(menuItems[i], false);
		}
		menuItems[selectedIndex].setSelected(true);
		styleMenuItem(menuItems[selectedIndex], true);
	}


	/**
	 * Tablet rows are only vertically centered, while phone buttons are fully centered.
	 */
	private void styleMenuItem(TextView tv, boolean selected) {
		final boolean isTablet = DisplayUtils.isTablet();
		
		if (isTablet) {
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		else {
			tv.setGravity(Gravity.CENTER);
		}
		
		if (IxletecStyler.enabled == false) {
			// styler disabled - apply normal default styles
			tv.setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.btn_sys);
		}
		else {
			// apply ixletec styling
			if (isTablet) {
				// On tablets the style is resolved through a chain of detached views. content is
				// styled as master, and master as item or item_selected depending on selection.
				// The text is then styled as title under master.
				TextView content = new TextView(getActivity());
				TextView master = new TextView(getActivity());
	
				IxletecStyler.applyStyle(content, "view", "master", null, null);
				IxletecStyler.applyStyle(master, "view", selected ? "item_selected" : "item", null, content);
				IxletecStyler.applyStyle(tv, null, null, "title", master);
			}
			else {
				IxletecStyler.applyStyle(tv, "button", null, null, 	null);
			}
		}
	}
}
