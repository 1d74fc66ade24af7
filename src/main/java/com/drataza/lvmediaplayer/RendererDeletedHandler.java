/*
 * Callback for a lost GL context. onRendererDeleted calls the static
 * LVMediaPlayer.markGlRenderingFailed, so the call goes through no player instance.
 */
package com.drataza.lvmediaplayer;

/**
 * Told by the OpenGL surface when its GL context is gone, so the players rebuild the GL rendering
 * at their next attach.
 */
public final class RendererDeletedHandler {
    final LVMediaPlayer player;

    RendererDeletedHandler(LVMediaPlayer player) {
        this.player = player;
    }

    public final void onRendererDeleted() {
        LVMediaPlayer.markGlRenderingFailed();
    }
}
