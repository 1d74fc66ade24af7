/*
 * Handles the cancel button: records a UI trigger named Cancelbutton as the pending action through
 * the static setPendingAction, then dismisses without changing the current device.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

// Internal listener classes for RemoteDeviceSelector

final class RemoteDeviceCancelListener implements View.OnClickListener {

    final RemoteDeviceSelector selector;

    RemoteDeviceCancelListener(RemoteDeviceSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void onClick(View view) {
        RemoteDeviceSelector.setPendingAction(new Trigger(TriggerType.ui, "Cancelbutton"));
        selector.dismiss();
    }
}
