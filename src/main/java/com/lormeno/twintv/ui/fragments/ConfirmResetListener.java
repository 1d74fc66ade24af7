/*
 * Dialog button handler that first dismisses the dialog and then calls
 * SettingsAccountFragment.confirmLogout with the stored fragment.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.DialogInterface;

final class ConfirmResetListener implements DialogInterface.OnClickListener {

    final SettingsAccountFragment fragment;

    ConfirmResetListener(final SettingsAccountFragment reset) {

        this.fragment = reset;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        dialog.dismiss();
        SettingsAccountFragment.confirmLogout(fragment);
    }

}
