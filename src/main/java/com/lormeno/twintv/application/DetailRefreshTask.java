/*
 * Timer callback that moves work from the timer thread to the UI thread, where
 * ColumnRefreshRunnable redraws the detail's column items.
 */
package com.lormeno.twintv.application;

import java.util.TimerTask;

final class DetailRefreshTask extends TimerTask
{
   final ColumnDetail detail;
   
   DetailRefreshTask(ColumnDetail detail)
   {
      this.detail = detail;
   }
   
   @Override
   public final void run()
   {
      detail.runOnUiThread(new ColumnRefreshRunnable(this));
   }
}
