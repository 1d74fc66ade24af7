/*
 * Pauses the shared TaskExecutor while the EPG list flings and resumes it when scrolling stops.
 * Touch scrolling leaves it unchanged, and onScroll does nothing.
 */
package com.lormeno.twintv.application;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.lormeno.twintv.data2.async.TaskExecutor;

final class EpgScrollListener implements OnScrollListener
{
   final EpgOverview overview;
   
   EpgScrollListener(EpgOverview overview)
   {
      this.overview = overview;
   }

   public final void onScrollStateChanged(AbsListView view, int state)
   {
      // A fling followed directly by touch scrolling keeps the executor paused until the list goes
      // idle.
      if (state == OnScrollListener.SCROLL_STATE_FLING) {
         TaskExecutor.getInstance().pause();
      } else if (state == OnScrollListener.SCROLL_STATE_IDLE)	{
         TaskExecutor.getInstance().resume();
      }
   }

   public final void onScroll(AbsListView view, int first, int visible, int total)
   {
   }
}
