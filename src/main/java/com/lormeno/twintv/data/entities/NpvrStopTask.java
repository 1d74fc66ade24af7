/*
 * Stops an ongoing recording through the recording manager as a background task. The triggering
 * view is disabled in onPreExecute. doInBackground stops only the first recording and logs the
 * action. onPostExecute shows an error popup if a HandlerException was returned and re-enables the
 * view regardless.
 */
package com.lormeno.twintv.data.entities;

import android.view.View;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class NpvrStopTask extends BackgroundTask {
    /** The member data. */
    final Action owner;
    final View view;
    final RecordingManager pvrHandler;
    final Trigger source;

    /**
     * The Constructor.
     */
    NpvrStopTask(final Action owner, final View view, final RecordingManager pvrHandler,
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
    public Object doInBackground(final Object[] recordings) {
        // Callers must pass Recording objects; the return value, null or a HandlerException,
        // drives the popup in onPostExecute.
        return stopRecording((Recording[]) recordings);
    }

    /**
     * Implements onPostExecute.
     * 
     * @see com.lormeno.twintv.data2.async.BackgroundTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(final Object exception) {
        // error handling
        if (exception != null) {
            // The error response supplies the popup text. Its default help button decides whether
            // a help button is shown.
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
     * Stop the current recording.
     * 
     * @param recordings the recordings
     */
    private HandlerException stopRecording(final Recording... recordings) {
        try {
            // stop is called rather than remove, on recordings[0] only.
            pvrHandler.stop(recordings[0]);
        } catch (HandlerException x) {
            return x;
        }
        // The stop is logged under the action name NPVRDelete, with the recording id and three
        // null values. A failed stop returns earlier and is not logged.
        HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(source,
            "NPVRDelete", new String[]{ recordings[0].getId(), null, null, null, });

        return null;
    }
}
