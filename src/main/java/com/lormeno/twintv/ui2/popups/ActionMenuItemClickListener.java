/*
 * Passes the clicked entry's id and title to the owning menu's language fragment, then closes the
 * menu.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

import com.lormeno.twintv.data.entities.ActionItem;

final class ActionMenuItemClickListener implements View.OnClickListener {
   final ActionItem item;
   final LanguageMenuDialog menu;

   ActionMenuItemClickListener(final LanguageMenuDialog actionMenuDialog, final ActionItem _pActionItem) {
      this.menu = actionMenuDialog;
      this.item = _pActionItem;
   }

   @Override
   public final void onClick(final View item) {
      // The item id must be a decimal integer string such as "2", or Integer.parseInt throws
      // NumberFormatException; this.item picks the field, not the clicked View parameter of the
      // same name.
      menu.languageFragment.selectLanguage(Integer.parseInt(this.item.getId()), this.item.getTitle());
      menu.dismiss();
   }
}
