/*
 * Fills MenuDialog's static visibility and icon caches ahead of time for every action item in each
 * catalog of the profile's pending list, so later menu builds can read them instead of
 * recomputing. Items that already have an entry in MenuDialog.visibility are skipped, which keeps
 * each item computed once until that map is cleared. Only items judged visible get an icon
 * drawable; hidden ones get a false entry and no icon.
 */
package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.List;

// Preloadtask om menu alvast een paar icons te laten preloaden
final class MenuPreloadTask extends BackgroundTask {
    @Override
    protected final Object doInBackground(Object[] params) {
        long start = System.currentTimeMillis();
        
        PlaybackManager play = HandlerRegistry.getInstance().getLicensingInterfaces()[0];
        
        for (ContentCatalog section : (List<ContentCatalog>) SessionData.getInstance().getProfile().getPendingList()) {
            boolean cachedVisibility;
            for (ActionItem menuItem : (List<ActionItem>) section.getAssets()) {
                if (MenuDialog.visibility.get(menuItem) == null) {
                    Catalog child = menuItem.getAction().getItem();
                    if (child != null) {
                        // The child is marked completed before its source and visibility are
                        // checked, and children are loaded only for visible catalogs, so the
                        // filtered child count below reflects loaded data.
                        child.markCompleted();
                        boolean forceVisible = false;
                        if (child.getSource() == null || play.isEntitled(child.getSource()) == EntitlementResult.ok) {
                            forceVisible = true;
                        }
                        
                        if (child.isVisible()) {
                            child.loadChildren();
                        }
                        
                        boolean entitlementOk = forceVisible;
                        // A catalog is shown when it is entitled and either not visible itself or
                        // holding at least one filtered child; for example, entitled, visible and
                        // with zero filtered children gives false.
                        if (entitlementOk && (!child.isVisible() || child.getFilteredChildren().size() > 0)) {
                            cachedVisibility = true;
                        } else {
                            cachedVisibility = false;
                        }
                    } else {
                        // Settings is altijd zichtbaar
                        final boolean isSettings = menuItem.getTitle().toLowerCase().contains("settings");
                        // Items without a catalog are shown only when their lowercased title
                        // contains "settings", so "Settings" and "TV SETTINGS" both pass.
                        cachedVisibility = isSettings;
                    }
                    
                    MenuDialog.visibility.put(menuItem, cachedVisibility);
                    if (cachedVisibility) {
                        MenuDialog.drawableCache.put(menuItem, MenuDialog.createIconDrawable(menuItem));
                    }
                }
            }
        }
        
        long took = System.currentTimeMillis() - start;
        String s = "<<< Menu.initialize STARTUP ttook " + took + " ms.";
        
        return null;
    }
}
