/*
 * Timer job that fetches the current VOD version and stores it in vodVersionPending whenever one
 * is returned.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.TimerTask;

final class VodDataRefreshTask extends TimerTask {

    final GuideCompilerHandler handler;

    VodDataRefreshTask(final GuideCompilerHandler handlerIn) {
        handler = handlerIn;
    }

    @Override
    public final void run() {
        new StringBuilder(">GuideCompilerHandler.vodDataRefresh VDV=").append(handler.vodVersion);

        final String versionFile = handler.getVodVersion(true);

        // check if the vod version tag changed and clear the cache if a reload is needed
        if (handler.vodVersion != null && versionFile != null && !handler.vodVersion.equals(versionFile)
                && handler.expireCachesIfStale(false)) {
            handler.vodVersionPending = versionFile;
            handler.clearCache();
        }
        else if (versionFile != null) {
            handler.vodVersionPending = versionFile;
        }
        new StringBuilder("<GuideCompilerHandler.vodDataRefresh VDV=").append(handler.vodVersionPending);
    }
}
