/*
 * Stand-in for part of the DragNDrop list (com.galsaren.dragndrop; the project holds the rest of
 * the package): told when DragNDropListView picks up a row and when it lets it go.
 */
package com.galsaren.dragndrop;

import android.view.View;

public interface a {

    /** The row view was picked up. */
    void a(View view);

    /** The dragged row was let go; view is the row now shown at its position, or null. */
    void b(View view);
}
