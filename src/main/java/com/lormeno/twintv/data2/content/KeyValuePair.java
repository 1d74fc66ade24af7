/*
 * Holds a key, a value and their position index, all set once by the constructor.
 */
package com.lormeno.twintv.data2.content;

public final class KeyValuePair {
	private String key;
	private String value;
	int            index;

	public KeyValuePair( final String key2, final String value2, final int index2 ) {
		this.key = key2;
		this.value = value2;
		this.index = index2;
	}
}
