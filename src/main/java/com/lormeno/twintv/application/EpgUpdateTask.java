/*
 * Timer callback that moves the EPG page redraw and now-line update onto the UI thread.
 */
package com.lormeno.twintv.application;

import java.util.TimerTask;

final class EpgUpdateTask extends TimerTask
{
   final EpgOverview overview;
   
   EpgUpdateTask(EpgOverview overview)
   {
      this.overview = overview;
   }
   
   public final void run()
   {
      this.overview.runOnUiThread(new EpgUpdateRunnable(this));
   }
}
