/*
 * Timer job that reloads the offset table, refreshes the handler's EPG version and compares it
 * with the version stored through DeviceHandler for this source. When they differ, all chunk load
 * states are cleared and saved. Outside SHIFT mode it then starts a DownloadAndExtractTask with no
 * URL or name and the overwrite marker, which rebuilds the EPG table.
 */
package com.lormeno.twintv.data2.handlers;

import java.io.IOException;
import java.util.TimerTask;

final class EpgDataRefreshTask extends TimerTask {

    final GuideCompilerHandler handler;

    EpgDataRefreshTask(final GuideCompilerHandler handlerIn) {
        handler = handlerIn;
    }

    @Override
    public final void run() {
        try {
            new StringBuilder(">GuideCompilerHandler.epgDataRefresh EDV=").append(handler.epgVersion);
            
            handler.loadOffsetTable();
            handler.getEpgVersion();
            new StringBuilder("<GuideCompilerHandler.epgDataRefresh EDV=").append(handler.epgVersion);
            
            final String currentUpdate = DeviceHandler.getInstance().get("epgDataVersion", "epgDataVersion" + handler.sourceName);

            // check if the epg version tag changed and run the download tasks for the epg chunks
            if (handler.epgVersion != null && !handler.epgVersion.equals(currentUpdate)) {
                // Starting the task while holding this lock works because
                // DownloadAndExtractTask.execute takes the same lock again on this thread, and
                // Java monitors are reentrant.
                synchronized (handler.loadedEvents) {
                    handler.loadedEvents.clear();
                    handler.saveLoadedState();
                    // force overwrite of current files and only if not in shift mode
                    if (GuideCompilerHandler.providerMode != GuideState.SHIFT) {
                        final DownloadAndExtractTask dAndEtask = new DownloadAndExtractTask(handler);
                        dAndEtask.execute(new String[]{null, null, "overwrite"});
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
