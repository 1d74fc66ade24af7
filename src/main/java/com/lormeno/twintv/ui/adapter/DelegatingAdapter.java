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
    private int observerCount;

    public DelegatingAdapter(Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    public final Adapter getAdapter() {
        return this.wrappedAdapter;
    }

    /**
     * The first registration also adds the shared observer to the wrapped adapter, before the
     * caller's observer is added here; the last unregistration removes it again.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        if (this.observerCount == 0) {
            this.wrappedAdapter.registerDataSetObserver(this.observer);
        }
        super.registerDataSetObserver(observer);
        this.observerCount++;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (--this.observerCount == 0) {
            this.wrappedAdapter.unregisterDataSetObserver(this.observer);
        }
    }
}
