package com.lormeno.twintv.application;

import android.view.View;

/**
 * Runnable that calls ColumnDetail.onViewClick with a null view, so the click handling runs with
 * no clicked view.
 */
final class ClearViewRunnable
  implements Runnable
{
  final ColumnDetail detail;
  
  ClearViewRunnable(ColumnDetail paramColumnDetail)
  {
    this.detail = paramColumnDetail;
  }
  
  @Override
  public final void run()
  {
    this.detail.onViewClick((View)null);
  }
}
