/*
 * Title bar styles, each tied to the layout resource returned by getLayoutId; CatalogTitle,
 * ScreenTitle and BreadCrumb share one layout, and CatalogSpinner and RowSpinner share another.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.vini.R;

public enum TitleBarStyle {
    CatalogTitle(R.layout.titlebarstyle_title),
    ScreenTitle(R.layout.titlebarstyle_title),
    Logo(R.layout.titlebarstyle_logo),
    BreadCrumb(R.layout.titlebarstyle_title),
    DaySpinner(R.layout.titlebarstyle_dayspinner),
    CatalogSpinner(R.layout.titlebarstyle_catalogspinner),
    ChildCatalogSpinner(R.layout.titlebarstyle_childcatalogspinner),
    RowSpinner(R.layout.titlebarstyle_catalogspinner),
    CatalogToggle(R.layout.titlebarstyle_catalogtoggle);

    private int layoutId;

    private TitleBarStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public final int getLayoutId() {
        return layoutId;
    }
}
