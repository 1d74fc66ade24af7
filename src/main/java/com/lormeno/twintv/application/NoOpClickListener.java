package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * Dialog button handler whose onClick body is empty, so a button wired to it starts no action of
 * its own.
 */
final class NoOpClickListener
  implements DialogInterface.OnClickListener
{
  final TwinTVBaseActivity activity;
  
  NoOpClickListener(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
