/*
 * Sends a recording schedule to a remote device as a background task, using the first RPC
 * interface in the handler registry. onPreExecute disables the triggering view. doInBackground
 * adds the first schedule and, only on success, logs it under RemotePVRCreate, the same action
 * name the single-recording task uses. onPostExecute turns a returned HandlerException into an
 * error popup and re-enables the view in every case.
 */
package com.lormeno.twintv.data.entities;

import android.view.View;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class RemotePvrScheduleTask extends BackgroundTask {
    /** The member data. */
    final Action owner;
    final View view;
    final RemoteDevice device;
    final Trigger source;

    /**
     * The Constructor.
     */
    RemotePvrScheduleTask(final Action owner, final View view, final RemoteDevice device,
        final Trigger source) {
        this.owner = owner;
        this.view = view;
        this.device = device;
        this.source = source;
    }

    /**
     * Implements doInBackground.
     *
     * @see com.lormeno.twintv.data2.async.BackgroundTask#doInBackground(java.lang.Object[])
     */
    protected Object doInBackground(final Object[] schedules) {
        // The task must be started with RecordingSchedule arguments; the result is null or the
        // HandlerException thrown by the add call.
        return createSchedule((RecordingSchedule[]) schedules);
    }

    /**
     * Implements onPostExecute.
     * 
     * @see com.lormeno.twintv.data2.async.BackgroundTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(final Object exception) {
        // error handling
        if (exception != null) {
            // A help button appears in the popup only if the error response has a default help
            // button.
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
     * Add the schedule to the remote device.
     * 
     * @param schedules the schedules
     */
    private HandlerException createSchedule(final RecordingSchedule... schedules) {
        // Four log slots are allocated; the fourth is never set and stays null.
        String[] logValues = new String[4];
        RemoteDevice device = this.device;
        // Only the first schedule passed in is sent; later arguments are ignored.
        RecordingSchedule schedule = schedules[0];
        try {
            // The add goes through the first RPC interface, with the device and schedule as
            // arguments.
            HandlerRegistry.getInstance().getRpcInterfaces()[0].add(device, schedule);
        } catch (HandlerException x) {
            // failures are returned for the error popup, the action is not logged
            return x;
        }
        logValues[0] = schedules[0].getId();
        // startMode is read as a field and converted with toString, so the schedule must have a
        // non-null start mode.
        logValues[1] = schedules[0].startMode.toString();
        // Concatenating with an empty string turns the week count into text, so 2 becomes "2".
        logValues[2] = "" + schedules[0].getWeekCount();
        HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(source,
            "RemotePVRCreate", logValues);

        // Returns null on success, so onPostExecute only re-enables the view.
        return null;
    }
}
