/*
 * Opens a StartOverDialog for the channel view's browse path and positions it next to the clicked
 * view. The dialog's top lines up with the view's top edge. Its x offset is measured from the
 * start gravity, so the dialog sits just past the view's end edge in either layout direction. The
 * soft keyboard stays hidden.
 */
package com.lormeno.twintv.ui.views.items;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lormeno.twintv.ui.dialogs.StartOverDialog;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;

final class ChannelClickListener implements View.OnClickListener {

  final EpgChannelView owner;

  ChannelClickListener(final EpgChannelView view) {
    owner = view;
  }

  @Override
  public final void onClick(final View view) {
    final StartOverDialog dialog = new StartOverDialog(owner.getContext(), owner.browsePath);

    final Rect viewRect = new Rect();
    view.getGlobalVisibleRect(viewRect);
    final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.gravity = Gravity.TOP | RtlUtils.getStartGravity();
    // In left-to-right layouts x is the view's right edge. In right-to-left layouts it counts from
    // the screen's right edge: with a screen width of 1080 and a view left edge of 300, x is 780.
    params.x = RtlUtils.isRightToLeft() ? DisplayUtils.getScreenWidth() - viewRect.left : viewRect.right;
    params.y = viewRect.top;
    params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
    dialog.getWindow().setAttributes(params);

    // On non-tablets the dialog spans the full window width.
    if (!DisplayUtils.isTablet()) {
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    dialog.show();
  }
}
