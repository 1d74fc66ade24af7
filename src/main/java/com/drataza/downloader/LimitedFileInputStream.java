package com.drataza.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class LimitedFileInputStream extends FileInputStream {
    @Override
    public final int available() throws IOException {
        // The bytes left of the length given at construction, counted from where the skip to the
        // range's start put the stream, and at most Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, end - getChannel().position()));
    }

    @Override
    public final long skip(long n) throws IOException {
        long skipped = super.skip(n);
        end = getChannel().position() + length;
        return skipped;
    }

    LimitedFileInputStream (NanoHTTPD httpd, File file, long length) throws FileNotFoundException {
        super(file);
        this.httpd = httpd;
        this.length = length;
        this.end = length;
    }

    final NanoHTTPD httpd;
    final long length;
    private long end;
}
