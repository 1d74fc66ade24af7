/*
 * Logs in off the UI thread and, on success, relaunches the app through the Splash activity. The
 * background step performs a partial account reset (resetAccount(false)) and then calls login on
 * the first household interface, passing the first two strings given to execute. A non-null
 * Program marks success.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class LoginTask extends BackgroundTask {

    final SettingsAccountFragment fragment;

    LoginTask(final SettingsAccountFragment login) {

        this.fragment = login;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {

        // The cast requires execute to be called with a String array, and fewer than two entries
        // would throw at params[1].
        return loginWithCredentials((String[]) params);
    }

    @Override
    protected final void onPostExecute(final Object result) {

        if ((Program) result != null) {

            // logoutPending is set and both broadcasts go out before Splash starts, so they
            // already apply when Splash runs.
            Splash.logoutPending = true;
            final Intent splash = new Intent(fragment.getActivity(), Splash.class);

            TwinTVBaseActivity.sendActivityCreated(fragment.getActivity());
            AbstractSettingsActivity.sendWildcardBroadcast(fragment.getActivity());

            fragment.startActivity(splash);
        }
    }

    private static Program loginWithCredentials(final String... params) {

        Program result = null;

        try {

            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].resetAccount(false);
            // If resetAccount throws, login is skipped and null is returned, so onPostExecute does
            // nothing beyond the exception already dispatched.
            result = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].login(params[0], params[1]);
        } catch (final HandlerException he) {

            he.printStackTrace();
            TwinTVBaseActivity.dispatchOnUiThread(he);
        }

        return result;
    }

}
