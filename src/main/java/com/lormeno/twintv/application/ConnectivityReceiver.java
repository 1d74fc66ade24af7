/*
 * Forwards every connectivity broadcast it receives to TwinTVBaseActivity.onNetworkChanged.
 */
package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Passes each connectivity change to the activity as the current active network, which is null
 * while no network is connected.
 */
final class ConnectivityReceiver
  extends BroadcastReceiver
{
  final TwinTVBaseActivity activity;
  
  ConnectivityReceiver(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    // The intent is not read. The active network is queried from ConnectivityManager when the
    // broadcast is delivered, so the activity gets the state at that moment.
    this.activity.onNetworkChanged(((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
  }
}
