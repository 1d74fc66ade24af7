package com.lormeno.twintv.data2.api;

/**
 * Household settings passed to updateHousehold and isSupported; the trailing comma has no effect.
 */
public enum HouseholdSetting {
	MASTERPIN,
	AGETHRESHOLD,
	TERMSANDCONDITIONS,
	DIAGNOSTICSANDANALYTICS,
}
