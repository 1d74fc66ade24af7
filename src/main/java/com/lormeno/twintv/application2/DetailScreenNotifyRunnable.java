/*
 * Refreshes the DetailScreen catalog list by requesting a layout and notifying its EntityAdapter.
 * Any exception, including a null or differently typed adapter, is printed and swallowed.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class DetailScreenNotifyRunnable implements Runnable {
   final DetailScreen screen;

   DetailScreenNotifyRunnable(DetailScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      try {
         this.screen.catalogList.requestLayout();
         ((EntityAdapter)this.screen.catalogList.getAdapter())
            .notifyDataSetChanged();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
