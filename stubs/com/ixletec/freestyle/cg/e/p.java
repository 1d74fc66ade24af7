/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a shape
 * document, the shapes a drawable draws.
 */
package com.ixletec.freestyle.cg.e;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public final class p {
    private final List<m> shapes = new ArrayList<m>();

    /** Adds a shape. */
    public void b(m shape) {
        shapes.add(shape);
    }

    /** Draws the shapes in order. */
    public void a(Canvas canvas) {
        for (m shape : shapes) {
            shape.draw(canvas);
        }
    }
}
