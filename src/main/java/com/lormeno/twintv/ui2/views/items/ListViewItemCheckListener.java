/*
 * Forwards each checked-state change of an editable list item to
 * ListViewItemEditable.handleCheckedChange, casting the button to CheckBox.
 */
package com.lormeno.twintv.ui2.views.items;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class ListViewItemCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    final ListViewItemEditable listItem;

    ListViewItemCheckListener(ListViewItemEditable listviewitemeditable) {
        super();
        listItem = listviewitemeditable;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        ListViewItemEditable.handleCheckedChange(listItem, (CheckBox) compoundbutton, flag);
    }
}
