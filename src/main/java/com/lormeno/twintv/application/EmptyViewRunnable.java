/*
 * Shows or hides the empty-list message beside the channel overview grid, depending on whether the
 * grid's adapter currently holds any items.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.vini.R;

final class EmptyViewRunnable
  implements Runnable
{
  final RefreshAdapterRunnable owner;
  
  EmptyViewRunnable(RefreshAdapterRunnable paramRefreshAdapterRunnable)
  {
    this.owner = paramRefreshAdapterRunnable;
  }
  
  @Override
  public final void run()
  {
    // The message view is looked up in the grid's grandparent, so the grid must be attached two
    // levels deep; without a current state or that parent chain, nothing changes.
    if ((HandlerRegistry.getInstance().getCurrentState() != null) && (this.owner.overview.gridView != null) && (this.owner.overview.gridView.getParent() != null) && (((View)this.owner.overview.gridView.getParent()).getParent() != null))
    {
      TextView localTextView = (TextView)((View)this.owner.overview.gridView.getParent().getParent()).findViewById(R.id.empty_view);
      // An adapter count of 0 shows the filterEmpty text; any other count hides the view.
      if ((localTextView != null) && (this.owner.overview.gridView.getAdapter().getCount() == 0))
      {
        localTextView.setText(Application.getString(UiString.filterEmpty));
        localTextView.setVisibility(View.VISIBLE);
      }
      else if (localTextView != null)
      {
        localTextView.setVisibility(View.GONE);
      }
    }
  }
}
