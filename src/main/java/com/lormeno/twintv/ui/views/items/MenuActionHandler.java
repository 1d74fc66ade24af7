/*
 * Wraps an action for a media item view. Before running it, the wrapper marks item2's id as
 * selected in MenuDialog and PersistentMenu and calls TwinTVBaseActivity.sendActivityCreated with
 * the view's context.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.views.components.PersistentMenu;

final class MenuActionHandler extends Action {

  final AbstractMediaItemView view;
  final MediaItem item2;

  MenuActionHandler(final AbstractMediaItemView view, final Action action, final MediaItem item2) {
    super(action);
    this.view = view;
    this.item2 = item2;
  }

  @Override
  public final void execute(final BrowsePath browsePath, final Trigger trigger, final String[] args,
      final View button, final boolean showDialogs, final boolean subAction) {

    MenuDialog.selectedId = item2.getId();
    PersistentMenu.selectedItemId = item2.getId();
    TwinTVBaseActivity.sendActivityCreated(view.getContext());

    // The caller's showDialogs value is ignored, and the superclass always receives true.
    super.execute(browsePath, trigger, args, button, true, subAction);
  }
}
