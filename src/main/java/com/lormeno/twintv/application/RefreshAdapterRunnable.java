/*
 * Refreshes the channel overview grid's adapter, records the current state's change count, and
 * then queues the empty-view check on the UI thread.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class RefreshAdapterRunnable
  implements Runnable
{
  final ChannelOverview overview;
  
  RefreshAdapterRunnable(ChannelOverview paramChannelOverview)
  {
    this.overview = paramChannelOverview;
  }
  
  @Override
  public final void run()
  {
    if (this.overview.gridView.getAdapter() != null)
    {
      ((EntityAdapter)this.overview.gridView.getAdapter()).notifyDataSetChanged();
      // lastFilterId takes the current state's change count as of this refresh.
      this.overview.lastFilterId = HandlerRegistry.getInstance().getCurrentState().getChangeCount();
      // EmptyViewRunnable reads the adapter count, so it is queued only after
      // notifyDataSetChanged.
      AndroidUtility.getCurrentActivity().runOnUiThread(new EmptyViewRunnable(this));
    }
  }
}
