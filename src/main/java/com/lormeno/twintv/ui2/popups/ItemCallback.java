/*
 * Single-method callback that receives a selected Catalog.
 */
package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.data.entities.Catalog;

public interface ItemCallback {
    void select(Catalog catalog);
}
