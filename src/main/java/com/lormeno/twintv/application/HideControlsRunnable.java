package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

final class HideControlsRunnable
  implements Runnable
{
  final TwinTVBaseActivity activity;
  
  HideControlsRunnable(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void run()
  {
    // Does nothing while paused and then does not reschedule. Otherwise it refreshes the media
    // items under the root view and posts updateRunnable 60 s later.
    if (!this.activity.paused)
    {
      View localView = this.activity.findViewById(android.R.id.content);
      ViewGroup localViewGroup = (ViewGroup)localView.getRootView();
      this.activity.releaseMediaItems(localViewGroup);
      this.activity.handler.postDelayed(this.activity.updateRunnable, 60000L);
    }
  }
}
