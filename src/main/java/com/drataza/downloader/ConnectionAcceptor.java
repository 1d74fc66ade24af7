/*
 * Runs an endless accept loop on the server's listening socket, creating a NanoHTTPD.ClientThread
 * per connection; an IOException silently ends the loop.
 */
package com.drataza.downloader;

import java.io.IOException;

final class ConnectionAcceptor implements Runnable {
    @Override
    public final void run() {
        try {
            while (true) {
                new NanoHTTPD.ClientThread(httpd, httpd.listenSocket.accept());
            }
        }
        catch (IOException e) {
        }
    }

    ConnectionAcceptor(NanoHTTPD httpd) {
        this.httpd = httpd;
    }

    final NanoHTTPD httpd;
}
