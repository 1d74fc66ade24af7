/*
 * Deletes a recording schedule through the recording manager as a background task and reports a
 * failure to the user. onPreExecute disables the triggering view so it cannot be pressed twice.
 * doInBackground removes only the first schedule it is given and logs an NPVRDelete action.
 * onPostExecute shows an error popup when a HandlerException came back and re-enables the view in
 * every case; each use of the view is null-guarded.
 */
package com.lormeno.twintv.data.entities;

import android.view.View;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class NpvrDeleteRecordingTask extends BackgroundTask {
    /** The member data. */
    final Action owner;
    final View view;
    final RecordingManager pvrHandler;
    final Trigger source;

    /**
     * The Constructor.
     */
    NpvrDeleteRecordingTask(final Action owner, final View view, final RecordingManager pvrHandler,
        final Trigger source) {
        this.owner = owner;
        this.view = view;
        this.pvrHandler = pvrHandler;
        this.source = source;
    }

    /**
     * Implements doInBackground.
     *
     * @see com.lormeno.twintv.data2.async.BackgroundTask#doInBackground(java.lang.Object[])
     */
    public Object doInBackground(final Object[] schedules) {
        // The cast requires the task to be started with RecordingSchedule arguments. The result is
        // null on success or the caught HandlerException, which onPostExecute then inspects.
        return deleteScheduledRecording((RecordingSchedule[]) schedules);
    }

    /**
     * Implements onPostExecute.
     * 
     * @see com.lormeno.twintv.data2.async.BackgroundTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(final Object exception) {
        // error handling
        if (exception != null) {
            // The popup shows the error response's body and title, and offers a help button only
            // when the response has a default help button.
            new PopupDialog(AndroidUtility.getCurrentActivity(),
                ((HandlerException) exception).getErrorResponse().getBody(),
                ((HandlerException) exception).getErrorResponse().getTitle(),
                ((HandlerException) exception).getErrorResponse().getDefaultHelpButton(),
                false)
                .show(true, ((HandlerException) exception).getErrorResponse().getDefaultHelpButton() != null);
        }
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * Implements onPreExecute.
     * 
     * @see com.lormeno.twintv.data2.async.BackgroundTask#onPreExecute()
     */
    protected void onPreExecute() {
        if (view != null) {
            view.setEnabled(false);
        }
    }

    /**
     * Delete the scheduled recording.
     * 
     * @param schedules the schedules
     */
    private HandlerException deleteScheduledRecording(final RecordingSchedule... schedules) {
        try {
            // When remove throws, the exception is returned before the logging step, so only
            // successful deletions are logged.
            pvrHandler.remove(schedules[0]);
        } catch (HandlerException x) {
            return x;
        }
        // The first logging interface receives the schedule id, its start mode, its week count as
        // text (for example 3 becomes "3") and a null fourth value.
        HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(source,
            "NPVRDelete", new String[]{ schedules[0].getId(), schedules[0].startMode
                .toString(), "" + schedules[0].getWeekCount(), null });

        return null;
    }
}
