/*
 * Hides the player's info layers: the title bar, channel list, footer, bitrate box and, in some
 * modes, the vod time view. It does nothing while paused2 or initialState is set, or once the
 * player is finishing. If a dialog is open, it leaves the layers up and posts showInfoLayersTask
 * and hideVolumeTask again instead.
 */
package com.lormeno.twintv.application;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

/**
 * A runnable that hides the {@link Player}'s info layers, or postpones this while a dialog is showing.
 */
final class ShowInfoLayersRunnable implements Runnable {
    final Player player;

    ShowInfoLayersRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.paused2 && !player.initialState && !player.isFinishing()) {
            if (AndroidUtility.getCurrentDialog() != null && AndroidUtility.getCurrentDialog().isShowing()) {
                // showInfoLayersTask is retried after 5 seconds and hideVolumeTask after 10, so
                // the layers remain while the dialog stays open.
                player.pageLayout.postDelayed(player.showInfoLayersTask, 5000L);
                player.pageLayout.postDelayed(player.hideVolumeTask, 10000L);
            } else {
                player.titleBarLayout.setVisibility(View.INVISIBLE);
                player.channelList.setVisibility(View.INVISIBLE);
                player.footerLayout.setVisibility(View.INVISIBLE);
                LinearLayout subtitleBackground = (LinearLayout) player.findViewById(R.id.page_info_subtitle_background);
                // Drops the subtitle background to 15dp, the value ShowControlsRunnable raises to
                // 75dp.
                subtitleBackground.setPadding(0, 0, 0, DisplayUtils.dpToPx(15));
                if (player.showBitrate) {
                    RelativeLayout bitrateContainer = (RelativeLayout) player.bitrateView.getParent();
                    bitrateContainer.setVisibility(View.INVISIBLE);
                }

                // The vod time view is also hidden whenever the channel list is disabled, a wider
                // condition than the one used for showing it.
                if (player.playbackMode == PlaybackSource.vod || player.playbackMode == PlaybackSource.recording || !player.showChannelList) {
                    View pageTimeVod = player.findViewById(R.id.page_time_vod);
                    if (pageTimeVod != null) {
                        pageTimeVod.setVisibility(View.INVISIBLE);
                    }
                }
                //hide system status bar
                if (Build.VERSION.SDK_INT >= 16) {
                    TwinTVBaseActivity.isLargeScreen();
                    // Removing before posting keeps a single cancelHideTask queued.
                    player.pageLayout.removeCallbacks(player.cancelHideTask);
                    player.pageLayout.post(player.cancelHideTask);
                }

            }
        }
    }
}
