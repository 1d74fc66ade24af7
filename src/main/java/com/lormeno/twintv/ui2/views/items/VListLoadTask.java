/*
 * Builds the grouped adapter for a VListCatalogView in doInBackground. onPostExecute installs it,
 * restores the focused row and any pending list state, and decides how the activity's empty view
 * looks. To find that empty view the factory passed in is cast to TwinTVBaseActivity, so the
 * factory must be one.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.vini.R;

final class VListLoadTask extends BackgroundTask {
    final VListCatalogView catalogView;
    final CatalogItemViewFactory activity;
    final BrowsePath itemContext;

    VListLoadTask(VListCatalogView view, CatalogItemViewFactory factory, BrowsePath browsePath) {
        this.catalogView = view;
        this.activity = factory;
        this.itemContext = browsePath;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return this.catalogView.createGroupedAdapter();
    }

    @Override
    protected final void onPostExecute(Object result) {
        int position;
        CatalogAdapter gridAdapter = (CatalogAdapter) result;
        this.catalogView.setAdapter(gridAdapter);
        if (this.catalogView.focusedIndex >= 0) {
            // Maps the stored focused index into the new adapter; an index the adapter does not
            // contain gives -1 and falls back to the first row.
            position = gridAdapter.positionOfIndex(this.catalogView.focusedIndex);
            if (position == -1) {
                position = 0;
            }
            this.catalogView.setSelection(position);
        }
        // The pending state is restored only after setAdapter, so it applies to the new rows, and
        // then cleared so it is applied once.
        if (this.catalogView.pendingState != null) {
            VListCatalogView.restoreListState(this.catalogView, this.catalogView.pendingState);
            VListCatalogView.clearPendingState(this.catalogView);
        }
        TextView emptyView = (TextView) ((TwinTVBaseActivity) this.activity).findViewById(R.id.empty_view);
        if (emptyView != null && gridAdapter.getCount() == 0) {
            // With no rows, the filter-empty text replaces the empty view's text only when
            // filtering is entitled (ok only, not geoBlocked) and the section's provider is
            // filterable; otherwise the existing text stays.
            if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fFiltering) == EntitlementResult.ok && this.itemContext.getSection() != null && this.itemContext.getSection().getProvider() != null && this.itemContext.getSection().getProvider().isFilterable()) {
                emptyView.setText(Application.getString(UiString.filterEmpty));
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null && gridAdapter.getCount() == 1 && this.itemContext.getRoot().getFilteredChildren().size() == 1 && (this.itemContext.getRoot().getFilteredChildren().get(0) instanceof PlaceholderEntity)) {
            emptyView.setText(((Item) this.itemContext.getRoot().getFilteredChildren().get(0)).getTitle());
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            // INVISIBLE, so the hidden empty view still takes up space.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
}
