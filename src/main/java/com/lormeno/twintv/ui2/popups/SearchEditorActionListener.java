/*
 * Handles the search field's editor actions. On the search action it hides the soft keyboard for
 * the field's window and consumes the event. Any other action is left to default handling.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
  final EditText editText;
  final CatalogSearchPopup popup;

  SearchEditorActionListener(CatalogSearchPopup paramVODSectionSearchMenuPopup, EditText paramEditText) {
    popup = paramVODSectionSearchMenuPopup;
    editText = paramEditText;

  }

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Returning true here stops further handling of the search action. Returning false below lets
    // other actions go through.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      ((InputMethodManager) popup.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
      return true;
    }
    return false;
  }
}
