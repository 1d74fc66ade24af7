/*
 * Refilters the channel list on every edit by building a new adapter from the field's current text
 * and installing it in the dialog's list.
 */
package com.lormeno.twintv.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class SearchTextWatcher implements android.text.TextWatcher
{

	final ChannelSelectorDialog dialog;
	
	final EditText editText;

	SearchTextWatcher(ChannelSelectorDialog channelDialog, EditText text) 
    {
        dialog = channelDialog;
        editText = text;
    }
	
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) 
    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) 
    {
    }

    public final void afterTextChanged(Editable editable) 
    {
        // Reads the field, not the Editable argument; a null text becomes a null filter, which
        // builds the unfiltered list.
        String s = editText.getText() == null ? null : editText.getText().toString();
        EntityAdapter adapter = dialog.createAdapter(s);
        dialog.list.setAdapter(adapter);
    }
}
