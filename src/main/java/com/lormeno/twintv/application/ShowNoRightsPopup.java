/*
 * Mutes the player, then either asks for a PIN or explains that the user lacks rights to the
 * content. A household needing a PIN gets the parental dialog; otherwise the profile's message for
 * messageCode is shown, or one built from UI strings.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.api.HouseholdManager;

/**
 * A runable that shows the noRightsPopup.
 */
final class ShowNoRightsPopup implements Runnable {
    final Player player;
    final NoticeMessage messageCode;
    final UiString titleCode;
    final Item content;

    ShowNoRightsPopup(Player player, NoticeMessage messageCode, UiString titleCode, Item content) {
        this.player = player;
        this.messageCode = messageCode;
        this.titleCode = titleCode;
        this.content = content;
    }

    @Override
    public final void run() {
        player.setMuted(true);

        // check if we need to ask for PIN code
        HouseholdManager householdInterface = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
        // A null household counts as no PIN required.
        if (householdInterface.getHousehold() != null
            && householdInterface.getHousehold().isPincodeRequired()) {
            Player.showParentalDialog(player, content);
        } else {
            // show a regular non-rights popup
            SystemMessage message = null;
            // A null messageCode skips the profile lookup and goes straight to the built message.
            if (messageCode != null) {
                message = SessionData.getInstance().getProfile().getSystemMessage(messageCode);
            }
            if (message == null) {
                String title = Application.getString(UiString.popupNorightsTitle);
                String noRightsTitle = Application.getString(titleCode);
                // The titleCode string is a format with one argument, filled with the content
                // title or an empty string. For example, "No rights for %s" with title News gives
                // "No rights for News".
                noRightsTitle = String.format(noRightsTitle, this.content != null ? content.getTitle() : "");
                message = new SystemMessage(title, noRightsTitle, null);
            }
            Player.showSystemMessage(player, message);
        }
    }
}
