/*
 * Handles a pincode-protected item: with a pincode notice in the profile it shows the error layout
 * whose main button opens the parental dialog, and without one it opens the parental dialog at
 * once. The notice also decides whether the help button appears, wired to
 * PincodeHelpClickListener.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;

final class ShowPincodeRunnable implements Runnable {
    final Player player;
    final Item event;

    ShowPincodeRunnable(Player player1, Item item) {
        super();
        player = player1;
        event = item;
    }

    @Override
    public final void run() {
        SystemMessage systemmessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_pincodeProtectedEvent);
        if (systemmessage != null) {
            // Removing the three pending tasks before posting updateUiTask leaves exactly one UI
            // update queued.
            player.pageLayout.removeCallbacks(player.cancelHideTask);
            player.pageLayout.removeCallbacks(player.showInfoLayersTask);
            player.pageLayout.removeCallbacks(player.updateUiTask);
            player.pageLayout.post(player.updateUiTask);
            player.initialState = true;
            // The main button opens the same parental dialog as the no-notice branch, using the
            // stored event.
            player.errorButtonView.setOnClickListener(new PincodeClickListener(this));
            player.errorButtonView.setVisibility(View.VISIBLE);
            player.errorTitleView.setText(systemmessage.getTitle());
            player.errorMessageView.setText(systemmessage.getBody());
            player.errorButtonView.setText(Application.getString(UiString.playerEnterPincode));
            // Without a default help button the help button is hidden, so a help button from an
            // earlier notice does not linger.
            if (systemmessage.getDefaultHelpButton() != null) {
                player.errorHelpButtonView.setVisibility(View.VISIBLE);
                player.errorHelpButtonView.setText(Application.getString(UiString.systemMessageHelp));
                player.errorHelpButtonView.setOnClickListener(new PincodeHelpClickListener(this, systemmessage));
            } else {
                player.errorHelpButtonView.setVisibility(View.GONE);
            }
            player.errorLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            Player.showParentalDialog(player, event);
            return;
        }
    }
}
