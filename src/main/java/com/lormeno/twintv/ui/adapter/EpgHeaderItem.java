/*
 * Builds a header text view in its constructor. The title is set first, then the view is styled
 * either with the form_title text appearance or, when IxletecStyler is enabled, with the header
 * label style of the popup's sheet.
 */
package com.lormeno.twintv.ui.adapter;

import android.content.Context;

import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

/**
 * Title row of a section in an EpgSectionAdapter, styled from the popup's style sheet.
 */
public final class EpgHeaderItem extends ZWTextView {

    public EpgHeaderItem(Context context, String title, String cssName, String theme) {
        super(context);
        setText(title);
        if (!IxletecStyler.enabled) {
            // Without the styler, the form_title resource style is used, and cssName and theme are
            // not read.
            setTextAppearance(context, R.style.form_title);
        } else {
            IxletecStyler.loadStyleSheet(context, cssName);
            // cssName's sheet is loaded just before this, so the label style comes from the
            // popup's sheet rather than the theme's.
            IxletecStyler.applyStyle(this, "label", "header", null, null);
            // The theme's sheet is loaded again, so it stays the current one.
            if (theme != null) {
                IxletecStyler.loadStyleSheet(context, theme);
            }
        }
    }
}
