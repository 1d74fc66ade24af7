/*
 * Handles a catalog chosen in a popup by making it the overview's service. Its filter is enabled
 * first when the current filter state is in channel mode.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.ItemCallback;

final class EpgItemSelectionListener implements ItemCallback
{
   final EpgOverview overview;

   EpgItemSelectionListener(EpgOverview overview)
   {
      this.overview = overview;
   }

   @Override
   public final void select(final Catalog catalog)
   {
      // With no current state, or any other mode, the catalog's filter flag is left unchanged.
      if (HandlerRegistry.getInstance().getCurrentState() != null && HandlerRegistry.getInstance().getCurrentState().mode == FilterMode.CHANNELS) {
         catalog.setFilterEnabled(true);
      }
      this.overview.setService(catalog);
   }
}
