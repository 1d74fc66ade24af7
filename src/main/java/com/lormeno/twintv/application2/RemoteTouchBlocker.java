/*
 * Consumes every touch by returning true, so the touched view never handles it itself.
 */
package com.lormeno.twintv.application2;

import android.view.MotionEvent;
import android.view.View;

final class RemoteTouchBlocker implements View.OnTouchListener {

    final RemoteScreen screen;

    RemoteTouchBlocker(RemoteScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
