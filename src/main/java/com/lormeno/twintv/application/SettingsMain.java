/*
 * Sets up the main settings screen after the base onCreate: if no view handler exists the
 * application is restarted instead. Otherwise any pending action is taken from the intent, the
 * layout and title bar are set, and the page gets the plain settings title.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

/**
 * Application settings: main menu
 */
public class SettingsMain extends AbstractSettingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		} else {
			TwinTVBaseActivity.takePendingAction(getIntent(), null);
			
			setContentView(R.layout.settings_main);
			this.setupTitleBar();
			
			// Tablets write the title into page_title_left and phones into page_title; neither
			// uses a breadcrumb, and a missing view leaves the title unset.
			if (DisplayUtils.isTablet()) {
				final TextView txt = (TextView)findViewById(R.id.page_title_left);
				if(txt != null) {
					txt.setText(Application.getString(UiString.settingsTitle));
				}				
			}			
			else
			{
				final TextView txt = (TextView)findViewById(R.id.page_title);
				if(txt != null) {
					txt.setText(Application.getString(UiString.settingsTitle));
				}
			}
			
		}

	}

	@Override
	public final void setupTitleBar() {
		super.setupTitleBar();

	}
}
