/*
 * Resets the account on the first household interface in the background. On success it marks a
 * logout as pending with login skipped, sends the activity-created and wildcard broadcasts with
 * the application context, and starts the Splash activity from the current activity.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class ResetAccountTask extends BackgroundTask {
    final ResetAccountClickListener clickListener;

    ResetAccountTask(ResetAccountClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override protected final Object doInBackground(Object[] paramss) {
        return resetAccount();
    }

    @Override protected final void onPostExecute(Object result) {
        // The result is non-null only when resetAccount returned without a HandlerException, so a
        // failed reset leaves the user where they are.
        String requestId = (String) result;
        if (requestId != null) {
            Splash.logoutPending = true;
            Splash.loginSkipped = true;
            Intent intent = new Intent(AndroidUtility.getAppContext(), Splash.class);
            TwinTVBaseActivity.sendActivityCreated(AndroidUtility.getAppContext());
            AbstractSettingsActivity.sendWildcardBroadcast(AndroidUtility.getAppContext());
            AndroidUtility.getCurrentActivity().startActivity(intent);
        }
    }

    private static String resetAccount() {
        String result = null;
        try {
            // Only element 0 of the household interfaces is reset.
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(false);
            result = "";
        } catch (HandlerException e) {
            e.printStackTrace();
        }
        return result;
    }
}
