/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a size,
 * here one corner's horizontal (b) and vertical (c) radius.
 */
package com.ixletec.freestyle.c;

public final class v {
    public final float b;
    public final float c;

    public v(float width, float height) {
        this.b = width;
        this.c = height;
    }
}
