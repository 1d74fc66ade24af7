/*
 * Shows the player's error layout as a guest-login notice whose main button resets the account
 * through GuestLoginClickListener. Built-in guest-login texts are set first and replaced by the
 * profile's guest notice when one exists, and that notice also decides whether the help button
 * appears.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;

final class ShowGuestLoginRunnable implements Runnable {
    final Player player;

    ShowGuestLoginRunnable(Player player1) {
        super();
        player = player1;
    }

    @Override
    public final void run() {
        // Pending hide, info and UI tasks are removed, then the UI task is posted once, so exactly
        // one update is queued.
        player.pageLayout.removeCallbacks(player.cancelHideTask);
        player.pageLayout.removeCallbacks(player.showInfoLayersTask);
        player.pageLayout.removeCallbacks(player.updateUiTask);
        player.pageLayout.post(player.updateUiTask);
        player.initialState = true;
        player.errorButtonView.setOnClickListener(new GuestLoginClickListener(this));
        player.errorButtonView.setVisibility(View.VISIBLE);
        player.errorButtonView.setText(Application.getString(UiString.popupGuestLoginOK));
        player.errorTitleView.setText(Application.getString(UiString.popupGuestLoginTitle));
        player.errorMessageView.setText(Application.getString(UiString.popupGuestLoginDesc));
        // Without a guest notice the help button keeps whatever visibility it had.
        SessionData sessiondata = SessionData.getInstance();
        SystemMessage systemmessage = sessiondata.getProfile().getSystemMessage(NoticeMessage.NM_loggedInAsGuest);
        if (systemmessage != null) {
            player.errorTitleView.setText(systemmessage.getTitle());
            player.errorMessageView.setText(systemmessage.getBody());
            // Help is offered only when the notice has a default help button; the listener gets
            // the whole message.
            if (systemmessage.getDefaultHelpButton() != null) {
                player.errorHelpButtonView.setVisibility(View.VISIBLE);
                player.errorHelpButtonView.setText(Application.getString(UiString.systemMessageHelp));
                player.errorHelpButtonView.setOnClickListener(new GuestHelpClickListener(this, systemmessage));
            } else {
                player.errorHelpButtonView.setVisibility(View.GONE);
            }
        }
        player.errorLayout.setVisibility(View.VISIBLE);
    }
}
