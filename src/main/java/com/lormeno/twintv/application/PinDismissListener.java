/*
 * Handles the end of PIN entry. It always clears the player's dialog flag, then checks the entered
 * PIN through the parent's ErrorThrottle, and either unlocks the content or falls back to the
 * player's current state.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;

/**
 * A listener that triggers when the PIN code dialog gets dismissed
 */
final class PinDismissListener implements DialogInterface.OnDismissListener {
    final ShowPinDialog parent;
    final PincodePopup dialog;

    PinDismissListener(ShowPinDialog parent, PincodePopup dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Player.clearDialogShowing(parent.player);
        // Back or cancel skips the check and goes straight to runCurrentState.
        if (!this.dialog.backPressed && !this.dialog.cancelled) {
            // The PIN is compared with the first household interface's household name. A match
            // sets lastRatingValue to the content's rating age, refreshes the UI and title, and
            // returns before runCurrentState.
            if (parent.callback.compareAndTrack(this.dialog.pin, HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getName())) {
                parent.player.lastRatingValue = Player.ratingAgeOf(parent.content);
                parent.player.refreshUi();
                parent.player.applySavedTitle();
                return;
            }
            // A wrong PIN shows a short toast and then still falls through to runCurrentState.
            Toast.makeText(parent.player, Application.getString(UiString.popupPincodeErrIncorrectPin), Toast.LENGTH_SHORT).show();
        }
        parent.player.runCurrentState();
    }
}
