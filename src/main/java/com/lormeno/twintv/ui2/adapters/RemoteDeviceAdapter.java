/*
 * Lists remote-play target devices, marks the active one and the local device, and lets the user
 * pick a target by tapping a row's icon. The adapter is its own click listener. A tap finds the
 * device whose id equals the icon's tag and makes it active through setActiveDevice.
 * setActiveDevice updates the first device-discovery handler, persistent storage and the current
 * activity. The tap then refreshes the broadcast button image, posts a notification and redraws
 * the list. getCount and getView lock on the items list, so code that changes that list should
 * hold the same lock.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

import java.util.List;

public final class RemoteDeviceAdapter extends EntityAdapter implements View.OnClickListener {
  /**
   * Shared list of RemoteDevice objects. It is also the lock that guards row reads.
   */
  List items;
  /**
   * May be null. getView then marks no row as selected.
   */
  RemoteDevice activeDevice;
  Context context;
  /**
   * May be null, in which case onClick leaves the button image alone.
   */
  private ImageButton broadcastButton;
  private String itemLabel;
  private String itemStyle;

  public RemoteDeviceAdapter(Context context, List sourceItems, RemoteDevice actDe, ImageButton button, String itemStyle, String itemLabel) {
    items = sourceItems;
    activeDevice = actDe;
    this.context = context;
    this.broadcastButton = button;
    this.itemStyle = itemStyle;
    this.itemLabel = itemLabel;
  }

  /**
   * remoteDevice must not be null, because its id is stored under section "remotePlay", key
   * "activeDevice". The current activity must be a TwinTVBaseActivity for the final cast to
   * succeed.
   */
  public final void setActiveDevice(RemoteDevice remoteDevice) {
    activeDevice = remoteDevice;
    HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(remoteDevice);
    HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].set("remotePlay", "activeDevice", activeDevice.getId());
    ((TwinTVBaseActivity) AndroidUtility.getCurrentActivity()).updateRemotePlay();
  }

  /**
   * Returns null for every position. getView reads devices straight from items instead.
   */
  @Override
  protected Item getEntityAt(int position) {
    return null;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // Only icon taps are handled. getView puts the device id in the icon's tag. The loop stops at
    // the first matching id, and with no match the active device stays as it was.
    case R.id.listview_remotedevice_icon:
      for (int i = 0; i < items.size(); i++) {
        if (v.getTag().equals(((RemoteDevice) items.get(i)).getId())) {
          setActiveDevice((RemoteDevice) items.get(i));
          break;
        }
      }
      // Each link of the handler chain is checked before use. The button then shows the local
      // image when the active device's id equals the household channel id, and the external image
      // otherwise.
      if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
          && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() != null
          && broadcastButton != null) {
        if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice().getId().equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold()
            .getChannel().getId())) {
          broadcastButton.setImageResource(R.drawable.icon_remote_play_broadcasting_local_normal);
        } else {
          broadcastButton.setImageResource(R.drawable.icon_remote_play_broadcasting_external_normal);
        }

      }
      // Posts NTF_RECORDING_CHANGED with a null item value. The list is then redrawn so the
      // selector highlight follows the new active device.
      NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<NotificationKey, Object>(NotificationKey.item, null)));

      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    synchronized (items) {
      return items.size();
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    synchronized (items) {
      ViewHolder holder;
      // Inflates and fills a ViewHolder only for new rows. Recycled rows reuse the holder kept in
      // their tag.
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.listview_remotedevice, parent, false);
        holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.listview_remotedevice_title);
        holder.selector = (ImageView) convertView.findViewById(R.id.listview_remotedevice_selector);
        holder.icon = (ImageView) convertView.findViewById(R.id.listview_remotedevice_icon);
        holder.background = (RelativeLayout) convertView.findViewById(R.id.listview_item_background);
        convertView.setTag(holder);
      }
      holder = (ViewHolder) convertView.getTag();
      holder.position = position;
      holder.title.setText(((RemoteDevice) this.items.get(position)).getDisplayName());

      // The row whose id equals the household channel id is this device. It gets the local icon,
      // and its display name is replaced by the "this device" string.
      if (HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getChannel().getId().equals(((RemoteDevice) this.items.get(position)).getId())) {
        // Change the icon
        holder.selector.setImageResource(R.drawable.icon_remote_play_broadcasting_local);
        holder.title.setText(Application.getString(UiString.remotePlayThisDevice));
      } else {
        holder.selector.setImageResource(R.drawable.icon_remote_play_broadcasting_external);
      }

      // The selected state is set in both branches, because a recycled row would otherwise keep
      // the previous row's state.
      if (activeDevice != null && ((RemoteDevice) this.items.get(position)).getId().equals(activeDevice.getId())) {
        holder.selector.setSelected(true);
      } else {
        holder.selector.setSelected(false);
      }

      // Computers and set-top boxes share one icon, and both mobile types share another. A null
      // device type also gets the set-top box icon.
      if (((RemoteDevice) this.items.get(position)).getDeviceType() != null) {
        switch (((RemoteDevice) this.items.get(position)).getDeviceType()) {
        case LinuxComputer:
        case MACComputer:
        case WindowsComputer:
        case HDPVRSTB:
          holder.icon.setImageResource(R.drawable.d_stbtv);
          break;

        case AndroidMobile:
          holder.icon.setImageResource(R.drawable.d_pocket);
          break;
        case iOSMobile:
          holder.icon.setImageResource(R.drawable.d_pocket);
          break;

        default:
          holder.icon.setImageResource(R.drawable.stub_detective_thriller);
          break;
        }
      } else {
        holder.icon.setImageResource(R.drawable.d_stbtv);
      }

      // The device id stored here is what onClick compares against to find the tapped device.
      holder.icon.setTag(((RemoteDevice) this.items.get(position)).getId());
      holder.icon.setOnClickListener(this);
      holder.icon.setEnabled(true);
      holder.icon.setClickable(true);

      holder = (ViewHolder) convertView.getTag();

      // Loads the item stylesheet and styles the title and background. It then loads the itemLabel
      // sheet, when given, which stays loaded after this call.
      if (IxletecStyler.enabled) {
        IxletecStyler.loadStyleSheet(context, itemStyle);
        IxletecStyler.applyStyle(holder.title, null, null, "title", parent);
        IxletecStyler.applyStyle(holder.background, null, "item", "container", parent);
        if (itemLabel != null) {
          IxletecStyler.loadStyleSheet(context, itemLabel);
        }
      }

    }
    return convertView;
  }
}
