/*
 * Resolves a playback URL off the main thread, then starts the video view with it. For a channel,
 * the URL comes from its quality URL, rewritten by a configured regex and optionally redirected by
 * the first playback interface; any other item asks the player. When a URL is found and the player
 * is not resuming after a stop, the start is logged with Player.pendingSource and licensed before
 * onPostExecute starts the view. Failures show a system message and yield null.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * A background task that will start the playback on an item when the task is executed.
 */
final class PlaybackStartTask extends BackgroundTask {
    final Player player;
    final Item content;
    final double seekPosition;

    PlaybackStartTask(Player player, Item content, double seekPosition) {
        this.player = player;
        this.content = content;
        this.seekPosition = seekPosition;
    }

    /**
     * Resolve the playback url of the given content and start the playback session.
     */
    private String resolvePlaybackUrl(Item ... params) {
        // Only the first item is used, so execute needs at least one.
        Item item = params[0];
        String url = null;

        try {
            if (item instanceof Channel) {
                final Channel channel = (Channel) item;
                final Event event = player.getItemEvent();
                url = Player.qualityUrlOf(channel);
                // The defaults match the whole URL and replace it with the first group, which is
                // the same text.
                String regex = Settings2.getConfig("url.post.regex", "(.*)");
                String replace = Settings2.getConfig("url.post.replace", "$1");
                url = player.replaceUrlPart(url, channel, event, regex, replace);
                // Redirects only when a playback interface is registered, and only the first one
                // is asked.
                if (HandlerRegistry.getInstance().getPlaybackInterfaces() != null && HandlerRegistry.getInstance().getPlaybackInterfaces().length > 0) {
                    url = HandlerRegistry.getInstance().getPlaybackInterfaces()[0].getPlaybackRedirectUrl(url);

                }
            } else {
                url = player.getPlaybackUrl(true);
            }

            if (url != null && !player.resumeAfterStop) {
                // log the source of playback start
                HandlerRegistry.getInstance().getLoggingInterfaces()[0].logPlayStart(Player.pendingSource, item, 0);

                // start playback
                HandlerRegistry.getInstance().getLicensingInterfaces()[0].startPlayback(item);
            }

            // With seeking enabled, an empty URL shows the profile's NM_playbackURLEmpty message,
            // or else a HandlerException error response. Without seeking, a generic playback error
            // is built from UI strings.
            if (player.canSeek && url == null) {
                SystemMessage systemMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_playbackURLEmpty);
                if (systemMessage == null) {
                    systemMessage = (new HandlerException("EASP")).getErrorResponse();
                }

                Player.showSystemMessage(player, systemMessage);
            } else if (url == null) {
                Player.showSystemMessage(player, new SystemMessage(Application.getString(UiString.popupPlaybackErrorTitle),
                    Application.getString(UiString.popupPlaybackErrorDesc), null));
            }
        } catch (HandlerException e) {
            e.printStackTrace();
            Player.showSystemMessage(player, e.getErrorResponse());
            // A handler failure discards any URL already resolved, so onPostExecute does nothing.
            url = null;
        }

        return url;
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        // The arguments must really be an Item array for this cast to succeed.
        return resolvePlaybackUrl((Item[]) objects);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final String url = (String) result;
        // True when the player has moved to another item while the URL was resolving; the stale
        // URL is then not started.
        boolean changed = !content.equals(player.getPlaybackItem());

        if (url != null) {
            String trimmedUrl = url.trim();

            if (!player.resumeAfterStop && !changed) {
                if (seekPosition > 0) {
                    player.videoView.startAt(trimmedUrl, player.playbackMode, seekPosition);
                } else {
                    player.videoView.start(trimmedUrl, player.playbackMode);
                }

                // de progressbar weer laten tikken
                player.handler.post(player.progressTask);

                // Tells ResumeFromBookmark that playback already started, so it skips its own
                // startAt.
                player.seekPending = true;
            } else {
                player.seekPending = false;
            }
            // The page layout is shown for any non-null URL, even when playback was not started.
            player.pageLayout.setVisibility(View.VISIBLE);
        }

    }
}
