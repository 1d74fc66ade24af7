/*
 * Only surface creation matters: it posts a SurfaceRunnable to the view's queue, so that work runs
 * on the UI thread after this callback returns. Size changes and destruction are ignored.
 */
package com.drataza;

import android.view.SurfaceHolder;

/**
 * Follows the hidden main SurfaceView of an LVSurfaceView: once its surface exists, the view is
 * laid out again so the player surfaces added meanwhile get their size.
 */
final class SurfaceViewCallback implements SurfaceHolder.Callback {
    final LVSurfaceView surfaceView;

    SurfaceViewCallback(LVSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // A new runnable is posted for each created surface.
        this.surfaceView.post(new SurfaceRunnable(this.surfaceView));
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
