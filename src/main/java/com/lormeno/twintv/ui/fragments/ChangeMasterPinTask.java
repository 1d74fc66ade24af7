/*
 * Sends a new master PIN for the household in the background and reports the outcome.
 * updateMasterPin stores the PIN as the household's name and calls updateHousehold with the
 * MASTERPIN setting, returning the PIN on success or null after saving the HandlerException.
 * onPostExecute branches on that result: success shows the profile's success notice or a built-in
 * string and clears both PIN fields, and failure shows the failure notice or the saved exception's
 * error body.
 */
package com.lormeno.twintv.ui.fragments;

import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Background task to update master pin.
 */
final class ChangeMasterPinTask extends BackgroundTask
{
    HandlerException exception = null;
    final SettingsChangeMasterPinFragment fragment;
    final String newPin;
    /**
     * These two fields are touched only in onPostExecute, where both are cleared after a
     * successful change.
     */
    final EditText pinField;
    final EditText confirmPinField;

    ChangeMasterPinTask(SettingsChangeMasterPinFragment fragment, String newPin,
            EditText pinField, EditText confirmPinField)
    {
        super();
        this.fragment = fragment;
        this.newPin = newPin;
        this.pinField = pinField;
        this.confirmPinField = confirmPinField;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return updateMasterPin();
    }

    @Override
    protected final void onPostExecute(Object o)
    {
        SystemMessage message;
        // A non-null result means updateMasterPin finished without a HandlerException.
        if ((String)o != null)
        {
            // The notice text supplied by the profile wins, and the local string is used only when
            // the profile has none.
            message = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_masterpinSucceeded);
            Toast.makeText(fragment.getActivity(),
                message == null ? Application.getString(UiString.settingsMasterpinSucceeded) : message.getBody(),
                Toast.LENGTH_SHORT).show();

            // Reset the input fields
            pinField.setText("");
            confirmPinField.setText("");
        }
        else
        {
            // The exception's body is used only when the profile holds no failure notice.
            message = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_masterpinFailed);
            Toast.makeText(fragment.getActivity(),
                message == null ? exception.getErrorResponse().getBody() : message.getBody(),
                Toast.LENGTH_SHORT).show();
        }
    }

    private String updateMasterPin()
    {
        try
        {
            Program p = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();
            // The household's name carries the PIN, and PinDialogDismissListener compares entered
            // PINs against getName().
            p.setName(newPin);
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].updateHousehold(p, HouseholdSetting.MASTERPIN);
            return newPin;
        }
        catch (HandlerException e)
        {
            exception = e;
            e.printStackTrace();
        }
        return null;
    }
}
