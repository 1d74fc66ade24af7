/*
 * Walks the visible rows of the DetailScreen catalog list and gives each row's ProgramListAdapter
 * the screen's current time in seconds (toMillis divided by 1000). It then updates the day
 * controls.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.HListView;

final class DetailScreenRefreshItemsRunnable implements Runnable {
   final DetailScreen screen;

   DetailScreenRefreshItemsRunnable(DetailScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      // getChildAt counts from the first visible child, so i covers the visible rows only. For
      // example, first 3 and last 6 give 4 rows.
      int count = this.screen.catalogList.getLastVisiblePosition() - this.screen.catalogList.getFirstVisiblePosition() + 1;
      for(int i = 0; i < count; ++i) {
         OneRow current = (OneRow)this.screen.catalogList.getChildAt(i);
         HListView adapter = (HListView)current.findViewById(R.id.content_items);
         if (adapter != null && adapter.getAdapter() != null) {
            ((ProgramListAdapter)adapter.getAdapter()).setCurrentTime(this.screen.currentTime.toMillis(true) / 1000L);
            // A row is repositioned to the current time when repositioning is forced, or when its
            // adapter is not the hCatalog adapter.
            if (this.screen.forceReposition || (ProgramListAdapter)this.screen.hCatalog.getAdapter() != adapter.getAdapter()) {
               adapter.j(((ProgramListAdapter)adapter.getAdapter())
                  .positionForTime(this.screen.currentTime.toMillis(true) / 1000L));
            }
         }
      }

      this.screen.updateDayControls();
   }
}
