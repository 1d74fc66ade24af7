/*
 * Rebuilds the search result list on every edit of the search field: the field's text is passed to
 * the owner, which creates a fresh adapter that replaces the current one.
 */
package com.lormeno.twintv.ui2.popups;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class SearchTextWatcher implements TextWatcher {
  final CatalogSearchPopup owner;
  final EditText searchField;

  SearchTextWatcher(CatalogSearchPopup owner, EditText searchfield) {
    super();
    this.owner = owner;
    this.searchField = searchfield;
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void afterTextChanged(Editable editable) {
    // The text is read from the field rather than from the Editable argument; a null text becomes
    // a null query, which is passed on to createAdapter.
    String query = this.searchField.getText() == null ? null : this.searchField.getText().toString();
    EntityAdapter adapter = this.owner.createAdapter(query);
    // A new adapter replaces the old one on every keystroke, so each query is handled from
    // scratch.
    this.owner.resultList.setAdapter(adapter);
  }
}
