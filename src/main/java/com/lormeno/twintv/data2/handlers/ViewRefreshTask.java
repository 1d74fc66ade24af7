/*
 * In the background, applies the handler's appConfig to its configHelper and then calls
 * scheduleRefresh, in that order.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class ViewRefreshTask extends BackgroundTask {

    final ViewRefreshRunnable runner;

    ViewRefreshTask(final ViewRefreshRunnable runnerIn) {
        runner = runnerIn;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        runner.handler.configHelper.setEntity(runner.handler.appConfig);
        runner.handler.scheduleRefresh();
        return null;
    }

}
