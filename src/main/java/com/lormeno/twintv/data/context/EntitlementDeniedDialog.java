/*
 * Runnable posted by AndroidUtility.openApplication when content is not entitled. Its text is the
 * no-rights notice, with the product name formatted in, unless the household has a restricted
 * community and the profile has no geo message; then it is the guest-login prompt. The buttons
 * depend only on the restricted-community check. Guest-login OK resets the account, Cancel cancels
 * the dialog, and no-rights OK dismisses it.
 */
package com.lormeno.twintv.data.context;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.PopupDialog;

final class EntitlementDeniedDialog implements Runnable {
	final MediaItem2 product;

	EntitlementDeniedDialog(MediaItem2 product) {
		this.product = product;
	}

	@Override
	public final void run() {
		boolean hasRestrictedCommunity;
		boolean showAsNeutral = false;
		HouseholdManager manager = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
		// A missing household counts as unrestricted.
		if (manager.getHousehold() == null || !manager.getHousehold().hasRestrictedCommunity()) {
			hasRestrictedCommunity = false;
		} else {
			hasRestrictedCommunity = true;
		}
		SystemMessage message;
		// The profile's geo message only selects the no-rights texts; its own body is never shown.
		if (SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_noRightsGeo) != null || !hasRestrictedCommunity) {
			message = new SystemMessage(Application.getString(UiString.popupNorightsTitle), 
					Application.getString(UiString.popupNorightsGeoDescription), null);
		} else {
			message = new SystemMessage(Application.getString(UiString.popupGuestLoginTitle), 
					Application.getString(UiString.popupGuestLoginDesc), null);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
		// Only the unrestricted case passes the body through String.format with the product name;
		// a restricted household gets the body as it is.
		builder.setMessage(!hasRestrictedCommunity ? String.format(message.getBody(), product.getName()) : message.getBody());
		builder.setCancelable(false);
		// Buttons follow hasRestrictedCommunity alone, so a restricted household with a geo
		// message gets no-rights text with guest-login OK and Cancel buttons.
		if (hasRestrictedCommunity) {
			builder.setPositiveButton(Application.getString(UiString.popupGuestLoginOK), new GuestLoginOkListener(this));
			builder.setNegativeButton(Application.getString(UiString.popupGuestLoginCancel), new GuestLoginCancelListener(this));
		} else {
			builder.setPositiveButton(Application.getString(UiString.popupNorightsOk), new NoRightsOkListener(this));
		}
		// A configured control title adds a neutral button with no listener and makes show display
		// it.
		if (Settings2.getConfig("SystemMessage.UiControl.title", null) != null) {
			builder.setNeutralButton(Settings2.getConfig("SystemMessage.UiControl.title", ""), null);
		}
		com.lormeno.twintv.ui2.popups.PopupDialog dialog = new PopupDialog(builder.create());
		dialog.setTitle(message.getTitle());
		dialog.setDefaultIcon();
		if (Settings2.getConfig("SystemMessage.UiControl.title", null) != null) {
			showAsNeutral = true;
		}
		dialog.show(true, showAsNeutral);
	}
}
