/*
 * Dismisses a VoiceSearchDialog on any touch of the view it is attached to, first recording a
 * KEYCODE_TOUCH key trigger as the pending action.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

final class DismissOnTouchListener implements View.OnTouchListener {

    final VoiceSearchDialog dialog;

    DismissOnTouchListener(VoiceSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {

        // capture inside touch to
        // dismiss the dialog
        VoiceSearchDialog.setPendingAction(new Trigger(TriggerType.key, "KEYCODE_TOUCH"));

        dialog.dismiss();

        // Returning false leaves the touch unconsumed.
        return false;
    }

}
