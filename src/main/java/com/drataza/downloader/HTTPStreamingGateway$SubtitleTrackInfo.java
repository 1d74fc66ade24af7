package com.drataza.downloader;

/**
 * getSubtitleTracks returns these as is, without refreshing downloadedDuration as audio tracks
 * are.
 */
public final class HTTPStreamingGateway$SubtitleTrackInfo {
    public String name;
    public String language;
    public boolean isDefault;
    public boolean isForce;
    public int downloadedDuration;
}
