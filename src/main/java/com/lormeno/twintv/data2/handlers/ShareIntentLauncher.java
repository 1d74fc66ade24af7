package com.lormeno.twintv.data2.handlers;

import android.content.Intent;

import com.lormeno.twintv.data.context.AndroidUtility;

/**
 * Task that launches the share ui.
 *
 */
final class ShareIntentLauncher implements Runnable {

    /**
     * Task that created this launcher.
     */
    final SharePickerTask task;
    /**
     * Chooser intent to start.
     */
    final Intent shareIntent;

    /**
     * Constructs a new <code>ShareIntentLauncher</code> object.
     *
     * @param task
     * the task that created this launcher
     * @param shareIntent
     * the chooser intent to start
     */
    ShareIntentLauncher(SharePickerTask task, Intent shareIntent) {
      this.task = task;
      this.shareIntent = shareIntent;
    }

    @Override
    public final void run() {
      // The chooser starts on whichever activity is current when this runs, which may not be the
      // one whose package manager was queried.
      AndroidUtility.getCurrentActivity().startActivity(shareIntent);
    }

}
