/*
 * Joins sections into one list. A row position is resolved by walking the sections in order and
 * subtracting each section's row count until the position falls inside one. Adapter sections are
 * then asked for their local row; other sections stand for their single row themselves. Inner
 * adapters report their changes through an observer registered in add, so the whole list refreshes
 * whenever any section does.
 */
package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made of sections in the order they are added: an adapter gives its rows, any other
 * section (a header view, or a text) gives one row.
 */
public final class EpgSectionAdapter extends BaseAdapter {

    /**
     * Raw list of sections. Adapters, Views and other objects, shown through String.valueOf, may
     * be mixed.
     */
    final List sections = new ArrayList();

    /**
     * Zero until getViewTypeCount first runs, then fixed.
     */
    private int viewTypeCount;

    public final void add(Object section) {
        sections.add(section);
        // Each add registers a new observer, so every added adapter triggers notifyDataSetChanged
        // here whenever it changes.
        if (section instanceof ListAdapter) {
            ((ListAdapter) section).registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * Filters the rows of every EpgSectionItem section by title; null keeps each section's own
     * filter.
     */
    public final void setFilterText(String text) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i) instanceof EpgSectionItem) {
                EpgSectionItem section = (EpgSectionItem) sections.get(i);
                // Passing null reapplies each section's current filter, which also rebuilds and
                // refreshes its rows.
                section.setFilter(text != null ? text : section.getFilter());
            }
        }
    }

    private static int rowsOf(Object section) {
        // An adapter contributes getCount() rows, possibly 0; anything else contributes exactly
        // one.
        return section instanceof ListAdapter ? ((ListAdapter) section).getCount() : 1;
    }

    /** The list position of the first row of the given section. */
    public final int getPositionForSection(int sectionIndex) {
        int position = 0;
        // An index past the end stops after the last section, so
        // getPositionForSection(sections.size()) is the total row count.
        for (int i = 0; i < sectionIndex && i < sections.size(); i++) {
            position += rowsOf(sections.get(i));
        }
        return position;
    }

    private int sectionIndexAt(int position) {
        // With sections [adapter of 3, header, adapter of 2], position 4 drops 3 rows, then 1, and
        // lands in section 2 with 0 left. An empty adapter is skipped because 0 < 0 fails.
        for (int i = 0; i < sections.size(); i++) {
            int rows = rowsOf(sections.get(i));
            if (position < rows) {
                return i;
            }
            position -= rows;
        }
        // -1 means the position is at or past getCount().
        return -1;
    }

    /** The section holding the given list position, or null past the end. */
    public final Object getSection(int position) {
        int index = sectionIndexAt(position);
        return index < 0 ? null : sections.get(index);
    }

    @Override
    public int getCount() {
        return getPositionForSection(sections.size());
    }

    @Override
    public Object getItem(int position) {
        int index = sectionIndexAt(position);
        // A position at or past getCount() gives index -1, and sections.get throws
        // IndexOutOfBoundsException.
        Object section = sections.get(index);
        // Adapter rows are converted to local positions: position 4 minus section 2's start of 4
        // gives its row 0.
        return section instanceof ListAdapter
                ? ((ListAdapter) section).getItem(position - getPositionForSection(index)) : section;
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the id, so ids do not stay with rows across changes.
        return position;
    }

    /**
     * Rows of one section share a view type, so a recycled view comes from the same section;
     * sections added after the count is first read are not recycled.
     */
    @Override
    public int getViewTypeCount() {
        if (viewTypeCount == 0) {
            // Math.max keeps the count at least 1 even with no sections, since ListView needs a
            // positive count.
            viewTypeCount = Math.max(sections.size(), 1);
        }
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        int index = sectionIndexAt(position);
        // A section beyond the cached count gets IGNORE_ITEM_VIEW_TYPE, so its rows are never
        // recycled. An index of -1 yields -1, the same value.
        return index < viewTypeCount ? index : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = sectionIndexAt(position);
        Object section = sections.get(index);
        if (section instanceof ListAdapter) {
            // convertView comes from this section's view type, so the inner adapter only gets back
            // views it made itself.
            return ((ListAdapter) section).getView(position - getPositionForSection(index), convertView, parent);
        }
        if (section instanceof View) {
            // A View section is returned as the same instance every time, and convertView is
            // ignored.
            return (View) section;
        }
        // convertView is reused when it is a TextView; a new TextView has default styling.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        text.setText(String.valueOf(section));
        return text;
    }
}
