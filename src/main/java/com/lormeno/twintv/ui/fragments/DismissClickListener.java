/*
 * Closes the dialog whose button was pressed, whatever button index is passed.
 * MainItemClickListener uses it for the OK button of the locked-PIN message.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.DialogInterface;

/**
 * Dismiss the dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener
{
    // The enclosing fragment.
    final SettingsMainFragment fragment;

    DismissClickListener(SettingsMainFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
