/*
 * Reveals the player's controls: the title bar, the footer and, outside vod when enabled, the
 * channel list. It raises the subtitle background padding and shows the vod time view for vod and
 * recording. ShowInfoLayersRunnable hides the same layers again. Nothing happens once the player
 * is finishing.
 */
package com.lormeno.twintv.application;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

final class ShowControlsRunnable implements Runnable {
    final Player player;

    ShowControlsRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.isFinishing()) {
            // Drops any queued cancelHideTask, which ShowInfoLayersRunnable and
            // UpdateProgressRunnable post.
            player.pageLayout.removeCallbacks(player.cancelHideTask);
            View channelList = player.channelList;
            View footerLayout = player.footerLayout;
            player.refreshLayout();
            player.titleBarLayout.setVisibility(View.VISIBLE);
            if (player.playbackMode != PlaybackSource.vod && player.showChannelList) {
                channelList.setVisibility(View.VISIBLE);
            }

            footerLayout.setVisibility(View.VISIBLE);
            LinearLayout pageInfoSubtitleBackground = (LinearLayout) player.findViewById(R.id.page_info_subtitle_background);
            // Lifts the subtitle background to 75dp bottom padding, against 15dp when the layers
            // are hidden.
            pageInfoSubtitleBackground.setPadding(0, 0, 0, DisplayUtils.dpToPx(75));
            if (player.playbackMode == PlaybackSource.vod || player.playbackMode == PlaybackSource.recording) {
                View pageTimeVod = player.findViewById(R.id.page_time_vod);
                if (pageTimeVod != null) {
                    pageTimeVod.setVisibility(View.VISIBLE);
                }
            }
            // Only API 16 to 18 explicitly set the system UI visible.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
                TwinTVBaseActivity.isLargeScreen();
                player.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            player.checkConnection();
            player.refreshLayout();
        }
    }
}
