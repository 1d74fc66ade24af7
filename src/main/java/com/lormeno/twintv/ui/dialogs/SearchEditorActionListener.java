/*
 * Hides the soft keyboard when the search field's IME action fires, leaving the list filtering to
 * SearchTextWatcher.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

final class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener 
{

    final ChannelSelectorDialog dialog;

    final EditText editText;

    SearchEditorActionListener(ChannelSelectorDialog channelDialog, EditText text) 
    {
        dialog = channelDialog;
        editText = text;
    }

    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) 
    {
        boolean flag = false;
        // Action 3 is EditorInfo.IME_ACTION_SEARCH; returning true consumes it, and any other
        // action returns false so default handling runs.
        if (i == 3) 
        {
            ((InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            flag = true;
        }
        return flag;
    }
}
