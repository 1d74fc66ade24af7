/*
 * Only IVIEW is named; its value 5 reads licenseModes[4], the last entry.
 */
package com.lormeno.twintv.data2.handlers;

/**
 * LicenseHandler modes (1-based, see SwitchMapHolder.licenseModes).
 */
final class SectionKind {
    static final int IVIEW = 5;
}
