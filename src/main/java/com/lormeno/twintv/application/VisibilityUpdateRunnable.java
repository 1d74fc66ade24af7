/*
 * Runs on each tick of the player's progress task. It covers or uncovers the video with the black
 * background view according to mute, refreshes the item and progress bar while the title bar is
 * shown, and decides whether the action menu appears. It ends by posting the progress task again,
 * one or five seconds later.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.vini.R;

/**
 * A runnable that updates the black screen, the info layer and the action menu,
 * and reschedules the progress task.
 */
final class VisibilityUpdateRunnable implements Runnable {
    final Player player;

    VisibilityUpdateRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        boolean videoVisible = false;

        // toggle black background
        StringBuilder logMessage = new StringBuilder("application.Player.visibility2: set : ");
        logMessage.append(!player.muted && player.videoView.isPlaying() ? "visible" : "invisible");
        ViewGroup parent = (ViewGroup) player.videoView.getParent();
        if (parent != null) {
            // Starts true once the video view is attached; updateProgressBar overwrites it when
            // the title bar is visible.
            videoVisible = true;
            if (player.muted) {
                // The view is removed before it is added so it never has two parents, and adding
                // it last puts it above the video. A 1920x1080 video gets a 1920x1920 square.
                parent.removeView(player.backgroundView);
                int size = player.videoView.getWidth() > player.videoView.getHeight() ? player.videoView.getWidth() : player.videoView.getHeight();
                player.backgroundView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                parent.addView(player.backgroundView);
                new StringBuilder("Adding blackscreen: ").append(player.backgroundView);
            } else {
                if (parent.indexOfChild(player.backgroundView) >= 0) {
                    parent.removeView(player.backgroundView);
                    new StringBuilder("Removing blackscreen ").append(player.backgroundView);
                    // Uncovering refreshes the UI only in the initial state after the connection
                    // has finished.
                    if (player.initialState && player.connectionState == PlayerState.finished) {
                        player.refreshUi();
                    }
                }
            }
        }

        // update time progress
        if (player.titleBarLayout.getVisibility() == View.VISIBLE) {
            Item item = player.getCurrentItem();
            new ItemRefreshTask(this).execute(true, new Item[]{item});
            videoVisible = player.updateProgressBar();
            Player player = this.player;
            // show the action menu only when there are tracks to choose from
            if (player.footerLayout.getVisibility() == View.VISIBLE) {
                View actionMenu = player.findViewById(R.id.page_btn_actionmenu);
                if (actionMenu != null) {
                    // The menu shows for more than one audio track or any subtitle track; two
                    // audio tracks and no subtitles is enough.
                    if (player.videoView != null && (
                        player.videoView.getAudioTracks(false).size() > 1
                            || player.videoView.getSubtitleTracks().size() > 0
                    )) {
                        actionMenu.setVisibility(View.VISIBLE);
                    } else {
                        actionMenu.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // With the title bar hidden, only live TV keeps its progress bar updated.
            if (player.playbackMode == PlaybackSource.tv_live) {
                player.updateProgressBar();
            }
        }

        // The default is 5000 ms. With the footer visible, it drops to 1000 ms when the video
        // isn't visible, or for vod and recording while the playback bar is shown.
        int speed = 5000;
        if (player.footerLayout.getVisibility() == View.VISIBLE) {
            if (!videoVisible) {
                speed = 1000;
            }

            if (videoVisible && (player.playbackMode == PlaybackSource.vod || player.playbackMode == PlaybackSource.recording)
                && player.findViewById(R.id.page_playbackbar).getVisibility() == View.VISIBLE) {
                speed = 1000;
            }
        }

        // Removing before posting keeps a single progressTask pending.
        player.handler.removeCallbacks(player.progressTask);
        player.handler.postDelayed(player.progressTask, (long) speed);
    }
}
