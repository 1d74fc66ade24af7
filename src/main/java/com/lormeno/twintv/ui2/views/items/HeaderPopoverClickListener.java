/*
 * On click, shows the header's CatalogSearchPopup anchored at the top of the clicked view, using
 * the view's on-screen rectangle to place the popup window, then moves focus to the popover list.
 */
package com.lormeno.twintv.ui2.views.items;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.popups.CatalogSearchPopup;
import com.lormeno.twintv.vini.R;

final class HeaderPopoverClickListener implements View.OnClickListener {

    final HeaderView headerView;

    HeaderPopoverClickListener(HeaderView headerview) {
        headerView = headerview;
    }

    @Override
    public final void onClick(View view) {

        CatalogSearchPopup popup = headerView.actionHandler;

        Rect anchorRect = new Rect();

        view.getGlobalVisibleRect(anchorRect);

        // Anchor the popup at the top of the clicked view, on its end side
        WindowManager.LayoutParams p = popup.getWindow().getAttributes();
        p.gravity = Gravity.TOP | RtlUtils.getStartGravity();
        // In right-to-left layouts x is the distance from the right screen edge to the anchor's
        // left edge, e.g. 1280 - 1000 = 280; otherwise it is the anchor's right edge.
        p.x = RtlUtils.isRightToLeft() ? (DisplayUtils.getScreenWidth() - anchorRect.left) : anchorRect.right;
        p.y = anchorRect.top;

        popup.getWindow().setAttributes(p);

        popup.findViewById(R.id.d_popover_list).requestFocus();

        // On phones the popup spans the full width; on tablets the window keeps its own layout
        // size.
        if(!DisplayUtils.isTablet()) {
            popup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popup.show();

    }
}
