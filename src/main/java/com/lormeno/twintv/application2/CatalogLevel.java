/*
 * Names the levels for which a CatalogItemViewFactory is asked to build a view.
 */
package com.lormeno.twintv.application2;

public enum CatalogLevel {
   LEVEL1CATALOG,
   LEVEL2CATALOG,
   LEVEL2HEADER,
   LEVEL2ITEM,
   LEVEL2SEARCHITEM,
   LEVEL3ITEM;
}
