/*
 * Resets the household account off the UI thread, then either restarts the application or shows
 * the wrong-network logout dialog. The background step calls resetAccount on the first household
 * interface and disconnects the first device discovery interface when one exists. It returns a
 * String that onPostExecute reads. resetAll selects a full reset, which skips the login feature
 * check that a partial reset must pass.
 */
package com.lormeno.twintv.ui.fragments;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AccountFlag;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class AccountResetTask extends BackgroundTask {

    final SettingsAccountFragment fragment;
    final boolean resetAll;

    AccountResetTask(final SettingsAccountFragment reset, final boolean all) {

        this.fragment = reset;
        this.resetAll = all;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {

        return resetAccountInBackground();
    }

    @Override
    protected final void onPostExecute(final Object result) {

        // A non-null result means the reset ran, and "" serves only as that marker. Null means it
        // was skipped or failed, and showWrongNetworkLogoutDialog runs only for a partial reset that the
        // feature check rejects.
        if ((String) result != null) {

            SettingsAccountFragment.restartApplication(fragment);

        } else if (!resetAll && !AndroidUtility.isFeatureAllowed(AccountFlag.LOGIN, true)) {

            SettingsAccountFragment.showWrongNetworkLogoutDialog(fragment);
        }
    }

    private String resetAccountInBackground() {

        String result = null;

        // A full reset always runs, while a partial one runs only if isFeatureAllowed(LOGIN,
        // false) passes; otherwise null comes back without any handler being called.
        if (resetAll || AndroidUtility.isFeatureAllowed(AccountFlag.LOGIN, false)) {
            try {

                HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(resetAll);
                // The discovery array may be null, empty or hold a null first entry, and each case
                // is checked before disconnect is called.
                if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry
                    .getInstance().getDeviceDiscoveryInterfaces().length > 0 && HandlerRegistry.getInstance()
                    .getDeviceDiscoveryInterfaces()[0] != null) {
                    HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].disconnect();
                }
                result = "";

            } catch (final HandlerException he) {

                he.printStackTrace();
                // The exception goes to the UI thread and result stays null, so onPostExecute does
                // not restart the application.
                TwinTVBaseActivity.dispatchOnUiThread(he);
            }
        }

        return result;
    }

}
