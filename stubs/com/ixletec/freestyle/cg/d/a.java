/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a drop
 * shadow with its colour, horizontal and vertical offset.
 */
package com.ixletec.freestyle.cg.d;

public final class a extends c {
    private final int color;
    private final float x;
    private final float y;

    public a(int color, float x, float y) {
        this.color = color;
        this.x = x;
        this.y = y;
    }

    public int b() {
        return color;
    }

    public float c() {
        return x;
    }

    public float d() {
        return y;
    }
}
