/*
 * Click listener that makes the back control run onBackPressed on the SettingsChangeMasterPin
 * activity.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class SettingsChangePinBackListener implements View.OnClickListener {
	SettingsChangePinBackListener(SettingsChangeMasterPin param) {
		this.activity = param;
	}

	public final void onClick(View back) {
		this.activity.onBackPressed();
	}

	private final SettingsChangeMasterPin activity;
}
