/*
 * Resets the account on the first household interface in the background. On success it marks a
 * logout as pending, sends the activity-created and wildcard broadcasts and starts Splash, all
 * with the current activity as context. On failure the exception is printed and also handed to
 * TwinTVBaseActivity.dispatchOnUiThread.
 */
package com.lormeno.twintv.data2.services;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class LogoutTask extends BackgroundTask {

    @Override protected final Object doInBackground(Object[] paramss) {
        return resetAccount();
    }

    @Override protected final void onPostExecute(Object result) {
        String requestId = (String) result;
        if (requestId != null) {
            Splash.logoutPending = true;
            // Unlike ResetAccountTask, which sets loginSkipped, this path clears it.
            Splash.loginSkipped = false;
            Intent intent = new Intent(AndroidUtility.getCurrentActivity(), Splash.class);
            TwinTVBaseActivity.sendActivityCreated(AndroidUtility.getCurrentActivity());
            AbstractSettingsActivity.sendWildcardBroadcast(AndroidUtility.getCurrentActivity());
            AndroidUtility.getCurrentActivity().startActivity(intent);
        }
    }

    private static String resetAccount() {
        String result = null;
        try {
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(false);
            result = "";
        } catch (HandlerException e) {
            e.printStackTrace();
            // Besides printing, the error is dispatched toward the UI, and the null result keeps
            // onPostExecute from navigating.
            TwinTVBaseActivity.dispatchOnUiThread(e);
        }
        return result;
    }
}
