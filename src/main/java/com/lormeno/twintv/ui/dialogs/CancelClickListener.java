/*
 * Cancel button handler for ActionMenuDialog: records a UI trigger named "Cancelbutton" as the
 * pending action, then dismisses the dialog.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.View;

import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

/**
* Handles cancel button.
*/
final class CancelClickListener implements android.view.View.OnClickListener 
{

    private final ActionMenuDialog dialog;

    CancelClickListener(ActionMenuDialog menuDialog) 
    {
        dialog = menuDialog;
    }

    public final void onClick(View view) 
    {
        // Set first, so the pending action is recorded before the dialog closes.
        ActionMenuDialog.setPendingAction(new Trigger(TriggerType.ui, "Cancelbutton"));
        dialog.dismiss();
    }
}
