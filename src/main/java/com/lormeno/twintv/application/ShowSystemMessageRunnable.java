/*
 * Shows a system message in the player's error layout; its help action, when present, goes on the
 * main error button, while the separate help button is hidden.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.SystemMessage;

final class ShowSystemMessageRunnable implements Runnable {
    final Player player;
    final SystemMessage info;

    ShowSystemMessageRunnable(Player player1, SystemMessage systemmessage) {
        super();
        player = player1;
        info = systemmessage;
    }

    @Override
    public final void run() {
        // Pending hide, info and UI tasks are dropped and one UI update is queued before the
        // layout changes.
        player.pageLayout.removeCallbacks(player.cancelHideTask);
        player.pageLayout.removeCallbacks(player.showInfoLayersTask);
        player.pageLayout.removeCallbacks(player.updateUiTask);
        player.pageLayout.post(player.updateUiTask);
        // initialState stays true until HideErrorLayoutRunnable clears it.
        player.initialState = true;
        // With no default help button the main button is GONE, leaving only title and body.
        if (info.getDefaultHelpButton() != null) {
            player.errorButtonView.setText(Application.getString(UiString.systemMessageHelp));
            player.errorButtonView.setOnClickListener(new SystemMessageClickListener(this));
            player.errorButtonView.setVisibility(View.VISIBLE);
        } else {
            player.errorButtonView.setVisibility(View.GONE);
        }
        player.errorTitleView.setText(info.getTitle());
        player.errorMessageView.setText(info.getBody());
        player.errorHelpButtonView.setVisibility(View.GONE);
        player.errorLayout.setVisibility(View.VISIBLE);
    }
}
