/*
 * Passes a catalog picked from a popup list on to the player. When the handler registry's current
 * state is in CHANNELS filter mode, it first switches on the catalog's filter.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.ItemCallback;

/**
 * A listener that passes the selected catalog on to the {@link Player}.
 *
 * When the current state of {@link HandlerRegistry} uses filtering, the catalog is marked as filtered first.
 */
final class ContentSelectionListener implements ItemCallback {
    final Player player;

    ContentSelectionListener(Player player) {
        this.player = player;
    }

    @Override
    public final void select(Catalog catalog) {
        // The null check on the current state must come first. With no state, or with any mode
        // other than CHANNELS, the catalog's filter flag stays as it was and is never switched off
        // here.
        if (HandlerRegistry.getInstance().getCurrentState() != null
            && HandlerRegistry.getInstance().getCurrentState().mode == FilterMode.CHANNELS) {
            catalog.setFilterEnabled(true);
        }

        Player.refreshCatalog(player, catalog);
    }
}
