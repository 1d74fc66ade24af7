/*
 * Builds a language picker on top of ActionMenuDialog. populateItems turns each ActionItem into a
 * styled full-width text row whose click listener hands the choice to the stored
 * SettingsLanguageSelectionFragment and dismisses the menu, and wires the cancel view to
 * ActionMenuCancelListener. showAnchoredTo then sizes and places the window before showing it: a
 * 260dp box just below the anchor on tablets, or a full-width sheet at the bottom otherwise.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.dialogs.ActionMenuDialog;
import com.lormeno.twintv.ui.fragments.SettingsLanguageSelectionFragment;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

import java.util.List;

public final class LanguageMenuDialog extends ActionMenuDialog {
   /**
    * Read by ActionMenuItemClickListener to deliver the selected language.
    */
   SettingsLanguageSelectionFragment languageFragment;

   public LanguageMenuDialog(final Context context, final List items, final SettingsLanguageSelectionFragment fragment) {
      super(context, null, items);
      languageFragment = fragment;
   }

   @Override
   protected final void populateItems() {
      // Items are added to this list without a null check, so the layout must contain it.
      final LinearLayout list = (LinearLayout)findViewById(R.id.d_action_menu_list);
      final TextView title = (TextView)findViewById(R.id.d_popover_title);
      final TextView cancel = (TextView)findViewById(R.id.d_action_menu_cancel);
      // Each entry is cast to ActionItem, so the constructor's list must hold only ActionItems; an
      // empty list produces only the cancel row.
      for (int i = 0; i < items.size(); i++) {
         final ActionItem actionItem = (ActionItem)items.get(i);

         final Drawable background = getContext().getResources().getDrawable(R.drawable.btn_popover_bg_sel);
         final TextView itemView = new ZWTextView(getContext());

         final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT);
         // 2dp margin on every side of each row.
         RtlUtils.setMirroredMargins(layoutParams, DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2));
         itemView.setLayoutParams(layoutParams);

         styleButton(itemView);

         itemView.setText(actionItem.getTitle());
         itemView.setBackgroundDrawable(background);
         itemView.setOnClickListener(new ActionMenuItemClickListener(this, actionItem));

         list.addView(itemView);
      }

      // Cancel gets its label and listener only when the title view is present too.
      if (title != null && cancel != null) {
         cancel.setText(Application.getString(UiString.genCancel));
         cancel.setOnClickListener(new ActionMenuCancelListener(this));
      }
   }

   @Override
   public final void showAnchoredTo(final View view) {
      if (DisplayUtils.isTablet()) {
         final Rect offsetViewBounds = new Rect();
         view.getGlobalVisibleRect(offsetViewBounds);

         final WindowManager.LayoutParams params = this.getWindow().getAttributes();
         params.gravity = Gravity.TOP | RtlUtils.getStartGravity();
         // Centers the 260dp window under the anchor: with anchor left 100, right 300 and 260dp at
         // 260px, x = 300 - 130 - 100 = 70, so the window spans 70..330 around the anchor's center
         // 200; the right-to-left branch measures the same span from the screen's right edge.
         params.x = RtlUtils.isRightToLeft() ? DisplayUtils.getScreenWidth() - (offsetViewBounds.left + DisplayUtils.dpToPx(260) / 2 + offsetViewBounds.width() / 2) : offsetViewBounds.right - DisplayUtils.dpToPx(260) / 2 - offsetViewBounds.width() / 2;
         // The window's top sits 20dp above the anchor's bottom edge, overlapping it slightly.
         params.y = offsetViewBounds.bottom - DisplayUtils.dpToPx(20);
         this.getWindow().setAttributes(params);
         this.getWindow().setLayout(DisplayUtils.dpToPx(260), WindowManager.LayoutParams.WRAP_CONTENT);

      } else {
         this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
         this.getWindow().setGravity(Gravity.BOTTOM);
      }
      this.show();
   }
}
