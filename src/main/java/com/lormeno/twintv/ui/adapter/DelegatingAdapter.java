package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;
import android.widget.Adapter;

/**
 * Wraps another adapter and passes that adapter's change events on to its own observers through
 * one shared observer.
 */
public abstract class DelegatingAdapter extends EntityAdapter {
    private Adapter wrappedAdapter;
    DataSetObserver observer = new DelegatingDataSetObserver(this);

    public DelegatingAdapter(Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    public final Adapter getAdapter() {
        return this.wrappedAdapter;
    }

    /**
     * Every registration also adds the shared observer to the wrapped adapter, before the caller's
     * observer is added here.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        this.wrappedAdapter.registerDataSetObserver(this.observer);
        super.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.wrappedAdapter.unregisterDataSetObserver(this.observer);
        super.unregisterDataSetObserver(observer);
    }
}
