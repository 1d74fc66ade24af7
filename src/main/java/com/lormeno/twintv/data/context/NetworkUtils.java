/*
 * Reads and sends text over HTTP and HTTPS, opens file, asset and remote streams (optionally
 * decrypted and unzipped), and offers small string, time and language-code helpers. Remote reads
 * go readText or readWithHeaders → readSource → readRemote, and error statuses go through
 * throwHttpError or handleException, which turn every failure into a HandlerException. Extra
 * request headers travel from readWithHeaders to readRemote through a per-thread slot instead of a
 * parameter. The HTTPS paths in post and readRemote each build their own TLS context from a
 * bundled keystore asset. The shared cookieManager is made the process-wide default cookie handler
 * on the first remote read.
 */
package com.lormeno.twintv.data.context;

import android.annotation.SuppressLint;
import android.util.Log;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.handlers.ErrorCode;
import com.lormeno.twintv.data2.handlers.HandlerException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class NetworkUtils {

    /**
     * Per-thread headers that readRemote adds to its request; only readWithHeaders fills it, so a
     * read on one thread never sees another thread's headers.
     */
    private static final ThreadLocal<HashMap> requestHeaders = new ThreadLocal<HashMap>();
    /**
     * Installed by readRemote as the JVM-wide default CookieHandler, so cookies set by one
     * response are sent on later requests by any URLConnection in the process, not only this
     * class.
     */
    static CookieManager cookieManager = new CookieManager();

    /**
     * Reads with no extra headers unless the calling thread is inside readWithHeaders; file and
     * asset URLs are read locally, http and https go to readRemote.
     */
    public static String readText(String url) throws HandlerException {
        return readSource(url);
    }

    /**
     * The headers are put in the thread-local slot before the read because readSource takes no
     * header parameter; readRemote picks them up from there.
     */
    public static String readWithHeaders(String url, HashMap headers) throws HandlerException {
        requestHeaders.set(headers);
        try {
            return readSource(url);
        } finally {
            // Clearing in finally, even when the read throws, keeps these headers from being sent
            // by a later readText on the same pooled thread.
            requestHeaders.remove();
        }
    }

    /**
     * Returns the final URL after following 301, 302 and 307 answers one hop at a time; any other
     * status, including 308 or 200, returns the URL it was given unchanged.
     */
    public static String resolveRedirect(String url) throws HandlerException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Automatic following is turned off so the redirect status and its Location header
            // stay visible here instead of being consumed by the connection.
            conn.setInstanceFollowRedirects(false);

            // The first getResponseCode call makes the request; the later calls in this condition
            // read the same stored status and do not send it again.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    ||  conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                    ||  conn.getResponseCode() == 307)
            {
                String location = conn.getHeaderField("Location");
                // Recursion continues from the Location value; a relative Location is not a valid
                // URL on its own, so new URL fails and the IOException becomes a HandlerException.
                String newLocation = resolveRedirect(location);
                return  newLocation;
            } else {
                return url;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HandlerException(e.getMessage());
        }
    }

    /**
     * Sends query as the body of a POST with every entry of headers as a request property; the
     * response body is never read, and headers must not be null because its entries are iterated
     * without a check.
     */
    public static void post(String url, String query, HashMap headers) throws IOException {
        URL url2 = new URL(url);

        new StringBuilder().append("GenericUtilities.post: ").append(url).append(",\n query: ").append(query);

        try {
            URLConnection connection = null;
            // Only https URLs get a custom SSL socket factory; anything else uses the platform's
            // default connection setup.
            if (url.startsWith("https")) {

                KeyStore localTrustStore = null;
                try {
                    localTrustStore = KeyStore.getInstance("BKS");
                    InputStream in = AndroidUtility.getCurrentActivity().getAssets().open("mystore.bks");
                    localTrustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
                } catch (Exception e) {
                    // Any failure to open or load the bundled keystore is swallowed and leaves the
                    // store null, which selects the platform defaults below.
                    localTrustStore = null;
                }
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null store makes the factory use the platform's default
                // trusted certificates, so HTTPS still works when the asset is absent.
                trustManagerFactory.init(localTrustStore);
                // Key managers use the bundled store when it could be loaded.
                KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                if (localTrustStore != null) {
                    keyManagerFactory.init(localTrustStore, "KEYSTORE_PASSWORD".toCharArray());
                } else {
                    keyManagerFactory.init(null, null);
                }

                // Only the first trust manager the factory returns is used for the TLS context.
                X509TrustManager localTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                TrustManager[] trustManagers = new TrustManager[] { localTrustManager };

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);

                // The cast below holds because an https URL opens an HttpsURLConnection.
                connection = url2.openConnection();
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            } else {
                connection = url2.openConnection();
            }

            boolean isDoOutput = true;
            connection.setDoOutput(isDoOutput);

            if (connection instanceof HttpsURLConnection)
                ((HttpsURLConnection) connection).setRequestMethod("POST");
            else
                ((HttpURLConnection) connection).setRequestMethod("POST");

            // Entries are cast to String pairs without checking; a non-String key or value throws
            // ClassCastException here.
            for (Object name : headers.entrySet()) {
                Map.Entry<String, String> parameter = (Map.Entry<String, String>) name;
                connection.setRequestProperty(parameter.getKey(), parameter.getValue());
            }

            ((HttpURLConnection)connection).setFixedLengthStreamingMode(query.getBytes().length);

            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // The fixed length set just above comes from query.getBytes() in the default charset,
            // and this writer also uses the default charset, so the declared length matches the
            // bytes written.
            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            out.write(query);
            out.flush();
            out.close();

            // Calling getInputStream completes the exchange; an error status makes it throw
            // IOException, which leaves this method to the caller.
            connection.getInputStream();

        } catch (UnrecoverableKeyException e) {
            // TLS setup failures are printed and swallowed, so the method returns normally without
            // having sent anything.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends query with PUT and the given Content-Type, with no custom TLS setup and no
     * fixed-length mode, so the body is buffered before it is sent.
     */
    public static void put(String url, String query, String contentType) throws IOException {
        URL url2 = new URL(url);

        new StringBuilder().append("GenericUtilities.put: ").append(url).append(", \n query: ")
                .append(query);
        // The cast assumes an http or https URL; other schemes fail here with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url2.openConnection();

        boolean isDoOutput = true;
        connection.setDoOutput(isDoOutput);
        connection.setRequestMethod("PUT");

        connection.addRequestProperty("Content-Type",contentType);

        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);

        OutputStreamWriter out = new OutputStreamWriter(
                connection.getOutputStream());
        out.write(query);
        out.flush();
        out.close();

        // As in post, this finishes the request and throws IOException on an error status; the
        // response body is ignored.
        connection.getInputStream();

    }

    /**
     * Returns the text at sourceUrl, or null when the URL starts with none of file, assets or
     * http; every failure leaves as a HandlerException even though only HandlerException is
     * declared.
     */
    public static String readSource(String sourceUrl) throws HandlerException {
        String sourceText = null;
        try {
            // Local sources are decoded as UTF-8 and read in 1024-char chunks; the reader is
            // closed in finally so the file or asset is released even on a read error.
            if (sourceUrl.startsWith("file") || sourceUrl.startsWith("assets")) {
                InputStream fis = openInput(sourceUrl, false, false);

                Reader reader = new InputStreamReader(fis, "UTF-8");
                StringBuffer sb = new StringBuffer();
                try {
                    char[] chars = new char[1024];
                    int length = 0;
                    do {
                        length = reader.read(chars);
                        if (length != -1) {
                            sb.append(chars, 0, length);
                        } else {
                            break;
                        }
                    } while (true);
                } finally {
                    reader.close();
                }

                sourceText = sb.toString();
            } else if (sourceUrl.startsWith("https")) {
                // https is tested before http because every https URL also starts with http; both
                // call readRemote, so the order only chooses the startup log label.
                Splash.logStartup("  >>>readSync-https");
                sourceText = readRemote(sourceUrl);
                Splash.logStartup("  <<<readSync-https");
            } else if (sourceUrl.startsWith("http")) {
                Splash.logStartup("  >>>readSync-http");
                sourceText = readRemote(sourceUrl);
                Splash.logStartup("  <<<readSync-http");
            }
        } catch (HandlerException cce) {
            // A HandlerException from readRemote passes through unchanged; any other exception is
            // replaced by one carrying only the exception's simple class name, for example
            // "SocketTimeoutException".
            throw sneakyThrow(cce);
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(new HandlerException(e.getClass().getSimpleName()));
        } catch (Throwable t) {
            t.printStackTrace();
            throw sneakyThrow(new HandlerException(t.getMessage()));
        }
        // For a remote read this can be null only when readRemote returned null, which happens
        // when the URL string itself could not be parsed.
        return sourceText;
    }

    /**
     * Performs one GET with 10-second connect and read timeouts, the shared cookie manager and any
     * thread-local headers, and returns the whole body as a string; statuses of 400 and above
     * become a HandlerException.
     */
    private static String readRemote(String sourceUrl) throws HandlerException {
        String sourceText;URLConnection connection = null;


        // The identity check means the default handler is replaced only when something else, or
        // nothing, is installed.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        try {
            URL url = new URL(sourceUrl);


            if (sourceUrl.startsWith("https")) {

                // Same keystore and TLS context setup as in post: a missing or unreadable asset
                // falls back to the platform's default trust and no client key.
                KeyStore localTrustStore = null;
                try {
                    localTrustStore = KeyStore.getInstance("BKS");
                    InputStream in = AndroidUtility.getCurrentActivity().getAssets().open("mystore.bks");
                    localTrustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
                } catch (Exception e) {
                    localTrustStore = null;
                }
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(localTrustStore);
                // Key managers use the bundled store when it could be loaded.
                KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                if (localTrustStore != null) {
                    keyManagerFactory.init(localTrustStore, "KEYSTORE_PASSWORD".toCharArray());
                } else {
                    keyManagerFactory.init(null, null);
                }

                X509TrustManager localTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                TrustManager[] trustManagers = new TrustManager[] { localTrustManager };

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);

                connection = url.openConnection();
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());

            } else {

                connection = url.openConnection();
            }

            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // Filled only while readWithHeaders is running on this thread; null otherwise, and
            // then no extra headers are added.
            HashMap extraHeaders = requestHeaders.get();
            if (extraHeaders != null) {
                Iterator<Map.Entry<String, String>> iterator = extraHeaders.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Getting the status sends the request, so the headers and timeouts above must be set
            // before this point.
            int responseCode = 401;

            try {

                if (connection instanceof HttpsURLConnection)
                    responseCode = ((HttpsURLConnection) connection).getResponseCode();
                else
                    responseCode = ((HttpURLConnection) connection).getResponseCode();

            } catch (IOException e) {
                // the code stays 401 when no status can be read
            }
            // For 404, throwHttpError normally throws; if reading the error body fails it returns,
            // and getInputStream below then throws IOException, which handleException turns into a
            // HandlerException.
            if (responseCode >= 400) {
                throwHttpError(connection, responseCode);
            }

            // The body is decoded with the platform default charset, not UTF-8 as for local files,
            // and is read one char at a time into the buffer.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            do {
                int character = in.read();
                if (character != -1) {
                    sb.append((char)character);
                } else {
                    break;
                }
            } while (true);
            in.close();

            // Disconnecting here and again in finally is harmless; the second call does nothing on
            // a closed connection.
            if (connection instanceof HttpsURLConnection)
                ((HttpsURLConnection) connection).disconnect();
            else
                ((HttpURLConnection) connection).disconnect();
            sourceText = sb.toString();

        } catch (IOException ie) {
            // connection is null only when new URL failed, so a malformed URL returns null instead
            // of throwing; every other IOException goes to handleException, which always throws.
            if (connection != null) {
                handleException(ie);
                sourceText = null;
            } else {
                sourceText = null;
            }
        } catch (NoSuchAlgorithmException e) {
            handleException(e);
            sourceText = null;
        } catch (KeyManagementException e) {
            handleException(e);
            sourceText = null;
        } catch (KeyStoreException e) {
            handleException(e);
            sourceText = null;
        } catch (UnrecoverableKeyException e) {
            handleException(e);
            sourceText = null;
        } finally {
            // Runs on success and on failure, so the socket is released even when a
            // HandlerException is leaving the method.
            if (connection != null) {

                if (connection instanceof HttpsURLConnection)
                    ((HttpsURLConnection) connection).disconnect();
                else
                    ((HttpURLConnection) connection).disconnect();
            }
        }
        return sourceText;
    }

    /**
     * Turns an HTTP error into a HandlerException, using the server's error body as the message
     * when one can be read.
     */
    private static void throwHttpError(URLConnection httpConnection, int responseCode) throws HandlerException {
        BufferedReader reader;
        StringBuffer sb = new StringBuffer();

        try {
            // getErrorStream may be null when the server sent no body; errorMessage then stays
            // null and the exception below is built with a null message.
            reader = ((HttpURLConnection) httpConnection).getErrorStream() != null ?
                    new BufferedReader(new InputStreamReader(((HttpURLConnection) httpConnection).getErrorStream())) : null;

            String errorMessage = null;
            if (reader != null) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                errorMessage = sb.toString();
                new StringBuilder().append("GenericUtilities.parseErrorStream: error ").append(responseCode).append(", ").append(errorMessage);

                // For an HTML body, the text between the message and description markers is taken;
                // for example "<p><b>message</b> <u>Bad token</u></p><p><b>description</b>" gives
                // "Bad token".
                if (errorMessage.contains("<html>")) {
                    String MESSAGE_TAG = "<p><b>message</b> <u>";
                    String DESCRIPTION_TAG = "</u></p><p><b>description</b>";
                    int begin = errorMessage.indexOf(MESSAGE_TAG);
                    int end = errorMessage.indexOf(DESCRIPTION_TAG);
                    // If either marker is missing from the HTML, the message falls back to the
                    // status code as text, for example "500".
                    if (begin != -1 && end != -1) {
                        errorMessage = errorMessage.substring(begin + MESSAGE_TAG.length(), end);
                    } else {
                        errorMessage = String.valueOf(responseCode);
                    }
                } else  if (errorMessage.length() > 0) {
                } else {
                    // A non-empty non-HTML body is kept as is; only an empty body is replaced by
                    // the status code.
                    errorMessage = String.valueOf(responseCode);
                }
            }
            // A session-not-found message is mapped to the fixed text of
            // ErrorCode.SecurityServiceException_InvalidSession so callers can match one known
            // message.
            if (errorMessage != null && errorMessage.startsWith("SecurityServiceException: The session with id")
                    && errorMessage.endsWith("doesn't exist.")) {
                throw new HandlerException(ErrorCode.SecurityServiceException_InvalidSession.getText());
            } else {
                throw new HandlerException(errorMessage);
            }
        } catch (IOException ie) {
            // When reading the error body fails, the stack trace is printed and the method returns
            // without throwing.
            ie.printStackTrace();
        }
    }

    /**
     * Always throws: the same session-not-found check as throwHttpError, otherwise a
     * HandlerException holding just the exception's simple class name.
     */
    private static void handleException(Exception e) throws HandlerException {
            e.printStackTrace();

        // toString is the class name, ": " and the message, so its ending matches the message's
        // ending whenever the message is not null.
        if (e.getMessage() != null && e.getMessage().startsWith("SecurityServiceException: The session with id")
                && e.toString().endsWith("doesn't exist.")) {
            throw new HandlerException(ErrorCode.SecurityServiceException_InvalidSession.getText());
        } else {
            throw new HandlerException(e.getClass().getSimpleName());
        }
    }

    /**
     * Opens the source with no unzipping and no decryption; the result is null for a prefix
     * openInput does not handle.
     */
    public static InputStream openStream(String url) throws IOException {
        InputStream input = openInput(url, false, false);
        return input;
    }

    /**
     * True only when the config value iview.web_key exists and is non-empty; that value is the key
     * openInput uses to decrypt.
     */
    public static boolean hasWebKey() {
        final String key = Settings2.getConfig("iview.web_key", null);
        return (key != null) && (key.length() > 0);
    }

    public static InputStream openInput(String source, boolean unpack, boolean decrypt)
            throws IOException
    {
        InputStream input = null;
        // Spaces become %20 before any prefix test, so file paths containing spaces are changed
        // too.
        String path = source.replaceAll(" ", "%20");

        // The prefix tests are separate ifs, not else-if; they cannot overlap because each prefix
        // excludes the others.
        if (path.startsWith("http")) {
            URLConnection urlConn = new URL(path).openConnection();
            if (urlConn instanceof HttpURLConnection) {
                ((HttpURLConnection)urlConn).setConnectTimeout(10000);
                ((HttpURLConnection)urlConn).setReadTimeout(10000);
            }

            InputStream inp = urlConn.getInputStream();
            input = new BufferedInputStream(inp, 8192);
        }
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
            input = new BufferedInputStream(new FileInputStream(path), 8192);
        }
        if (path.startsWith("assets://")) {
            path = path.replace("assets://", "").replace("//", "/");
            input = new BufferedInputStream(
                    AndroidUtility.getCurrentActivity().getAssets().open(path), 8192);
        }

        // Decryption wraps the raw stream before unzipping, so a .zip source is expected to be an
        // encrypted zip, not a zip of encrypted files.
        if (unpack && source.endsWith(".zip")) {
            if (decrypt) {
                Cipher cipher = createCipher(Settings2.getConfig("iview.web_key", null));
                input = new CipherInputStream(input, cipher);
            }
            ZipInputStream zipInput = new ZipInputStream(input);
            // Only the first entry is opened; reading the returned stream yields that entry's
            // bytes and ends at its end.
            zipInput.getNextEntry();
            input = zipInput;
        } else if (decrypt) {
            Cipher cipher = createCipher(Settings2.getConfig("iview.web_key", null));
            input = new CipherInputStream(input, cipher);
        }
        return input;
    }

    /**
     * Builds an AES decryption cipher from a text key; a null key is not handled, and getBytes
     * then throws NullPointerException, which none of the catches below takes.
     */
    private static Cipher createCipher(String key) {
        try {
            byte[] bytes = key.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // SHA-1 gives 20 bytes whatever the key's length, so any string yields enough key
            // material.
            bytes = md.digest(bytes);
            // Keeping the first 16 of the 20 digest bytes gives a 128-bit AES key.
            bytes = Arrays.copyOf(bytes, 16);

            SecretKeySpec sks = new SecretKeySpec(bytes, "AES");
            Cipher cipher = null;

            try {
                // The provider named BC is preferred; when it is not installed, the default
                // provider's implementation of the same transformation is used.
                cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING", "BC");
            } catch (NoSuchProviderException e) {
                // bouncyCastleProvider not found, just use the Android provider.
                cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
                e.printStackTrace();
            }
            // ECB with PKCS5 padding needs no IV, so the key alone sets up decryption.
            cipher.init(Cipher.DECRYPT_MODE, sks);
            return cipher;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only after one of the crypto exceptions above was printed.
        return null;
    }

    /**
     * Converts the millisecond difference with truncation, so 90,000 ms in MINUTES gives 1, and
     * endDate before startDate gives a negative result.
     */
    public static long elapsedTime(Date startDate, Date endDate, TimeUnit timeUnit) {
        long esplapsedTime = endDate.getTime() - startDate.getTime();

        return timeUnit.convert(esplapsedTime, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds one query-string fragment such as "&q=a%20b" for queryParam("q", "a b"); an empty or
     * null value gives "" so the parameter is left out.
     */
    public static String queryParam(String name, CharSequence value) {
        if (value == null || value.length() == 0) { return ""; }
        else {
            return "&" + name + "=" + urlEncode(value);
        }
    }

    private static CharSequence urlEncode(CharSequence value) {
        try {
            // URLEncoder writes spaces as "+", which is changed to %20; a literal plus sign is
            // already %2B, so that replace cannot alter it.
            value = URLEncoder.encode(value.toString(), "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Prefers the display name, then the name, and returns "" rather than null when the item or
     * both names are missing.
     */
    public static CharSequence nameOf(Item item) {
        if (item == null) return "";
        if (item.getDisplayName() != null) return item.getDisplayName();
        if (item.getName() != null) return item.getName();
        return "";
    }

    /**
     * Decomposes to NFD so accented letters split into base letter and combining mark, then drops
     * the marks: "café" becomes "cafe"; null or empty input gives "", never null.
     */
    @SuppressLint("NewApi")
    public static String stripAccents(String input) {
        if(input != null && input.length() > 0)
            return Normalizer.normalize(input, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        else return "";
    }

    // Rows of five: one column per code type of LanguageCodes.types(), then the name.
    private static String[] languageCodes = {
            "aar","aar","aar","aa","Afar","abk","abk","abk","ab","Abkhazian","ave","ave","ave","ae","Avestan","afr","afr","afr","af","Afrikaans","aka","aka","aka","ak","Akan","amh","amh","amh","am","Amharic","arg","arg","arg","an","Aragonese","ara","ara","ara","ar","Arabic","asm","asm","asm","as","Assamese","ava","ava","ava","av","Avaric","aym","aym","aym","ay","Aymara","aze","aze","aze","az","Azerbaijani","bak","bak","bak","ba","Bashkir","bam","bam","bam","bm","Bambara","bel","bel","bel","be","Belarusian","ben","ben","ben","bn","Bengali","bis","bis","bis","bi","Bislama","bod","tib","bod","bo","Tibetan","bos","bos","bos","bs","Bosnian","bre","bre","bre","br","Breton","bul","bul","bul","bg","Bulgarian","bih","bih","bih","bh","Bihari languages","cat","cat","cat","ca","Catalan; Valencian","ces","cze","ces","cs","Czech","cha","cha","cha","ch","Chamorro","che","che","che","ce","Chechen","chu","chu","chu","cu","Church Slavic; Old Slavonic; Church Slavonic; Old Bulgarian; Old Church Slavonic","chv","chv","chv","cv","Chuvash","cor","cor","cor","kw","Cornish","cos","cos","cos","co","Corsican","cre","cre","cre","cr","Cree","cym","wel","cym","cy","Welsh","dan","dan","dan","da","Danish","deu","ger","deu","de","German","div","div","div","dv","Divehi; Dhivehi; Maldivian","dzo","dzo","dzo","dz","Dzongkha","ell","gre","ell","el","Greek, Modern (1453-)","eng","eng","eng","en","English","epo","epo","epo","eo","Esperanto","est","est","est","et","Estonian","eus","baq","eus","eu","Basque","ewe","ewe","ewe","ee","Ewe","fao","fao","fao","fo","Faroese","fas","per","fas","fa","Persian","fij","fij","fij","fj","Fijian","fin","fin","fin","fi","Finnish","fra","fre","fra","fr","French","fry","fry","fry","fy","Western Frisian","ful","ful","ful","ff","Fulah","gla","gla","gla","gd","Gaelic; Scottish Gaelic","gle","gle","gle","ga","Irish","glg","glg","glg","gl","Galician","glv","glv","glv","gv","Manx","grn","grn","grn","gn","Guarani","guj","guj","guj","gu","Gujarati","hat","hat","hat","ht","Haitian; Haitian Creole","hau","hau","hau","ha","Hausa","heb","heb","heb","he","Hebrew","her","her","her","hz","Herero","hin","hin","hin","hi","Hindi","hmo","hmo","hmo","ho","Hiri Motu","hrv","hrv","hrv","hr","Croatian","hun","hun","hun","hu","Hungarian","hye","arm","hye","hy","Armenian","ibo","ibo","ibo","ig","Igbo","ido","ido","ido","io","Ido","iii","iii","iii","ii","Sichuan Yi; Nuosu","iku","iku","iku","iu","Inuktitut","ile","ile","ile","ie","Interlingue; Occidental","ina","ina","ina","ia","Interlingua (International Auxiliary Language Association)","ind","ind","ind","id","Indonesian","ipk","ipk","ipk","ik","Inupiaq","isl","ice","isl","is","Icelandic","ita","ita","ita","it","Italian","jav","jav","jav","jv","Javanese","jpn","jpn","jpn","ja","Japanese","kal","kal","kal","kl","Kalaallisut; Greenlandic","kan","kan","kan","kn","Kannada","kas","kas","kas","ks","Kashmiri","kat","geo","kat","ka","Georgian","kau","kau","kau","kr","Kanuri","kaz","kaz","kaz","kk","Kazakh","khm","khm","khm","km","Central Khmer","kik","kik","kik","ki","Kikuyu; Gikuyu","kin","kin","kin","rw","Kinyarwanda","kir","kir","kir","ky","Kirghiz; Kyrgyz","kom","kom","kom","kv","Komi","kon","kon","kon","kg","Kongo","kor","kor","kor","ko","Korean","kua","kua","kua","kj","Kuanyama; Kwanyama","kur","kur","kur","ku","Kurdish","lao","lao","lao","lo","Lao","lat","lat","lat","la","Latin","lav","lav","lav","lv","Latvian","lim","lim","lim","li","Limburgan; Limburger; Limburgish","lin","lin","lin","ln","Lingala","lit","lit","lit","lt","Lithuanian","ltz","ltz","ltz","lb","Luxembourgish; Letzeburgesch","lub","lub","lub","lu","Luba-Katanga","lug","lug","lug","lg","Ganda","mah","mah","mah","mh","Marshallese","mal","mal","mal","ml","Malayalam","mar","mar","mar","mr","Marathi","mkd","mac","mkd","mk","Macedonian","mlg","mlg","mlg","mg","Malagasy","mlt","mlt","mlt","mt","Maltese","mon","mon","mon","mn","Mongolian","mri","mao","mri","mi","Maori","msa","may","msa","ms","Malay","mya","bur","mya","my","Burmese","nau","nau","nau","na","Nauru","nav","nav","nav","nv","Navajo; Navaho","nbl","nbl","nbl","nr","Ndebele, South; South Ndebele","nde","nde","nde","nd","Ndebele, North; North Ndebele","ndo","ndo","ndo","ng","Ndonga","nep","nep","nep","ne","Nepali","nld","dut","nld","nl","Dutch; Flemish","nno","nno","nno","nn","Norwegian Nynorsk; Nynorsk, Norwegian","nob","nob","nob","nb","Bokmål, Norwegian; Norwegian Bokmål","nor","nor","nor","no","Norwegian","nya","nya","nya","ny","Chichewa; Chewa; Nyanja","oci","oci","oci","oc","Occitan (post 1500)","oji","oji","oji","oj","Ojibwa","ori","ori","ori","or","Oriya","orm","orm","orm","om","Oromo","oss","oss","oss","os","Ossetian; Ossetic","pan","pan","pan","pa","Panjabi; Punjabi","pli","pli","pli","pi","Pali","pol","pol","pol","pl","Polish","por","por","por","pt","Portuguese","pus","pus","pus","ps","Pushto; Pashto","que","que","que","qu","Quechua","roh","roh","roh","rm","Romansh","ron","rum","ron","ro","Romanian; Moldavian; Moldovan","run","run","run","rn","Rundi","rus","rus","rus","ru","Russian","sag","sag","sag","sg","Sango","san","san","san","sa","Sanskrit","sin","sin","sin","si","Sinhala; Sinhalese","slk","slo","slk","sk","Slovak","slv","slv","slv","sl","Slovenian","sme","sme","sme","se","Northern Sami","smo","smo","smo","sm","Samoan","sna","sna","sna","sn","Shona","snd","snd","snd","sd","Sindhi","som","som","som","so","Somali","sot","sot","sot","st","Sotho, Southern","spa","spa","spa","es","Spanish; Castilian","sqi","alb","sqi","sq","Albanian","srd","srd","srd","sc","Sardinian","srp","srp","srp","sr","Serbian","ssw","ssw","ssw","ss","Swati","sun","sun","sun","su","Sundanese","swa","swa","swa","sw","Swahili","swe","swe","swe","sv","Swedish","tah","tah","tah","ty","Tahitian","tam","tam","tam","ta","Tamil","tat","tat","tat","tt","Tatar","tel","tel","tel","te","Telugu","tgk","tgk","tgk","tg","Tajik","tgl","tgl","tgl","tl","Tagalog","tha","tha","tha","th","Thai","tir","tir","tir","ti","Tigrinya","ton","ton","ton","to","Tonga (Tonga Islands)","tsn","tsn","tsn","tn","Tswana","tso","tso","tso","ts","Tsonga","tuk","tuk","tuk","tk","Turkmen","tur","tur","tur","tr","Turkish","twi","twi","twi","tw","Twi","uig","uig","uig","ug","Uighur; Uyghur","ukr","ukr","ukr","uk","Ukrainian","urd","urd","urd","ur","Urdu","uzb","uzb","uzb","uz","Uzbek","ven","ven","ven","ve","Venda","vie","vie","vie","vi","Vietnamese","vol","vol","vol","vo","Volapük","wln","wln","wln","wa","Walloon","wol","wol","wol","wo","Wolof","xho","xho","xho","xh","Xhosa","yid","yid","yid","yi","Yiddish","yor","yor","yor","yo","Yoruba","zha","zha","zha","za","Zhuang; Chuang","zho","chi","zho","zh","Chinese","zul","zul","zul","zu","Zulu","und","und","und","un","Undetermined"
    };

    /**
     * Converts a language code between two types by finding each type's column in the five-column
     * table and scanning the rows; with no match, the lowercased input is returned.
     */
    public static String convertLanguageCode(String languageTag, int sourceType, int targetType) {
        String newLanguageTag = null;

        // For these two type pairs the input is taken as already correct, but a table match below
        // still replaces it.
        if ((sourceType == LanguageCodes.ISO639_2T) && (targetType == LanguageCodes.ISO639_3))
            newLanguageTag = languageTag;
        if ((sourceType == LanguageCodes.ISO639_3) && (targetType == LanguageCodes.ISO639_2T))
            newLanguageTag = languageTag;

        // Lowercasing happens after the shortcut, so a shortcut result keeps the caller's original
        // case unless a row matches.
        if (languageTag != null)
            languageTag = languageTag.toLowerCase();

        int[] languageCodes = LanguageCodes.types();

        int sourcePos = -1, targetPos = -1;
        // Column positions are the indexes of the types in LanguageCodes.types(), so that array's
        // order must match the table columns and its length must not exceed five.
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i] == sourceType) {
                sourcePos = i;
            }
            if (languageCodes[i] == targetType) {
                targetPos = i;
            }
        }
        if (sourcePos != -1 && targetPos != -1) {
            // Every row is checked and the last match wins; for example, with source in column 1
            // and target in column 3, "ger" matches the German row and gives "de".
            for (int i = 0; i < NetworkUtils.languageCodes.length; i += 5) {
                if (NetworkUtils.languageCodes[i + sourcePos].equals(languageTag))
                    newLanguageTag = NetworkUtils.languageCodes[i + targetPos];
            }
        }
        // A null languageTag never matches a row, so it is returned as null unless the shortcut
        // set a value.
        if (newLanguageTag != null) {
            return newLanguageTag;
        } else {
            return languageTag;
        }
    }
    // Rows of three: name, language, translated name.
    private static String[] languageNames = {
       "org","eng","Original","org","lav","Oriģinālvaloda","org","rus","Язык оригинала"
    };

    /**
     * Looks up a translated label by name and language; for example ("org", "rus") gives the
     * Russian label, and any pair not in the table returns name unchanged.
     */
    public static String translateName(String name, String language) {
        // The step of three depends on the table keeping complete three-item rows; a partial last
        // row would make the i+1 or i+2 read go out of bounds.
        for (int i = 0; i < languageNames.length; i+=3) {
            if (languageNames[i].equals(name) && languageNames[i+1].equals(language))
                return languageNames[i+2];
        }
        return name;
    }

    /**
     * Extracts zipFile into the path location; failures are logged under the TWINTV tag and never
     * thrown to the caller.
     */
    public static void unzip(String zipFile, String location) {
        new StringBuilder().append("GenericUtilities.unzip ").append(zipFile).append(" to ").append(location);
        ZipInputStream zipStream = null;
        try  {
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            int BUFFER = 1024;
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
            ZipEntry zipEntry = null;
            zipStream = new ZipInputStream(bufferedInputStream);
            // Every entry is written to the same file at location, opened without append, so the
            // file ends holding the last entry's bytes.
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                File unzipFile = new File(location);
                // location is opened as a file, not a directory; entry names are never used.
                FileOutputStream out = new FileOutputStream(unzipFile, false);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out, BUFFER);
                try {
                    byte[] buffer = new byte[BUFFER];
                    int readBytes;
                    while ((readBytes = zipStream.read(buffer, 0, BUFFER)) != -1) {
                        bufferedOutputStream.write(buffer, 0, readBytes);
                    }
                    zipStream.closeEntry();
                } finally {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
            }
        }
        catch(FileNotFoundException e) {
            // A missing zip file or an unwritable output file ends extraction here, logged but
            // silent to the caller.
            Log.e("TWINTV", "GenericUtilities.unzip failed", e);
        }
        catch(IOException e) {
            Log.e("TWINTV", "GenericUtilities.unzip failed", e);
        }
        finally {
            // Closing the zip stream also closes the buffered and file streams it wraps.
            if (zipStream != null)
                try {
                    zipStream.close();
                } catch (IOException ioe) {
                }
        }
    }

    /**
     * Drops zero bytes from the end only: {1,0,2,0,0} gives {1,0,2}, all zeros give an empty
     * array, and null gives null.
     */
    public static byte[] trimTrailingZeros(byte[] aEntry) {
        byte[] result = null;
        if(aEntry != null){
            int current = aEntry.length-1;
            // current ends at the last non-zero index, or -1 when every byte is zero, so copyOf
            // gets length 0.
            while(current >= 0 && aEntry[current] == 0) {
                current--;
            }
            result = Arrays.copyOf(aEntry, current + 1);
        }
        return result;
    }

    /**
     * Lowercases everything and then uppercases the first char: "hELLO" gives "Hello"; null and ""
     * are returned as they are.
     */
    public static String capitalize(String text) {
        if(text!= null && text.length()>0) {
            String lowerCase = text.toLowerCase();
            String firstCharacter = lowerCase.charAt(0) + "";
            return firstCharacter.toUpperCase() + lowerCase.substring(1);
        }
        return text;
    }

    // Lets a checked exception leave a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown unchanged; callers
        // write throw sneakyThrow(...) only so the compiler sees that path end.
        throw (T) thrown;
    }
}
