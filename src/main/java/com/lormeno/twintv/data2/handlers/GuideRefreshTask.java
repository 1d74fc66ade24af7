/*
 * Loads the handler's offset table in the background step; onPostExecute then calls
 * checkEpgVersion, which runs even when loading failed, because the IOException is only printed.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

import java.io.IOException;

/**
 * Loads the offset table in the background and then checks the EPG version.
 */
final class GuideRefreshTask extends BackgroundTask {

    final GuideCompilerHandler handler;

    GuideRefreshTask(final GuideCompilerHandler handlerIn) {
        handler = handlerIn;
    }

    @Override
    protected final Object doInBackground(final Object... voids) {
        return runInBackground();
    }

    @Override
    protected final void onPostExecute(final Object voids) {
        handler.checkEpgVersion();
    }

    private String runInBackground() {
        try {
            // force load the (new) epg
            handler.loadOffsetTable();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null since the completion step uses no result.
        return null;
    }

}
