/*
 * Shows a popup list of remote devices to pick from, built once from the handler registry and then
 * kept in step through onNewDevice, onRemovedDevice and onDeviceChanged. Each row is a text view
 * tagged with its device, and that tag is how removal and label updates find the row again.
 * Callback-driven view changes are posted as small runnables to the main handler or the current
 * activity. The choice lives in a static field, so it carries over between selector instances, and
 * each non-null choice goes to the listener.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.Marker;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

public final class RemoteDeviceSelector extends PopupDialog2
{
    /**
     * Devices that have rows, in row order; index 0 becomes current when the current device is
     * removed.
     */
    List  selectableDevices = new ArrayList();
    /**
     * Snapshot taken in the constructor; onDeviceChanged searches this, not selectableDevices.
     */
    private Marker[] allDevices;

    private Handler    mainHandler;
    private DeviceSelectionListener listener;

    /**
     * Set once a removal took away the current device; while true, onNewDevice no longer
     * auto-selects.
     */
    static boolean currentDeviceSelected = false;
    /**
     * Static, so a later selector reapplies the last choice in its constructor.
     */
    static RemoteDevice currentDevice = null;

    LinearLayout deviceLayout;

    public RemoteDeviceSelector(Context context, DeviceSelectionListener listener)
    {
        super(context);
        setPopupName("RemoteDeviceSelector");
        setShowButtonName("TvButton");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.d_action_menu);
        findViewById(R.id.actionmenu).setMinimumWidth(DisplayUtils.dpToPx(260));
        // customize actionmenu layout
        deviceLayout = (LinearLayout) findViewById(R.id.d_action_menu_list);

        TextView tvTitle = (TextView) findViewById(R.id.d_popover_title);
        TextView cancel = (TextView) findViewById(R.id.d_action_menu_cancel);

        // The cancel button is wired only when both the title and cancel views exist.
        if (tvTitle != null && cancel != null)
        {
            // set up the cancel button
            cancel.setText(Application.getString(UiString.genCancel));
            cancel.setOnClickListener(new RemoteDeviceCancelListener(this));
        }

        // An outside touch dismisses without the cancel listener, so no cancel trigger is
        // recorded.
        setCanceledOnTouchOutside(true);

        this.mainHandler = AndroidUtility.getMainHandler();
        this.listener    = listener;

        allDevices       = HandlerRegistry.getInstance().getDevices();

        synchronized (this.selectableDevices)
        {
            for(Marker m : allDevices)
            {
                // Besides the checks named below, a device also needs isPending() true and a
                // non-null type to get a row.
                if(!selectableDevices.contains(m))
                {
                    // Only add devices that are not off and are not mobile devices
                    if(((RemoteDevice)m).getPowerState() != PowerState.off
                            && ((RemoteDevice)m).isPending()
                            && ((RemoteDevice)m).getDeviceType() != null
                            && ((RemoteDevice)m).getDeviceType() != DeviceType.AndroidMobile
                            && ((RemoteDevice)m).getDeviceType() != DeviceType.iOSMobile)
                    {

                        selectableDevices.add(m);
                        addDevice((RemoteDevice)m);
                    }
                }
            }

            // A static choice from an earlier selector wins and is reported again, even if that
            // device got no row here.
            if(currentDevice != null)
                setCurrentDevice(currentDevice);
            else
            {
                if(selectableDevices.size() > 0)
                {
                    // Otherwise the id stored under remoteControl/activeDevice in the first
                    // persistent storage is matched against row ids; with no match, nothing is
                    // selected.
                    String activeDevice = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].get("remoteControl", "activeDevice");

                    if(activeDevice != null)
                    {
                        // Every match calls setCurrentDevice, so with duplicate ids the last one
                        // wins.
                        for(Object m : selectableDevices)
                        {
                            if(activeDevice.equals(((RemoteDevice)m).getId()))
                            {
                                setCurrentDevice((RemoteDevice)m);
                            }
                        }
                    }
                    else
                    {
                        // Without a stored id, the loop stops at the first device not powered off;
                        // the filter above already dropped powered-off devices, so three rows
                        // normally select row 0.
                        boolean doOne = false;
                        for(int i = 0; i < selectableDevices.size() && (doOne == false); i++)
                        {
                            if(((RemoteDevice)selectableDevices.get(i)).getPowerState() != PowerState.off)
                                doOne = true;
                            else
                                doOne = false;

                            if(doOne)
                                setCurrentDevice((RemoteDevice)selectableDevices.get(i));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final void onStart()
    {
        setCssName("css/default.css");
        super.onStart();
        super.applyPopoverStyles();
    }

    /**
     * Builds one full-width row with 2 dp mirrored margins and appends it; callbacks reach it
     * through AddDeviceRunnable on the main handler.
     */
    void addDevice(RemoteDevice d)
    {
        new StringBuilder("RemoteDeviceSelector.addDevice: ").append(d);
        Drawable bg = getContext().getResources().getDrawable(R.drawable.btn_popover_bg_sel);
        TextView deviceView = new ZWTextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RtlUtils.setMirroredMargins(lp, DisplayUtils.dpToPx(2),DisplayUtils.dpToPx(2),DisplayUtils.dpToPx(2),DisplayUtils.dpToPx(2));
        deviceView.setLayoutParams(lp);
        deviceView.setText(d.getLabel());
        deviceView.setBackgroundDrawable(bg);
        deviceView.setOnClickListener(new DeviceClickListener(this, d));
        // RemoveDeviceRunnable and notifyDeviceChanged compare this tag with equals to find the
        // row.
        deviceView.setTag(d);
        deviceView.setGravity(Gravity.CENTER);

        // Uses the btn_popover text style unless the styler is enabled, which applies its
        // button/actionButton style instead.
        if(!IxletecStyler.enabled)
            deviceView.setTextAppearance(getContext(), R.style.btn_popover);
        else
            IxletecStyler.applyStyle(deviceView, "button", "actionButton", null, null);

        deviceLayout.addView(deviceView);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // Clears each row background's drawable callback so the drawables stop referring to the
        // row views.
        LinearLayout lp = (LinearLayout) findViewById(R.id.d_action_menu_list);
        for (int i = 0; i < lp.getChildCount(); i++)
            lp.getChildAt(i).getBackground().setCallback(null);
        super.onDetachedFromWindow();
    }

    public void onDeviceChanged(RemoteDevice changedDevice)
    {
        new StringBuilder("RemoteDeviceSelector.changed: device:").append(changedDevice);
        synchronized (selectableDevices)
        {
            // Only the first snapshot entry equal to the changed device is used.
            for(Marker m : allDevices)
                if(((RemoteDevice)m).equals(changedDevice))
                {
                    notifyDeviceChanged((RemoteDevice)m, changedDevice);
                    break;
                }
        }
    }

    /**
     * The parameter shadows the static field; it is the snapshot entry, used to find rows by tag.
     */
    private void notifyDeviceChanged(RemoteDevice currentDevice, RemoteDevice changedDevice)
    {
        new StringBuilder("RemoteDeviceSelector.deviceChanged: currentDevice: ").append(currentDevice).append(" changedDevice:").append(changedDevice);

        for (int i = 0; i < deviceLayout.getChildCount(); i++){
            // The index is captured now, and the text update later applies to whatever child holds
            // that index.
            if(currentDevice.equals(deviceLayout.getChildAt(i).getTag()))
                AndroidUtility.getCurrentActivity().runOnUiThread(new UpdateTextRunnable(this, i, changedDevice));
        }
    }

    public void onNewDevice(RemoteDevice newDevice)
    {
        new StringBuilder("RemoteDeviceSelector.newDevice: newDevice: ").append(newDevice).append(" currentDevice: ").append(currentDevice);
        synchronized (selectableDevices)
        {
            // The device joins the list at once, but its row is created later; unlike the
            // constructor, no power or type filter applies.
            if(newDevice != null && !selectableDevices.contains(newDevice))
            {
                selectableDevices.add(newDevice);
                mainHandler.post(new AddDeviceRunnable(this, newDevice));

                // if no device is current, set it to the first device added
                if(currentDevice == null && !currentDeviceSelected)
                    mainHandler.post(new SelectDeviceRunnable(this, newDevice));
            }
        }
    }

    public void onRemovedDevice(RemoteDevice removed)
    {
        new StringBuilder("RemoteDeviceSelector.removedDevice: ").append(removed);
        synchronized (selectableDevices)
        {
            if(removed != null)
            {
                // The list entry and row are removed later in RemoveDeviceRunnable, so the device
                // stays listed until it runs.
                if(selectableDevices.contains(removed))
                    mainHandler.post(new RemoveDeviceRunnable(this, removed));
            }
        }
    }

    /**
     * Stores even null, but only a non-null device is reported to the listener.
     */
    void setCurrentDevice(RemoteDevice d)
    {
        new StringBuilder("RemoteDeviceSelector.setCurrentDevice: ").append(d);
        currentDevice = d;
        if(d != null)
            if(listener != null)
                listener.onDeviceSelected(currentDevice);
    }

    /**
     * Only widens the method to public and final.
     */
    @Override
    public final void applyPopoverStyles()
    {
        super.applyPopoverStyles();
    }
}
