package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityBroadcastReceiver
  extends BroadcastReceiver
{
  final TwinTVBaseActivity activity;
  
  ActivityBroadcastReceiver(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    // Intent type equal to whateverUri finishes the activity; any other type resets state and
    // returns home. getType() must not be null here.
    if (paramIntent.getType().equals(TwinTVBaseActivity.whateverUri))
    {
      this.activity.finish();
      return;
    }
    this.activity.resetState();
    this.activity.returnToHome();
  }
}
