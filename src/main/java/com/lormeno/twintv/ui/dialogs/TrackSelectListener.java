/*
 * Click handler for one action item in ActionMenuDialog: it dismisses the menu, and unless the
 * item is already selected, records a trigger named by the item's title, stores any track or
 * recording-interface choice in the menu model's extras, then runs the item's action with that
 * model.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.View;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui2.popups.PopupDialog2;

import java.util.HashMap;

/**
 * Executes the selected action item.
 * Audio, subtitle and recording interface choices are first stored in the menu model's extras.
 */
final class TrackSelectListener implements android.view.View.OnClickListener {
    private final ActionMenuDialog dialog;

    private final ActionItem item;

    TrackSelectListener(ActionMenuDialog menuDialog, ActionItem actionItem) {
        dialog = menuDialog;
        item = actionItem;
    }

    public final void onClick(View view) {
        boolean flag = true;

        // Dismissal happens first, even for an already selected item, which then does nothing
        // more.
        dialog.dismiss();
        if (item.isSelected()) {
            flag = false;
        }
        if (!flag) {
            return;
        }
        ActionMenuDialog.setPendingAction(new Trigger(TriggerType.ui, item.getTitle()));
        HashMap map = new HashMap();

        // subtitle3 carries the choice: "AUD_" and "SUB_" keep the text after the 4-character
        // prefix, so "AUD_eng" stores name "eng"; "SUB_off" stores a null name; "RECIF" keeps the
        // text after its 5 characters. Track maps get a channel id only when the resolved leaf is
        // a Channel.
        if (item.getSubtitle3() != null && item.getSubtitle3().startsWith("AUD_")) {
            map.put("name", item.getSubtitle3().substring(4));
            map.put("user", "true");
            if (dialog.menuModel.resolveLeaf() instanceof Channel) {
                map.put("channel", ((Channel) dialog.menuModel.resolveLeaf()).getId());
            }
            dialog.menuModel.getExtras().put("AUDIO_TRACK", map);
        } else if (item.getSubtitle3() != null && item.getSubtitle3().startsWith("SUB_")) {
            if (item.getSubtitle3().equals("SUB_off")) {
                map.put("name", null);
            } else {
                map.put("name", item.getSubtitle3().substring(4));
            }
            map.put("user", "true");
            if (dialog.menuModel.resolveLeaf() instanceof Channel) {
                map.put("channel", ((Channel) dialog.menuModel.resolveLeaf()).getId());
            }
            dialog.menuModel.getExtras().put("SUB_TRACK", map);
        } else if (item.getSubtitle3() != null && item.getSubtitle3().startsWith("RECIF")) {
            dialog.menuModel.getExtras().put("RECMGMT_INTERFACE", item.getSubtitle3().substring(5));
        }
        // Extras are written before the action runs with the shared pending trigger.
        item.getAction().execute(dialog.menuModel, PopupDialog2.pendingAction, view);
    }
}
