/*
 * Picks the next reminder to display. It first dismisses and untracks any dialog the handler still
 * holds. It then shows the emergency message if it is active and not yet handled; otherwise it
 * shows the first listed message that is active now, has isNotify false and is not yet handled.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Reminder;

import java.util.ArrayList;

final class ShowNextDialogRunnable implements Runnable
{
    final IViewHandler handler;

    ShowNextDialogRunnable(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (this.handler.pendingRecordings == null) {
            this.handler.pendingRecordings = new ArrayList();
        }

        Reminder reminder;
        int index;
        boolean isActive;
        if (this.handler.currentDialog != null) {
            // A dialog with no window is treated as gone and cleared, so it is neither dismissed
            // nor untracked.
            if (this.handler.currentDialog.getDialog().getWindow() == null) {
                this.handler.currentDialog = null;
            }

            if (this.handler.currentDialog != null && this.handler.currentDialog.getDialog().isShowing()) {
                try {
                    this.handler.currentDialog.getDialog().dismiss();
                } catch (Exception ignored) {
                    // the dialog may already be detached from its window
                }
            }

            if (this.handler.currentDialog != null) {
                AndroidUtility.untrackDialog(this.handler.currentDialog.getDialog());
            }
        }

        long now;
        if (this.handler.emergencyMessage == null) {
            // Show the first active message that was not shown yet
            for (index = 0; index < this.handler.messages.size(); ++index) {
                reminder = (Reminder) this.handler.messages.get(index);
                now = System.currentTimeMillis();
                // Active means now lies in the half-open range from start to end, so a message
                // ending at time T is no longer shown at exactly T.
                isActive = now >= reminder.getStartTime() && now < reminder.getEndTime();
                if (!reminder.isNotify() && isActive && !this.handler.pendingRecordings.contains(reminder.getId())) {
                    this.handler.showMessage(reminder);
                    break;
                }
            }
        } else if (!this.handler.pendingRecordings.contains(this.handler.emergencyMessage.getId())) {
            now = System.currentTimeMillis();
            boolean isEmergencyActive = now >= this.handler.emergencyMessage.getStartTime() && now < this.handler.emergencyMessage.getEndTime();
            if (isEmergencyActive) {
                this.handler.showMessage(this.handler.emergencyMessage);
            }
        }

    }
}
