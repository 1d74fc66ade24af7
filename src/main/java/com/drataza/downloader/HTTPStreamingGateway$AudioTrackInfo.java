package com.drataza.downloader;

/**
 * getAudioTracks fills downloadedDuration, which it never leaves negative.
 */
public final class HTTPStreamingGateway$AudioTrackInfo {
    public String name;
    public String language;
    public boolean isDefault;
    public int downloadedDuration;
}
