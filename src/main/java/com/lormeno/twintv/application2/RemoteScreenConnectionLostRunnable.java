/*
 * Shows the remote-control connection-lost popup on RemoteScreen. It builds an AlertDialog from
 * the profile's system message, or from built-in strings when the profile has none. The dialog is
 * wrapped in a PopupDialog stored on the screen, with OK handled by ConnectionLostClickListener.
 */
package com.lormeno.twintv.application2;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class RemoteScreenConnectionLostRunnable implements Runnable {

   final RemoteScreen screen;

   RemoteScreenConnectionLostRunnable(RemoteScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      // If such a dialog is already showing, it is dismissed and the screen is finished before a
      // new one is built.
      if (this.screen.connectionLostDialog != null && this.screen.connectionLostDialog.isShowing()) {
         this.screen.connectionLostDialog.dismiss();
         screen.finish();
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this.screen);
      SystemMessage msg = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_rcConnectionLost);
      if (msg == null) {
         msg = new SystemMessage(Application.getString(UiString.popupRCConnectionLost), Application.getString(UiString.errRCConnectionLost), null);
      }

      builder.setMessage(msg.getBody());
      // Not cancelable, so the OK button is the only way to close the dialog.
      builder.setCancelable(false);
      builder.setPositiveButton(Application.getString(UiString.genOk), new ConnectionLostClickListener(this));
      this.screen.connectionLostDialog = new PopupDialog(builder.create());
      this.screen.connectionLostDialog.setTitle(msg.getTitle());
      this.screen.connectionLostDialog.setDefaultIcon();
      this.screen.connectionLostDialog.setHelpItem(msg.getHelpButton());
      // The second flag is true only when the message has a default help button.
      this.screen.connectionLostDialog.show(true, msg.getDefaultHelpButton() != null);
   }
}
