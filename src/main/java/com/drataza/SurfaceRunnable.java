/*
 * Runnable that calls remeasure on the given LVSurfaceView when it runs.
 */
package com.drataza;

final class SurfaceRunnable implements Runnable {
    final LVSurfaceView surfaceView;

    SurfaceRunnable(LVSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public final void run() {
        this.surfaceView.remeasure();
    }
}
