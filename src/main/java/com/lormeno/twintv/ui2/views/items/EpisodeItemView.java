package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Episode;

/**
 * Detail view that also shows the item's position within the current browse node.
 */
public final class EpisodeItemView extends DetailedItemView {
    static Episode access$2700(EpisodeItemView view) {
        return (Episode) view.getMediaItem();
    }

    public EpisodeItemView(Context context, boolean z) {
        super(context, z);
    }

    @Override
    public final void bindItem(BrowsePath browsePath, Item item) {
        super.bindItem(browsePath, item);
        setPositionText(browsePath.getCurrentIndex() + 1, browsePath.getCurrentNode().getChildren().size());
    }

    @Override
    public final void bindItem(BrowsePath browsePath, Item item, CatalogLevel catalogLevel) {
        super.bindItem(browsePath, item, catalogLevel);
        setPositionText(browsePath.getCurrentIndex() + 1, browsePath.getCurrentNode().getChildren().size());
    }

    @Override
    protected final void startLoading() {
        new DetailLoadTask(this).execute(new String[0]);
    }

    @Override
    public final void onGroupChanged(ViewGroup viewGroup) {
        super.onGroupChanged(viewGroup);
    }
}
