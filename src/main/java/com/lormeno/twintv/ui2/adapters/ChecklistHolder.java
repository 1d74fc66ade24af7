/*
 * Caches a checklist row's label and check-mark views for reuse.
 */
package com.lormeno.twintv.ui2.adapters;

import android.widget.TextView;

final class ChecklistHolder {
    public TextView label;
    public TextView checkmark;
}
