/*
 * Decides what the settings list shows when the PIN popup closes. A back press or cancel restores
 * the entry that was highlighted before. Otherwise the entered PIN goes through the
 * ErrorThrottle's compareAndTrack against the household's name: a match opens entry 2, and a
 * mismatch restores the old highlight and shows an incorrect-PIN toast.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.ErrorThrottle;

/**
 * Listener for the pin check dialog dismiss event.
 */
final class PinDialogDismissListener
    implements DialogInterface.OnDismissListener
{
    final SettingsMainFragment fragment;
    final PincodePopup pinDialog;
    /**
     * The entry highlighted before the popup opened, not the clicked one.
     */
    final int position;
    final ErrorThrottle pinManager;

    PinDialogDismissListener(SettingsMainFragment fragment, PincodePopup pinDialog, int position, ErrorThrottle pinManager)
    {
        this.fragment = fragment;
        this.pinDialog = pinDialog;
        this.position = position;
        this.pinManager = pinManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        // Cancel and back are checked first, so compareAndTrack is reached only for a popup that
        // was actually submitted.
        if (pinDialog.backPressed || pinDialog.cancelled)
        {
            // pin cancel - don't change selection
            fragment.highlightItem(position);
        }
        else if (pinManager.compareAndTrack(pinDialog.pin,
            HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getName()))
        {
            fragment.openSection(2);
        }
        else
        {
            // wrong pin - restore the previous selection
            fragment.highlightItem(position);
            Toast.makeText(AndroidUtility.getCurrentActivity(),
                Application.getString(UiString.popupPincodeErrIncorrectPin),
                Toast.LENGTH_SHORT).show();
        }
    }
}
