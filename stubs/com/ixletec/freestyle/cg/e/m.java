/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a rectangle
 * shape drawn with a stroke.
 */
package com.ixletec.freestyle.cg.e;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class m {
    private final RectF bounds;
    private com.ixletec.freestyle.cg.f.a stroke;

    public m(RectF bounds) {
        this.bounds = bounds;
    }

    public void a(com.ixletec.freestyle.cg.f.a rectStroke) {
        this.stroke = rectStroke;
    }

    void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (stroke != null && stroke.a(paint)) {
            canvas.drawRect(bounds, paint);
        }
    }
}
