/*
 * Resets the household account through the first household interface and, on success, sends the
 * user back to the splash screen. resetAccount returns an empty string on success and null on
 * failure. onPostExecute tests only for null to tell the two apart. Failures are printed and
 * handed to dispatchOnUiThread rather than returned.
 */
package com.lormeno.twintv.data.entities;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ResetAccountTask extends BackgroundTask {
    /** The member data. */
    final ResetAccountClickListener listener;

    /**
     * The Constructor.
     * 
     * @param listener
     *            the listener
     */
    ResetAccountTask(final ResetAccountClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implements doInBackground.
     * 
     * @see BackgroundTask#doInBackground(java.lang.Object[])
     */
    protected Object doInBackground(final Object[] voids) {
        return resetAccount();
    }

    /**
     * Implements onPostExecute.
     * 
     * @see BackgroundTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(final Object result) {
        // Only null counts as failure, so the empty string returned on success passes this check.
        if (((String) result != null)) {
            // Both Splash flags are set before startActivity, so they are already in place when
            // the splash screen is created.
            Splash.logoutPending = true;
            Splash.loginSkipped = true;
            Intent activity = new Intent(AndroidUtility.getCurrentActivity(), Splash.class);
            TwinTVBaseActivity.sendActivityCreated(AndroidUtility.getCurrentActivity());
            AbstractSettingsActivity.sendWildcardBroadcast(AndroidUtility.getCurrentActivity());

            AndroidUtility.getCurrentActivity().startActivity(activity);
        }
    }

    private static String resetAccount() {
        String result = null;

        try {
            // If resetAccount throws, result is never set to the empty string and stays null.
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(true);
            result = "";
        } catch (HandlerException x) {
            x.printStackTrace();
            // The exception is passed to dispatchOnUiThread here because the caller receives only
            // null.
            TwinTVBaseActivity.dispatchOnUiThread(x);
        }
        return result;
    }

}
