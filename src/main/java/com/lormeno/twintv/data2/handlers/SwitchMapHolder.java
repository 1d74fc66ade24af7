/*
 * Holds the switch lookup tables. The two mode tables map mode n to case n at index n - 1.
 * contentTypes is filled by ordinal when the class loads.
 */
package com.lormeno.twintv.data2.handlers;

/**
 * Case numbers of the LicenseHandler and BookmarkHandler switches. The modes are 1-based ints
 * (SectionKind, Mode); content types are indexed by ordinal, 0 means no case.
 */
final class SwitchMapHolder {
    static final int[] licenseModes = { 1, 2, 3, 4, 5 };
    static final int[] bookmarkModes = { 1, 2, 3, 4 };
    /**
     * Sized from values(), so every ordinal has a slot, and types not listed below stay 0.
     * ContentType2.App gives case 3 wherever it sits in the enum.
     */
    static final int[] contentTypes = new int[ContentType2.values().length];

    static {
        contentTypes[ContentType2.Product.ordinal()] = 1;
        contentTypes[ContentType2.Asset.ordinal()] = 2;
        contentTypes[ContentType2.App.ordinal()] = 3;
        contentTypes[ContentType2.Channel.ordinal()] = 4;
        contentTypes[ContentType2.Feature.ordinal()] = 5;
        contentTypes[ContentType2.Purchase.ordinal()] = 6;
    }
}
