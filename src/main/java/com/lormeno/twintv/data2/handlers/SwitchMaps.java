/*
 * Built when the class first loads, so each case follows its enum constant by ordinal and still
 * holds if the enum is reordered.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.api.ContentType;
import com.lormeno.twintv.data2.api.HouseholdSetting;

/**
 * Case numbers of IViewHandler's switches over these enums, indexed by ordinal. 0 means no case.
 */
final class SwitchMaps {
    /**
     * Every ordinal has a slot. Types other than CHV, VDV and SOTV, and settings other than
     * MASTERPIN and AGETHRESHOLD, read 0 and match no case.
     */
    static final int[] contentTypeOrdinalMap = new int[ContentType.values().length];
    static final int[] householdSettingOrdinalMap = new int[HouseholdSetting.values().length];

    static {
        contentTypeOrdinalMap[ContentType.CHV.ordinal()] = 1;
        contentTypeOrdinalMap[ContentType.VDV.ordinal()] = 2;
        contentTypeOrdinalMap[ContentType.SOTV.ordinal()] = 3;
        householdSettingOrdinalMap[HouseholdSetting.MASTERPIN.ordinal()] = 1;
        householdSettingOrdinalMap[HouseholdSetting.AGETHRESHOLD.ordinal()] = 2;
    }
}
