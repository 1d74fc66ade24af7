/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a solid
 * colour paint.
 */
package com.ixletec.freestyle.cg.b;

public final class q extends n {
    public final int a;

    public q(int color) {
        this.a = color;
    }
}
