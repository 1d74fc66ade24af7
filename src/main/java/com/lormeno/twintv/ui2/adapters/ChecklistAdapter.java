/*
 * Shows a single-choice list where the row at selectedPosition gets a check mark and dark text and
 * every other row is dimmed. Each row view is inflated once and keeps its two text views in a
 * ChecklistHolder stored as the view tag, so recycled views skip the lookups. When IxletecStyler
 * is off, colors are fixed values. When it is on, rows are marked selected or not, styled, and
 * then tinted from the label's resulting color list. The selected index is read only inside
 * getView, so a change through setSelectedPosition appears once the list redraws its rows.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;

public final class ChecklistAdapter extends ArrayAdapter {
    private ArrayList items;
    private Context  context;
    /**
     * Index of the checked row. A value outside 0 to count-1, such as -1, matches no position and
     * leaves every row unchecked.
     */
    private int      selectedPosition;

    public ChecklistAdapter(Context context, ArrayList items, int selectedPosition) {
        super(context, R.layout.listview_checklist_item, items);
        this.items = items;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Single Item in the list
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated view gets a holder; a recycled convertView already carries one
        // in its tag from an earlier call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_checklist_item, parent, false);
            ChecklistHolder holder = new ChecklistHolder();
            holder.label = (TextView) convertView.findViewById(R.id.listview_checklist_label);
            holder.checkmark = (TextView) convertView.findViewById(R.id.listview_checklist_checkmark);
            convertView.setTag(holder);
        }
        ((ChecklistHolder) convertView.getTag()).label.setText((CharSequence) this.items.get(position));
        ChecklistHolder holder = (ChecklistHolder) convertView.getTag();

        if (!IxletecStyler.enabled) {
            // Example: with selectedPosition 2, row 2 gets black text and a check mark, while rows
            // 0, 1 and 3 get grey text and an empty mark.
            if (position == this.selectedPosition) {
                holder.label.setTextColor(0xFF000000);
                holder.checkmark.setTextColor(0xFF000000);
                holder.checkmark.setText("✓");
            }
            else {
                holder.label.setTextColor(0xFF999999);
                holder.checkmark.setTextColor(0xFF999999);
                holder.checkmark.setText("");
            }
        }
        else {
            // Selection states are set before styling so the state-dependent colors picked below
            // match this row. The false branch is needed because a recycled view may still be
            // marked selected from another row.
            if (position == this.selectedPosition) {
                holder.checkmark.setText("✓");
                convertView.setSelected(true);
                holder.label.setSelected(true);
                holder.checkmark.setSelected(true);
            }
            else {
                holder.checkmark.setText("");
                convertView.setSelected(false);
                holder.label.setSelected(false);
                holder.checkmark.setSelected(false);
            }
            // The row is styled first so it can act as the parent when its two labels are styled.
            IxletecStyler.applyStyle(convertView, "view", "item", null, parent);
            IxletecStyler.applyStyle(holder.label, "label", null, "title", convertView);
            IxletecStyler.applyStyle(holder.checkmark, "label", null, "title", convertView);
            // Both texts take their colors from the label's state list as IxletecStyler left it. A
            // state with no entry falls back to black for the selected row and grey for the
            // others.
            ColorStateList textColors = holder.label.getTextColors();
            if (position == this.selectedPosition) {
                holder.label.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_selected },
                        0xFF000000));
                holder.checkmark.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_selected },
                        0xFF000000));
            }
            else {
                holder.label.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_active },
                        0xFF999999));
                holder.checkmark.setTextColor(textColors.getColorForState(new int[] { android.R.attr.state_active },
                        0xFF999999));
            }
        }
        return convertView;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    /**
     * Rows pick up the new index only when getView runs for them again.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
