/*
 * Loads a whole string table from a stream into memory and serves cells by row and column. The
 * stream holds a row count, a column count, rowCount+1 big-endian offsets and then the row bytes,
 * where each row is a run of newline-terminated cells. In ContentMode.CONTENT the first block
 * holds header lines instead of a row. getString locates a cell either by scanning its row for
 * newlines or through a precomputed line index.
 */
package com.lormeno.twintv.data2.handlers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads a string table from a binary stream; strings are decoded as UTF-8.
 * 
 * @see StringTable
 * @see ContentMode
 * @see IndexMode
 */
public final class StringTableReader implements StringTable {

	static char[] charTable;
	
	// Byte values shifted by 128, decoded as ISO-8859-15.
	static {
		int i;
		byte[] table = new byte[256];
		i = 0;
		while(i < 128) {
			table[i] = (byte)(i + 128);
			i++;
		}
		while(i < 256) {
			table[i] = (byte)(i - 128);
			i++;
		}
		try {
			charTable = new String(table, "ISO-8859-15").replace("\u00A7", "\n").toCharArray();
		} catch(UnsupportedEncodingException e) {
			charTable = new String(table).replace("\u00A7", "\n").toCharArray();
		}
	}
	
	private byte[] data;
	private int[] offsets;
	private byte[] stringBytes;
	private String[] strings;
	
	private int rowCount;
	private int columns;
	boolean useLineIndex = false;
	private int[] lineIndex;
	private int mode;
	private int kind;
	private int dataLength;

	/**
	 * @param kind an {@link IndexMode} constant.
	 * @param mode a {@link ContentMode} constant.
	 */
	public StringTableReader(InputStream in, int kind, int mode) throws IOException {
		this.kind = kind;
		this.mode = mode;
		this.load(in);
	}

	private void load(InputStream in) throws IOException {
		long t1 = System.currentTimeMillis();
		DataInputStream is = new DataInputStream(in);
		rowCount = is.readInt();
		columns = is.readInt();
		
		// Each offset is a 4-byte int, and rowCount+1 of them bound rowCount rows.
		byte[] indexes = new byte[4 * (1 + rowCount)];
		is.readFully(indexes);
		DataInputStream indexStream = new DataInputStream(new ByteArrayInputStream(indexes));
		offsets = new int[1 + rowCount];
		for(int i = 0; i < 1 + rowCount; i++) {
			offsets[i] = indexStream.readInt();
		}
		indexStream.close();

		// The first block becomes header lines and is dropped from the offsets: with [0,10,25,40],
		// 10 header bytes are read, offsets become [10,25,40] and the row count drops from 3 to 2.
		if(mode == ContentMode.CONTENT) { // content mode 
			stringBytes = new byte[offsets[1] - offsets[0]];
			is.readFully(stringBytes);
			strings = splitLines(stringBytes);
			int[] newData = new int[rowCount];
			for(int i=0; i < newData.length; i++) {
				newData[i] = offsets[i+1];
			}
			offsets = newData;
			rowCount--;
		}
		
		// Only the span from offsets[0] to the last offset is read; a stream that ends early makes
		// readFully throw EOFException.
		dataLength = offsets[rowCount] - offsets[0];
		data = new byte[dataLength ];
		long t2 = System.currentTimeMillis();
		is.readFully(data, 0, dataLength);
		is.close();
		in.close();
		long t3 = System.currentTimeMillis();

		if(useLineIndex == true) {
			buildLineIndex();
		}
		long t4 = System.currentTimeMillis();
		
		new StringBuilder("OffsetTable.convertToTable took ").append(t2-t1).append("/").append(t3-t2).append("/").append(t4-t3).append(" ms.");
	}

	private void buildLineIndex() {		
		if(kind == IndexMode.LINE) {
			// One slot per cell start plus one. Row r's end offset lands in row r+1's first slot,
			// which holds the same value because rows are contiguous, and the extra slot keeps the
			// last row's end.
			lineIndex = new int[rowCount*columns +1];
			for(int i = 0; i<rowCount; i++) {
				final int num = columns*i;
				fillLineIndex(i, lineIndex, num);
			}
		}
	}

	// Stores the start offset of each line of the row, followed by the row's end offset.
	private void fillLineIndex(int pos, int[] index, int num) {
		// Offsets are rebased because data starts at offsets[0]. With columns 2 and row bytes
		// ab\ncd\n, slot 0 gets 0, the newline at 2 puts 3 in slot 1 and ends the scan, and slot 2
		// gets the row end 6.
		final int offs = offsets[pos] - offsets[0];
		final int max = (offsets[pos + 1] - offsets[0]) ;
		final int[] lines = index;
		int n = num;
		int i = offs;
		int idx = n++;
		lines[idx] = i;
		while(i < max) {
			if(data[i] == '\n') {
				lines[n++] = (i+1);
				// After columns-1 newlines every cell start is known, so the scan stops; this
				// relies on num being a multiple of columns, which both callers pass.
				if((n % columns) == 0) {
					i = max;
				}
			}
			i++;
		}
		lines[n] = max;		
	}

	@Override
	public final String getString(final short row, final int column) {
		String result = null;
		// Passing -1 as either argument returns null.
		if(row != -1 && column != -1) {
			final int start = getOffset(row, column);
			// The next cell's start minus one drops the separating newline; in the example, column
			// 1 spans bytes 3 to 5 and decodes to cd.
			final int end = (getOffset(row, column+1) - 1);
			result = decodeString(data, start, end -start, "UTF-8");
		}
		return result;
	}

	private int getOffset(int row, int column) {
		int result;
		if(useLineIndex) {
			result = lineIndex[row*columns + column];
		} else {
			// Without the line index, each lookup rescans the row into a fresh array, so getString
			// scans it twice.
			final int[] index = new int[columns+1];
			fillLineIndex(row, index, 0);
			result = index[column];
		}
		return result;
	}

	@Override
	public final short getRowCount() {
		// Counts above 32767 wrap on this cast.
		return (short)rowCount;
	}

	/** 
	 * Splits the given UTF-8 bytes on newline characters and returns the decoded strings.
	 */
	private String[] splitLines(byte[] string) {
		// Bytes after the last newline are dropped and missing lines stay null; the header must
		// hold at most columns lines.
		String[] result = new String[columns];
		int n = 0;
		int start = 0;
		for(int i = 0; i < string.length; i++) {
			final byte c = string[i];
			if(c == '\n') {
				final int len = i-start;
				final String decoded = decodeString(string, start, len, "UTF-8");
				result[n] = decoded;
				start = i+1;
				n++;
			}
		}
		return result;
	}

	private static String decodeString(byte[] array, int offset, int len, String encoding) {
		String decoded;
		try {
			if("ISO-8859-15".equals(encoding)) {
				decoded = new String(array, offset, len, "ISO-8859-15");
			} else {
				decoded = new String(array, offset, len, encoding);
			}
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding falls back to the platform default charset.
			decoded = new String(array, offset, len);
		}
		// Since a raw newline ends a cell, a § in the stored text becomes a line break in the
		// result.
		decoded = decoded.replace('\u00A7', '\n');
		return decoded;
	}
}
