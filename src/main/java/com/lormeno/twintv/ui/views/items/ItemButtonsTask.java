/*
 * Loads a media item view's allowed action items and then builds their controls. doInBackground
 * stores the list in owner.actionItems, and onPostExecute reads it. If a buttons container is
 * present, onPostExecute rebuilds it with one button per action. Otherwise it sets up the single
 * action text and the menu icon. Views that are GONE count as absent throughout.
 */
package com.lormeno.twintv.ui.views.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWButton;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;

import junit.framework.Assert;

final class ItemButtonsTask extends BackgroundTask {

  final AbstractMediaItemView owner;

  ItemButtonsTask(final AbstractMediaItemView view) {
    owner = view;
  }

  @Override
  protected final Object doInBackground(final Object... params) {
    // Search items at LEVEL2SEARCHITEM get an empty action list.
    if (owner.level != null && owner.level == CatalogLevel.LEVEL2SEARCHITEM) {
      owner.actionItems = new ArrayList();
    } else {
      owner.actionItems = owner.getAllowedActionItems();
    }

    return null;
  }

  @Override
  protected final void onPostExecute(final Object result) {

    View menuContainer = owner.buttonsView;
    TextView menuText = owner.buttonView;
    View menuIcon = owner.actionView;

    // GONE views are nulled so that the branches below skip them.
    if (menuContainer != null && menuContainer.getVisibility() == View.GONE) {
      menuContainer = null;
    }
    if (menuText != null && menuText.getVisibility() == View.GONE) {
      menuText = null;
    }
    if (menuIcon != null && menuIcon.getVisibility() == View.GONE) {
      menuIcon = null;
    }

    Assert.assertTrue(menuContainer == null || menuContainer instanceof LinearLayout);
    Assert.assertTrue(menuText == null || menuText instanceof TextView);
    Assert.assertTrue(menuIcon == null || menuIcon instanceof ImageView);

    if (menuContainer != null) {
      // A visible container excludes a visible text or icon, and it is emptied before the buttons
      // are rebuilt.
      Assert.assertTrue(menuText == null && menuIcon == null);
      ((LinearLayout) menuContainer).removeAllViews();

      // Only promo DetailedItemViews toggle the container's visibility by action count. Other
      // owners keep its current visibility.
      if (owner instanceof DetailedItemView && ((DetailedItemView) owner).isPromo) {
        if (owner.actionItems.size() <= 0) {
          menuContainer.setVisibility(View.GONE);
        } else {
          menuContainer.setVisibility(View.VISIBLE);
        }
      }

      // Each action gets a full-width, single-line button ellipsized at the end, with a 12dp
      // bottom margin mirrored for right-to-left layouts. Its click listener runs that action, and
      // its long-click listener returns false.
      for (int i = 0; i < owner.actionItems.size(); ++i) {
        final ActionItem item = (ActionItem) owner.actionItems.get(i);
        final Button button = new ZWButton(owner.getContext(), null);
        button.setSingleLine();
        button.setBackgroundResource(R.drawable.btn_bg_sel);
        button.setSingleLine();
        button.setEllipsize(TextUtils.TruncateAt.END);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        RtlUtils.setMirroredMargins(params, 0, 0, 0, DisplayUtils.dpToPx(12));
        button.setLayoutParams(params); // request a layout pass for this child view
        owner.styleActionButton(button);
        button.setText(item.getDisplayName());
        button.setOnClickListener(new ItemClickListener(this, item));
        button.setOnLongClickListener(new ItemLongClickListener(this));
        ((LinearLayout) menuContainer).addView(button); // request a layout pass for the parent
      }
    } else if (menuIcon != null) {
      // With no actions, the icon and the text are hidden: GONE for promo DetailedItemViews and
      // INVISIBLE otherwise.
      if (owner.actionItems.size() == 0) {
        menuIcon.setVisibility(owner instanceof DetailedItemView && ((DetailedItemView) owner).isPromo ? View.GONE :
            View.INVISIBLE);
        if (menuText != null) {
          menuText.setVisibility(owner instanceof DetailedItemView && ((DetailedItemView) owner).isPromo ? View.GONE : View.INVISIBLE);
        }
      } else {
        // EPG event views whose content is filtered out collapse the icon. Otherwise it starts INVISIBLE.
        menuIcon.setVisibility(owner instanceof EpgEventView && !((EpgEventView) owner).isContentAllowed() ?
            View.GONE : View.INVISIBLE);
        // Only an icon that is not GONE may be made visible below.
        final boolean setOnClick = menuIcon.getVisibility() != View.GONE;

        if (menuText != null) {
          // The text shows the first action's name, and the icon appears only if more actions
          // follow. Three actions show the first name plus the icon; one action shows the name
          // alone.
          menuText.setText(((ActionItem) owner.actionItems.get(0)).getDisplayName());
          menuText.setVisibility(View.VISIBLE);
          menuText.setOnClickListener(owner);
          menuText.setOnLongClickListener(owner);
          menuText.setBackgroundResource(R.drawable.btn_bg_sel);
          menuText.setSingleLine();
          owner.styleActionButton(menuText);

          if (setOnClick) {
            menuIcon.setVisibility(owner.actionItems.size() > 1 ? View.VISIBLE : View.INVISIBLE);
          }
        } else if (setOnClick) {
          // Without a text view, the icon is shown for any action.
          menuIcon.setVisibility(owner.actionItems.size() != 0 ? View.VISIBLE : View.INVISIBLE);
        }

        // Clicks and long clicks on the text and the icon go to the owner view, which acts as
        // their listener.
        menuIcon.setOnClickListener(owner);
        menuIcon.setOnLongClickListener(owner);
      }
    }
  }
}
