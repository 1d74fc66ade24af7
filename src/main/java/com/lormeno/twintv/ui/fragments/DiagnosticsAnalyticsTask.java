/*
 * Sends the user's diagnostics and analytics approval to the first household interface in the
 * background. When the call fails, it toasts the error body from the saved HandlerException. The
 * background step returns the approval as a string, so a non-null result means success and nothing
 * is shown.
 */
package com.lormeno.twintv.ui.fragments;

import android.widget.Toast;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Background task to update diagnostics/analytics usage setting.
 */
final class DiagnosticsAnalyticsTask extends BackgroundTask
{
    HandlerException exception = null;
    final SettingsDiagnosticsAndAnalyticsFragment fragment;
    final Boolean approved;

    DiagnosticsAnalyticsTask(SettingsDiagnosticsAndAnalyticsFragment fragment, Boolean approved)
    {
        super();
        this.fragment = fragment;
        this.approved = approved;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return updateDiagnostics();
    }

    @Override
    protected final void onPostExecute(Object o)
    {
        if ((String)o == null)
        {
            Toast.makeText(fragment.getActivity(), exception.getErrorResponse().getBody(), Toast.LENGTH_SHORT).show();
        }
    }

    private String updateDiagnostics()
    {
        try
        {
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].approveDiagnosticsAndAnalytics(approved);
            // Returns "true" or "false", and onPostExecute treats only null as failure.
            return approved.toString();
        }
        catch (HandlerException e)
        {
            exception = e;
            e.printStackTrace();
        }
        return null;
    }
}
