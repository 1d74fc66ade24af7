package com.lormeno.twintv.data.entities;

/**
 * Marks an item that needs no entitlement: EspialHandler.isEntitled answers ok for it.
 */
public interface UnrestrictedItem {
}
