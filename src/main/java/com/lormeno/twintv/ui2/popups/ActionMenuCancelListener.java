/*
 * Records a cancel trigger as the pending popup action, then closes the language menu when its
 * cancel view is clicked.
 */
package com.lormeno.twintv.ui2.popups;

import android.view.View;

import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

final class ActionMenuCancelListener implements View.OnClickListener {
   final LanguageMenuDialog menu;

   ActionMenuCancelListener(final LanguageMenuDialog actionMenuDialog) {
      this.menu = actionMenuDialog;
   }

   @Override
   public final void onClick(final View item) {
      // The trigger is stored before dismiss(), so anything run during dismissal can already read
      // it.
      LanguageMenuDialog.setPendingAction(new Trigger(TriggerType.ui, "Cancelbutton"));
      menu.dismiss();
   }
}
