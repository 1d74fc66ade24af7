/*
 * Refreshes the EPG page list on the UI thread. It requests a new layout, tells the adapter its
 * data changed, records the current filter change count, and shows or hides the empty-list message
 * to match the adapter's row count.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.vini.R;

final class EpgAdapterRefreshRunnable implements Runnable
{
   final EpgOverview overview;
   
   EpgAdapterRefreshRunnable(EpgOverview overview)
   {
      this.overview = overview;
   }
   
   public final void run()
   {
      try {
         this.overview.pageListView.requestLayout();
         ((EntityAdapter)this.overview.pageListView.getAdapter()).notifyDataSetChanged();
         // Stores the current filter state's change count in lastFilterId, or 0 when there is no
         // current state.
         this.overview.lastFilterId = (HandlerRegistry.getInstance().getCurrentState() != null ? HandlerRegistry.getInstance().getCurrentState().getChangeCount() : 0);
         TextView emptyTextView = (TextView)overview.findViewById(R.id.empty_view);
         // The empty message is shown only when the view exists and the adapter has zero rows;
         // otherwise an existing empty view is hidden.
         if ((emptyTextView != null) && (this.overview.pageListView.getAdapter().getCount() == 0)) {
            emptyTextView.setText(Application.getString(UiString.filterEmpty));
            emptyTextView.setVisibility(View.VISIBLE);
         } else if (emptyTextView != null) {
            emptyTextView.setVisibility(View.GONE);
         }
      } catch (Exception e)	{
         e.printStackTrace();
      }
   }
}
