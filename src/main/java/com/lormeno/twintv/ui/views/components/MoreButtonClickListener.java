/*
 * Opens the MenuMore screen for the overflow tiles of a menu row, unless a forced refresh is in
 * progress. Before starting it, the click sets a "Morebutton" UI trigger. The item list is
 * registered under a fresh action id, and only that id travels in the intent.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Intent;
import android.view.View;

import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

import java.util.List;

final class MoreButtonClickListener implements View.OnClickListener {
  final PersistentMenu menu;
  final List items;
  final int position;

  MoreButtonClickListener(PersistentMenu menu, List items, int position) {
    this.menu = menu;
    this.items = items;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    if (!PersistentMenu.forceRefresh) {
      TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.ui, "Morebutton"));
      TwinTVBaseActivity.setScreenOpenTrigger(new Trigger(TriggerType.ui, "Morebutton"), false);
      Intent intent = new Intent(menu.getContext(), MenuMore.class);
      // Amount of tiles to show
      int size = items.size();
      menu.getContext();
      // For example, 12 items and getNumColumns(position) of 5 give 12 - (5 - 1) = 8 tiles to
      // show.
      intent.putExtra("TO_BE_SHOWN", size - (PersistentMenu.getNumColumns(position) - 1));
      // The items themselves
      int ctrlId = TwinTVBaseActivity.nextActionId();
      // The list itself is not put in the intent; only its id is, under the "UiControls" extra.
      TwinTVBaseActivity.putPendingList(ctrlId, items);
      intent.putExtra("UiControls", ctrlId);
      menu.getContext().startActivity(intent);
    }
  }
}
