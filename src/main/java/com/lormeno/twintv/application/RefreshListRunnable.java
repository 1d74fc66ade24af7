/*
 * Outside vod and recording mode, refreshes the channel list adapter, passes the chosen catalog
 * and previous channel to Player.refreshCatalogForChannel, then resumes playback state.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.ui.adapter.EntityAdapter;

final class RefreshListRunnable implements Runnable {
    final Player player;

    RefreshListRunnable(Player player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.playbackMode != PlaybackSource.vod && player.playbackMode != PlaybackSource.recording) {
            ((EpgChannelAdapter) player.channelList.getAdapter()).refresh();
            player.channelList.requestLayout();
            ((EntityAdapter) player.channelList.getAdapter()).notifyDataSetChanged();
            Object obj = player.channelCatalog;
            // When the first filtered child is not a Channel, the current launch node is used as
            // the catalog instead; an empty catalog keeps channelCatalog.
            if (player.channelCatalog.getFilteredChildren().size() != 0 && !(player.channelCatalog.getFilteredChildren().get(0) instanceof Channel)) {
                obj = player.launchParams.getCurrentNode();
            }
            Object obj1 = player.previousItem;
            // A ChannelEvent is replaced by its channel before the cast to Channel.
            if (player.previousItem != null && (player.previousItem instanceof ChannelEvent)) {
                obj1 = ((ChannelEvent) player.previousItem).getChannel();
            }
            // seekPending is cleared before the catalog refresh and the resume.
            player.seekPending = false;
            Player.refreshCatalogForChannel(player, ((Catalog) (obj)), (Channel) obj1);
            Player.resumePlaybackState(player);
        }
    }
}
