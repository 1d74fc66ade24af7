/*
 * Passes a TextureView's SurfaceTexture to the LVSurfaceView through dispatchSurfaceTexture. It
 * does this on availability, and again on each size change or frame update while the view's
 * surfaceTexture field is still null.
 */
package com.drataza;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.TextureView;

final class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    final LVSurfaceView surfaceView;
    final Handler handler;

    SurfaceTextureHandler(LVSurfaceView surfaceView, Handler handler) {
        this.surfaceView = surfaceView;
        this.handler = handler;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surfaceView.dispatchSurfaceTexture(this.handler, surface);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Tells the TextureView to release the texture only when the view holds none; when the
        // view holds one, false leaves releasing it to the caller.
        return this.surfaceView.surfaceTexture == null;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Retries the hand-off while no texture is stored, so a missed availability callback can
        // be recovered.
        if (this.surfaceView.surfaceTexture == null) {
            this.surfaceView.dispatchSurfaceTexture(this.handler, surface);
        }
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (this.surfaceView.surfaceTexture == null) {
            this.surfaceView.dispatchSurfaceTexture(this.handler, surface);
        }
    }
}
