package com.drataza.downloader;

import java.io.IOException;
import java.net.Socket;

/**
 * Session of one connection to the local server, on its own thread: the library's ClientHandler
 * reads the requests and answers them until the connection closes.
 */
final class NanoHTTPD$ClientThread extends Thread {
    private final NanoHTTPD.ClientHandler handler;

    NanoHTTPD$ClientThread(NanoHTTPD httpd, Socket socket) throws IOException {
        handler = httpd.new ClientHandler(socket.getInputStream(), socket);
        setDaemon(true);
        start();
    }

    @Override
    public final void run() {
        handler.run();
    }
}
