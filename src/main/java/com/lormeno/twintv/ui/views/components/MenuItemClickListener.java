/*
 * Handles a tap on one menu tile and does nothing while PersistentMenu.forceRefresh is set. It
 * records the tile's id as selected and sends the open and wildcard broadcasts. It then stores a
 * UI trigger named after the tile's title and runs the tile's action with that trigger and the
 * tapped view.
 */
package com.lormeno.twintv.ui.views.components;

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

final class MenuItemClickListener implements View.OnClickListener {
  final PersistentMenu menu;
  final ActionItem item;
  final ContentCatalog section;
  final Action handler;

  MenuItemClickListener(PersistentMenu menu, ActionItem item, ContentCatalog section, Action handler) {
    this.menu = menu;
    this.item = item;
    this.section = section;
    this.handler = handler;
  }

  @Override
  public final void onClick(View view) {
    // Ignore clicks while a refresh is forced
    if (!PersistentMenu.forceRefresh) {
      // Remember selected item id
      PersistentMenu.selectedItemId = item.getId();

      // Send open event unless the current screen already is the target
      boolean isPlaybackScreen = AndroidUtility.getCurrentActivity() instanceof Player && section.getLogoUrl().equals("TPlaybackScrn");
      // The section's logo URL doubles as a screen marker; for example, a tile marked
      // "THMultiPane" tapped while an HMultiPane is in front sets this flag, so only the wildcard
      // broadcast goes out.
      boolean isHMultiPane = AndroidUtility.getCurrentActivity() instanceof HMultiPane && section.getLogoUrl().equals("THMultiPane");
      boolean sendDummyOpenEvent = !(isPlaybackScreen || isHMultiPane);
      if (sendDummyOpenEvent) {
        TwinTVBaseActivity.sendActivityCreated(menu.getContext());
      }
      AbstractSettingsActivity.sendWildcardBroadcast(menu.getContext());

      // Create UI trigger
      Trigger uiTrigger = new Trigger(TriggerType.ui, item.getTitle());
      // The trigger is stored before execute so it is already in place while the action runs.
      TwinTVBaseActivity.setTrigger(uiTrigger);

      // Execute action
      handler.execute(null, uiTrigger, view, true);
    }
  }
}
