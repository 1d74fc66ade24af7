/*
 * Long-click listener for action buttons that always returns false, leaving the long press
 * unconsumed.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {

  final ItemButtonsTask parent;

  ItemLongClickListener(final ItemButtonsTask task) {
    parent = task;
  }

  @Override
  public final boolean onLongClick(final View view) {
    return false;
  }
}
