/*
 * Click listener that sends a back-control tap to onBackPressed on the SettingsViewOptions
 * activity.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class SettingsViewOptionsBackListener implements View.OnClickListener {
	SettingsViewOptionsBackListener(SettingsViewOptions param) {
		this.activity = param;
	}

	public final void onClick(View back) {
		this.activity.onBackPressed();
	}

	private final SettingsViewOptions activity;
}
