/*
 * Checks off the UI thread whether browsing is allowed. When it is not, the owner's activity shows
 * the network error. The task always returns null, so it passes no result on.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.AccountFlag;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class BrowsingCheckTask
  extends BackgroundTask
{
  /**
   * Gives access to the activity that posts the error runnable.
   */
  final StartTaskRunnable owner;
  
  BrowsingCheckTask(StartTaskRunnable paramStartTaskRunnable)
  {
    this.owner = paramStartTaskRunnable;
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    // The error popup touches views, so it is posted to the UI thread from this background thread.
    if (!AndroidUtility.isFeatureAllowed(AccountFlag.BROWSING, false)) {
      this.owner.activity.runOnUiThread(new ShowNetworkErrorRunnable(this));
    }
    return null;
  }
}
