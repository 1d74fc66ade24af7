/*
 * Loads the pane's current catalog children off the UI thread. It then replaces the container's
 * views with a new LEVEL1CATALOG view from the pane's createView.
 */
package com.lormeno.twintv.application2;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class HMultiPaneLoadTask extends BackgroundTask {
   final HMultiPane pane;
   final ViewGroup container;

   HMultiPaneLoadTask(HMultiPane pane, ViewGroup container) {
      this.pane = pane;
      this.container = container;
   }

   protected final Object doInBackground(Object[] params) {
      if (this.pane.currentCatalog != null) {
         this.pane.currentCatalog.loadChildren();
      }

      return null;
   }

   protected final void onPostExecute(Object result) {
      // Skipped if the activity is finishing or the catalog was cleared in the meantime.
      if (!this.pane.isFinishing() && this.pane.currentCatalog != null) {
         this.container.removeAllViews();
         View v = this.pane.createView((View) null, HMultiPane.navigator, this.pane.currentCatalog, CatalogLevel.LEVEL1CATALOG, (null), this.container);
         this.container.addView(v);
      }

   }
}
