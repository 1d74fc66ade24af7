/*
 * Callback given each non-null device the selector makes current.
 */
package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.data2.content.RemoteDevice;

public interface DeviceSelectionListener
{
    public void onDeviceSelected(RemoteDevice selected);
}
