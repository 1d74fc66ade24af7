/*
 * Loads the children of a promotion catalog in the background, then rebuilds the promotion view
 * from them. Views from an earlier run are first detached from their parents, then up to five
 * child catalogs are created through the item factory into five fixed slots, with only the first
 * flagged as top. The view ends invisible rather than visible.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PromotionLoadTask extends BackgroundTask {

    final PromotionCatalogView view;

    final Item entity;

    final BrowsePath data;

    final CatalogItemViewFactory itemFactory;

    final CatalogLevel itemHandler;

    PromotionLoadTask(PromotionCatalogView promotioncatalogview, Item item, BrowsePath browsepath,
        CatalogItemViewFactory catalogitemviewfactory, CatalogLevel catalogitemhandler) {
        super();
        view = promotioncatalogview;
        entity = item;
        data = browsepath;
        itemFactory = catalogitemviewfactory;
        itemHandler = catalogitemhandler;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        ((Catalog) entity).loadChildren();
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        final List<Item> cList = ((Catalog) entity).getFilteredChildren();
        // Detaching the previous children first keeps repeated runs from stacking extra views in
        // the slots.
        if (view.children != null) {
            for (Object child : view.children) {
                View old = (View) child;
                if (old.getParent() instanceof ViewGroup) {
                    ((ViewGroup) old.getParent()).removeView(old);
                }
            }
        }
        view.children = new ArrayList<View>();

        final int imageIds[] = { R.id.promo_catalog1, R.id.promo_catalog2, R.id.promo_catalog3, R.id.promo_catalog4,
            R.id.promo_catalog5 };
        // With 3 children only the first three slots are filled; with 8 children only the first 5
        // are used.
        for (int i = 0; i < Math.min(cList.size(), imageIds.length); i++) {
            boolean isTop = (i == 0) ? true : false;

            final ViewGroup viewgroup = (ViewGroup) view.findViewById(imageIds[i]);
            final BrowsePath datapush = new BrowsePath(data, true);
            datapush.push(i);

            Map extra = new HashMap();
            extra.put("isTop", isTop);
            // Each child is cast to Catalog, so a child of another type throws here; every child
            // gets its own browse path with its index pushed and its own extras map.
            View v = itemFactory.createView(null, datapush, (Catalog) cList.get(i), itemHandler, extra, viewgroup);
            // The new view is also recorded in children so the next run can remove it.
            viewgroup.addView(v);
            view.children.add(v);
        }

        // Hidden until the scroll timer shows it.
        view.setVisibility(View.INVISIBLE);
    }

}
