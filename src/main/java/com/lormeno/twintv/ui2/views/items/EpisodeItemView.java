/*
 * A detailed item view that, after normal binding through either bind variant, shows the item's
 * one-based position and the child count of the current browse node. It starts its detail loading
 * with its own load task.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;

/**
 * Detail view that also shows the item's position within the current browse node.
 */
public final class EpisodeItemView extends DetailedItemView {
    /**
     * Gives code that holds only the view access to its media item.
     */
    static MediaItem mediaItemOf(EpisodeItemView view) {
        return view.getMediaItem();
    }

    public EpisodeItemView(Context context, boolean z) {
        super(context, z);
    }

    @Override
    public final void bind(BrowsePath browsePath, Item item) {
        super.bind(browsePath, item);
        // The index is zero-based, so the first child of a node with 12 children shows as position
        // 1 of 12.
        setPositionText(browsePath.getCurrentIndex() + 1, browsePath.getCurrentNode().getChildren().size());
    }

    @Override
    public final void bind(BrowsePath browsePath, Item item, CatalogLevel catalogLevel) {
        super.bind(browsePath, item, catalogLevel);
        // This repeats the position update because this overload also bypasses the two-argument
        // bind.
        setPositionText(browsePath.getCurrentIndex() + 1, browsePath.getCurrentNode().getChildren().size());
    }

    @Override
    protected final void startLoading() {
        // Each call starts a fresh task with an empty argument array.
        new DetailLoadTask(this).execute(new String[0]);
    }

    @Override
    public final void onAttachToGroup(ViewGroup viewGroup) {
        super.onAttachToGroup(viewGroup);
    }
}
