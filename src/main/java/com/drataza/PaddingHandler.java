/*
 * Handles message 0 by reading the padding from whichever MediaCodec view of the LVSurfaceView
 * exists, trying the texture view first, and setting that padding as the margins in the view's
 * RelativeLayout parameters. Other messages are ignored.
 */
package com.drataza;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Applies the padding that the MediaCodec view computed for the display mode as margins, since a
 * TextureView or SurfaceView draws its video over its whole frame whatever its padding.
 */
final class PaddingHandler extends Handler {
    final LVSurfaceView surfaceView;

    /**
     * The looper should be the one that owns the views, since Android views may only be changed on
     * that thread.
     */
    PaddingHandler(LVSurfaceView surfaceView, Looper looper) {
        super(looper);
        this.surfaceView = surfaceView;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what != 0) {
            return;
        }
        if (surfaceView.mediaCodecTextureView != null) {
            AspectTextureView view = (AspectTextureView) surfaceView.mediaCodecTextureView;
            applyMargins(view, view.getVideoPaddingLeft(), view.getVideoPaddingTop(), view.getVideoPaddingRight(), view.getVideoPaddingBottom());
        } else if (surfaceView.mediaCodecSurfaceView != null) {
            LVSurfaceViewMediaCodec view = surfaceView.mediaCodecSurfaceView;
            applyMargins(view, view.getLeftPadding(), view.getTopPadding(), view.getRightPadding(), view.getBottomPadding());
        }
    }

    private static void applyMargins(View view, int left, int top, int right, int bottom) {
        // A view in any other kind of layout keeps its margins unchanged.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Setting the parameters back requests a new layout, so the margins take effect.
            view.setLayoutParams(params);
        }
    }
}
