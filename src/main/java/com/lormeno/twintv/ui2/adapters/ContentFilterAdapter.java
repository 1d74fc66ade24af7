/*
 * Lists content-filter settings as a mix of section headers and toggle rows. Each item is a String
 * array whose first entry is a label or id and whose second is "ITEM" or "HEADER". Item rows read
 * their on/off state from the CategoryFilter: two fixed ids map to its primary and secondary
 * switches, and any other id is matched against its categories for a display name and a selection
 * state. Header rows use a plain header view with no toggle, and that null toggle is how the two
 * view kinds are told apart when recycling. For each row, styling first loads the screenName sheet
 * and then, if one is set, the trackingName sheet.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;

public final class ContentFilterAdapter extends ArrayAdapter {
    private ArrayList     items;
    private Context       context;
    private CategoryFilter settings;
    protected String      screenName;
    protected String      trackingName;

    public ContentFilterAdapter(Context context, ArrayList items, CategoryFilter settings, String screenName, String trackingName) {
        super(context, R.layout.listview_checklist_item, items);
        this.items = items;
        this.context = context;
        this.settings = settings;
        this.screenName = screenName;
        this.trackingName = trackingName;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // There are essentially 3 possible convertView's:
        // null, a header view and an item view.

        // If null, always inflate a new view
        // If the existing view's type does not match the new one, inflate a new view
        if (convertView == null
                || (((String[]) this.items.get(position))[1].equals("ITEM") && ((ContentFilterHolder) convertView.getTag()).toggle == null)
                || (((String[]) this.items.get(position))[1].equals("HEADER") && ((ContentFilterHolder) convertView.getTag()).toggle != null)) {
            // Reached for a null view, or for a recycled view of the wrong kind. An item needs a
            // holder with a toggle, and a header needs one without.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (((String[]) this.items.get(position))[1].equals("ITEM")) {
                convertView = inflater.inflate(R.layout.listview_contentfilter_item, parent, false);
                ContentFilterHolder holder = new ContentFilterHolder();
                holder.label = (TextView) convertView.findViewById(R.id.listview_contentfilter_label);
                holder.toggle = (ImageView) convertView.findViewById(R.id.listview_contentfilter_toggle);
                convertView.setTag(holder);
            }
            else {
                convertView = inflater.inflate(R.layout.listheader, parent, false);
                ContentFilterHolder holder = new ContentFilterHolder();
                // The header layout's root is itself the TextView, so it also serves as the label.
                holder.label = (TextView) convertView;
                holder.toggle = null;
                convertView.setTag(holder);
            }
        }

        ContentFilterHolder holder = (ContentFilterHolder) convertView.getTag();
        String label = ((String[]) this.items.get(position))[0];
        // Headers keep selected false and show their first entry unchanged, since only item
        // entries are translated.
        boolean selected = false;
        if (((String[]) this.items.get(position))[1].equals("ITEM")) {
            if (label.equals("ADULT_FILTER")) {
                label = Application.getString(UiString.filterPopupAdult);
                selected = this.settings.isPrimaryEnabled();
            }
            else if (label.equals("LICENSE_FILTER")) {
                label = Application.getString(UiString.filterPopupLicenses);
                selected = this.settings.isSecondaryEnabled();
            }
            else if (((String[]) this.items.get(position))[1].equals("ITEM")) {
                // There is no break, so if several categories share the id, the last one supplies
                // the name and state. An unmatched id shows the raw id and stays off.
                for (int i = 0; i < this.settings.getCategories().size(); i++) {
                    if (((Item) this.settings.getCategories().get(i)).getId().equals(label)) {
                        label = ((Item) this.settings.getCategories().get(i)).getName().toString();
                        selected = this.settings.isCategorySelected(i);
                    }
                }
            }
        }

        // Fill holder

        // Set label value
        holder.label.setText(label);

        // Set button
        if (holder.toggle != null) {
            holder.toggle.setBackgroundResource(selected ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
        }

        // Style by IxletecStyler
        IxletecStyler.loadStyleSheet(this.getContext(), this.screenName);
        holder = (ContentFilterHolder) convertView.getTag();
        IxletecStyler.applyStyle(convertView, "view", "item", null, parent);
        if (holder.toggle != null) {
            IxletecStyler.applyStyle(holder.label, "label", null, "title", convertView);
            IxletecStyler.applyStyle(holder.toggle, "label", null, "title", convertView);
        }
        else {
            // Headers have no styled row parent, so a new layout styled as a section is built only
            // to act as the parent when the label is styled.
            RelativeLayout fakeParent = new RelativeLayout(this.getContext());
            IxletecStyler.applyStyle(fakeParent, "view", "section", null, null);
            IxletecStyler.applyStyle(holder.label, "label", null, "title", fakeParent);
        }
        // After this call the trackingName sheet is the loaded one when it is set; otherwise the
        // screenName sheet stays loaded.
        if (this.trackingName != null) {
            IxletecStyler.loadStyleSheet(this.getContext(), this.trackingName);
        }

        return convertView;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }
}
