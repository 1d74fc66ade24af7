/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget, not served here): the share dialog.
 * Sharing is not rebuilt: showing content shares nothing and reports to the registered callback
 * that the share was cancelled, as the SDK does when the user closes the dialog.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

public final class ShareDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Registers the callback told of the dialog's result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookCallback) {
        // The callbackManager is ignored; the SDK registers the callback with it, so that results
        // arrive through onActivityResult.
        this.callback = facebookCallback;
    }

    /** Shows a link share. */
    public void show(ShareLinkContent content) {
        cancelled();
    }

    /** Shows an Open Graph share. */
    public void show(ShareOpenGraphContent content) {
        cancelled();
    }

    private void cancelled() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
