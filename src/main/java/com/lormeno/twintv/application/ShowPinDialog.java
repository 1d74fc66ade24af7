/*
 * Opens a PIN entry popup over the player, titled with the player's current item, and hands the
 * result to PinDismissListener.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.ErrorThrottle;

/**
 * A runnable that shows a PIN code entry dialog for the {@link Player}.
 */
final class ShowPinDialog implements Runnable {
    final Player player;
    /**
     * Checks the entered PIN inside PinDismissListener.
     */
    final ErrorThrottle callback;
    final Item content;

    ShowPinDialog(Player player, ErrorThrottle callback, Item content) {
        this.player = player;
        this.callback = callback;
        this.content = content;
    }

    @Override
    public final void run() {
        PincodePopup dialog = new PincodePopup(this.player);
        // The listener is set before showing so every dismissal reaches it. It reads player,
        // callback and content from this runnable.
        dialog.setOnDismissListener(new PinDismissListener(this, dialog));
        dialog.showWithoutButton(TriggerType.content, player.getCurrentItem().getTitle());
    }
}
