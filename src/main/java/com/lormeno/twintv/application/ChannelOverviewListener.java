/*
 * Item callback that opens the service list for the chosen catalog on the owning ChannelOverview.
 * When the registry's current state is in channels filter mode, it first enables that catalog's
 * filter.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.ItemCallback;

final class ChannelOverviewListener implements ItemCallback {
	ChannelOverviewListener(ChannelOverview param) {
		this.overview = param;
	}

	public final void select(Catalog selectedItem) {
		// With no current state, the filter is left as it is and the list is still shown.
		if (HandlerRegistry.getInstance().getCurrentState() != null &&
				HandlerRegistry.getInstance().getCurrentState().mode == FilterMode.CHANNELS) {
			selectedItem.setFilterEnabled(true);
		}
		this.overview.showServiceList(selectedItem);
	}

	private final ChannelOverview overview;
}
