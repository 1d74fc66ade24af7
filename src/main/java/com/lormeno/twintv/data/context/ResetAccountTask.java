/*
 * Resets the household account on a background thread, then restarts the app at Splash.
 * resetAccount returns "" on success and null after a HandlerException, which it also hands to
 * TwinTVBaseActivity.dispatchOnUiThread. On success onPostExecute sets Splash's logout-pending and
 * login-skipped flags, makes the same two static calls as AndroidUtility.restartApplication and
 * starts Splash, but leaves the current activity running.
 */
package com.lormeno.twintv.data.context;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ResetAccountTask extends BackgroundTask {
	final GuestLoginOkListener owner;

	ResetAccountTask(GuestLoginOkListener owner) {
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return resetAccount();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Only null versus non-null matters here; the string's content is never read.
		if (((String) result) != null) {
			Splash.logoutPending = true;
			Splash.loginSkipped = true;
			Intent mStartActivity = new Intent(AndroidUtility.getCurrentActivity(), Splash.class);
			TwinTVBaseActivity.sendActivityCreated(AndroidUtility.getCurrentActivity());
			AbstractSettingsActivity.sendWildcardBroadcast(AndroidUtility.getCurrentActivity());
			AndroidUtility.getCurrentActivity().startActivity(mStartActivity);
		}
	}

	private static String resetAccount() {
		String str = null;
		try {
			HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(true);
			str = "";
		} catch (HandlerException ex) {
			ex.printStackTrace();
			TwinTVBaseActivity.dispatchOnUiThread(ex, true);
		}
		return str;
	}
}
