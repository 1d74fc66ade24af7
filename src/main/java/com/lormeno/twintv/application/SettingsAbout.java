/*
 * Sets up the About settings screen after the base onCreate: if no view handler exists the
 * application is restarted instead. Otherwise the layout and title bar are set, the page is
 * titled, and the Back label is wired to SettingsAboutBackListener.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

/**
 * Application settings: about screen
 */
public class SettingsAbout extends AbstractSettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		} else {
			setContentView(R.layout.settings_about);
			this.setupTitleBar();
			
			final TextView txt = (TextView)findViewById(R.id.page_title);
			// Layouts without page_title are left untitled. An absent property shows the
			// breadcrumb, and the match is case-sensitive, so only exactly false hides it; FALSE
			// still shows it.
			if(txt != null) {
				// phones: breadcrumb path is shown unless the config property is "false"
				if(!DisplayUtils.isTablet() && (IxletecStyler.getConfigProperty(getApplicationContext(), "options-show-phone-settings-breadcrumb")==null || !IxletecStyler.getConfigProperty(getApplicationContext(), "options-show-phone-settings-breadcrumb").equals("false"))){
					
					// Breadcrumb form: the settings title, a colon and space, then this page's
					// title.
					txt.setText(Application.getString(UiString.settingsTitle)+": "+Application.getString(UiString.settingsAboutTitle));
					
				} else{// tablets or property set to false
					
					txt.setText(Application.getString(UiString.settingsAboutTitle));
				}
			}
			
			TextView backTitle = (TextView) findViewById(R.id.page_back);
			// The Back label is made visible and wired only when the layout contains it.
			if (backTitle != null) {
				backTitle.setVisibility(View.VISIBLE);
				backTitle.setText(Application.getString(UiString.genBack));
				backTitle.setOnClickListener(new SettingsAboutBackListener(this));
			}				
		}
		
	}

	/**
	 * Only delegates to the base class; final stops subclasses from overriding it.
	 */
	@Override
	public final void setupTitleBar() {
		super.setupTitleBar();

	}
}
