/*
 * Editor action listener for the start-over search field: on the keyboard's search key it hides
 * the soft keyboard from the field's window and reports the event as handled.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Handles the keyboard's search action for the start-over search field.
 */
final class StartOverSearchActionListener implements TextView.OnEditorActionListener
{
    /**
     * The dialog supplies the Context for the input method service, and the field supplies the
     * window token.
     */
    final StartOverDialog dialog;
    final EditText searchField;
 
    StartOverSearchActionListener(StartOverDialog dialog, EditText edtSearch)
    {
        this.dialog = dialog;
        this.searchField = edtSearch;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        boolean doneSearch = false;

        // Filtering already happens as text changes, so the search action only hides the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            // Make keyboard disappear.
            
            InputMethodManager alpha = (InputMethodManager)dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            
            // With flags 0 the keyboard is hidden whether it was opened implicitly or on request.
            alpha.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    
            doneSearch = true;
        }

        // Only the search action is consumed. Other actions keep their default handling.
        return doneSearch;
    }
}
