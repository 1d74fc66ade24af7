/*
 * Groups two int recording-mode constants, first (1) and second (2); nothing instantiates the
 * class.
 */
package com.lormeno.twintv.ui2.popups;

public final class RecordingMode
{
    protected RecordingMode() {
        // Prevent others from instantiating
    }

    public final static int first  = 1;
    public final static int second = 2;
    private final static int[] all = new int[]{first, second};
}
