/*
 * Wraps HttpURLConnection into one blocking call that returns the status, headers and full body,
 * or null on any I/O failure. Also hashes text with SHA-256 and prints bytes as uppercase hex.
 */
package com.drataza;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP and hashing helpers of the player library.
 */
public final class LVUtils {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * Status, headers (names matched without regard to case) and body of an HTTP answer.
     */
    public static final class HttpResponse {
        public int statusCode;
        /**
         * Case-insensitive keys let callers look up "content-type" for a server's "Content-Type".
         */
        public Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body;
    }

    private LVUtils() {
    }

    /**
     * Sends a request and reads the whole answer.
     * @return The answer, or null when the server could not be reached.
     */
    public static HttpResponse sendHTTPRequest(String url, String method, byte[] body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // setDoOutput must precede getOutputStream, and the body goes out before
            // getResponseCode waits for the answer.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            HttpResponse response = new HttpResponse();
            response.statusCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which this
                // case-insensitive map cannot hold.
                if (header.getKey() != null) {
                    response.headers.put(header.getKey(), header.getValue());
                }
            }
            // For status 400 and above getInputStream throws, so the body comes from the error
            // stream; that stream may be null, which leaves the body empty.
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int length;
                // With a non-empty buffer, read returns -1 at the end and never 0, so the loop
                // stops only at the end of the stream.
                while ((length = in.read(buffer)) > 0) {
                    data.write(buffer, 0, length);
                }
                in.close();
            }
            response.body = data.toByteArray();
            return response;
        } catch (IOException e) {
            // Unreachable hosts, malformed URLs and read failures all end here, since
            // MalformedURLException is an IOException.
            return null;
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static byte[] getSHA256Hash(String text) {
        try {
            // The text is encoded as UTF-8 first, giving a 32-byte digest; every Java platform
            // must provide SHA-256, so the exception path is not expected.
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns a negative byte into 0 to 255, so -1 becomes 255 and prints "FF", and
            // each byte gives exactly two digits.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
