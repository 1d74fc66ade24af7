/*
 * Makes the clicked language view the only selected one in the fragment's language container.
 * Every child is first deselected and restyled, then the clicked view is selected and styled as
 * chosen.
 */
package com.lormeno.twintv.ui.fragments;

import android.view.View;
import android.widget.TextView;

/**
 * Language container click listener.
 */
final class LanguageClickListener implements View.OnClickListener
{
    // The enclosing fragment.
    final SettingsLanguageSelectionFragment fragment;

    LanguageClickListener(SettingsLanguageSelectionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // unselect
        for (int i = 0; i < fragment.languageContainer.getChildCount(); i++)
        {
            // Each child is cast to TextView, so the container must hold only TextViews.
            TextView language = (TextView) fragment.languageContainer.getChildAt(i);
            language.setSelected(false);
            fragment.styleLanguageButton(language, false);
        }

        // select the chosen one
        view.setSelected(true);
        fragment.styleLanguageButton((TextView) view, true);
    }
}
