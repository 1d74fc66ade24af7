/*
 * Runs on the UI thread for a DetailRefreshTask and invalidates every ColumnItemView in the
 * detail's catalog view tree so those items redraw.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.ColumnItemView;

final class ColumnRefreshRunnable implements Runnable
{
   final DetailRefreshTask task;
   
   ColumnRefreshRunnable(DetailRefreshTask task)
   {
      this.task = task;
   }
   
   @Override
   public final void run()
   {
      DisplayUtils.invalidateTreeOfType(task.detail.catalogView, ColumnItemView.class);
   }
}
