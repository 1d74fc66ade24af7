/*
 * Forwards change and invalidation events from a wrapped adapter to the owning DelegatingAdapter,
 * so that adapter's own observers hear them too.
 */
package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;

final class DelegatingDataSetObserver extends DataSetObserver {
    final DelegatingAdapter owner;

    DelegatingDataSetObserver(DelegatingAdapter owner) {
        this.owner = owner;
    }

    public final void onChanged() {
        this.owner.notifyDataSetChanged();
    }

    public final void onInvalidated() {
        this.owner.notifyDataSetInvalidated();
    }
}
