/*
 * Click handler for one action button. It stores a UI trigger titled after the action in
 * AbstractMediaItemView, then executes the action with the owning view's browse path, that stored
 * trigger and the clicked view.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

final class ItemClickListener implements View.OnClickListener {

  final ItemButtonsTask parent;
  final ActionItem entry;

  ItemClickListener(final ItemButtonsTask task, final ActionItem item) {
    parent = task;
    entry = item;
  }

  @Override
  public final void onClick(final View view) {
    // setTrigger must run first, because execute reads the static trigger field.
    AbstractMediaItemView.setTrigger(new Trigger(TriggerType.ui, entry.getTitle()));
    entry.getAction().execute(parent.owner.browsePath,
        AbstractMediaItemView.trigger, view);
  }
}
