/*
 * Opens the MenuMore screen for the menu's overflow, passing the item list through a pending-list
 * id and dismissing the menu before starting it.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Intent;
import android.view.View;

import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

import java.util.List;

final class MoreButtonListener implements View.OnClickListener {
    final MenuDialog menu;
    final List items;
    final int position;
    
    MoreButtonListener(MenuDialog menuDialog, List items, int position) {
        menu = menuDialog;
        this.items = items;
        this.position = position;
    }
    
    @Override
    public final void onClick(View v) {
        MenuDialog.setPendingAction(new Trigger(TriggerType.ui, "Morebutton"));
        TwinTVBaseActivity.setScreenOpenTrigger(new Trigger(TriggerType.ui, "Morebutton"), false);
        Intent intent = new Intent(menu.getContext(), MenuMore.class);
        // TO_BE_SHOWN is the item count minus one less than the column count; with 10 items and 4
        // columns that gives 10 - 3 = 7.
        intent.putExtra("TO_BE_SHOWN", items.size() - (MenuDialog.getNumColumns(position) - 1));
        int id = TwinTVBaseActivity.nextActionId();
        // Only the id travels in the intent; the list itself is stored under it.
        TwinTVBaseActivity.putPendingList(id, items);
        intent.putExtra("UiControls", id);
        menu.dismiss();
        menu.getContext().startActivity(intent);
    }
}
