/*
 * Loads the root of the shared ColumnDetail.currentPath on a background thread, then, on
 * completion, builds the level-one catalog list view into the detail screen's content container
 * and wires it up for scrolling, selection and the title bar.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.vini.R;

final class ColumnDetailLoadTask
  extends BackgroundTask
{
  final ColumnDetail detail;
  
  ColumnDetailLoadTask(ColumnDetail paramColumnDetail)
  {
    this.detail = paramColumnDetail;
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    // Only the loading runs off the UI thread; all view work waits for onPostExecute.
    ColumnDetail.currentPath.getRoot().load();
    return null;
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    ViewGroup localViewGroup = (ViewGroup)this.detail.findViewById(R.id.content);
    // The same static currentPath loaded above supplies both the path and its resolved leaf.
    View localView = this.detail.createView(null, ColumnDetail.currentPath, ColumnDetail.currentPath.resolveLeaf(), CatalogLevel.LEVEL1CATALOG, null, localViewGroup);
    localViewGroup.addView(localView);
    // The cast requires createView to return a VListCatalogView at this catalog level.
    this.detail.catalogView = ((VListCatalogView)localView);
    this.detail.catalogView.setScrollingCacheEnabled(false);
    this.detail.catalogView.setOnScrollListener(this.detail);
    // Selection is restored only after the view is attached and has its scroll listener.
    // The title bar is updated last, on the styled, selected view.
    ColumnDetail.refreshNavigationButtons(this.detail, this.detail.currentRow, this.detail.titleBarStyle);
    this.detail.styleViews();
    ColumnDetail.updateTitleBar(this.detail);
  }
}
