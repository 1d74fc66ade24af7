/*
 * Text watcher that, after each edit, shows or hides the dialog's day views and gives the dialog's
 * list view a new adapter from createAdapter with the current text, so the list follows what is
 * typed.
 */
package com.lormeno.twintv.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

/**
 * Rebuilds the start-over list on every edit of the search field.
 */
final class StartOverSearchTextWatcher implements TextWatcher
{
    final StartOverDialog dialog;
    final EditText searchField;
 
    StartOverSearchTextWatcher(StartOverDialog dialog, EditText edtSearch)
    {
        this.dialog = dialog;
        this.searchField = edtSearch;
    }
 
    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
 
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Filter EPG data by title.
        
        String editableText = null;
 
        // A null Editable text passes null to createAdapter and keeps the day views shown.
        if (searchField.getText() != null) editableText = searchField.getText().toString();
 
        // Slot 3 is null in the arrow layout. The strip is hidden while text is entered, unless
        // filterState is 1.
        for (int day = 0; day < dialog.dayViews.length; day++)
        {
            // Example: text news with filterState 0 hides every day view; the same text with
            // filterState 1, or an empty field, shows them.
            if (dialog.dayViews[day] != null)
                dialog.dayViews[day].setVisibility((editableText != null && editableText.length() != 0) && dialog.filterState != 1 ? View.GONE : View.VISIBLE);
        }
 
        // Every edit creates a new adapter, which requests each day's programmes again.
        ListAdapter titleAdapter = dialog.createAdapter(editableText);
 
        dialog.listView.setAdapter(titleAdapter);
    }
}
