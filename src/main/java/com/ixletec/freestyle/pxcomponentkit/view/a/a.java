/*
 * Builds a drawing result from the current bounds, a stored colour and an alpha value, and caches
 * it in the inherited field a. Later calls reuse the cached value until the bounds become empty,
 * which drops the cache.
 */
package com.ixletec.freestyle.pxcomponentkit.view.a;

import android.graphics.Rect;
import android.graphics.RectF;

import com.ixletec.freestyle.cg.b.q;
import com.ixletec.freestyle.cg.e.m;
import com.ixletec.freestyle.cg.e.p;
import com.ixletec.freestyle.pxcomponentkit.view.a_2;

public final class a extends a_2 {

    private int b;
    private float c;

    public a() {
        this(-16777216, 1.0f);
    }

    /**
     * Keeps the colour and alpha for the first build; changing them after a build has no effect
     * while the cached value lives.
     */
    public a(int color, float alpha) {
        super((byte) 0);
        this.b = color;
        this.c = alpha;
    }

    /**
     * Empty bounds clear the cache and return null. Otherwise the cached value is returned, or a
     * new one is built from a rectangle of the bounds filled with the colour and alpha.
     */
    @Override
    public final p a() {
        p result = null;

        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            this.a = null;
            result = this.a;
        } else if (this.a != null) {
            result = this.a;
        } else {
            m rect = new m(new RectF(bounds));
            com.ixletec.freestyle.cg.f.a fill = new com.ixletec.freestyle.cg.f.a();
            fill.a(new q(this.b));
            fill.a(this.c);
            rect.a(fill);
            p container = new p();
            container.b(rect);
            this.a = container;
            result = this.a;
        }

        return result;
    }
}
