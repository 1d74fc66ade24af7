/*
 * One-shot layout callback that opens the date picker anchored to the time menu once layout has
 * run and, when asked, presets the picker to the given time in milliseconds.
 */
package com.lormeno.twintv.application;

import android.text.format.Time;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

final class EpgLayoutListener implements OnGlobalLayoutListener
{
   final EpgOverview overview;
   final boolean scrollToNow;
   final long timeMillis;
   
   EpgLayoutListener(EpgOverview overview, boolean scrollToNow, long timeMillis)
   {
      this.overview = overview;
      this.scrollToNow = scrollToNow;
      this.timeMillis = timeMillis;
   }

   public final void onGlobalLayout()
   {
      // Removed first so that later layout passes do not reopen the picker.
      this.overview.timeMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      this.overview.showDatePicker(this.overview.timeMenu);

      if (this.scrollToNow)
      {
         Time time = new Time();
         time.set(timeMillis);
         this.overview.dateTimePicker.setPickedTime(time);
      }
   }
}
