/*
 * Caches one conflict row's views together with the list position that row currently shows.
 */
package com.lormeno.twintv.ui2.adapters;

import android.widget.CheckBox;
import android.widget.TextView;

final class ConflictHolder {
    public int      position;
    public TextView title;
    public TextView channel;
    public TextView start;
    public TextView end;
    public TextView delete;
    public CheckBox remove;
}
