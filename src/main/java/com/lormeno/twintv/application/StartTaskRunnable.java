/*
 * Starts a new BrowsingCheckTask with no arguments each time it runs, passing itself as the task's
 * owner.
 */
package com.lormeno.twintv.application;

final class StartTaskRunnable
  implements Runnable
{
  final TwinTVBaseActivity activity;
  
  StartTaskRunnable(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void run()
  {
    new BrowsingCheckTask(this).execute(new String[0]);
  }
}
