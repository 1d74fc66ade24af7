/*
 * Seven content-kind constants, used as they stand, with no data attached.
 */
package com.lormeno.twintv.data2.api;

public enum ContentType {
	CHV,
	TSTV,
	VDV,
	CUTV,
	SOTV,
	REC,
	MEDIAV
}
