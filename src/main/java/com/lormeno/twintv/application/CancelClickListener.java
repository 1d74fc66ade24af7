package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels its own dialog; RemoteScanTask attaches it as the OK button
 * of the no-devices popup.
 */
final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final RemoteScanTask task;
  
  CancelClickListener(RemoteScanTask paramRemoteScanTask)
  {
    this.task = paramRemoteScanTask;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
