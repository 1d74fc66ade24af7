/*
 * Supplies the pages of a ViewPager from the filtered children of a catalog, building each page
 * through the listener of the owning FlippingCatalogView. Each page gets its own browse path,
 * extended by the child index, and in right-to-left layouts page positions are mirrored so the
 * last child comes first. Pages are the views themselves, so isViewFromObject compares by identity
 * and destroyItem removes the view it is handed.
 */
package com.lormeno.twintv.ui2.views.items;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.ui.util.RtlUtils;

import java.util.Map;

/**
 * Pager adapter class for a FlippingCatalogView
 */
final class CatalogPagerAdapter extends PagerAdapter {

    final FlippingCatalogView flippingView;

    BrowsePath data;

    Catalog group;

    Map extras;


    public CatalogPagerAdapter(FlippingCatalogView flippingcatalogview, BrowsePath browsepath, Catalog group,
        Map extras) {
        super();
        this.flippingView = flippingcatalogview;
        this.data = browsepath;
        this.group = group;
        this.extras = extras;

    }

    @Override
    public final int getCount() {
        // The page count follows the filtered children, so it must agree with the list that
        // instantiateItem indexes.
        return group.getFilteredChildren().size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewgroup, int i) {

        int index = i;
        if (RtlUtils.isRightToLeft()) {
            // Mirrors the position: with 5 children, page 0 shows child 4 and page 4 shows child
            // 0.
            index = group.getFilteredChildren().size() - i -1;
        }

        final Item item = (Item) group.getFilteredChildren().get(index);

        // A new BrowsePath is built from data for each page, and the child index is pushed onto
        // that one, not onto data.
        BrowsePath datapush = new BrowsePath(data, true);
        datapush.push(index);

        final View v = flippingView.listener.createView(null,
                datapush, item,
                flippingView.level,
                extras,
                viewgroup);

        // createView may return null; then nothing is added to the pager and null is returned as
        // the page object.
        if(v != null){
            ((ViewPager) viewgroup).addView(v);
        }

        return v;

    }

    @Override
    public final void destroyItem(ViewGroup viewgroup, int position, Object obj) {
        ((ViewPager) viewgroup).removeView((View) obj);
    }
}
