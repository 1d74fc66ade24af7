/*
 * Opens the remote-control screen once remote devices have been discovered. onPreExecute takes the
 * first discovery interface and shows a loading dialog if no eligible device is known yet.
 * doInBackground scans, starting discovery and polling when the list is empty. onPostExecute then
 * either reports that nothing was found or launches RemoteScreen with the current screen stored as
 * a pending browse path. progressDialog links these steps and is set only when the scan had to
 * wait.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.CastDeviceManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.util.List;

final class RemoteScanTask
  extends BackgroundTask
{
  private ProgressDialog progressDialog;
  private CastDeviceManager remoteManager;
  final TwinTVBaseActivity activity;
  
  RemoteScanTask(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return scanRemoteDevices();
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    // A null progressDialog means eligible devices were already known, so the launch below runs
    // without checking the scan result.
    if (this.progressDialog != null)
    {
      // A dialog that is no longer showing ends the task with neither a popup nor a launch.
      if (!this.progressDialog.isShowing()) {
        return;
      }
      this.progressDialog.dismiss();
      List localList;
      if (this.remoteManager != null) {
        localList = this.remoteManager.getRemoteDevices();
      } else {
        localList = null;
      }
      int k = 0;
      if (this.remoteManager != null) {
        for (RemoteDevice localRemoteDevice : (List<RemoteDevice>)this.remoteManager.getRemoteDevices()) {
          // A device is eligible when it is not powered off, is pending, and has a known type
          // other than Android or iOS mobile; onPreExecute uses the same test.
          if ((localRemoteDevice.getPowerState() != PowerState.off) && (localRemoteDevice.isPending()) && (localRemoteDevice.getDeviceType() != null) && (localRemoteDevice.getDeviceType() != DeviceType.AndroidMobile) && (localRemoteDevice.getDeviceType() != DeviceType.iOSMobile)) {
            k++;
          }
        }
      }
      // No devices, or devices of which none is eligible, lead to the no-devices popup instead of
      // the launch; for example, two devices that are both iOS mobiles give k = 0.
      if ((localList == null) || (localList.size() <= 0) || (k <= 0))
      {
        if (!this.activity.isFinishing())
        {
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
          // The profile's configured message is preferred, with built-in title and body strings as
          // the fallback.
          SystemMessage localSystemMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_rcNoNexx);
          if (localSystemMessage == null) {
            localSystemMessage = new SystemMessage(Application.getString(UiString.popupRCNoNexxTitle), Application.getString(UiString.errRCNoNexx), null);
          }
          localBuilder.setMessage(localSystemMessage.getBody());
          localBuilder.setCancelable(false);
          localBuilder.setPositiveButton(Application.getString(UiString.genOk), new CancelClickListener(this));
          PopupDialog localPopupDialog = new PopupDialog(localBuilder.create());
          localPopupDialog.setTitle(localSystemMessage.getTitle());
          localPopupDialog.setDefaultIcon();
          localPopupDialog.show(true);
        }
        return;
      }
    }
    Intent localIntent = new Intent(this.activity, RemoteScreen.class);
    Bundle localBundle = new Bundle();
    // The browse path is stored under a fresh action id, and only that id travels in the intent,
    // as "actionCtr".
    int i = TwinTVBaseActivity.nextActionId();
    BrowsePath localBrowsePath = new BrowsePath(this.activity.getCurrentScreen(), true);
    localBrowsePath.setChanged(false);
    TwinTVBaseActivity.putPendingAction(i, localBrowsePath);
    localBundle.putInt("actionCtr", i);
    localIntent.putExtras(localBundle);
    this.activity.startActivity(localIntent);
    this.activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.remain_visible);
  }
  
  @Override
  protected final void onPreExecute()
  {
    // Index 0 is read without a length check, so the discovery interface array must be non-empty;
    // the element itself may be null.
    this.remoteManager = HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0];
    int k = 0;
    if (this.remoteManager != null) {
      for (RemoteDevice localRemoteDevice : (List<RemoteDevice>)this.remoteManager.getRemoteDevices()) {
        if ((localRemoteDevice.getPowerState() != PowerState.off) && (localRemoteDevice.isPending()) && (localRemoteDevice.getDeviceType() != null) && (localRemoteDevice.getDeviceType() != DeviceType.AndroidMobile) && (localRemoteDevice.getDeviceType() != DeviceType.iOSMobile)) {
          k++;
        }
      }
    }
    // The loading dialog appears when the known list is empty or holds no eligible device, which
    // includes the case of no manager; for example, one powered-on, pending TV gives k = 1 and no
    // dialog.
    if (((this.remoteManager != null) && (this.remoteManager.getRemoteDevices().size() == 0)) || (k == 0)) {
      this.progressDialog = ProgressDialog.show(AndroidUtility.getCurrentActivity(), "", Application.getString(UiString.genLoading), false);
    }
  }
  
  private String scanRemoteDevices()
  {
    // With devices already listed, a single rescan is enough; otherwise discovery is started and
    // then polled.
    if ((this.remoteManager != null) && (this.remoteManager.getRemoteDevices().size() > 0))
    {
      if (this.remoteManager != null) {
        this.remoteManager.scan();
      }
    }
    else if (this.remoteManager != null)
    {
      this.remoteManager.start();
      this.remoteManager.scan();
      try
      {
        Thread.sleep(1000L);
        // After the first 1 s wait, up to three more scan-and-wait rounds run while the list stays
        // empty, so the wait is at most about 4 s; an interrupt ends the polling early.
        for (int i = 0; i < 3; i++) {
          if (this.remoteManager.getRemoteDevices().size() == 0)
          {
            this.remoteManager.scan();
            Thread.sleep(1000L);
          }
        }
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
    }
    return null;
  }
}
