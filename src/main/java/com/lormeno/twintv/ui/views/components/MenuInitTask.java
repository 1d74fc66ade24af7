/*
 * Decides, off the UI thread, which items of each pending menu section are shown. Each decision is
 * cached in PersistentMenu.itemVisibility, and each visible item also gets an icon selector in
 * PersistentMenu.menuDrawables. An item with a catalog is hidden when its source is not entitled,
 * or when the catalog is visible but has no filtered children. An item without a catalog is kept
 * only when its title contains "settings".
 */
package com.lormeno.twintv.ui.views.components;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.Iterator;
import java.util.List;

final class MenuInitTask extends BackgroundTask {

  @Override
  protected final Object doInBackground(Object ... args) {
    long startTime = System.currentTimeMillis();
    // Only the first licensing interface is consulted for entitlement.
    PlaybackManager play = HandlerRegistry.getInstance().getLicensingInterfaces()[0];
    Iterator iterator = SessionData.getInstance().getProfile().getPendingList().iterator();
    while (iterator.hasNext()) {
      ContentCatalog section = (ContentCatalog) iterator.next();
      for (ActionItem actionItem : (List<ActionItem>) section.getAssets()) {
        // A null lookup means no decision yet; items already decided, true or false, are skipped,
        // so each is evaluated once while the map keeps its entry.
        if (PersistentMenu.itemVisibility.get(actionItem) == null) {
          boolean visible = true;
          final Catalog item = actionItem.getAction().getItem();
          if (item != null) {
            item.markCompleted();
            if ((item.getSource() != null) && (play.isEntitled(item.getSource()) != EntitlementResult.ok)) {
              visible = false;
            }
            if (item.isVisible()) {
              // Children are loaded only for visible catalogs, since the emptiness test below only
              // needs them in that case.
              item.loadChildren();
            }
            // For example, an entitled, visible catalog with zero filtered children is hidden,
            // while an entitled catalog that is not visible is kept.
            if (!(visible && (!item.isVisible() || (item.getFilteredChildren().size() > 0)))) {
              visible = false;
            }
          } else {
            // Lower-casing makes the match case-insensitive, so "Settings" also keeps the item.
            if (!actionItem.getTitle().toLowerCase().contains("settings")) {
              visible = false;
            }
          }
          PersistentMenu.itemVisibility.put(actionItem, visible);
          if (visible) {
            PersistentMenu.menuDrawables.put(actionItem, PersistentMenu.createIconSelector(actionItem));
          }
        }
      }
    }
    new StringBuilder("<<< Menu.initialize STARTUP ttook ").append(System.currentTimeMillis() - startTime)
        .append(" ms.");
    return null;
  }
}
