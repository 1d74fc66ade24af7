/*
 * Base adapter whose subclasses supply items through getEntityAt; each item id is its position,
 * and getItem fails an assertion unless a subclass overrides it.
 */
package com.lormeno.twintv.ui.adapter;

import android.widget.BaseAdapter;

import com.lormeno.twintv.data.entities.Item;

import junit.framework.Assert;

public abstract class EntityAdapter extends BaseAdapter {
    public EntityAdapter() {
    }

    protected abstract Item getEntityAt(int position);

    public Object getItem(int position) {
        Assert.assertTrue("Not Implemented", false);
        return null;
    }

    public long getItemId(int position) {
        return (long)position;
    }
}
