package com.drataza.downloader;

/**
 * Called for message what 200. "what" is msg.arg1, "extra" is msg.arg2, and the return value is
 * not read.
 */
public interface HTTPStreamingGateway$OnErrorListener {
    /**
     * Called to indicate an error.
     *
     * @param mp the HTTPStreamingGateway the error pertains to
     * @param what the type of error that has occurred:
     * @param extra an extra code, specific to the error. Typically
     *              implementation dependent.
     * @return True if the method handled the error, false if it didn't.
     */
    boolean onError(HTTPStreamingGateway mp, int what, int extra);
}
