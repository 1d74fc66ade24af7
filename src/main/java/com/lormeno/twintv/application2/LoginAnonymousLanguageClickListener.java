/*
 * Makes the clicked button the only selected child of the Login_Anonymous communities container.
 * Styles switch between btn_language and btn_language_selected.
 */
package com.lormeno.twintv.application2;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

final class LoginAnonymousLanguageClickListener implements View.OnClickListener {
   final Login_Anonymous login;
   
   LoginAnonymousLanguageClickListener(Login_Anonymous login) {
      this.login = login;
   }

   @SuppressWarnings("deprecation")
   public final void onClick(View v) {
      //FIXME duplicated code
      for(int cid = 0; cid < login.communitiesContainer.getChildCount(); ++cid) {
         // Each child is cast to TextView when styling, so with the styler off the container must
         // hold only TextViews.
         View b = login.communitiesContainer.getChildAt(cid);
         b.setSelected(false);
         // Text appearance is applied only when IxletecStyler is disabled.
         if(!IxletecStyler.enabled) {
            ((TextView)b).setTextAppearance(login, R.style.btn_language);
         }
      }

      v.setSelected(true);
      if(!IxletecStyler.enabled) {
         ((TextView)v).setTextAppearance(login, R.style.btn_language_selected);
      }
   }
   
}
