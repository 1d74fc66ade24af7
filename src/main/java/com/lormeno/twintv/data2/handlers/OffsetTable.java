/*
 * Reads a binary string table from a stream and answers cell lookups by row and column. The
 * constructor reads a header holding the entry count and the stride, which is the number of
 * columns per row, followed by entryCount + 1 offsets. In CONTENT format the first block is
 * decoded at once into strings and dropped from the offsets. The remaining bytes are copied into a
 * cache file. getString later seeks into that file and finds column boundaries by scanning for
 * newlines. Access to the shared RandomAccessFile is serialized by locking on this instance.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.Constants;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class OffsetTable implements StringTable {

    /**
     * Built once when the class loads, from a 256-byte table decoded as ISO-8859-15 (falling back
     * to the platform default charset), with § replaced by newline.
     */
    static char[] charMap;

    static {

        byte[] cplf = new byte[256];
        for (int i = 0; i < 128; i++) {
            cplf[i] = (byte) (128 + i);
        }
        for (int i = 128; i < 256; i++) {
            cplf[i] = (byte) (i - 128);
        }

        try {
            charMap = new String(cplf, "ISO-8859-15").replace('§', '\n').toCharArray();
        }
        catch (UnsupportedEncodingException e) {
            charMap = new String(cplf).replace('§', '\n').toCharArray();
        }
    }

    /**
     * Instance fields
     */
    boolean cacheEnabled = false;
    private int cacheMode;
    private int format;
    /**
     * [0..entryCount]
     */
    private int[] offsets;
    private int entryCount;
    private int dataSize;
    private byte[] rawStrings;
    private String[] strings;
    private RandomAccessFile dataFile;
    private final String fileName;
    /**
     * Number of newline-terminated columns per row.
     */
    private int stride;
    /**
     * Column start positions at row * stride + column, plus one final end value; filled only by
     * buildLineCache.
     */
    private int[] lineOffsets;

    /**
     * Instance methods
     */


    public OffsetTable(InputStream file, int cacheModeIn, int formatIn, String fileName) throws IOException {
        cacheMode = cacheModeIn;
        format = formatIn;
        this.fileName = fileName;
        load(file);
    }

    private void load(InputStream stream) throws IOException {
        
        long t0 = System.currentTimeMillis();
        // read the header: entry count, stride and the offset table
        final DataInputStream in = new DataInputStream(stream);
        entryCount = in.readInt();
        stride = in.readInt();
        // Rejects values that would make entryCount + 1 overflow or array sizes negative.
        if (entryCount < 0 || entryCount == Integer.MAX_VALUE || stride < 0) {
            throw new IOException("Invalid offset table header");
        }
        // the offset table has entryCount + 1 32 bit integers in it
        offsets = readOffsets(in, entryCount + 1);

        // After dropping the first offset, offsets keeps entryCount values and entryCount shrinks
        // by one, so the next block is the start of the cache file.
        if (format == ContentMode.CONTENT) {
            if (entryCount < 1) {
                throw new IOException("Invalid offset table header");
            }
            rawStrings = new byte[(offsets[1] - offsets[0])];
            in.readFully(rawStrings);
            strings = splitLines(rawStrings);
            // drop the first offset, its block was read into the strings above
            final int[] longerOffsets = new int[entryCount];
            for (int i = 0; i < longerOffsets.length; i++) {
                longerOffsets[i] = offsets[i + 1];
            }
            offsets = longerOffsets;
            entryCount--;
        }
        
        // calculate the total size of the data in this table
        dataSize = offsets[entryCount] - offsets[0];
        long t1 = System.currentTimeMillis();
        
        // create the cache folder and file if necessary
        final File cacheDir = new File(AndroidUtility.getAppContext().getCacheDir() + "/" + Constants.epgFilesFolder + "/" + fileName);
        cacheDir.getParentFile().mkdirs();
        // The FileOutputStream below truncates an existing file, so each load replaces the
        // previous cache of this name.
        cacheDir.createNewFile();
        
        // dump the remaining bytes of this table into the cache file
        final byte[] buffer = new byte[4096];
        int count;
        final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(cacheDir), 4096);
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
        in.close();
        stream.close();
        out.close();

        // open the dataFile just created
        dataFile = new RandomAccessFile(cacheDir, "r");
        
        long t2 = System.currentTimeMillis();
        
        if (cacheEnabled) buildLineCache();

        long t3 = System.currentTimeMillis();
        new StringBuilder("OffsetTable.convertToTable took ").append(t1 - t0).append("/").append(t2 - t1).append("/").append(t3 - t2).append(" ms.");
    }

    private static int[] readOffsets(DataInputStream in, int count) throws IOException {
        // Starts with at most 1024 slots and doubles up to count, so a huge count from a bad
        // header allocates little before the stream ends; each entry must not be below the
        // previous one.
        int[] result = new int[Math.min(count, 1024)];
        for (int i = 0; i < count; i++) {
            if (i == result.length) {
                result = Arrays.copyOf(result, (int) Math.min(count, 2L * result.length));
            }
            result[i] = in.readInt();
            if (result[i] < 0 || (i > 0 && result[i] < result[i - 1])) {
                throw new IOException("Invalid offset table entry");
            }
        }
        return result;
    }

    private void buildLineCache() {
        if (cacheMode == IndexMode.LINE) {
            // Each row's end value lands on the next row's first slot, which holds the same
            // position.
            lineOffsets = new int[stride * entryCount + 1];
            for (int i = 0; i < entryCount; i++) {
                int offset = stride * i;
                fillLineOffsets(i, lineOffsets, offset);
            }
        }
    }

    private void fillLineOffsets(int i, int[] data, int offset) {
        
        // use synchronization here because the dataFile must only be accessed 1 thread at a time
        synchronized (this) {

            try {
                final int start = offsets[i] - offsets[0];
                final int end = offsets[i + 1] - offsets[0];
                // lp walks this row's slots. Example: with stride 3 and row bytes "ab\ncd\nef\n"
                // at 0, data gets 0, 3 and 6, the loop stops once 3 slots are filled, and the end
                // value 9 follows.
                int lp = offset;
                data[lp++] = start;
                
                // load the line contents in a byte array
                final byte[] buffer = new byte[end - start];
                // Seek and read share one file pointer, which is why this runs under the lock.
                dataFile.seek(start);
                dataFile.read(buffer);
    
                // find line separating characters
                for (int j = 0; j < (end - start); j++) {
                    // a line is separated by \n
                    if (buffer[j] == '\n') {
                        // store the line offset (+1 because we want it to be after the \n (cause that gets ignored))
                        data[lp++] = start + j + 1;
                        // stop once a full row of stride offsets is stored
                        if (lp % stride == 0) {
                            break;
                        }
                    }
                }
                
                // store 1 extra line offset to know the end of the line to read
                data[lp] = end;

            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String getString(short line, int column) {

        // -1 in either argument yields null; column must be below stride so that column + 1 is a
        // valid slot.
        if (line != -1 && column != -1) {

            final int start = getOffset(line, column);
            // Subtracting 1 drops the newline that ends the cell; in the example above, column 2
            // spans 6 to 8 and reads "ef".
            final int end = getOffset(line, column + 1) - 1;

            return readString(dataFile, start, end - start, "UTF-8");
        }
        return null;
    }

    private int getOffset(int i, int column) {
        if (cacheEnabled) {
            return lineOffsets[(i * stride) + column];
        }
        else {
            // Without the cache each lookup rescans the row, so one getString call scans it twice
            // before reading the cell.
            final int[] newData = new int[stride + 1];
            fillLineOffsets(i, newData, 0);
            return newData[column];
        }
    }

    @Override
    public final short getRowCount() {
        return (short) entryCount;
    }

    private String[] splitLines(byte[] data) {
        // Fills at most stride slots in order; bytes after the last newline are not stored, and
        // unfilled slots stay null.
        final String[] longerLines = new String[stride];
        int column = 0;
        int pos = 0;
        int j;
        for (j = 0; j < data.length; j++) {
            // a line is separated by \n
            if (data[j] == '\n') {
                longerLines[column] = decodeString(data, pos, j - pos, "UTF-8");
                pos = j + 1;
                column++;
            }
        }
        return longerLines;
    }

    /**
     * Instance methods
     */

    private String readString(RandomAccessFile file, int start, int length, String charset) {
        
        // Reads length bytes from start and decodes them, with § becoming newline; errors other
        // than an unsupported charset give an empty string.
        final String result;
        
        // use synchronization here because the dataFile must only be accessed 1 thread at a time
        synchronized (this) {

            try {
                //does the charset equal ISO-8859-15?
                if ("ISO-8859-15".equals(charset)) {
                    final byte[] bytes = new byte[length];
                    file.seek(start);
                    file.read(bytes);
                    result = new String(bytes, "ISO-8859-15");
                }
                else {
                    final byte[] bytes = new byte[length];
        
                    file.seek(start);
                    file.read(bytes);
                    result = new String(bytes, charset);
                }
            }
            catch (UnsupportedEncodingException e) {
                final byte[] bytes = new byte[length];
                try {
                    file.read(bytes, start, length);
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }
                return new String(bytes).replace('§', '\n');
            }
            catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return result.replace('§', '\n');
    }

    /**
     * Falls back to the platform default charset when the named one is unsupported; § becomes
     * newline in every branch.
     */
    private static String decodeString(byte[] bytes, int offset, int length, String charset) {
        try {
            if ("ISO-8859-15".equals(charset)) {
                return new String(bytes, offset, length, "ISO-8859-15").replace('§', '\n');
            }
            else {
                return new String(bytes, offset, length, charset).replace('§', '\n');
            }
        }
        catch (UnsupportedEncodingException e) {
            return new String(bytes, offset, length).replace('§', '\n');
        }
    }


}
