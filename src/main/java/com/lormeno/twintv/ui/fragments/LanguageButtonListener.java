/*
 * Click handler for the language buttons held in the account fragment's communityContainer, doing
 * single selection by hand.
 */
package com.lormeno.twintv.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

/**
 * Makes the clicked language button the only selected child of communityContainer. Without
 * IxletecStyler every child must be a TextView.
 */
final class LanguageButtonListener implements View.OnClickListener {

    final SettingsAccountFragment fragment;

    LanguageButtonListener(final SettingsAccountFragment language) {

        this.fragment = language;
    }

    @Override
    public final void onClick(final View v) {

        // Every child is cleared first, the clicked view included, and in plain-style mode its
        // text style is reset too, so the old selection never keeps the selected look.
        for (int i = 0; i < fragment.communityContainer.getChildCount(); i++) {
            final View child = fragment.communityContainer.getChildAt(i);
            child.setSelected(false);
            if (!IxletecStyler.enabled) {
                ((TextView) child).setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.btn_language);
            }
        }

        // Selecting v after the loop leaves it as the only selected button, provided v is one of
        // the container's children.
        v.setSelected(true);
        if (!IxletecStyler.enabled) {
            ((TextView) v).setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.btn_language_selected);
        }
    }

}
