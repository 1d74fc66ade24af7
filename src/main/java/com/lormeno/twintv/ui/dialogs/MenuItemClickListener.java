/*
 * Handles a tap on one menu entry: it records the entry's id as the selected one, decides whether
 * other screens must be closed, sends a broadcast, registers a UI trigger named after the entry's
 * title, runs the entry's action and then dismisses the menu. The menu, entry, section and action
 * are fixed at construction, so one listener instance serves exactly one entry.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.View;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui2.popups.PopupDialog2;

final class MenuItemClickListener implements View.OnClickListener {
    final MenuDialog menu;
    final ActionItem menuItem;
    final ContentCatalog section;
    final Action action;
    
    MenuItemClickListener(MenuDialog menuDialog, ActionItem menuItem, ContentCatalog section, Action action) {
        menu = menuDialog;
        this.menuItem = menuItem;
        this.section = section;
        this.action = action;
    }
    
    @Override
    public final void onClick(final View v) {
        MenuDialog.selectedId = menuItem.getId();
        // Closing is skipped only when the section points at the screen already on top: a Player
        // while the section's getLogoUrl equals "TPlaybackScrn", or an HMultiPane while it equals
        // "THMultiPane"; every other combination leaves closeall true.
        boolean isPlayerLaunched = AndroidUtility.getCurrentActivity() instanceof Player && section.getLogoUrl().equals("TPlaybackScrn");
        boolean isMpLaunched = AndroidUtility.getCurrentActivity() instanceof HMultiPane && section.getLogoUrl().equals("THMultiPane");
        boolean closeall = !isPlayerLaunched && !isMpLaunched;
        if (closeall) {
            TwinTVBaseActivity.sendActivityCreated(menu.getContext());
        }
        
        AbstractSettingsActivity.sendWildcardBroadcast(menu.getContext());
        
        MenuDialog.setPendingAction(new Trigger(TriggerType.ui, menuItem.getTitle()));
        // The trigger is registered on the line above before the action runs, and the menu is
        // dismissed only after execute returns.
        action.execute(null, PopupDialog2.pendingAction, v, true);
        menu.dismiss();
    }
}
