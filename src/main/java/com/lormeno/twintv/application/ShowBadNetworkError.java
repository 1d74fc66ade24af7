/*
 * Shows a network-problem message through the player, preferring the profile's NM_badNetwork
 * system message, unless the player is finishing.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;

/**
 * A runnable that shows an error dialog about network problems, unless the player is finishing.
 */
final class ShowBadNetworkError implements Runnable {
    final Player player;

    ShowBadNetworkError(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.isFinishing()) {
            SystemMessage systemMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_badNetwork);
            // Falls back to a generic error title with the errNetworkProblems text. Unlike
            // ShowNetworkErrorDialog, this goes through Player.showSystemMessage rather than the
            // exitDialog.
            if (systemMessage == null) {
                systemMessage = new SystemMessage(
                    Application.getString(UiString.genError),
                    Application.getString(UiString.errNetworkProblems), null
                );
            }

            Player.showSystemMessage(player, systemMessage);
        }
    }
}
