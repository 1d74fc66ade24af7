/*
 * Click handler for a PopupDialog's neutral help button. With a household that has a first
 * community and a profile help action, it opens the help screen on the owner's help item;
 * otherwise it opens the help item's URL in a viewer.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class HelpItemClickListener implements View.OnClickListener {
  final PopupDialog owner;

  HelpItemClickListener(PopupDialog owner) {
    super();
    this.owner = owner;
  }

  public final void onClick(View v) {
    Program household = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();
    // Every condition must hold for in-app help: a household, a non-empty community list with a
    // non-null first entry, and a help action.
    if(household != null && household.getCommunities() != null && household.getCommunities().size() > 0 &&
        household.getCommunities().get(0) != null && SessionData.getInstance().getProfile().getHelpAction() != null) {
      Action action = new Action(SessionData.getInstance().getProfile().getHelpAction());
      BrowsePath path = new BrowsePath(action.getScreen(), action.getItem());
      // The catalog index is recorded only when there are several child catalogs; if more than one
      // contains the item, the last match is stored.
      if(action.getItem().getFilteredChildren().size() > 1) {
        int i;
        for(i = 0; i < action.getItem().getFilteredChildren().size(); ++i) {
          if(((Catalog)action.getItem().getFilteredChildren().get(i)).containsItem(this.owner.helpItem)) {
            path.getExtras().put("HELPITEM_CATALOG_INDEX", i);
          }
        }
      }

      // The help screen receives the item's name as its selection key.
      path.getExtras().put("HELPITEM_SELECTION", this.owner.helpItem.getName());
      // The path has already captured the catalog, and the action runs with its own item cleared.
      action.setItem((Catalog) null);
      action.execute(path, new Trigger(TriggerType.ui, this.owner.helpItem), null, false);
    }
    else {
      // Without a help item or URL the tap does nothing.
      if(this.owner.helpItem != null && this.owner.helpItem.getUrl() != null) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.owner.helpItem.getUrl()));
        // The viewer starts in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          AndroidUtility.getCurrentActivity().startActivity(intent);
        } catch (final ActivityNotFoundException e) {
          // No app can open this link; ignore the tap.
        }
      }
    }
  }
}
