package com.drataza.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class LimitedFileInputStream extends FileInputStream {
    @Override
    public final int available() {
        // Reports the length given at construction, not the bytes left. Above Integer.MAX_VALUE
        // the cast wraps: 3000000000 becomes -1294967296.
        return (int)length;
    }

    LimitedFileInputStream (NanoHTTPD httpd, File file, long length) throws FileNotFoundException {
        super(file);
        this.httpd = httpd;
        this.length = length;
    }

    final NanoHTTPD httpd;
    final long length;
}
