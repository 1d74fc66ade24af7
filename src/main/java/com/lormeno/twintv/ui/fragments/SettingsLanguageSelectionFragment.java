/*
 * Lets the user pick the app's interface language, default audio and subtitle track languages and
 * two accessibility toggles, and writes those choices to stored settings. The constructor decides
 * between two layouts: a plain list of language buttons, or, when the profile offers track
 * languages or accessibility labels, arrow spinners for every setting. onCreate snapshots the
 * stored choices and per-channel language maps. updateViews then builds or rebuilds the screen
 * from the profile and stored settings, and onClick and selectLanguage change the choices. Each
 * track change clears a per-channel map, and updateChannelLanguages puts the snapshot back when
 * the choices again match it.
 */
package com.lormeno.twintv.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.LanguageCodes;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.LanguageMenuDialog;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Only the interface language waits for the OK button. Audio, subtitle and accessibility choices
 * are written to storage at the moment they change.
 */
public class SettingsLanguageSelectionFragment extends TwinTVBaseFragment implements View.OnClickListener {
	
	/**
	 * Inflated once in onCreateView. updateViews looks every view up again through this root, so
	 * it can rerun without keeping references.
	 */
	View rootView;
	
	/**
	 * These three fields are only set in updateViews; onCreateView declares locals with the same
	 * names that shadow them.
	 */
	Button okButton;
	TextView dialogTitleView;
	TextView resetDescView;
	
	/**
	 * Points to either the button list or the app-language spinner, depending on
	 * hasTrackLanguages. onClick reads it to find the chosen button, and styleLanguageButton
	 * passes it to the styler.
	 */
	LinearLayout languageContainer;
    /**
     * Profile language codes and their display names, kept in the same order so one index
     * addresses both. appLanguageIndex is the spinner's pending choice, committed to the profile
     * only when OK is pressed.
     */
    List appLanguages;
	List appLanguageNames;
    int appLanguageIndex;
	
	/**
	 * Parallel code and name lists for the audio spinners. The indices mark each spinner's
	 * position and wrap around at both ends when the arrows are clicked.
	 */
	List audioLanguages;
	List audioLanguageNames;
	int firstAudioIndex;
	int secondAudioIndex;
	/**
	 * The subtitle lists hold one extra leading entry: an empty code, and the no-subtitle label in
	 * the names list. Index 0 therefore always means no subtitles.
	 */
	List subtitleLanguages;
	List subtitleLanguageNames;
	int firstSubtitleIndex;
	int secondSubtitleIndex;
	/**
	 * Set once in the constructor and fixed for the fragment's life. It picks the spinner layout
	 * over the plain button list.
	 */
	boolean hasTrackLanguages;
	
	/**
	 * Snapshot of the stored default track languages taken in onCreate. updateChannelLanguages
	 * compares against it, and reset sets it to null so the snapshot can never match again.
	 */
	String selectedFirstAudioLanguage;
	String selectedSecondAudioLanguage;
	String selectedFirstSubtitleLanguage;
	String selectedSecondSubtitleLanguage;
	
	/**
	 * Copies of the stored per-channel audio and subtitle maps taken in onCreate. They are written
	 * back only when the current choices equal the snapshot.
	 */
	HashMap channelAudioLang;
	HashMap channelSubtitleLang;
	
	/**
	 * The plain flags are the values stored at onCreate. The Enabled flags are the live toggle
	 * states, reread in updateViews and flipped in onClick.
	 */
	boolean hardOfHearing;
	boolean hardOfHearingEnabled;
	
	boolean visuallyImpaired;
	boolean visuallyImpairedEnabled;
	
	/**
	 * The profile is read here, before any view exists. The result is true if the profile has any
	 * audio or subtitle language, or has either accessibility label.
	 */
	public SettingsLanguageSelectionFragment() {
		super();
		
		hasTrackLanguages = ((SessionData.getInstance().getProfile().getAudioLanguages() != null && SessionData.getInstance().getProfile().getAudioLanguages().size() > 0) || 
				(SessionData.getInstance().getProfile().getSubtitleLanguages() != null && SessionData.getInstance().getProfile().getSubtitleLanguages().size() > 0))
				|| SessionData.getInstance().getProfile().getPrimaryLabel() != null
				|| SessionData.getInstance().getProfile().getSecondaryLabel() != null;
	}
	
	/**
	 * Takes the snapshot that updateChannelLanguages later compares against. It runs before
	 * onCreateView, so it holds the values as they were when the screen opened.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hardOfHearing = Boolean.parseBoolean(Settings2.getPersistent("hardOfHearing", "false"));
		visuallyImpaired = Boolean.parseBoolean(Settings2.getPersistent("visuallyImpaired", "false"));
		selectedFirstAudioLanguage = Settings2.getPersistent("selectedFirstAudioLanguage", null);
		selectedSecondAudioLanguage = Settings2.getPersistent("selectedSecondAudioLanguage", null);
		selectedFirstSubtitleLanguage = Settings2.getPersistent("selectedFirstSubtitleLanguage", null);
		selectedSecondSubtitleLanguage = Settings2.getPersistent("selectedSecondSubtitleLanguage", null);
		
		channelAudioLang = Settings2.getPersistentMap("channelAudioLang");
		channelSubtitleLang = Settings2.getPersistentMap("channelSubtitleLang");
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	/**
	 * Inflates the layout and applies text styles. All content and click listeners are set in
	 * updateViews, which runs at the end.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_fragment_languageselection, container, false);
		
		TextView dialogTitleView = (TextView) rootView.findViewById(R.id.page_text);
		TextView resetDescView = (TextView) rootView.findViewById(R.id.page_text_resetDesc);
		LinearLayout languageContainer = (LinearLayout) rootView.findViewById(R.id.page_languages);
		Button okButton = (Button) rootView.findViewById(R.id.page_ok);
		Button resetButton = (Button) rootView.findViewById(R.id.page_reset);
		TextView accessibilityTitle = (TextView) rootView.findViewById(R.id.page_text2);
		TextView option1Title = (TextView) rootView.findViewById(R.id.page_option1);
		TextView option2Title = (TextView) rootView.findViewById(R.id.page_option2);
		
		option1Title.setGravity(Gravity.CENTER_VERTICAL | RtlUtils.getStartGravity());
		option2Title.setGravity(Gravity.CENTER_VERTICAL | RtlUtils.getStartGravity());
		
		TextView defaultAudioTitle = (TextView) rootView.findViewById(R.id.page_text_DefAT);
		TextView defaultSubtitleTitle = (TextView) rootView.findViewById(R.id.page_text_DefST);
		TextView audioText1 = (TextView) rootView.findViewById(R.id.page_text_DefAT1);
		TextView audioText2 = (TextView) rootView.findViewById(R.id.page_text_DefAT2);
		TextView subtitleText1 = (TextView) rootView.findViewById(R.id.page_text_DefST1);
		TextView subtitleText2 = (TextView) rootView.findViewById(R.id.page_text_DefST2);
		
        // Only this view is null-checked here, but the non-Ixletec branch below still calls it
        // directly.
        if (dialogTitleView != null) {
        	dialogTitleView.setGravity(Gravity.CENTER);
        }


		// Without Ixletec, fixed text styles are used. With Ixletec, every label, button and spinner
		// is styled by role instead.
		if (!IxletecStyler.enabled) {
			dialogTitleView.setTextAppearance(getActivity(), R.style.page_settings_text);
			okButton.setTextAppearance(getActivity(), R.style.btn_sys);
			accessibilityTitle.setTextAppearance(getActivity(), R.style.page_settings_text);
			option1Title.setTextAppearance(getActivity(), R.style.s12_normal_black);
			option2Title.setTextAppearance(getActivity(), R.style.s12_normal_black);
		}
		else {
			IxletecStyler.applyStyle(dialogTitleView, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(languageContainer, "view", "choiceContainer", null, null);
			IxletecStyler.applyStyle(okButton, "button", null, "ok", null);

			// This TextView is never added to the layout. It only carries the toggleContainer
			// style and is passed as the fourth argument when the two option labels are styled.
			TextView tempText = new TextView(getActivity());
			IxletecStyler.applyStyle(tempText, "view", "toggleContainer", null, null);

			IxletecStyler.applyStyle(accessibilityTitle, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(option1Title, "label", null, "option", tempText);
			IxletecStyler.applyStyle(option2Title, "label", null, "option", tempText);
			IxletecStyler.applyStyle(resetDescView, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(resetButton, "button", null, "ok", null);

			IxletecStyler.applyStyle(defaultAudioTitle, "label", "header", null, null);
			IxletecStyler.applyStyle(defaultSubtitleTitle, "label", "header", null, null);
			IxletecStyler.applyStyle(audioText1, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(audioText2, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(subtitleText1, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(subtitleText2, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(rootView.findViewById(R.id.page_spinner_app_language).findViewById(R.id.page_settings_selected), "label", null, "subtitle", null);

			// Like tempText, this container is never shown. It carries the spinner style and is
			// passed when each track spinner's centre label is styled.
			RelativeLayout spinnerContainer = new RelativeLayout(getActivity());
			IxletecStyler.applyStyle(spinnerContainer, "view", "spinner", null, null);
			IxletecStyler.applyStyle(rootView.findViewById(R.id.page_spinner_DefAT1).findViewById(R.id.page_settings_selected), "button", null, "title", spinnerContainer);
			IxletecStyler.applyStyle(rootView.findViewById(R.id.page_spinner_DefAT2).findViewById(R.id.page_settings_selected), "button", null, "title", spinnerContainer);
			IxletecStyler.applyStyle(rootView.findViewById(R.id.page_spinner_DefST1).findViewById(R.id.page_settings_selected), "button", null, "title", spinnerContainer);
			IxletecStyler.applyStyle(rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_selected), "button", null, "title", spinnerContainer);
		}
		
		// Assigns okButton, dialogTitleView, resetDescView and languageContainer, fills all texts
		// and registers every listener.
		updateViews();
		
		return rootView;
	}
	/**
	 * Rebuilds the screen from the profile and stored settings. It runs on creation, after reset,
	 * and after a track language is picked from the menu. The button-list branch appends new views
	 * on each run; the later calls only come from controls that exist in the spinner layout, so
	 * only the first run takes that branch.
	 */
	private void updateViews() {
		// On tablets the page title sits in the activity's layout, not in this fragment's root, so
		// it is looked up through the activity.
		if (DisplayUtils.isTablet()) {
			TextView title = (TextView) getActivity().findViewById(R.id.page_title);
	        if (title != null) {
				title.setText(Application.getString(UiString.settingsLanguageTitle));
			}
		}
		
		// These lookups fill the fields that onCreateView's local variables shadowed.
		okButton = (Button) rootView.findViewById(R.id.page_ok);
		dialogTitleView = (TextView) rootView.findViewById(R.id.page_text);
		resetDescView = (TextView) rootView.findViewById(R.id.page_text_resetDesc);
		
		//Decide view container depending on which dialog we use:
		if (hasTrackLanguages) {
			// The layout not in use is hidden, and the one in use becomes languageContainer for
			// the code below and for onClick.
			rootView.findViewById(R.id.page_languages).setVisibility(View.GONE);
			languageContainer = (LinearLayout) rootView.findViewById(R.id.page_spinner_app_language);
		}
		else {
			rootView.findViewById(R.id.page_spinner_app_language).setVisibility(View.GONE);
			languageContainer = (LinearLayout) rootView.findViewById(R.id.page_languages);
		}
				
		okButton.setOnClickListener(this);
		
		dialogTitleView.setText(Application.getString(UiString.settingsLanguageDlgTitle));
		
		// The reset description is shown only when its UI string is defined.
		if (Application.getString(UiString.settingsAudioSubResetDesc) != null) {
			resetDescView.setText(Application.getString(UiString.settingsAudioSubResetDesc));
			resetDescView.setVisibility(View.VISIBLE);
        }
		else {
			resetDescView.setVisibility(View.GONE);
		}
		
		okButton.setText(Application.getString(UiString.genOk));
		
		Button resetButton = (Button) rootView.findViewById(R.id.page_reset);
		TextView accessibilityTitle = (TextView) rootView.findViewById(R.id.page_text2);
		TextView option1Title = (TextView) rootView.findViewById(R.id.page_option1);
		TextView option2Title = (TextView) rootView.findViewById(R.id.page_option2);
		
		ImageView option1Button = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
		ImageView option2Button = (ImageView) rootView.findViewById(R.id.page_optionbutton2);
		
		// Reread from storage on every rebuild, so the toggle images match what was last saved
		// rather than the onCreate snapshot.
		hardOfHearingEnabled = Boolean.parseBoolean(Settings2.getPersistent("hardOfHearing", "false"));
		visuallyImpairedEnabled = Boolean.parseBoolean(Settings2.getPersistent("visuallyImpaired", "false"));
		
		// The primary label controls the hard-of-hearing row and the secondary label controls the
		// visually-impaired row. With neither label the whole accessibility block is hidden.
		if (SessionData.getInstance().getProfile().getPrimaryLabel() == null && SessionData.getInstance().getProfile().getSecondaryLabel() == null) {
			accessibilityTitle.setVisibility(View.GONE);
			rootView.findViewById(R.id.page_accessibility).setVisibility(View.GONE);
		}
		else {
			accessibilityTitle.setText(Application.getString(UiString.settingsAccessibilityTitle));
			
			if (SessionData.getInstance().getProfile().getPrimaryLabel() != null) {
				option1Title.setText(Application.getString(UiString.settingsHoh));
				option1Button.setBackgroundResource(hardOfHearingEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
			}
			else {
				rootView.findViewById(R.id.page_accessibility_hoh).setVisibility(View.GONE);
			}
			
			if (SessionData.getInstance().getProfile().getSecondaryLabel() != null) {
				option2Title.setText(Application.getString(UiString.settingsVi));
				option2Button.setBackgroundResource(visuallyImpairedEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
			}
			else {
				rootView.findViewById(R.id.page_accessibility_vi).setVisibility(View.GONE);
			}
			
			accessibilityTitle.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.page_accessibility).setVisibility(View.VISIBLE);
			// Background shapes follow the rows left visible. One remaining row gets the
			// single-box drawable, and two rows get top and bottom drawables.
			if (rootView.findViewById(R.id.page_accessibility_hoh).getVisibility() == View.GONE) {
				rootView.findViewById(R.id.page_accessibility_vi).setBackgroundResource(R.drawable.form_settings_single_bg_sel);
			}
			else if (rootView.findViewById(R.id.page_accessibility_vi).getVisibility() == View.GONE) {
				rootView.findViewById(R.id.page_accessibility_hoh).setBackgroundResource(R.drawable.form_settings_single_bg_sel);
			}
			else {
				rootView.findViewById(R.id.page_accessibility_hoh).setBackgroundResource(R.drawable.form_settings_top_bg_sel);
				rootView.findViewById(R.id.page_accessibility_vi).setBackgroundResource(R.drawable.form_settings_bottom_bg_sel);
			}
		}
		
		resetButton.setOnClickListener(this);
		
		option1Button.setOnClickListener(this);
		option2Button.setOnClickListener(this);
		
		// All five spinners reuse the child ids page_settings_left, page_settings_right and
		// page_settings_selected. onClick tells them apart by the id of the clicked view's parent,
		// so each spinner's children must sit directly inside its LinearLayout.
		rootView.findViewById(R.id.page_spinner_app_language).findViewById(R.id.page_settings_left).setOnClickListener(this);
		rootView.findViewById(R.id.page_spinner_app_language).findViewById(R.id.page_settings_right).setOnClickListener(this);
		rootView.findViewById(R.id.page_spinner_app_language).findViewById(R.id.page_settings_selected).setOnClickListener(this);
		
		LinearLayout spr1 = (LinearLayout) rootView.findViewById(R.id.page_spinner_DefAT1);
		spr1.findViewById(R.id.page_settings_left).setOnClickListener(this);
        spr1.findViewById(R.id.page_settings_right).setOnClickListener(this);
        spr1.findViewById(R.id.page_settings_selected).setOnClickListener(this);
        
        LinearLayout spr2 = (LinearLayout) rootView.findViewById(R.id.page_spinner_DefAT2);
        spr2.findViewById(R.id.page_settings_left).setOnClickListener(this);
        spr2.findViewById(R.id.page_settings_right).setOnClickListener(this);
        spr2.findViewById(R.id.page_settings_selected).setOnClickListener(this);
        
        LinearLayout spr3 = (LinearLayout) rootView.findViewById(R.id.page_spinner_DefST1);
        spr3.findViewById(R.id.page_settings_left).setOnClickListener(this);
        spr3.findViewById(R.id.page_settings_right).setOnClickListener(this);
        spr3.findViewById(R.id.page_settings_selected).setOnClickListener(this);
        
        LinearLayout spr4 = (LinearLayout) rootView.findViewById(R.id.page_spinner_DefST2);
        spr4.findViewById(R.id.page_settings_left).setOnClickListener(this);
        spr4.findViewById(R.id.page_settings_right).setOnClickListener(this);
        spr4.findViewById(R.id.page_settings_selected).setOnClickListener(this);
        
        //Text labels for top title, column1 title, column2 title:
        TextView defaultAudioTitle = (TextView) rootView.findViewById(R.id.page_text_DefAT);
		TextView defaultSubtitleTitle = (TextView) rootView.findViewById(R.id.page_text_DefST);
		TextView audioText1 = (TextView) rootView.findViewById(R.id.page_text_DefAT1);
		TextView audioText2 = (TextView) rootView.findViewById(R.id.page_text_DefAT2);
		TextView subtitleText1 = (TextView) rootView.findViewById(R.id.page_text_DefST1);
		TextView subtitleText2 = (TextView) rootView.findViewById(R.id.page_text_DefST2);
		
		// Button-list layout: one ZWTextView per profile language is appended to
		// languageContainer, and every track control plus the reset button is hidden.
		if (!hasTrackLanguages) {
	        //Add all application languages to language container:
	        List appLanguages = SessionData.getInstance().getProfile().getLanguages();
	        String selectedAppLanguage = SessionData.getInstance().getProfile().getLanguage().toString();
	        
	        for (int i = 0; i < appLanguages.size(); i++) {
	        	String appLanguage = (String) appLanguages.get(i); 
				
				Drawable languagebackground;
				// The background depends on position. For three languages the buttons get top, mid
				// and bottom drawables; a single language gets the single-box drawable.
				if (appLanguages.size() == 1) {
					languagebackground = getResources().getDrawable(R.drawable.form_single_bg_sel);
				}
				else if (i == 0) {
					languagebackground = getResources().getDrawable(R.drawable.form_top_bg_sel);
				}
				else if (i == appLanguages.size() - 1) {
					languagebackground = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
				}
				else {
					languagebackground = getResources().getDrawable(R.drawable.form_mid_bg_sel);
				}
				
				TextView languageText = new ZWTextView(getActivity());
				styleLanguageButton(languageText, false);
				languageText.setBackgroundDrawable(languagebackground);
				languageText.setText(Application.getLanguageString(appLanguage));
				languageText.setOnClickListener(new LanguageClickListener(this));
				
				// The profile's current language starts selected. On OK, onClick scans for
				// selected children, and the child index is taken as the index into the profile
				// language list.
				if (appLanguage.equals(selectedAppLanguage)) {
					languageText.setSelected(true);
					styleLanguageButton(languageText, true);
				}
				
				languageContainer.addView(languageText);
	        }
			
			defaultAudioTitle.setVisibility(View.GONE);
			audioText1.setVisibility(View.GONE);
			audioText2.setVisibility(View.GONE);
			spr1.setVisibility(View.GONE);
			spr2.setVisibility(View.GONE);
			
			defaultSubtitleTitle.setVisibility(View.GONE);
			subtitleText1.setVisibility(View.GONE);
			subtitleText2.setVisibility(View.GONE);
			spr3.setVisibility(View.GONE);
			spr4.setVisibility(View.GONE);
			
			resetButton.setVisibility(View.GONE);
		}
		else {
			// Spinner layout: every index starts at 0 and is then set from the profile language or
			// the stored default.
			firstAudioIndex = 0;
			secondAudioIndex = 0;
			
			firstSubtitleIndex = 0;
			secondSubtitleIndex = 0;
			
			appLanguageIndex = 0;
			
			appLanguages = SessionData.getInstance().getProfile().getLanguages();
			// The app-language spinner, OK button and dialog title appear only with two or more
			// languages. OK commits only the interface language, so with one language there is
			// nothing to confirm.
			if (appLanguages != null && appLanguages.size() > 1) {
				appLanguageNames = new ArrayList();
				String selectedAppLanguage = SessionData.getInstance().getProfile().getLanguage().toString();
				
				// Gives the position of the profile's current language. That position becomes the
				// spinner's starting point.
				appLanguageIndex = appLanguages.indexOf(selectedAppLanguage);
				for (int i = 0; i < appLanguages.size(); i++) {
					String appLanguage = (String) appLanguages.get(i);
					appLanguageNames.add(Application.getLanguageString(appLanguage));
				}
				
				((TextView) languageContainer.findViewById(R.id.page_settings_selected)).setText((String) appLanguageNames.get(appLanguageIndex));
				
				okButton.setVisibility(View.VISIBLE);
				dialogTitleView.setVisibility(View.VISIBLE);
				languageContainer.setVisibility(View.VISIBLE);
			}
			else {
				okButton.setVisibility(View.GONE);				
				dialogTitleView.setVisibility(View.GONE);
				languageContainer.setVisibility(View.GONE);
			}
			
			resetButton.setText(Application.getString(UiString.settingsAudioSubtitleReset));
			// The reset button stays hidden unless the audio or subtitle section below makes it
			// visible again.
			resetButton.setVisibility(View.GONE);
			
			
			// Audio defaults are offered only with at least two audio languages; with one there is
			// nothing to choose.
			if (SessionData.getInstance().getProfile().getAudioLanguages() != null && SessionData.getInstance().getProfile().getAudioLanguages().size() > 1) {
				defaultAudioTitle.setText(Application.getString(UiString.settingsAudioTitle));
				audioText1.setText(Application.getString(UiString.settingsFirstAudioLang));
				audioText2.setText(Application.getString(UiString.settingsSecondAudioLang));
				
				audioLanguages = SessionData.getInstance().getProfile().getAudioLanguages();
				audioLanguageNames = new ArrayList();

				// When nothing is stored, the default is the first profile language. A stored
				// code that is no longer in the profile list also falls back to the first entry.
				String storedFirstAudioLanguage = Settings2.getPersistent("selectedFirstAudioLanguage", (String) audioLanguages.get(0));
				// Math.max maps a missing code to the first entry. For example, with audio list
				// [deu, eng] and stored code fra, indexOf returns -1, giving index 0, so deu is
				// shown.
				firstAudioIndex = Math.max(0, audioLanguages.indexOf(storedFirstAudioLanguage));
				String storedSecondAudioLanguage = Settings2.getPersistent("selectedSecondAudioLanguage", (String) audioLanguages.get(0));
				secondAudioIndex = Math.max(0, audioLanguages.indexOf(storedSecondAudioLanguage));
				
				for (int i = 0; i < audioLanguages.size(); i++) {
					audioLanguageNames.add(getLanguageDisplayName((String) audioLanguages.get(i)));
				}
				
				((TextView) rootView.findViewById(R.id.page_spinner_DefAT1).findViewById(R.id.page_settings_selected)).setText((String) audioLanguageNames.get(firstAudioIndex));
				((TextView) rootView.findViewById(R.id.page_spinner_DefAT2).findViewById(R.id.page_settings_selected)).setText((String) audioLanguageNames.get(secondAudioIndex));
				
				audioText1.setVisibility(View.VISIBLE);
				audioText2.setVisibility(View.VISIBLE);
				spr1.setVisibility(View.VISIBLE);
				spr2.setVisibility(View.VISIBLE);
				resetButton.setVisibility(View.VISIBLE);
			}
			else {
				defaultAudioTitle.setVisibility(View.GONE);
				audioText1.setVisibility(View.GONE);
				audioText2.setVisibility(View.GONE);
				spr1.setVisibility(View.GONE);
				spr2.setVisibility(View.GONE);
			}
			
			// A single subtitle language is enough here, unlike audio, because the no-subtitle
			// entry always gives a second choice.
			if (SessionData.getInstance().getProfile().getSubtitleLanguages() != null && SessionData.getInstance().getProfile().getSubtitleLanguages().size() > 0) {
				defaultSubtitleTitle.setText(Application.getString(UiString.settingsSubtitleTitle));
				subtitleText1.setText(Application.getString(UiString.settingsFirstSubtitleLang));
				subtitleText2.setText(Application.getString(UiString.settingsSecondSubtitleLang));
				
				// The profile list is copied first, so inserting the empty entry does not change
				// the profile's own list.
				subtitleLanguages = new ArrayList(SessionData.getInstance().getProfile().getSubtitleLanguages());
				subtitleLanguages.add(0, ""); //Add no subtitle language
				
				subtitleLanguageNames = new ArrayList();
				subtitleLanguageNames.add(Application.getString(UiString.settingsNoSubtitle)); //Add no subtitle language name
				
				// When nothing is stored, the default is the empty code at index 0, so the first
				// spinner starts at no subtitles.
				String storedFirstSubtitleLanguage = Settings2.getPersistent("selectedFirstSubtitleLanguage", (String) subtitleLanguages.get(0));
				firstSubtitleIndex = Math.max(0, subtitleLanguages.indexOf(storedFirstSubtitleLanguage));
				
				String storedSecondSubtitleLanguage = Settings2.getPersistent("selectedSecondSubtitleLanguage", (String) subtitleLanguages.get(0));
				secondSubtitleIndex = Math.max(0, subtitleLanguages.indexOf(storedSecondSubtitleLanguage));
				
				for (int i = 1; i < subtitleLanguages.size(); i++) { //Start at position 1, because position 0 contains the no subtitle dummy name
					subtitleLanguageNames.add(getLanguageDisplayName((String) subtitleLanguages.get(i)));
				}
				
				((TextView) rootView.findViewById(R.id.page_spinner_DefST1).findViewById(R.id.page_settings_selected)).setText((String) subtitleLanguageNames.get(firstSubtitleIndex));
				((TextView) rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_selected)).setText((String) subtitleLanguageNames.get(secondSubtitleIndex));
				
				// The second subtitle spinner can be used only when the first one names a real
				// language.
				if (firstSubtitleIndex == 0) {
					//Not subtitle enabled:
					setSecondSubtitleEnabled(false);
				}
				else {
					//Subtitle enabled
					setSecondSubtitleEnabled(true);
				}
				
				defaultSubtitleTitle.setVisibility(View.VISIBLE);
				subtitleText1.setVisibility(View.VISIBLE);
				spr3.setVisibility(View.VISIBLE);
				if (subtitleLanguages.size() > 2) { //If there is only one subtitle language (+ 'no subtitles'), hide second subtitle:
					subtitleText2.setVisibility(View.VISIBLE);
					spr4.setVisibility(View.VISIBLE);
				}
				else {
					subtitleText2.setVisibility(View.GONE);
					spr4.setVisibility(View.GONE);
					// Example: profile subtitles [eng] give list ["", eng] of size 2, so the
					// second spinner is hidden. Its stored key is also cleared here, after
					// setSecondSubtitleEnabled may already have written the empty code.
					Settings2.setPersistent("selectedSecondSubtitleLanguage", null);
				}
				resetButton.setVisibility(View.VISIBLE);
			}
			else {
				defaultSubtitleTitle.setVisibility(View.GONE);
				subtitleText1.setVisibility(View.GONE);
				subtitleText2.setVisibility(View.GONE);
				spr3.setVisibility(View.GONE);
				spr4.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Turns a track language code into a name in the current interface language. When
	 * Locale.getDisplayLanguage returns the code unchanged, the code is rewritten and tried again,
	 * up to three times.
	 */
	private String getLanguageDisplayName(String langId) {
		String selectedLanguage = SessionData.getInstance().getProfile().getLanguage().toString();
		// The display locale combines the profile's interface language, the device configuration's
		// country and the variant Latn.
		Locale locale = new Locale(selectedLanguage, getResources().getConfiguration().locale.getCountry(), "Latn");
		String langName = new Locale(langId).getDisplayLanguage(locale);

		//If the locale doesn't know the code, retry with the code converted to another code form:
		if (langId.equals(langName)) {
			// First retry: the code is converted from the 639-2B, 639-3 and 639-2T forms to the
			// two-letter 639-1 form, in that order.
			langId = NetworkUtils.convertLanguageCode(langId, LanguageCodes.ISO639_2B, LanguageCodes.ISO639_1);
			langId = NetworkUtils.convertLanguageCode(langId, LanguageCodes.ISO639_3, LanguageCodes.ISO639_1);
			langId = NetworkUtils.convertLanguageCode(langId, LanguageCodes.ISO639_2T, LanguageCodes.ISO639_1);
			
			langName = new Locale(langId).getDisplayLanguage(locale);
		}
		// Second retry, from the langId left by the first retry: the code is converted to the
		// 639-3 form instead.
		if (langId.equals(langName)) {
			langId = NetworkUtils.convertLanguageCode(langId, LanguageCodes.ISO639_2B, LanguageCodes.ISO639_3);
			langId = NetworkUtils.convertLanguageCode(langId, LanguageCodes.ISO639_1, LanguageCodes.ISO639_3);
			langId = NetworkUtils.convertLanguageCode(langId, LanguageCodes.ISO639_2T, LanguageCodes.ISO639_3);

			langName = new Locale(langId).getDisplayLanguage(locale);
		}
		// Last retry: the code is converted to the 639-2T form. Whatever Locale returns is kept,
		// so the result can still be the bare code.
		if (langId.equals(langName)) {
			langName = langId;
			langName = NetworkUtils.convertLanguageCode(langName, LanguageCodes.ISO639_2B, LanguageCodes.ISO639_2T);
			langName = NetworkUtils.convertLanguageCode(langName, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2T);
			langName = NetworkUtils.convertLanguageCode(langName, LanguageCodes.ISO639_3, LanguageCodes.ISO639_2T);

			langName = new Locale(langName).getDisplayLanguage(locale);
		}
		
		return langName;
	}
	
	/**
	 * Switches the second subtitle spinner's container and all three children between usable and
	 * not usable. Disabling also resets its choice to no subtitles, both in storage and on screen.
	 */
	private void setSecondSubtitleEnabled(boolean enabled) {
		rootView.findViewById(R.id.page_spinner_DefST2).setClickable(enabled);
		rootView.findViewById(R.id.page_spinner_DefST2).setFocusable(enabled);
		rootView.findViewById(R.id.page_spinner_DefST2).setClickable(enabled);
		rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_left).setClickable(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_right).setClickable(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_left).setFocusable(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_right).setFocusable(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_selected).setClickable(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_selected).setFocusable(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_left).setEnabled(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_right).setEnabled(enabled);
        rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_selected).setEnabled(enabled);

        if (!enabled) {
			//If we disable the second subtitle language, also select the 'no subtitle' option:
			secondSubtitleIndex = 0;
			// subtitleLanguages must already exist here. It is built earlier in the same
			// updateViews pass, before this method is first called.
			Settings2.setPersistent("selectedSecondSubtitleLanguage", (String) subtitleLanguages.get(secondSubtitleIndex));
			((TextView) rootView.findViewById(R.id.page_spinner_DefST2).findViewById(R.id.page_settings_selected)).setText((String) subtitleLanguageNames.get(secondSubtitleIndex));
		}
	}

	/**
	 * Handles every click on the page: OK, reset, the two toggles, and the arrow and centre parts
	 * of every spinner. For spinner parts, the parent's id selects which spinner the click belongs
	 * to.
	 */
	@Override
	public void onClick(View v) {
		ImageView option1Button = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
		ImageView option2Button = (ImageView) rootView.findViewById(R.id.page_optionbutton2);

		switch (v.getId()) {
			// Commits the interface language to the profile. If it differs from the language the
			// profile had before, the app restarts to apply it.
			case R.id.page_ok:
                List languages = SessionData.getInstance().getProfile().getLanguages();
                String selectedLanguage = SessionData.getInstance().getProfile().getLanguage();
                String applicationlanguage = null;
                if (!hasTrackLanguages) {
                    //Find the selected language:
                    int index = 0;
                    // Every child of the button list is scanned, so if several were selected the
                    // last one wins. If none is selected, applicationlanguage stays null and no
                    // restart happens.
                    while (index < languageContainer.getChildCount()) {
                        if (languageContainer.getChildAt(index).isSelected()) {
                            //Store the selected language
                            SessionData.getInstance().getProfile().setLanguage((String) languages.get(index));
                            applicationlanguage = (String) languages.get(index);
                        }
                        index++;
                    }
                    
                }
                else {
                    // The spinner index is committed without a bounds check, so it must be a valid
                    // index into the profile list.
                    SessionData.getInstance().getProfile().setLanguage((String) languages.get(appLanguageIndex));
                    applicationlanguage = (String) languages.get(appLanguageIndex);
                }

                //If we have changed the application language, restart the application. Reset the lifecycle:
                if (applicationlanguage != null && !applicationlanguage.equals(selectedLanguage)) {
                    // The array has four slots, but only the old and new language codes are filled
                    // in before the change is logged.
                    String[] params = new String[4];
                    params[0] = selectedLanguage;
                    params[1] = applicationlanguage;

                    HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(new Trigger(TriggerType.ui, "OkButton"), "ChangeUILanguage", params);

                    // The activity is replaced by Splash, so the app starts again in the new
                    // language. The two broadcasts are sent before startActivity and finish.
                    Intent intent = new Intent(getActivity(), Splash.class);
                    TwinTVBaseActivity.sendActivityCreated(getActivity());
                    AbstractSettingsActivity.sendWildcardBroadcast(getActivity());
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
			// Toggling hard-of-hearing clears the subtitle per-channel map and stores the new
			// flag. updateChannelLanguages restores the map only if the flag and subtitle defaults
			// match the snapshot again.
			case R.id.page_optionbutton1:
				hardOfHearingEnabled = hardOfHearingEnabled ? false : true;
				Settings2.setPersistent("hardOfHearing", hardOfHearingEnabled + "");
				option1Button.setBackgroundResource(hardOfHearingEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
				Settings2.setPersistent("channelSubtitleLang", null);
				updateChannelLanguages();
				break;
			// The visually-impaired toggle is linked to audio: it clears the audio per-channel
			// map, which is restored under the same matching rule.
			case R.id.page_optionbutton2:
				visuallyImpairedEnabled = visuallyImpairedEnabled ? false : true;
				Settings2.setPersistent("visuallyImpaired", visuallyImpairedEnabled + "");
				option2Button.setBackgroundResource(visuallyImpairedEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
				Settings2.setPersistent("channelAudioLang", null);
				updateChannelLanguages();
                break;
			// Clears both per-channel maps and nulls the snapshot fields, so
			// updateChannelLanguages can no longer restore them. The stored default track keys are
			// not touched, so the rebuilt spinners show the same defaults.
			case R.id.page_reset:
                Settings2.setPersistent("channelAudioLang", null);
                Settings2.setPersistent("channelSubtitleLang", null);

                selectedFirstAudioLanguage = null;
                selectedSecondAudioLanguage = null;
                selectedFirstSubtitleLanguage = null;
                selectedSecondSubtitleLanguage = null;

                updateViews();

                // The confirmation popup is shown only if the profile defines this notice. Its OK
                // button gets a LanguageDismissListener, and a help button is added when the
                // message has one.
                SystemMessage msg = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_audioSubtitlesReset);
                if (msg != null) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());

                    dialog.setMessage(msg.getBody());
                    dialog.setCancelable(true);
                    dialog.setPositiveButton(Application.getString(UiString.genOk), new LanguageDismissListener(SettingsLanguageSelectionFragment.this));
                    if (msg.getHelpButton() != null) {
                        dialog.setNeutralButton(msg.getHelpButton().getCode(), null);
                    }

                    PopupDialog popupDialog = new PopupDialog(dialog.create());
                    popupDialog.setTitle(msg.getTitle());
                    popupDialog.setDefaultIcon();
                    popupDialog.setHelpItem(msg.getHelpButton());
                    popupDialog.show(true, msg.getHelpButton() != null ? true : false);
                }
                break;

            // Left arrow: the spinner's index moves back one, wrapping to the end. Track spinners
            // also store the new code, clear the matching per-channel map and check it for
            // restore.
            case R.id.page_settings_left:
                if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_app_language) {
                    appLanguageIndex--;
                    // Example: with three names, index 0 goes to -1 and is wrapped to 2.
                    if (appLanguageIndex < 0) {
                        appLanguageIndex = appLanguageNames.size()-1;
                    }
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) appLanguageNames.get(appLanguageIndex));
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefAT1) {
                    firstAudioIndex--;
                    if (firstAudioIndex < 0) {
                        firstAudioIndex = audioLanguageNames.size()-1;
                    }

                    // Audio choices are stored at once, unlike the interface language, which waits
                    // for OK.
                    Settings2.setPersistent("selectedFirstAudioLanguage", (String)audioLanguages.get(firstAudioIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) audioLanguageNames.get(firstAudioIndex));

                    Settings2.setPersistent("channelAudioLang", null);
                    updateChannelLanguages();
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefAT2) {
                    secondAudioIndex--;
                    if (secondAudioIndex < 0) {
                        secondAudioIndex = audioLanguageNames.size()-1;
                    }

                    Settings2.setPersistent("selectedSecondAudioLanguage", (String)audioLanguages.get(secondAudioIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) audioLanguageNames.get(secondAudioIndex));
                    Settings2.setPersistent("channelAudioLang", null);
                    updateChannelLanguages();
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefST1) {
                    firstSubtitleIndex--;
                    if (firstSubtitleIndex < 0) {
                        firstSubtitleIndex = subtitleLanguageNames.size()-1;
                    }

                    Settings2.setPersistent("selectedFirstSubtitleLanguage", (String)subtitleLanguages.get(firstSubtitleIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) subtitleLanguageNames.get(firstSubtitleIndex));
                    Settings2.setPersistent("channelSubtitleLang", null);
                    updateChannelLanguages();

                    // After the first subtitle moves, the second spinner is disabled when the
                    // first is on no subtitles, and enabled otherwise.
                    if (firstSubtitleIndex == 0) {
						//No subtitle is selected, disable second subtitle language:
						setSecondSubtitleEnabled(false);
					}
					else if (firstSubtitleIndex != 0) {
						setSecondSubtitleEnabled(true);
					}
				}
				else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefST2) {
                    secondSubtitleIndex--;
                    if (secondSubtitleIndex < 0) {
                        secondSubtitleIndex = subtitleLanguageNames.size()-1;
                    }

                    Settings2.setPersistent("selectedSecondSubtitleLanguage", (String)subtitleLanguages.get(secondSubtitleIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) subtitleLanguageNames.get(secondSubtitleIndex));
                    Settings2.setPersistent("channelSubtitleLang", null);
                    updateChannelLanguages();
                }
                break;
            // Right arrow: the index moves forward one and wraps with modulo. For example, with
            // three names, index 2 becomes 3, and 3 % 3 = 0.
            case R.id.page_settings_right:
                if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_app_language) {
                    appLanguageIndex++;
                    appLanguageIndex = appLanguageIndex % appLanguageNames.size();

                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) appLanguageNames.get(appLanguageIndex));
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefAT1) {
                    firstAudioIndex++;
                    firstAudioIndex = firstAudioIndex % audioLanguageNames.size();

                    Settings2.setPersistent("selectedFirstAudioLanguage", (String)audioLanguages.get(firstAudioIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) audioLanguageNames.get(firstAudioIndex));
                    Settings2.setPersistent("channelAudioLang", null);
                    updateChannelLanguages();
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefAT2) {
                    secondAudioIndex++;
                    secondAudioIndex = secondAudioIndex % audioLanguageNames.size();

                    Settings2.setPersistent("selectedSecondAudioLanguage", (String)audioLanguages.get(secondAudioIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) audioLanguageNames.get(secondAudioIndex));
                    Settings2.setPersistent("channelAudioLang", null);
                    updateChannelLanguages();
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefST1) {
                    firstSubtitleIndex++;
                    firstSubtitleIndex = firstSubtitleIndex % subtitleLanguageNames.size();

                    Settings2.setPersistent("selectedFirstSubtitleLanguage", (String)subtitleLanguages.get(firstSubtitleIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) subtitleLanguageNames.get(firstSubtitleIndex));
                    Settings2.setPersistent("channelSubtitleLang", null);
                    updateChannelLanguages();

                    if (firstSubtitleIndex == 0) {
						//No subtitle is selected, disable second subtitle language:
						setSecondSubtitleEnabled(false);
					}
					else if (firstSubtitleIndex != 0) {
						setSecondSubtitleEnabled(true);
					}
				}
				else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefST2) {
                    secondSubtitleIndex++;
                    secondSubtitleIndex = secondSubtitleIndex % subtitleLanguageNames.size();

                    Settings2.setPersistent("selectedSecondSubtitleLanguage", (String)subtitleLanguages.get(secondSubtitleIndex));
                    ((TextView) ((LinearLayout) v.getParent()).findViewById (R.id.page_settings_selected)).setText((String) subtitleLanguageNames.get(secondSubtitleIndex));
                    Settings2.setPersistent("channelSubtitleLang", null);
                    updateChannelLanguages();
                }
                break;
            // The centre label opens a menu of every option for that spinner. The first ActionItem
            // argument, "1" to "5", matches the field numbers that selectLanguage switches on.
            case R.id.page_settings_selected:
                List entries = new ArrayList();
                if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_app_language) {
                    List labels = SessionData.getInstance().getProfile().getLanguages();
                    for (int i = 0; i < labels.size(); i++) {
                        ActionItem item = new ActionItem("1", (String)labels.get(i), Application.getLanguageString((String)labels.get(i)), null);
                        entries.add(item);
                    }
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefAT1) {
                    List labels = SessionData.getInstance().getProfile().getAudioLanguages();
                    for (int i = 0; i < labels.size(); i++) {
                        ActionItem item = new ActionItem("2", (String)labels.get(i), getLanguageDisplayName((String)labels.get(i)), null);
                        entries.add(item);
                    }
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefAT2) {
                    List labels = SessionData.getInstance().getProfile().getAudioLanguages();
                    for (int i = 0; i < labels.size(); i++) {
                        ActionItem item = new ActionItem("3", (String)labels.get(i), getLanguageDisplayName((String)labels.get(i)), null);
                        entries.add(item);
                    }
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefST1) {
                    List labels = SessionData.getInstance().getProfile().getSubtitleLanguages();
                    // The subtitle menus start with an entry for the empty code and the
                    // no-subtitle label, mirroring index 0 of subtitleLanguages.
                    ActionItem item = new ActionItem("4", "", Application.getString(UiString.settingsNoSubtitle), null);
                    entries.add(item);
                    for (int i = 0; i < labels.size(); i++) {
                        item = new ActionItem("4", (String)labels.get(i), getLanguageDisplayName((String)labels.get(i)), null);
                        entries.add(item);
                    }
                }
                else if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getId() == R.id.page_spinner_DefST2) {
                    List labels = SessionData.getInstance().getProfile().getSubtitleLanguages();
                    ActionItem item = new ActionItem("5", "", Application.getString(UiString.settingsNoSubtitle), null);
                    entries.add(item);
                    for (int i = 0; i < labels.size(); i++) {
                        item = new ActionItem("5", (String)labels.get(i), getLanguageDisplayName((String)labels.get(i)), null);
                        entries.add(item);
                    }
                }
                // The menu is given this fragment and the collected entries, and is shown anchored
                // to the clicked centre label.
                LanguageMenuDialog dialog = new LanguageMenuDialog(AndroidUtility.getCurrentActivity(), entries, SettingsLanguageSelectionFragment.this);
                dialog.showAnchoredTo(v);
                break;
        }
    }
	
	/**
	 * Called right after a per-channel map is cleared. The snapshot map is written back only if
	 * both stored defaults and the related accessibility flag equal their onCreate values.
	 * Example: first audio changes from A to B and the map is cleared; moving back to A restores
	 * the map from onCreate.
	 */
	private void updateChannelLanguages() {
		//Check if stored language selection for channels should still be applied:
		if (selectedFirstAudioLanguage != null && selectedSecondAudioLanguage != null && 
				selectedFirstAudioLanguage.equals(Settings2.getPersistent("selectedFirstAudioLanguage", null)) &&
				selectedSecondAudioLanguage.equals(Settings2.getPersistent("selectedSecondAudioLanguage", null)) &&
				(SessionData.getInstance().getProfile().getSecondaryLabel() == null || visuallyImpaired == Boolean.parseBoolean(Settings2.getPersistent("visuallyImpaired", "false")))) {
			Settings2.setPersistentMap("channelAudioLang", channelAudioLang);
		}
		
		// Same check for subtitles. The hard-of-hearing flag counts only when the profile has a
		// primary label.
		if (selectedFirstSubtitleLanguage != null && selectedSecondSubtitleLanguage != null && 
				selectedFirstSubtitleLanguage.equals(Settings2.getPersistent("selectedFirstSubtitleLanguage", null)) &&
				selectedSecondSubtitleLanguage.equals(Settings2.getPersistent("selectedSecondSubtitleLanguage", null)) &&
				(SessionData.getInstance().getProfile().getPrimaryLabel() == null || hardOfHearing == Boolean.parseBoolean(Settings2.getPersistent("hardOfHearing", "false")))) {
			Settings2.setPersistentMap("channelSubtitleLang", channelSubtitleLang);
		}
	}
	
	/**
	 * Applies a language picked from the menu; field 1 is the interface language and 2 to 5 are
	 * the four track spinners. A code missing from the list gives indexOf -1.
	 */
	public final void selectLanguage(int field, String selectedLanguage) {
		boolean updateViews = true;
		switch (field) {
			case 1: //Application language
				// Only the pending index and label change here. updateViews is skipped because it
				// would reset appLanguageIndex to the profile's current language and lose the
				// choice before OK is pressed.
				appLanguageIndex = appLanguages.indexOf(selectedLanguage);
				((TextView) rootView.findViewById(R.id.page_spinner_app_language).findViewById(R.id.page_settings_selected)).setText((String) appLanguageNames.get(appLanguageIndex));
				updateViews = false;
				break;
			case 2: //First audio language
				// Each track case stores the code, clears the matching per-channel map and checks
				// it for restore. The closing updateViews then rereads the stored keys to refresh
				// labels and indices.
				firstAudioIndex = audioLanguages.indexOf(selectedLanguage);
				Settings2.setPersistent("selectedFirstAudioLanguage", selectedLanguage);
				Settings2.setPersistent("channelAudioLang", null);
				updateChannelLanguages();
				break;
			case 3: //Second audio language
				secondAudioIndex = audioLanguages.indexOf(selectedLanguage);
				Settings2.setPersistent("selectedSecondAudioLanguage", selectedLanguage);
				Settings2.setPersistent("channelAudioLang", null);
				updateChannelLanguages();
				break;
			case 4: //First subtitle language
				firstSubtitleIndex = subtitleLanguages.indexOf(selectedLanguage);
				Settings2.setPersistent("selectedFirstSubtitleLanguage", selectedLanguage);
				Settings2.setPersistent("channelSubtitleLang", null);
				updateChannelLanguages();
				break;
			case 5: //Second subtitle language
				secondSubtitleIndex = subtitleLanguages.indexOf(selectedLanguage);
				Settings2.setPersistent("selectedSecondSubtitleLanguage", selectedLanguage);
				Settings2.setPersistent("channelSubtitleLang", null);
				updateChannelLanguages();
				break;
			default:
				break;
		}
		// Rebuilding also reapplies the rule that the second subtitle spinner is usable only when
		// the first names a language.
		if (updateViews) {
			updateViews();
		}
	}

	/**
	 * The screen name used for this page's analytics entry.
	 */
	@Override
	final ContentCatalog getAnalyticsScreen() {
		return new ContentCatalog(null, "SettingsLanguageSelection", null);
	}
	
	/**
	 * Applies the normal or selected text style to a language button, using the Ixletec styler
	 * when it is enabled. It then sets a 20 dp start padding, mirrored for right-to-left layouts.
	 */
	void styleLanguageButton(TextView button, boolean isSelected) {
		//update language button style
		if (!IxletecStyler.enabled) {
			button.setTextAppearance(getActivity(), isSelected? R.style.btn_language_selected : R.style.btn_language);
		}
		else {
			IxletecStyler.applyStyle(button, "button", 
							isSelected? "selected" : null, null, languageContainer);
		}

		// fix the padding for RTL languages
		RtlUtils.setMirroredPadding(button, DisplayUtils.dpToPx(20), 0, 0, 0);
	}
}
