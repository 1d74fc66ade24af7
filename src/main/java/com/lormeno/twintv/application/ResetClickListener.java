/*
 * Dialog button handler that sends the screen-close trigger and restarts loading, then calls
 * TwinTVBaseActivity.sendActivityCreated for this activity.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ResetClickListener
  implements DialogInterface.OnClickListener
{
  final TwinTVBaseActivity activity;
  
  ResetClickListener(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // A failure in this first step is printed and does not prevent the sendActivityCreated call
    // below.
    try
    {
      this.activity.sendScreenCloseTrigger();
      HandlerRegistry.startLoading(true);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    try
    {
      // Exceptions while finishing the activities are discarded.
      TwinTVBaseActivity.sendActivityCreated(this.activity);
    }
    catch (Exception localException2) {}
  }
}
