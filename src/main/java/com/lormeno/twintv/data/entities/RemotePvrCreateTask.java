/*
 * Adds a recording to a remote device as a background task and logs it. onPreExecute disables the
 * triggering view. createRecording adds only the first recording and logs its id and channel id
 * under RemotePVRCreate. It returns null after logging, so onPostExecute re-enables the view and
 * shows the error popup only for a non-null HandlerException result.
 */
package com.lormeno.twintv.data.entities;

import android.view.View;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class RemotePvrCreateTask extends BackgroundTask {
    /** The member data. */
    final Action owner;
    final View view;
    final RemoteDevice device;
    final Trigger source;

    /**
     * The Constructor.
     */
    RemotePvrCreateTask(final Action owner, final View view, final RemoteDevice device,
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
    protected Object doInBackground(final Object[] recordings) {
        // The task must be started with Recording arguments, since the array is cast before use.
        return createRecording((Recording[]) recordings);
    }

    /**
     * Implements onPostExecute.
     * 
     * @see com.lormeno.twintv.data2.async.BackgroundTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(final Object exception) {
        // error handling
        if (exception != null) {
            // The popup takes its body, title and optional help button from the exception's error
            // response.
            new PopupDialog(AndroidUtility.getCurrentActivity(),
                ((HandlerException) exception).getErrorResponse().getBody(),
                ((HandlerException) exception).getErrorResponse().getTitle(),
                ((HandlerException) exception).getErrorResponse().getDefaultHelpButton(),
                false)
                .show(true, ((HandlerException) exception).getErrorResponse().getDefaultHelpButton() != null);
        }
        // The view is re-enabled after the popup is built, whether or not an error occurred.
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
     * Record the recording on the remote device.
     * 
     * @param recordings the recordings
     */
    private HandlerException createRecording(final Recording... recordings) {
        // The log array has four slots; only the first two are filled here, so the last two stay
        // null.
        String[] logValues = new String[4];
        // Only the first recording is added to the device; any further arguments are ignored.
        device.addRecording(recordings[0]);
        logValues[0] = recordings[0].getId();
        // This requires the recording to have an event with a channel, because the channel id is
        // read through both.
        logValues[1] = recordings[0].getEvent().getChannel().getId();
        HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(source,
            "RemotePVRCreate", logValues);

        return null;
    }
}
