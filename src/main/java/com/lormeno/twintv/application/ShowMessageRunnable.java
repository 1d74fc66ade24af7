/*
 * Shows a SystemMessage as a PopupDialog on the current activity, passing the flag through
 * unchanged.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class ShowMessageRunnable
  implements Runnable
{
  final SystemMessage message;
  final boolean flag;
  
  ShowMessageRunnable(SystemMessage paramSystemMessage, boolean paramBoolean)
  {
    this.message = paramSystemMessage;
    this.flag = paramBoolean;
  }
  
  @Override
  public final void run()
  {
    // The second show argument is true only when the message has a default help button.
    new PopupDialog(AndroidUtility.getCurrentActivity(), this.message.getBody(), this.message.getTitle(), this.message.getDefaultHelpButton(), this.flag).show(true, this.message.getDefaultHelpButton() != null);
  }
}
