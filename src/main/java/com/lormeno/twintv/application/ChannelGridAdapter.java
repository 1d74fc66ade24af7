/*
 * Feeds a catalog's channels to a grid as EpgChannelView cells. The cell count is rounded up to
 * whole rows, and in right-to-left layouts the columns are mirrored within each row. Positions
 * past the real item count become invisible cells so the last row stays full. Each cell is bound
 * to a BrowsePath from ChannelOverview.channelState with its item index pushed.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ViewMode;
import com.lormeno.twintv.vini.R;

final class ChannelGridAdapter extends CatalogAdapter {
    final ChannelOverview overview;

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        EpgChannelView epgChannelView;
        boolean z;
        if (RtlUtils.isRightToLeft()) {
            // mirror the column order within each row
            int numColumns = EpgChannelView.getNumColumns(this.overview);
            // Example with 4 columns: position 5 sits in the row starting at 4 and becomes 4 + (4
            // - 1 - 1) = 6.
            i = ((i / numColumns) * numColumns) + ((numColumns - (i % numColumns)) - 1);
        }
        // With 10 items and 4 columns, mirrored position 8 maps to 11, which is a padding cell, so
        // in RTL the blanks sit at the start of the row.
        if (i >= super.getCount()) {
            // padding cell of the last row: bound to the first entity but kept invisible
            z = false;
            i = 0;
        } else {
            z = true;
        }
        Item entityAt = getEntityAt(i);
        // An entity that is not a Catalog yields no view at all.
        if (!(entityAt instanceof Catalog)) {
            return null;
        }
        BrowsePath browsePath = new BrowsePath(ChannelOverview.channelState, false);
        browsePath.push(i);
        // A reused view drops its previous logo before it is rebound.
        if (view != null && (view instanceof EpgChannelView)) {
            epgChannelView = (EpgChannelView) view;
            epgChannelView.releaseLogo();
        } else {
            epgChannelView = (EpgChannelView) View.inflate(this.overview, R.layout.epgchannelview, null);
        }
        epgChannelView.bind(browsePath, entityAt, ViewMode.GRID);
        epgChannelView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        return epgChannelView;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // round up to whole rows
        int numColumns = EpgChannelView.getNumColumns(this.overview);
        // Example: 10 items over 4 columns give 4 * ((10 + 3) / 4) = 12 cells, so 2 are padding.
        return numColumns * ((super.getCount() + numColumns - 1) / numColumns);
    }

    ChannelGridAdapter(ChannelOverview channelOverview, Catalog catalog) {
        super(catalog);
        this.overview = channelOverview;
    }
}
