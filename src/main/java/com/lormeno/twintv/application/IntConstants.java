/*
 * Defines the int constants ONE and TWO and keeps both in a private array.
 */
package com.lormeno.twintv.application;

final class IntConstants {

    public static final int ONE = 1;

    public static final int TWO = 2;


    private static final int[] values = new int[]{ONE, TWO};

    protected IntConstants() {
        super();
    }
}
