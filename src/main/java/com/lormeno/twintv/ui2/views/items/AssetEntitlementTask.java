/*
 * Checks the entitlement for one item against the first licensing interface in doInBackground. In
 * onPostExecute it gives the detail view a list holding only the bought icon when the result is ok
 * or geoBlocked.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

final class AssetEntitlementTask extends BackgroundTask {
    final AssetDetailView detailView;
    final Item entry;

    AssetEntitlementTask(AssetDetailView view, Item item) {
        this.detailView = view;
        this.entry = item;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(this.entry);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast expects the EntitlementResult that doInBackground returned; any other result
        // leaves the view's icons as they were.
        EntitlementResult rights = (EntitlementResult) result;
        if (rights == EntitlementResult.ok || rights == EntitlementResult.geoBlocked) {
            List bonusIcons = new ArrayList();
            bonusIcons.add(AndroidUtility.getAppContext().getResources().getDrawable(R.drawable.icon_info_video_bought));
            this.detailView.setIcons(bonusIcons);
        }
    }
}
