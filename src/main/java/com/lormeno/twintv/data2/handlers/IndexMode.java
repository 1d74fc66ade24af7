package com.lormeno.twintv.data2.handlers;

/**
 * Indexing mode constants.
 * 
 * @see IndexMode#INDEX
 * @see IndexMode#LINE
 * @see StringTableReader#StringTableReader(InputStream, int, int)
 */
final class IndexMode {
	public static final int INDEX = 1;
	/** With line index */
	public static final int LINE = 2;
	private static final int[] VALUES = {INDEX, LINE};

	protected IndexMode() {
	}
}
