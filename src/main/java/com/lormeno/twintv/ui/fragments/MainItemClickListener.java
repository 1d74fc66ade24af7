/*
 * Handles a click on one entry of the settings list. Entry 2 is gated by the master PIN when the
 * first household interface supports that setting and the entry's details are not already showing.
 * If the ErrorThrottle is not locked, the entry is highlighted and a PIN popup opens, and
 * PinDialogDismissListener later decides whether to open the section or restore the previous
 * highlight. If it is locked, a locked message is shown instead. Any other click opens its section
 * directly.
 */
package com.lormeno.twintv.ui.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.ErrorThrottle;
import com.lormeno.twintv.ui2.popups.PopupDialog;

/**
 * Handles clicks on settings items (asks for the pin before opening item 2).
 */
final class MainItemClickListener
    implements View.OnClickListener
{
    final SettingsMainFragment fragment;
    /**
     * Index of the clicked entry in the settings list; 2 is the PIN-protected entry.
     */
    final int position;

    MainItemClickListener(SettingsMainFragment fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    /**
     * Re-clicking entry 2 while its details pane already shows it skips the PIN check and reopens
     * it directly through openSection.
     */
    @Override
    public final void onClick(final View view)
    {
        // Check the pin if item 2 is opened from the settings list, unless its
        // details are already shown.
        if (position == 2
            && (!fragment.detailsPaneVisible || fragment.selectedIndex != position)
            && HandlerRegistry.getInstance().getHouseholdInterfaces()[0].isSupported(HouseholdSetting.MASTERPIN))
        {
            ErrorThrottle pinManager = ErrorThrottle.getInstance();
            if (!pinManager.isLocked())
            {
                PincodePopup pinDialog = new PincodePopup(AndroidUtility.getCurrentActivity());
                // Captured before highlighting, so that a cancelled popup or a wrong PIN can put
                // the old highlight back.
                int previousIndex = fragment.selectedIndex;
                fragment.highlightItem(2);
                // The listener gets the popup itself so it can read the entered PIN and the cancel
                // flags once the popup closes.
                pinDialog.setOnDismissListener(new PinDialogDismissListener(fragment, pinDialog, previousIndex, pinManager));
                pinDialog.setPopupName("PINPopup");
                pinDialog.showWithoutButton(TriggerType.content, (CharSequence) Application.getString(UiString.filterPopupAdult));
            }
            else
            {
                // pin entry is locked - show the locked message
                SystemMessage message = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_pincodeLocked);
                // Falls back to a locally built warning with the locked text when the profile
                // provides no such notice.
                if (message == null)
                {
                    message = new SystemMessage(Application.getString(UiString.genWarning),
                        Application.getString(UiString.popupPincodeErrLocked), null);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
                builder.setMessage(message.getBody());
                // Not cancelable, so the dialog closes only through its buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(Application.getString(UiString.genOk), new DismissClickListener(fragment));
                if (message.getHelpButton() != null)
                {
                    // The help button is labelled with the help item's code and has no click
                    // listener of its own; PopupDialog receives the same help item below.
                    builder.setNeutralButton(message.getHelpButton().getCode(), null);
                }
                PopupDialog popup = new PopupDialog(builder.create());
                popup.setTitle(message.getTitle());
                popup.setHelpItem(message.getHelpButton());
                popup.setDefaultIcon();
                popup.show(true, message.getHelpButton() != null);
            }
        }
        else
        {
            fragment.openSection(position);
        }
    }
}
