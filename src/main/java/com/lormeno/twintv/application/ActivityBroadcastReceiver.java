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
    // Intent type equal to whateverUri finishes the activity; any other type refreshes the back
    // button and the persistent menu. getType() must not be null here.
    if (paramIntent.getType().equals(TwinTVBaseActivity.whateverUri))
    {
      this.activity.finish();
      return;
    }
    this.activity.updateBackButton();
    this.activity.refreshPersistentMenu();
  }
}
