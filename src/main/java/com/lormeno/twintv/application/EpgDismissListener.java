/*
 * When the date-time picker dialog closes, clears the overview's pickerVisible flag and, if a time
 * was picked, scrolls the EPG to that time.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

final class EpgDismissListener implements OnDismissListener
{
   final EpgOverview overview;
   
   EpgDismissListener(EpgOverview overview)
   {
      this.overview = overview;
   }
   
   public final void onDismiss(DialogInterface dialog)
   {
      this.overview.pickerVisible = false;

      if (this.overview.dateTimePicker.getSelectedTime() != null)
      {
         this.overview.scrollToTime(this.overview.dateTimePicker.getSelectedTime(), false, true);
      }
   }
}
