/*
 * Shows a disk-almost-full system message as a popup when run on the UI thread, where
 * RemoteDevice.setDiskState posts it. Any dialog still showing on the device is dismissed first,
 * and the new one is stored in device.dialog so the next notifier can replace it; variables in the
 * message body are resolved against the owner.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class HddAlmostFullNotifier implements Runnable {

  final RemoteDevice device;
  final SystemMessage notification;
  final RemoteDevice owner;

  HddAlmostFullNotifier(RemoteDevice device, SystemMessage notification, RemoteDevice owner) {
    this.device = device;
    this.notification = notification;
    this.owner = owner;
  }

  @Override
  public final void run() {
    boolean b = false;
    if (this.device.dialog != null && this.device.dialog.isShowing()) {
      this.device.dialog.dismiss();
      this.device.dialog = null;
    }
    this.device.dialog = new PopupDialog(AndroidUtility.getCurrentActivity(),
        VariableParser.resolveVariables(this.notification
            .getBody(), this.owner), this.notification.getTitle(),
        this.notification.getDefaultHelpButton(), false);
    PopupDialog popupDialog = this.device.dialog;
    boolean bool = true;
    // The second show flag is true only when the message defines a default help button.
    if (notification.getDefaultHelpButton() != null) {
      b = true;
    }
    popupDialog.show(bool, b);
  }
}
