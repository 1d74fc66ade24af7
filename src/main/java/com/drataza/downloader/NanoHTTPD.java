/*
 * Extends the NanoHTTPD library to serve files below root from 127.0.0.1. serve maps the request
 * path onto root, refuses paths that leave it, and answers with the whole file or one byte range
 * streamed through LimitedFileInputStream. The constructor also binds listenSocket and starts a
 * daemon ConnectionAcceptor, and ClientThread runs the library's ClientHandler for each socket.
 */
package com.drataza.downloader;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Local HTTP server of the downloader: serves the files under its root on 127.0.0.1, with byte
 * ranges. The served NanoHTTPD library reads the requests and writes the answers; ConnectionAcceptor
 * takes the connections of listenSocket.
 */
class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {
    final ServerSocket listenSocket;
    private final File root;

    NanoHTTPD(int port, File root) throws IOException {
        super("127.0.0.1", port);
        this.root = root;
        listenSocket = new ServerSocket();
        // Reuse lets the port be bound again soon after an earlier socket on it closed.
        listenSocket.setReuseAddress(true);
        listenSocket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread acceptor = new Thread(new ConnectionAcceptor(this));
        // Daemon threads do not keep the process alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            File file = new File(root, session.getUri());
            // Comparing canonical paths with a trailing separator turns away paths such as "/../x"
            // that resolve outside root; they get 404, as directories do.
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
            long fileLength = file.length();
            long start = 0;
            // An empty file gives end -1 and, without a range, a length of 0.
            long end = fileLength - 1;
            // Only "bytes=first-" and "bytes=first-last" are served as ranges.
            String range = session.getHeaders().get("range");
            if (range != null) {
                // The suffix form "bytes=-500" leaves the first bound empty, so parsing fails,
                // start becomes fileLength and the answer is 416; "bytes=100-" keeps end at the
                // last byte.
                String[] bounds = range.replace("bytes=", "").split("-", 2);
                try {
                    start = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                        // A last byte beyond the file is clipped, so "bytes=0-999" on a 500-byte
                        // file serves bytes 0 to 499.
                        end = Math.min(end, Long.parseLong(bounds[1].trim()));
                    }
                } catch (NumberFormatException e) {
                    start = fileLength;
                }
                if (start > end) {
                    return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                }
            }
            // Bounds are inclusive: start 100 and end 499 give 400 bytes, sent with Content-Range
            // "bytes 100-499/500".
            long length = end - start + 1;
            LimitedFileInputStream in = new LimitedFileInputStream(this, file, length);
            in.skip(start);
            Response response = newFixedLengthResponse(range != null ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    getMimeTypeForFile(file.getName()), in, length);
            response.addHeader("Accept-Ranges", "bytes");
            if (range != null) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
            }
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    /**
     * Session of one connection to the local server, on its own thread: the library's ClientHandler
     * reads the requests and answers them until the connection closes.
     */
    static final class ClientThread extends Thread {
        private final NanoHTTPD.ClientHandler handler;

        ClientThread(NanoHTTPD httpd, Socket socket) throws IOException {
            // The handler is built from the library's inner class, so it is bound to this server,
            // and the thread starts itself once it is constructed.
            handler = httpd.new ClientHandler(socket.getInputStream(), socket);
            setDaemon(true);
            start();
        }

        @Override
        public final void run() {
            handler.run();
        }
    }
}
