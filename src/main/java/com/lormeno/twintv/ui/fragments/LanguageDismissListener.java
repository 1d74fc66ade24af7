/*
 * Closes the languages dialog on any button press and ignores which button it was.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.DialogInterface;

/**
 * Dismiss languages dialog.
 */
final class LanguageDismissListener implements DialogInterface.OnClickListener
{
    // The enclosing fragment.
    final SettingsLanguageSelectionFragment fragment;

    LanguageDismissListener(SettingsLanguageSelectionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
