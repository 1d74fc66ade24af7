/*
 * Wraps one int index fixed at construction.
 */
package com.lormeno.twintv.data2.content;

public final class Position {
    private int index;

    public Position(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
