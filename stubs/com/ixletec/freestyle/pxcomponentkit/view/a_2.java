/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): the base of
 * its shape drawables (such as the in-tree pxcomponentkit.view.a.a): draws the shape document that
 * a() builds for the current bounds, cached in field a.
 */
package com.ixletec.freestyle.pxcomponentkit.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixletec.freestyle.cg.e.p;

public abstract class a_2 extends Drawable {

    protected p a;

    protected a_2(byte unused) {
    }

    /** The shape document for the current bounds. */
    public abstract p a();

    @Override
    public void draw(Canvas canvas) {
        p document = a();
        if (document != null) {
            document.a(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        a = null;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
