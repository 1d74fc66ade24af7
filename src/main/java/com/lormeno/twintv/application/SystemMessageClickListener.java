/*
 * Handles the help action on a system message shown by ShowSystemMessageRunnable, reading the
 * message through parent.info. It tries the profile's help action first, which needs a household
 * whose first community is non-null and a profile help action, then the help button's URL, then a
 * configured fallback URL, and does nothing if none is available.
 */
package com.lormeno.twintv.application;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class SystemMessageClickListener implements android.view.View.OnClickListener {
    final ShowSystemMessageRunnable parent;

    SystemMessageClickListener(ShowSystemMessageRunnable showsystemmessagerunnable) {
        super();
        parent = showsystemmessagerunnable;
    }

    @Override
    public final void onClick(View view) {
        // Only the first household interface is consulted.
        Program program = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();
        if (program != null && program.getCommunities() != null && program.getCommunities().size() > 0 && program.getCommunities().get(0) != null && SessionData.getInstance().getProfile().getHelpAction() != null) {
            Action action = new Action(SessionData.getInstance().getProfile().getHelpAction());
            BrowsePath browsepath = new BrowsePath(action.getScreen(), action.getItem());
            // Child catalogs are searched only when there are at least two; for example, four
            // children with the button in the first give HELPITEM_CATALOG_INDEX 0.
            if (action.getItem().getFilteredChildren().size() > 1) {
                // The loop keeps going after a match, so each further match repeats put with the
                // same key.
                for (int i = 0; i < action.getItem().getFilteredChildren().size(); i++) {
                    if (((Catalog) action.getItem().getFilteredChildren().get(i)).containsItem(parent.info.getHelpButton())) {
                        browsepath.getExtras().put("HELPITEM_CATALOG_INDEX", i);
                    }
                }

            }
            browsepath.getExtras().put("HELPITEM_SELECTION", parent.info.getHelpButton().getId());
            // Clearing the item must follow the BrowsePath construction and the child search,
            // which both read it.
            action.setItem((Catalog) null);
            action.execute(browsepath, new Trigger(TriggerType.ui, parent.info.getHelpButton()), null, false);
        } else if (parent.info.getHelpButton() != null && parent.info.getHelpButton().getUrl() != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(parent.info.getHelpButton().getUrl()));
            // The browser opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AndroidUtility.getCurrentActivity().startActivity(intent);
        } else if (Settings2.getConfig("SystemMessage.UiControl.action", null) != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(Settings2.getConfig("SystemMessage.UiControl.action", null)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AndroidUtility.getCurrentActivity().startActivity(intent);
            return;
        }
    }
}
