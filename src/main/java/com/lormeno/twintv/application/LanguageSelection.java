/*
 * Shows the profile's available languages as a vertical list of styled rows, one per entry in the
 * profile's language list, with the current profile language marked selected. Rows are added to
 * the container in list order, so a row's child index equals its index in the language list. The
 * OK handler relies on that order to map the selected row back to a language string, writes it to
 * the profile and returns RESULT_OK. Back returns RESULT_CANCELED without touching the profile.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class LanguageSelection extends TwinTVBaseActivity implements View.OnClickListener {

	Button okButton;
	TextView titleView;
	LinearLayout languageContainer;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/languageSelectionScreen.css");
		super.onCreate(savedInstanceState);
		// If the view handler was never created, the screen builds no views and asks the
		// application to restart, so none of the fields below are assigned in that case.
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		} else {
			setContentView(R.layout.languageselection);
			// styleViews looks its views up by id itself, so it can run here before the fields are
			// assigned.
			styleViews();
			RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.page_titlebar);
			// The cast assumes the title bar sits in a FrameLayout; setting the params again
			// applies the centred gravity.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
			params.gravity = Gravity.CENTER;
			titleBar.setLayoutParams(params);

			okButton = (Button) findViewById(R.id.page_ok);
			titleView = (TextView) findViewById(R.id.page_text);
			languageContainer = (LinearLayout) findViewById(R.id.page_languages);

			okButton.setOnClickListener(this);

			titleView.setText(Application.getString(UiString.settingsLanguageDlgTitle));
			okButton.setText(Application.getString(UiString.genOk));

			List<String> languages = SessionData.getInstance().getProfile().getLanguages();
			String selectedLanguage = String.valueOf(SessionData.getInstance().getProfile().getLanguage());
			for (int i = 0; i < languages.size(); i++) {
				String language = languages.get(i);
				Drawable background;
				// The background depends on position: with three languages, index 0 gets the top
				// shape, 1 the middle and 2 the bottom; a single language gets the one-piece
				// shape.
				if (languages.size() == 1) {
					background = getResources().getDrawable(R.drawable.form_single_bg_sel);
				} else if (i == 0) {
					background = getResources().getDrawable(R.drawable.form_top_bg_sel);
				} else if (i == languages.size() - 1) {
					background = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
				} else {
					background = getResources().getDrawable(R.drawable.form_mid_bg_sel);
				}
				ZWTextView view = new ZWTextView(this);
				// Every row is styled unselected first, and the row matching the current language
				// is restyled as selected below; the Ixletec branch of styleLanguageButton uses
				// languageContainer, which is already assigned above.
				styleLanguageButton(view, false);
				view.setText(Application.getLanguageString(language));
				view.setBackgroundDrawable(background);
				RtlUtils.setMirroredPadding(view, DisplayUtils.dpToPx(20), 0, 0, 0);
				view.setOnClickListener(new LanguageClickListener(this));
				if (language.equals(selectedLanguage)) {
					view.setSelected(true);
					styleLanguageButton(view, true);
				}
				languageContainer.addView(view);
			}
		}
	}

	@Override
	protected final void initContent() {
	}

	@Override
	protected final void updateFeatureViews() {
	}

	@Override
	public final void updateRemotePlay() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return null;
	}

	/** Performs action when the device's back button is pressed */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		setResult(Activity.RESULT_CANCELED, i);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		List<String> languages = SessionData.getInstance().getProfile().getLanguages();
		// Walks the rows in order and writes the language at the same index for each selected row,
		// so if several are selected the last one wins, and if none is, the profile keeps its
		// language while RESULT_OK is still returned.
		for (int i = 0; i < languageContainer.getChildCount(); i++) {
			if (languageContainer.getChildAt(i).isSelected()) {
				SessionData.getInstance().getProfile().setLanguage(languages.get(i));
			}
		}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("com.lormeno.twintv.SelectLanguageSucceeded", true);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public final void styleViews() {
		super.styleViews();
		TextView titleView = (TextView) findViewById(R.id.page_text);
		LinearLayout languageContainer = (LinearLayout) findViewById(R.id.page_languages);
		Button okButton = (Button) findViewById(R.id.page_ok);
		titleView.setGravity(Gravity.CENTER);
		if (!IxletecStyler.enabled) {
			titleView.setTextAppearance(this, R.style.form_title);
			okButton.setTextAppearance(this, R.style.btn_sys);
		} else {
			IxletecStyler.applyStyle(titleView, "label", null, null, null);
			IxletecStyler.applyStyle(languageContainer, "view", "choiceContainer", null, null);
			IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
		}
	}

	/**
	 * Applies the plain or selected look, depending on whether Ixletec styling is on.
	 */
	void styleLanguageButton(TextView textView, boolean selected) {
		if (!IxletecStyler.enabled) {
			textView.setTextAppearance(this, selected ? R.style.btn_language_selected : R.style.btn_language);
		} else {
			IxletecStyler.applyStyle(textView, "button", selected ? "selected" : null, null, languageContainer);
		}
	}

}
