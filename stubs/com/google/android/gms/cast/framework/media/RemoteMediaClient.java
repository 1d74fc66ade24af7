package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stand-in for the Google Cast SDK's RemoteMediaClient: controls the receiver's player. It keeps
 * what the receiver was asked: the media loaded, playing or paused, and the position it was asked
 * for.
 */
public class RemoteMediaClient {
    private long position;
    private MediaInfo mediaInfo;
    private boolean playing;

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.playing = autoplay;
        this.position = playPosition;
    }

    public void play() {
        playing = mediaInfo != null;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        mediaInfo = null;
    }

    public void seek(long position) {
        this.position = position;
    }

    /**
     * Gives the last position asked for, which does not advance while playing, unlike the SDK,
     * which estimates the current position.
     */
    public long getApproximateStreamPosition() {
        return position;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playing;
    }
}
