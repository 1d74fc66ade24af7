/*
 * Shows a popup anchored to the top of the screen that lists remote-play devices horizontally, and
 * keeps that list and the chosen device in step with device discovery events. The constructor
 * filters a registry snapshot into selectableDevices and picks a current device: the discovery's
 * active one, else a persisted id, else the first device not switched off. It then registers as a
 * listener on the first discovery interface, and onDetachedFromWindow unregisters it. onStart
 * builds the adapter over the same list, and the onDevice callbacks change it under a lock on that
 * list before posting refresh runnables. currentDevice and switchPending are static, so all
 * instances share them.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.api.CastDeviceListener;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.Marker;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.adapters.RemoteDeviceAdapter;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public final class RemotePlayDeviceSelector extends PopupDialog2 implements View.OnClickListener, CastDeviceListener {

    private PopupContent deviceAdapter;

    /** Remote device available for Remote Play. */
    private List selectableDevices;

    /** List of devices. */
    HListView deviceListView;

    /**
     * Main-thread handler, used to post the automatic device selection and the remote-play button
     * update.
     */
    private Handler handler;

    /**
     * Static, so it is shared by every instance. Only onDeviceRemoved sets it, to true. Once set,
     * onDeviceAdded no longer posts an automatic selection.
     */
    private static boolean switchPending;

    /**
     * Static, so it is shared by every instance and outlives a dismissed popup. When no discovery
     * interface exists, the constructor keeps whatever value an earlier instance left here.
     */
    private static RemoteDevice currentDevice;

    /**
     * Snapshot taken in the constructor. onDeviceChanged only matches events against this array, so
     * a device that is not in it is ignored there.
     */
    private Marker[] devices;

    /**
     * Init the device selector.
     * 
     * Selects the current device if possible.
     * @param context current context
     */
    public RemotePlayDeviceSelector(Context context) {
        super(context);

        setPopupName("RemotePlayDeviceSelector");

        setShowButtonName("TvButton");

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_remoteplaydevice);
        this.setCanceledOnTouchOutside(true);

        handler = AndroidUtility.getMainHandler();

        deviceAdapter = null;
        devices = HandlerRegistry.getInstance().getDevices();
        selectableDevices = new ArrayList();
        // Listener callbacks lock this same list object. Registration happens at the end of this
        // block, so their locked sections wait until construction finishes.
        synchronized (selectableDevices) {
            // Collect all selectable devices

            for (Marker d : devices) {
                // Every marker from the registry is assumed to be a RemoteDevice.
                RemoteDevice device = (RemoteDevice) d;

                // A device is selectable when it is on and has an enabled play object, and one of
                // two tests holds. Either it has a known type other than Android or iOS mobile, or
                // the first licensing interface reports fLocalPlay as ok and the device id equals
                // the channel id of the first household interface's household. A mobile device can
                // qualify only through the second test.
                if (device.getPowerState() == PowerState.on && null != device.getPlayObject() && device.getPlayObject().isEnabled()
                    && ((device.getDeviceType() != null && device.getDeviceType() != DeviceType.AndroidMobile
                            && device.getDeviceType() != DeviceType.iOSMobile)

                        || (HandlerRegistry.getInstance().getLicensingInterfaces() != null
                            && HandlerRegistry.getInstance().getLicensingInterfaces().length > 0
                            && HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null
                            && HandlerRegistry.getInstance().getLicensingInterfaces()[0]
                                    .isEntitled(FeatureName.fLocalPlay) == EntitlementResult.ok
                            && device
                                    .getId()
                                    .equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold()
                                            .getChannel().getId())))) {

                    selectableDevices.add(device);

                }

            }

            if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
                && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
                && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) {
                // May set the shared field to null when discovery has no active device, which
                // sends selection to the fallbacks below.
                currentDevice = HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0]
                        .getActiveRemotePlayDevice();
            }

            if (currentDevice != null) {
                // No adapter exists yet, so setCurrentDevice takes its else branch: it writes the
                // device to discovery, persists its id and refreshes the activity.
                setCurrentDevice(currentDevice);
            }

            else {

                if (selectableDevices.size() > 0) {
                    // This is the same storage key that setCurrentDevice writes, so the last
                    // choice is restored. If no listed device has this id, nothing is selected.
                    String activeId = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0]
                            .get("remotePlay", "activeDevice"); // id of the device which is currently selected.

                    if (activeId != null) {
                        for (Marker d : (List<Marker>) selectableDevices) {
                            RemoteDevice sd = (RemoteDevice) d;
                            if (activeId.equals(sd.getId())) {
                                setCurrentDevice(sd);
                            }
                        }

                    }

                    else {

                        // Select the first device that is not switched off
                        boolean selected = false;
                        // The filter above admitted only devices reporting on, so unless a state
                        // has changed since, index 0 is chosen.
                        for (int i = 0; i < selectableDevices.size() && !selected; i++) {

                            selected = ((RemoteDevice) selectableDevices.get(i)).getPowerState() != PowerState.off;
                            if (selected) {
                                setCurrentDevice((RemoteDevice) selectableDevices.get(i));

                            }
                        }
                    }

                }

            }

            if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
                && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
                && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) {
                // Paired with removeListener in onDetachedFromWindow.
                HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].addListener(this);
            }

        }
    }

    @Override
    protected final void onStart() {
        // Must be set before applyPopoverStyles below, which loads the stylesheet named by
        // cssName.
        setCssName("css/popups/remotePlayDeviceSelectorPopup.css");

        super.onStart();
        this.applyPopoverStyles();

        deviceListView = (HListView) findViewById(R.id.devicelistview);
        ImageButton button = ((ImageButton) findViewById(R.id.d_remoteplaydevice_rp));
        // The adapter shares selectableDevices, so changes made by the callbacks appear once the
        // posted refresh runnables run.
        RemoteDeviceAdapter adapter = new RemoteDeviceAdapter(this.getContext(), selectableDevices, currentDevice,
                button, cssName, theme);
        deviceListView.setAdapter(adapter);
        deviceListView.setClickable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        findViewById(R.id.d_remoteplaydevice_rp).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Every click dismisses the popup; the button case and the default case do the same thing.
        switch (v.getId()) {
        case R.id.d_remoteplaydevice_rp:
            this.dismiss();
            break;
        default:
            this.dismiss();
            break;
        }

    }

    @Override
    public final void show() {
        // Size and gravity are set before super.show(), so the popup opens full width, only as
        // tall as its content, at the top of the screen.
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);
        super.show();
    }

    @Override
    public final void onDetachedFromWindow() {

        if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
            && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces().length > 0
            && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0] != null) {
            // Stops discovery callbacks from reaching a popup that is no longer attached.
            HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Handles a change of a known device.
     * 
     * @param device the changed device
     */
    @Override
    public final void onDeviceChanged(RemoteDevice device) {

        new StringBuilder("RemoteDeviceSelector.changed: device:").append(device);

        // Only entries of the constructor snapshot are matched by equals, and only the first match
        // is passed on. updateDeviceState therefore receives the snapshot object as its first
        // argument.
        for (Marker d : devices) {
            RemoteDevice pd = (RemoteDevice) d;
            if (pd.equals(device)) {
                updateDeviceState(pd, device);
                break;
            }
        }

    }

    /**
     * Update the UI if the state (onOff) changed.
     *
     * @param currentDevice the current device
     * @param changedDevice the changed device
     */
    private void updateDeviceState(RemoteDevice currentDevice, RemoteDevice changedDevice) {

        new StringBuilder("RemoteDeviceSelector.deviceChanged: currentDevice: ").append(currentDevice)
                .append(" changedDevice:").append(changedDevice);

        // Inside this method, currentDevice is the parameter holding the snapshot entry, not the
        // static field of the same name.
        synchronized (selectableDevices) {
            // Is it selectable?

            if (!(changedDevice.getPowerState() == PowerState.on && changedDevice.getPlayObject() != null)) {
                // For a device that is not selectable, only list items that currently exist as
                // children are checked, matched by their tag. Each match gets a
                // ChildTextUpdateRunnable run on the current activity's UI thread.
                for (int i = 0; deviceListView != null && i < deviceListView.getChildCount(); i++) {

                    // For all devices which are not selectable, we just update the matching list item.

                    if (currentDevice.equals(deviceListView.getChildAt(i).getTag())) {
                        AndroidUtility.getCurrentActivity()
                                .runOnUiThread(new ChildTextUpdateRunnable(this, i, changedDevice));
                    }
                }
            }
            // Become selectable

            else if (changedDevice.getPowerState() == PowerState.on && changedDevice.getPlayObject() != null) {

                // Reached exactly when the device is on and has a play object. If enabled and not
                // yet listed, it is added. If not enabled but listed, it is removed. If not
                // enabled and not listed, nothing changes.
                if (changedDevice.getPlayObject().isEnabled() || !selectableDevices.contains(currentDevice)) {

                    if (changedDevice.getPlayObject().isEnabled() && !selectableDevices.contains(changedDevice)) {
                        selectableDevices.add(changedDevice);
                    }

                }
                // Stopped being selectable

                else {
                    selectableDevices.remove(currentDevice);
                }

                // An empty list leaves nothing to choose, so the popup closes; otherwise the
                // adapter refresh is posted to run on the UI thread.
                if (selectableDevices.size() > 0) {
                    if (deviceListView != null) {
                        deviceListView.getAdapter();
                        deviceListView.post(new AdapterRefreshRunnable(this));
                    }
                }

                else {
                    dismiss();
                }

            }
        }
    }

    /**
     * Adds a newly found device if it is selectable.
     * 
     * @param newDevice the new device
     */
    @Override
    public final void onDeviceAdded(RemoteDevice newDevice) {

        synchronized (selectableDevices) {

            new StringBuilder("RemoteDeviceSelector.newDevice: newDevice: ").append(newDevice)
                    .append(" currentDevice: ").append(currentDevice);

            // A null or already listed device is ignored entirely, including for automatic
            // selection.
            if (newDevice != null && !selectableDevices.contains(newDevice)) {
                if (newDevice.getPowerState() == PowerState.on && newDevice.getPlayObject() != null
                    && newDevice.getPlayObject().isEnabled()) {
                    // Only a device that is on and has an enabled play object is listed.
                    selectableDevices.add(newDevice);
                    if (deviceListView != null) {
                        deviceListView.getAdapter();
                    }

                }

                // Runs whether or not the device was listed above. Once any instance has handled
                // the removal of the current device, switchPending stays true and no further
                // automatic selection is posted.
                if (currentDevice == null && !switchPending) {
                    handler.post(new DeviceUpdateRunnable(this, newDevice));
                }

                if (deviceListView != null) {
                    // Posts a notify to the UI thread even when the new device was not added.
                    deviceListView.post(new AdapterNotifyRunnable(this));
                }
            }
        }
    }

    /**
     * Removes a device from the selectable devices.
     * @param removedDevice the removed device.
     */
    @Override
    public final void onDeviceRemoved(RemoteDevice removedDevice) {

        new StringBuilder("RemoteDeviceSelector.removedDevice: ").append(removedDevice);

        // The unlocked contains check skips unknown devices. It is repeated under the lock because
        // the list may change in between.
        if (removedDevice != null && selectableDevices.contains(removedDevice)) {

            synchronized (selectableDevices) {

                if (selectableDevices.size() > 0 && selectableDevices.contains(removedDevice)) {
                    selectableDevices.remove(removedDevice);
                }

                if (selectableDevices.size() > 0) {
                    if (deviceListView != null) {
                        deviceListView.getAdapter();
                    }

                    // Matches by id. If the removed device is also discovery's active device, the
                    // first remaining device becomes current; otherwise discovery's active device
                    // is selected again.
                    if (currentDevice != null && removedDevice.getId().equals(currentDevice.getId())) {

                        if (removedDevice.getId().equals(HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0]
                                .getActiveRemotePlayDevice().getId())) {
                            setCurrentDevice((RemoteDevice) selectableDevices.get(0));
                        } else {
                            setCurrentDevice(HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0]
                                    .getActiveRemotePlayDevice());
                        }
                        switchPending = true;
                    }
                    if (deviceListView != null) {
                        deviceListView.post(new AdapterNotifyRunnable2(this));
                    }

                }

                else {

                    // The last selectable device is gone, so discovery's active device is cleared
                    // before the activity refreshes and the popup closes.
                    HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(null);
                    ((TwinTVBaseActivity) AndroidUtility.getCurrentActivity()).updateRemotePlay();
                    dismiss();

                }

            }
        }

    }

    /**
     * Sets the current device.
     *
     * @param device          the new current device
     */
    void setCurrentDevice(RemoteDevice device) {

        new StringBuilder("RemoteDeviceSelector.setCurrentDevice: ").append(device);

        // Writes the shared static field, so every instance sees the new device.
        currentDevice = device;

        // A null device only clears the field; nothing is stored or posted.
        if (currentDevice != null) {

            // After onStart the adapter receives the change. Before it, as during construction,
            // the device goes straight to discovery and to the remotePlay/activeDevice key that
            // the constructor reads back.
            if (deviceListView != null && deviceListView.getAdapter() != null) {
                ((RemoteDeviceAdapter) deviceListView.getAdapter()).setActiveDevice(currentDevice);
            }

            else {
                HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].setActiveRemotePlayDevice(currentDevice);
                HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0].set("remotePlay", "activeDevice", 
                                                    currentDevice.getId());
                ((TwinTVBaseActivity) AndroidUtility.getCurrentActivity()).updateRemotePlay();
            }

            // Posted on the main handler whenever a non-null device is set, on either path.
            handler.post(new RemotePlayButtonRunnable(this));

        }

    }

    @Override
    public final void applyPopoverStyles() {
        // The popup's own stylesheet is loaded first, before super.applyPopoverStyles and the
        // wrapper and button styles; the theme sheet, if any, is loaded last.
        IxletecStyler.loadStyleSheet(this.getContext(), this.cssName);

        super.applyPopoverStyles();

        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.remoteplaydevice_wrapper);
        // Each view is styled only if it is present in the layout.
        if (wrapper != null) {
            IxletecStyler.applyStyle(wrapper, null, null, "background", null);
        }

        ImageButton rplaydevice = ((ImageButton) findViewById(R.id.d_remoteplaydevice_rp));
        if (rplaydevice != null) {
            IxletecStyler.applyStyle(rplaydevice, null, null, "icon", null);
        }

        if (theme != null) {
            IxletecStyler.loadStyleSheet(this.getContext(), theme);
        }

    }

}
