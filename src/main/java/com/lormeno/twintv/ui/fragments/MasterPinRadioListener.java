/*
 * Click handler that checks the clicked view, by its id, in its parent; that parent must be a
 * RadioGroup or the cast fails.
 */
package com.lormeno.twintv.ui.fragments;

import android.view.View;
import android.widget.RadioGroup;

final class MasterPinRadioListener implements View.OnClickListener {

    final SettingsChangeMasterPinFragment fragment;

    MasterPinRadioListener(final SettingsChangeMasterPinFragment masterPin) {

        this.fragment = masterPin;
    }

    @Override
    public final void onClick(final View v) {
        ((RadioGroup) v.getParent()).check(v.getId());
    }

}
