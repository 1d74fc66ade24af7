/*
 * Changes the household's age threshold off the main flow: it takes the filter at the chosen index
 * from the current profile's age rating settings, parses that filter's URL string as an integer,
 * stores it on the household object and sends the update through the first household interface. A
 * HandlerException is kept in a field so that onPostExecute can toast the error body once the
 * background step is over.
 */
package com.lormeno.twintv.ui.fragments;

import android.widget.Toast;

import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.Resource;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Background task to update the selected age threshold.
 */
final class AgeThresholdTask extends BackgroundTask
{
    /**
     * Set only by updateAgeThreshold when the handler call fails, and read by onPostExecute
     * afterwards.
     */
    HandlerException exception = null;
    final SettingsChangeMasterPinFragment fragment;
    final int thresholdIndex;

    AgeThresholdTask(SettingsChangeMasterPinFragment fragment, int selectedItem)
    {
        super();
        this.fragment = fragment;
        this.thresholdIndex = selectedItem;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return updateAgeThreshold();
    }

    @Override
    protected final void onPostExecute(Object o)
    {
        if (exception != null)
        {
            Toast.makeText(fragment.getActivity(), exception.getErrorResponse().getBody(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the threshold string on success and null on HandlerException. A non-numeric URL
     * makes Integer.parseInt throw NumberFormatException, and an index outside the filter list
     * makes get throw; neither is caught here.
     */
    private String updateAgeThreshold()
    {
        try
        {
            Program p = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();
            String ageThreshold =
                ((Resource) SessionData.getInstance().getProfile()
                    .getAgeRatingSettings().getFilters().get(thresholdIndex)).getUrl();
            p.setDuration(Integer.parseInt(ageThreshold));
            p.setDirty(true);
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].updateHousehold(p, HouseholdSetting.AGETHRESHOLD);
            return ageThreshold;
        }
        catch (HandlerException e)
        {
            exception = e;
            e.printStackTrace();
        }
        return null;
    }
}
