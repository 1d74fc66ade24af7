package com.drataza.downloader;

/**
 * Called when EventHandler receives message what 0, on the looper chosen at construction.
 */
public interface HTTPStreamingGateway$OnPreparedListener {
    void onPrepared(HTTPStreamingGateway mp);
}
