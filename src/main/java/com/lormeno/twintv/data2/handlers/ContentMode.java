package com.lormeno.twintv.data2.handlers;

/**
 * Content mode constants to be used on {@link StringTableReader}.
 * 
 * @see IndexMode
 */
final class ContentMode {
	/** The first table entry holds newline-separated strings */
	public static final int CONTENT = 1;
	/**
	 * Any mode other than CONTENT reads every entry as a data row.
	 */
	public static final int BINARY = 2;
	private static final int[] VALUES = {CONTENT, BINARY};

	protected ContentMode() {
	}
}
