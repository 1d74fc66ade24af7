/*
 * Declares one method that returns the view for an Item. Callers pass a recycled convertView, the
 * browse path, the CatalogLevel, an extras map and the parent.
 */
package com.lormeno.twintv.application2;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Item;

import java.util.Map;

public interface CatalogItemViewFactory {

   View createView(View convertView, BrowsePath navigator, Item content, CatalogLevel level, Map dataExtra, ViewGroup parent);
}
