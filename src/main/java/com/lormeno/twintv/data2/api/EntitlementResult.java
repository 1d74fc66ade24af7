/*
 * Outcome of an entitlement check, returned by PlaybackManager.isEntitled.
 */
package com.lormeno.twintv.data2.api;

public enum EntitlementResult {
	ok,
	noLicense,
	geoBlocked
}
