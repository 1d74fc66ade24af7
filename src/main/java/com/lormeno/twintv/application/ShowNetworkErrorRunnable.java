/*
 * Shows the bad-network message in the activity's exitDialog, creating that dialog once and
 * reusing it on later calls. The activity is reached through the owner chain of the
 * BrowsingCheckTask.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

final class ShowNetworkErrorRunnable
  implements Runnable
{
  final BrowsingCheckTask task;
  
  ShowNetworkErrorRunnable(BrowsingCheckTask paramBrowsingCheckTask)
  {
    this.task = paramBrowsingCheckTask;
  }
  
  @Override
  public final void run()
  {
    Object localObject = null;
    // The profile's NM_badNetwork message is preferred; without a session, profile or message, a
    // generic error title and built-in text are used.
    if ((SessionData.getInstance() != null) && (SessionData.getInstance().getProfile() != null)) {
      localObject = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_badNetwork);
    }
    SystemMessage localSystemMessage = (SystemMessage)localObject;
    if (localSystemMessage == null) {
      localSystemMessage = new SystemMessage(Application.getString(UiString.genError), Application.getString(UiString.NM_badNetwork), null);
    }
    AlertDialog.Builder localBuilder;
    if (this.task.owner.activity.exitDialog == null)
    {
      // The dialog is built on whichever activity is current but is stored on the owning activity.
      localBuilder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
      localBuilder.setMessage(localSystemMessage.getBody());
      localBuilder.setCancelable(false);
      if (localSystemMessage.getDefaultHelpButton() != null) {
        // The help button's code becomes the neutral button's label, and the button has no click
        // listener of its own.
        localBuilder.setNeutralButton(localSystemMessage.getDefaultHelpButton().getCode(), null);
      }
      localBuilder.setTitle(localSystemMessage.getTitle());
      localBuilder.setIcon(R.drawable.icon);
      this.task.owner.activity.exitDialog = new PopupDialog(localBuilder.create());
      this.task.owner.activity.exitDialog.setHelpItem(localSystemMessage.getDefaultHelpButton());
    }
    // A dialog that is already showing is not shown again, so repeated network errors do not stack
    // popups; nothing is shown while the activity is finishing.
    if ((!this.task.owner.activity.exitDialog.isShowing()) && (!this.task.owner.activity.isFinishing()) && (!this.task.owner.activity.isFinishing())) {
      this.task.owner.activity.exitDialog.show(true, localSystemMessage.getDefaultHelpButton() != null);
    }
  }
}
