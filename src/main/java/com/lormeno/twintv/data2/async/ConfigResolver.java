/*
 * Maps configuration keys to comma-separated value lists and answers lookups by longest matching
 * prefix. Only the keys of the given map are used: each key's value is read through
 * Settings2.getConfig, split on commas, and stored under the text between its first '[' and last
 * ']', or under the empty pattern when either bracket is missing.
 */
package com.lormeno.twintv.data2.async;

import android.util.Log;

import com.lormeno.twintv.data.context.Settings2;

import java.util.HashMap;
import java.util.Set;

public final class ConfigResolver {

	private HashMap patterns = new HashMap();

	@SuppressWarnings("unchecked")
	public ConfigResolver(final HashMap configMap) {
		super();
		for (final String key : (Set<String>) configMap.keySet()) {
			try {
				int start = key.indexOf("[");
				int end = key.lastIndexOf("]");
				if (start < 0 || end < 0) {
					// Keys that yield the same pattern overwrite each other, so HashMap iteration
					// order decides which survives.
					put("", Settings2.getConfig(key, null).split(","));
				} else {
					String pattern = key.substring(start + 1, end);
					put(pattern, Settings2.getConfig(key, null).split(","));
				}
			} catch (Exception e) {
				// A key that fails to resolve is logged and skipped; the others still load.
				Log.e("TWINTV", "The following configuration could not be resolved in ContentManager: " + key);
				e.printStackTrace();
			}
		}

	}

	private void put(final String key, final String[] value) {
		patterns.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public final String[] lookup(String reference) {
		reference = reference != null ? reference : "";
		int d = -1;
		String[] result = new String[0];
		for (final String pattern : (Set<String>) patterns.keySet()) {
			if (reference.startsWith(pattern) && pattern.length() > d) {
				result = (String[]) patterns.get(pattern);
				d = pattern.length();
			}
		}
		return result;
	}

}
