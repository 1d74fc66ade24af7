/*
 * Dialog button handler whose only action is to dismiss its dialog, whichever button was pressed.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    final SettingsAccountFragment fragment;

    DismissListener(final SettingsAccountFragment dismiss) {

        this.fragment = dismiss;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        dialog.dismiss();
    }

}
