/*
 * On the UI thread, invalidates the whole page view tree so every view redraws, then updates the
 * now line through the overview.
 */
package com.lormeno.twintv.application;

import android.view.ViewGroup;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

final class EpgUpdateRunnable implements Runnable
{
   final EpgUpdateTask task;
   
   EpgUpdateRunnable(EpgUpdateTask task)
   {
      this.task = task;
   }
   
   public final void run()
   {
      DisplayUtils.invalidateTree((ViewGroup)this.task.overview.findViewById(R.id.page));
      this.task.overview.updateNowLine();
   }
}
