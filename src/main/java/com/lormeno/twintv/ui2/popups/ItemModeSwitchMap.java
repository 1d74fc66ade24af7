/*
 * Lookup table that turns ItemViewMode constants into case numbers 1 to 4 for switch statements
 * over the mode.
 */
package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.ui2.views.items.ItemViewMode;

final class ItemModeSwitchMap {
    // Maps ItemViewMode ordinals to switch case indices.
    static final int[] $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemViewMode = new int[ItemViewMode.values().length];

    static {
        // Each assignment is guarded separately, so a constant missing at runtime leaves its slot
        // at 0, a value no case matches, instead of failing class loading.
        try {
            $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemViewMode[ItemViewMode.edit.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemViewMode[ItemViewMode.normal.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemViewMode[ItemViewMode.create_edit.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemViewMode[ItemViewMode.create_new.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
