/*
 * Surface holder callback that reports only surface creation, by running message 12000 with the
 * LVSurfaceView as its object on the given handler; changes and destruction are ignored.
 */
package com.drataza;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

final class SurfaceCreatedCallback implements SurfaceHolder.Callback {
    final LVSurfaceView surfaceView;
    final Handler handler;

    SurfaceCreatedCallback(LVSurfaceView surfaceView, Handler handler) {
        this.surfaceView = surfaceView;
        this.handler = handler;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Message message = this.handler.obtainMessage(12000, this.surfaceView);
        // dispatchMessage handles the message at once on the calling thread instead of queuing it.
        this.handler.dispatchMessage(message);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
