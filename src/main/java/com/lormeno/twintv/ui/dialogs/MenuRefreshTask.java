/*
 * Rebuilds the items of an open menu in the background: it takes the action items of the menu's
 * current section, removes those that should not appear, marks the current selection and hands the
 * remainder to buildItems. The menu's loaded flag is set only after this work has finished.
 */
package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class MenuRefreshTask extends BackgroundTask {
    final MenuDialog menu;
    
    MenuRefreshTask(MenuDialog menuDialog) {
        menu = menuDialog;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        long start = System.currentTimeMillis();
        
        List<ActionItem> menuItems;
        // Without content the list is empty, so selectCurrent and buildItems still run, just with
        // no items.
        if (menu.content == null) {
            menuItems = new ArrayList<ActionItem>();
        } else {
            menuItems = menu.content.getSection().getAssets();
        }
        
        PlaybackManager play = HandlerRegistry.getInstance().getLicensingInterfaces()[0];
        for (Iterator<ActionItem> m = menuItems.iterator(); m.hasNext();) {
            ActionItem menuItem = m.next();
            boolean isSettings = false;
            Catalog child = menuItem.getAction().getItem();
            if (child != null) {
                play.isEntitled(child.getSource());
                child.loadChildren();
                
                // An entry is dropped when its catalog is visible but has no filtered children
                // after loading, or when its source is not entitled; the iterator's remove lets
                // the list shrink during the loop.
                if ((child.getFilteredChildren().size() == 0 && child.isVisible()) || play.isEntitled(child.getSource()) != EntitlementResult.ok) {
                    m.remove();
                }
            } else {
                // Settings is altijd zichtbaar
                isSettings = menuItem.getTitle().toLowerCase().contains("settings");
                
                // Catalog-less entries survive only when their lowercased title contains
                // "settings".
                if (!isSettings) {
                    m.remove();
                }
            }
        }
        
        MenuDialog.selectCurrent(menuItems);
        menu.buildItems(menuItems);
        
        long took = System.currentTimeMillis() - start;
        String s = "<<< Menu.initializeOLD STARTUP ttook " + took + " ms.";
        
        return null;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        menu.loaded = true;
    }
}
