/*
 * Handles a click on a device row in Login_DeregisterDevice. It finds the row's Device by its
 * position in devicesContainer, so the container order must match the devices list. A device that
 * has not expired becomes the single selection: other rows are deselected, selectedIndex is stored
 * and OK is enabled. An expired device clears the selection and shows the locked-device system
 * message in a PopupDialog.
 */
package com.lormeno.twintv.application2;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

final class LoginDeregisterDeviceClickListener implements View.OnClickListener {
   final Login_DeregisterDevice device;
   
	LoginDeregisterDeviceClickListener(Login_DeregisterDevice device) {
		this.device = device;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int cid = 0;
		boolean expired = false;
		Device deviceTemp = null;
		// If v is not a child, expired stays false and the selection branch runs, with
		// indexOfChild giving -1.
		for(cid = 0; cid < this.device.devicesContainer.getChildCount(); ++cid) {
			if(this.device.devicesContainer.getChildAt(cid).equals(v)) {
				expired = ((Device)this.device.devices.get(cid)).isExpired();
				deviceTemp = (Device)this.device.devices.get(cid);
			}
		}
		if(!expired){
			for(cid = 0; cid < this.device.devicesContainer.getChildCount(); ++cid) {
				View b = this.device.devicesContainer.getChildAt(cid);
				b.setSelected(false);
				// Styling assumes the third child of each RelativeLayout row is a TextView.
				if(!IxletecStyler.enabled) {
					((TextView) ((RelativeLayout) b).getChildAt(2)).setTextAppearance(device, R.style.btn_language);
				}
			}

			v.setSelected(true);
			this.device.selectedIndex = this.device.devicesContainer.indexOfChild(v);

			if(!this.device.okButton.isEnabled()) {
				this.device.okButton.setEnabled(true);
			}
			if(!IxletecStyler.enabled) {
				((TextView) ((RelativeLayout) v).getChildAt(2)).setTextAppearance(device, R.style.btn_language_selected);
			}
			
		}else{
			device.selectedIndex = -1;
			SystemMessage expiredDeviceMsg = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_deregisterDeviceLocked, true, deviceTemp);
			// The help item and the second show flag are both used only when the default help
			// button has an action.
			boolean lastPinFailed = expiredDeviceMsg.getDefaultHelpButton() != null && expiredDeviceMsg.getDefaultHelpButton().getAction() != null ? true : false;
			new PopupDialog(AndroidUtility.getCurrentActivity(), expiredDeviceMsg.getBody(), expiredDeviceMsg.getTitle(), (ProductGroup)(lastPinFailed?expiredDeviceMsg.getDefaultHelpButton():null), false).show(true, lastPinFailed);
		}

	}
}
