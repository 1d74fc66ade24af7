/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a stroke
 * (its paint and width).
 */
package com.ixletec.freestyle.cg.f;

import android.graphics.Paint;

import com.ixletec.freestyle.cg.b.n;
import com.ixletec.freestyle.cg.b.q;

public final class a {
    private n paint;
    private float width = 1f;

    public void a(n strokePaint) {
        this.paint = strokePaint;
    }

    public void a(float strokeWidth) {
        this.width = strokeWidth;
    }

    /** Sets up p to draw this stroke; false when there is nothing to draw. */
    public boolean a(Paint p) {
        if (!(paint instanceof q) || width <= 0) {
            return false;
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        p.setColor(((q) paint).a);
        return true;
    }
}
