/*
 * Resets the account through the first household interface as a background task and, on success,
 * sends the user back to the Splash activity with logout flags set. resetAccount returns an empty
 * string on success, or null after handing the HandlerException to the UI thread, and
 * onPostExecute acts only on a non-null result.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class ResetAccountTask extends BackgroundTask {
   final ResetAccountClickListener cancelListener;

   ResetAccountTask(final ResetAccountClickListener _pResetAccountClickListener) {
      this.cancelListener = _pResetAccountClickListener;
   }

   @Override
   protected final Object doInBackground(final Object[] params) {
      return resetAccount();
   }

   @Override
   protected final void onPostExecute(final Object result) {
      if ((String)result != null) {
         // Flags read by Splash; both are set before that activity starts.
         Splash.logoutPending = true;
         Splash.loginSkipped = true;

         final Intent intent = new Intent(AndroidUtility.getCurrentActivity(), Splash.class);
         // Both notifications go out from the current activity before Splash is launched.
         TwinTVBaseActivity.sendActivityCreated(AndroidUtility.getCurrentActivity());
         AbstractSettingsActivity.sendWildcardBroadcast(AndroidUtility.getCurrentActivity());

         AndroidUtility.getCurrentActivity().startActivity(intent);
      }
   }

   private static String resetAccount() {
      try {
         HandlerRegistry.getInstance().getHouseholdInterfaces()[ 0 ].resetAccount(false);
      } catch (HandlerException e1) {
         e1.printStackTrace();
         TwinTVBaseActivity.dispatchOnUiThread(e1);
         return null;
      }
      return "";
   }
}
