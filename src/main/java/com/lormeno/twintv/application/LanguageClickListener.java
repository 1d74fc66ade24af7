/*
 * Makes the clicked language button the single selected one. Every child of the language container
 * is deselected and restyled, then the clicked view is selected and styled.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

final class LanguageClickListener implements OnClickListener
{
   final LanguageSelection selection;
   
   LanguageClickListener(LanguageSelection selection)
   {
      this.selection = selection;
   }

   public final void onClick(View v)
   {
      boolean flag;
      for (int i=0; i<this.selection.languageContainer.getChildCount(); i++)
      {
         View language = this.selection.languageContainer.getChildAt(i);
         flag = false;
         language.setSelected(flag);
         this.selection.styleLanguageButton((TextView)language, flag);
      }

      // This must follow the loop, which also clears the clicked view if it is one of the
      // container's children.
      v.setSelected(true);
      this.selection.styleLanguageButton((TextView)v, true);
   }
}
