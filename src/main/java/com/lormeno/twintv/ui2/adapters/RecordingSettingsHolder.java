/*
 * Caches a settings row's label, value text, arrow and switch image views.
 */
package com.lormeno.twintv.ui2.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class RecordingSettingsHolder {
    public TextView label;
    public TextView value;
    public ImageView arrow;
    public ImageView option;
}
