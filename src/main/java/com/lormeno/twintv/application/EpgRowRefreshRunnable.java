/*
 * Re-binds one EPG row in place on the UI thread by passing the row's current on-screen child back
 * to the adapter's getView.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class EpgRowRefreshRunnable implements Runnable
{
   final EpgOverview overview;
   final int position;
   
   EpgRowRefreshRunnable(EpgOverview overview, int i)
   {
      this.overview = overview;
      this.position = i;
   }
   
   public final void run()
   {
      // The adapter position minus the first visible position gives the child index within the
      // list.
      View child = this.overview.pageListView.getChildAt(this.position - this.overview.pageListView.getFirstVisiblePosition());
      this.overview.pageListView.getAdapter().getView(this.position, child, this.overview.pageListView);
   }
}
