/*
 * Holds public arrays of integer attribute ids, grouped per kind of view.
 */
package com.lormeno.twintv;

// Styleable attribute id arrays
public final class StyleableIds {

    /**
     * Each array lists its ids in ascending order, and an id's position in its array is its index,
     * so inserting or reordering entries shifts the index of every later id for any code that
     * reads these by position. The arrays are static final, but their elements can still be
     * written, and such a write would be seen by every user.
     */
    public static final int[] viewAttrs = new int[] {
        16843003,
        16843004,
        16843006,
        16843009,
        16843051,
        16843313,
        2130837540,
        2130837541
    };
    public static final int[] checkedAttrs = new int[] { 2130837546 };
    public static final int[] tabAttrs = new int[] {
        2130837522,
        2130837523,
        2130837524,
        2130837525,
        2130837526,
        2130837530,
        2130837532,
        2130837533,
        2130837534
    };
    public static final int[] listAttrs = new int[] { 2130837544 };
    public static final int[] textAttrs = new int[] {
        16842930,
        16843049,
        2130837527,
        2130837529,
        2130837531,
        2130837537,
        2130837538,
        2130837539
    };

    /**
     * Panel, divider, header, grid, slider and badge arrays follow the same layout: sorted ids,
     * position equals index.
     */
    public static final int[] panelAttrs = new int[] {
        2130837506,
        2130837542,
        2130837543
    };
    public static final int[] dividerAttrs = new int[] { 2130837507 };
    public static final int[] headerAttrs = new int[] {
        2130837505,
        2130837508,
        2130837545
    };
    public static final int[] gridAttrs = new int[] {
        2130837509,
        2130837511,
        2130837512,
        2130837516,
        2130837517,
        2130837519
    };
    public static final int[] sliderAttrs = new int[] {
        2130837510,
        2130837514,
        2130837515,
        2130837520
    };
    public static final int[] badgeAttrs = new int[] {
        2130837513,
        2130837518
    };

}//end class
