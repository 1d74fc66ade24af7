package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the UnexpectedError activity for any button, ignoring which
 * dialog or button fired it.
 */
final class FinishClickListener
  implements DialogInterface.OnClickListener
{
  final UnexpectedError error;
  
  FinishClickListener(UnexpectedError paramUnexpectedError)
  {
    this.error = paramUnexpectedError;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.error.finish();
  }
}
