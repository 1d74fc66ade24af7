package com.lormeno.twintv.data2.api;

/**
 * String store addressed by section and key; one get overload also takes a fallback value.
 */
public interface KeyValueStore {

	public String get(final String section, final String key);
	public String get(final String section, final String key, final String defaultValue);
	public void set(final String section, final String key, final String value);

}
