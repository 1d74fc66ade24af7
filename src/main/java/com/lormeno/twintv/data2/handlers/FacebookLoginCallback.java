/*
 * Receives the outcome of a share, since the callback is typed on Sharer.Result. Success, cancel
 * and error each hide the splash on the current activity. An error is also wrapped in a
 * HandlerException and dispatched to the UI thread.
 */
package com.lormeno.twintv.data2.handlers;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;

final class FacebookLoginCallback implements FacebookCallback<Sharer.Result> {

    FacebookLoginCallback(FacebookHandler fbook) {
        handler = fbook;
    }

    final FacebookHandler handler;

    @Override
    public final void onError(FacebookException facebookexception) {
        // The cast assumes that the current activity is a TwinTVBaseActivity; if it is not, a
        // ClassCastException is thrown.
        TwinTVBaseActivity twintvbaseactivity = (TwinTVBaseActivity) AndroidUtility.getCurrentActivity();
        twintvbaseactivity.hideSplash();
        facebookexception.getMessage();
        // Appending to an empty builder turns a null message into the text "null", so the wrapped
        // exception always has a message.
        TwinTVBaseActivity.dispatchOnUiThread(new HandlerException((new StringBuilder("")).append(facebookexception.getMessage()).toString()));
    }

    @Override
    public final void onCancel() {
        TwinTVBaseActivity twintvbaseactivity = (TwinTVBaseActivity) AndroidUtility.getCurrentActivity();
        twintvbaseactivity.hideSplash();
    }

    @Override
    public final void onSuccess(Sharer.Result result) {
        TwinTVBaseActivity twintvbaseactivity = (TwinTVBaseActivity) AndroidUtility.getCurrentActivity();
        twintvbaseactivity.hideSplash();
    }
}
