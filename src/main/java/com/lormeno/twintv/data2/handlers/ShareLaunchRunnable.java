/*
 * Starts the share intent prepared by TwitterShareTask from whichever activity is currently in
 * front; TwitterShareTask posts it through runOnUiThread, so the launch happens on the UI thread.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Intent;

import com.lormeno.twintv.data.context.AndroidUtility;

final class ShareLaunchRunnable implements Runnable {
	
	final Intent shareIntent;
	final TwitterShareTask task;

	ShareLaunchRunnable(TwitterShareTask twitterShareTask, Intent shareIntent) {
		task = twitterShareTask;
		this.shareIntent = shareIntent;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		AndroidUtility.getCurrentActivity().startActivity(shareIntent);
	}
}
