/*
 * Sets up the websockets settings screen after the base onCreate: if no view handler exists the
 * application is restarted instead. Otherwise the layout is set, the page is titled, the icon is
 * hidden, and the Back label is wired to SettingsWebsocketsBackListener before the title bar is
 * set up.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.vini.R;

public class SettingsWebsockets extends AbstractSettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		} else {
			setContentView(R.layout.settings_websockets);

			final TextView txt = (TextView)this.findViewById(R.id.page_title);
			// Always uses the breadcrumb form, with no tablet or property check, and expects
			// page_title to be present.
			txt.setText(Application.getString(UiString.settingsTitle)+": "+Application.getString(UiString.settingsMasterpinTitle));

			final View icon = findViewById(R.id.page_icon);
			icon.setVisibility(View.GONE);

			TextView backTitle = (TextView) findViewById(R.id.page_back);
			if (backTitle != null) {
				backTitle.setVisibility(View.VISIBLE);
				backTitle.setText(Application.getString(UiString.genBack));
				backTitle.setOnClickListener(new SettingsWebsocketsBackListener(this));
			}	
			// Here the title bar is set up last, through the base class directly.
			super.setupTitleBar();
		}
		
	}

	@Override
	public final void setupTitleBar() {
		super.setupTitleBar();
	}
}
