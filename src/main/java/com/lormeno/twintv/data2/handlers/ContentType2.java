package com.lormeno.twintv.data2.handlers;

/**
 * Content types used in IM license requests.
 */
public enum ContentType2 {
	/**
	 * Order matters: SwitchMapHolder.contentTypes is indexed by ordinal().
	 */
	Asset,
	Channel,
	Feature,
	App,
	Product,
	Event,
	Skin,
	Package,
	Coupon,
	Purchase
}
