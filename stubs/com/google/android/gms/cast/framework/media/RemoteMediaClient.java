package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stand-in for the Google Cast SDK's RemoteMediaClient: controls the receiver's player. With no
 * receiver it only keeps the position it was asked for.
 */
public class RemoteMediaClient {
    private long position;

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.position = playPosition;
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seek(long position) {
        this.position = position;
    }

    public long getApproximateStreamPosition() {
        return position;
    }
}
