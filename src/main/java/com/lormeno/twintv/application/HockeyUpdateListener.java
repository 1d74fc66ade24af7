/*
 * Subclasses UpdateManagerListener without overriding anything, so the library's default update
 * handling applies; it only keeps its activity.
 */
package com.lormeno.twintv.application;

import net.hockeyapp.android.UpdateManagerListener;

/**
 * Update listener handed to HockeyApp registration on "qa" builds.
 */
final class HockeyUpdateListener
  extends UpdateManagerListener
{
  final TwinTVBaseActivity activity;
  
  HockeyUpdateListener(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
}
