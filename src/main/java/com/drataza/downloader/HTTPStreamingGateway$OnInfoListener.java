package com.drataza.downloader;

/**
 * Called on the gateway's event looper for message what 100; EventHandler does not read the
 * returned boolean.
 */
public interface HTTPStreamingGateway$OnInfoListener {
    /**
     * Called to indicate an info or a warning.
     *
     * @param mp the HTTPStreamingGateway the info pertains to.
     * @param where the type of info or warning.
     * @param extra an extra code, specific to the info. Typically
     *              implementation dependent.
     * @return True if the method handled the info, false if it didn't.
     * Returning false, or not having an OnInfoListener at all, will
     * cause the info to be discarded.
     */
    boolean onInfo(HTTPStreamingGateway mp, int where, int extra);
}
