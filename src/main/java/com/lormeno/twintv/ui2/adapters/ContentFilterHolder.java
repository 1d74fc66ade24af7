/*
 * Caches a filter row's label and toggle; toggle is null for header rows.
 */
package com.lormeno.twintv.ui2.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class ContentFilterHolder {
    public TextView  label;
    public ImageView toggle;
}
