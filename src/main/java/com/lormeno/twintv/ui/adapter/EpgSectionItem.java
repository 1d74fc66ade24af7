/*
 * Keeps the list of wrapped-adapter positions that pass the title filter and maps every display
 * position through it. That list is rebuilt on construction, on setFilter and on every change of
 * the wrapped adapter. Titles come from the wrapped adapter's getEntityAt, so the wrapped adapter
 * must be a ProgramListAdapter or an EntityAdapter.
 */
package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.lormeno.twintv.data.entities.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One section of a sectioned list: the rows of another adapter whose item title contains the
 * filter text (case-insensitive; a null filter keeps all rows). Filtered rows are sorted by their
 * items.
 */
public final class EpgSectionItem extends DelegatingAdapter {

    /**
     * Null means no filtering, and the wrapped adapter's order is kept.
     */
    private String filter;
    /** Positions in the wrapped adapter, in display order. */
    final List positions = new ArrayList();

    public EpgSectionItem(ListAdapter adapter, String filter) {
        super(adapter);
        this.filter = filter;
        applyFilter();
        // The positions follow the wrapped adapter's changes before they are passed on.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                applyFilter();
                notifyDataSetChanged();
            }
        });
    }

    final void setFilter(String filter) {
        this.filter = filter;
        applyFilter();
        notifyDataSetChanged();
    }

    final String getFilter() {
        return filter;
    }

    private void applyFilter() {
        // Rebuilt from scratch, so every row's title is checked again on each change.
        positions.clear();
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Item item = entityAt(i);
            // Both sides are lower-cased, so a title "News" matches the filter "NEWS". Rows whose
            // item or title is null are left out whenever a filter is set.
            if (filter == null || item != null && item.getTitle() != null
                    && item.getTitle().toString().toLowerCase().contains(filter.toLowerCase())) {
                positions.add(Integer.valueOf(i));
            }
        }
        if (filter != null) {
            // Sorting happens only under a filter, so unfiltered rows keep the wrapped adapter's
            // order.
            Collections.sort(positions, new ItemComparator(this));
        }
    }

    private Item entityAt(int position) {
        // Any other adapter type fails the EntityAdapter cast with ClassCastException.
        return getAdapter() instanceof ProgramListAdapter ? ((ProgramListAdapter) getAdapter()).getEntityAt(position)
                : ((EntityAdapter) getAdapter()).getEntityAt(position);
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Item getEntityAt(int position) {
        // Display position 0 reads positions.get(0), the wrapped position of the first matching
        // row after sorting.
        return entityAt(((Integer) positions.get(position)).intValue());
    }

    @Override
    public Object getItem(int position) {
        return getEntityAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The wrapped adapter builds the row at its own position, so its views and recycling stay
        // as they are.
        return getAdapter().getView(((Integer) positions.get(position)).intValue(), convertView, parent);
    }
}
