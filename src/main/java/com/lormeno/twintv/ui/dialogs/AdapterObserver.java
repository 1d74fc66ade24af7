/*
 * Keeps the host StartOverDialog scrolled to its selected day whenever the observed adapter
 * reports a data change.
 */
package com.lormeno.twintv.ui.dialogs;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {

    final StartOverDialog host;

    private AdapterObserver(StartOverDialog host) {
        this.host = host;
    }

    AdapterObserver(StartOverDialog host, byte b) {
        this(host);
    }

    @Override
    public final void onChanged() {
        StartOverDialog.scrollToSelectedDay(host);
    }

}
