/*
 * Wraps a native download engine behind a Java API: most public methods check their arguments and
 * then forward to a private native method. The native side reports back through
 * postEventFromNative, which posts to an EventHandler on the creating thread's Looper, or else the
 * main Looper, so listeners run on that thread. Construction sets up the handler, records the
 * files directory, passes a weak reference to the instance to the native side and, given a
 * Context, copies the license asset and sends its path on. License path, identifier, context and
 * the asset flag are static and shared by all instances. All three listeners must be set before
 * reset or asyncPrepare.
 */
package com.drataza.downloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.Message;

import com.drataza.LVLibraryLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class HTTPStreamingGateway {
    /**
     * Order matters here: the handler and filesPath are ready before the first native call
     * receives filesPath, and the license is copied so licensePath is set before it goes to
     * SqNfDlDGDFGDHDZARDDEOUA12301G. Without a Context, filesPath stays null and the first native
     * call gets null.
     */
    public HTTPStreamingGateway(Context context) {
        // Each instance gets a distinct tag suffix from the shared counter; for example, the third
        // instance created gets "HTTPStreamingGateway#2".
        tag += "#" + instanceCounter++;
        Looper looper = null;
        // Prefers the calling thread's Looper so callbacks run on the creating thread, falling
        // back to the main Looper. With neither, the handler is null and postEventFromNative drops
        // every event.
        looper = Looper.myLooper();
        if (looper != null) {
            eventHandler = new EventHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                eventHandler = new EventHandler(this, this, looper);
            } else {
                eventHandler = null;
            }
        }
        if (context != null) {
            updateFilesPath(context);
        }
        // The WeakReference does not by itself keep this object reachable; postEventFromNative
        // unwraps it and drops events once the gateway has been collected.
        SqNfDlDGDFGDHDZARDDEOUA123004(new WeakReference<HTTPStreamingGateway>(this), filesPath);
        if (context != null) {
            // appContext is static, so the latest Context given to any instance is the one that
            // reset, setUri and setDRMCertificatePath use.
            appContext = context;
            copyLicenseFile(context);
            SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
            SqNfDlDGDFGDHDZARDDEOUA1230032();
            // Copies the license only if still needed, and asks the native side for the identifier
            // only while mUID is null.
            mUID = HTTPStreamingGateway.getUniqueIdentifier(context);
            SqNfDlDGDFGDHDZARDDEOUA12301a(context);
        }
    }

    private static String resolveAssetPath(Context context, String uri) {
        String resolvedPath = uri;
        if (uri != null && uri.contains("/android_asset/") && context != null) {
            File files = context.getFilesDir();
            if (!assetsExtracted) {
                // If the path contains "file:///android_asset/" or "/android_asset/", we remove that part from the path.
                uri = uri.replaceAll("file:///android_asset/", "");
                uri = uri.replaceAll("/android_asset/", "");
                try {
                    AssetManager assets = context.getAssets();
                    String assetsDirectory = uri;
                    // For example "certs/" is listed as "certs", and the files below are opened
                    // as "certs/" + name.
                    if (assetsDirectory.length() > 0 && assetsDirectory.charAt(assetsDirectory.length() - 1) == '/') {
                        // Strip a trailing '/' before listing the directory.
                        assetsDirectory = assetsDirectory.substring(0, assetsDirectory.length() - 1);
                    }
                    // Asset listing takes a folder name without a trailing slash; an empty string
                    // lists the asset root.
                    String[] assetsList = assets.list(assetsDirectory);
                    // If the current "path" is a file (not a folder) we have an empty list here...
                    if (assetsList.length > 0) {
                        // Copy every asset whose name starts with "dc=" into the tmpforqp folder.
                        for (String name : assetsList) {
                            if (name != null && name.startsWith("dc=")) {
                                // A failure on one asset is swallowed, so the remaining assets are
                                // still copied.
                                try {
                                    // At the asset root the bare name is opened; otherwise the
                                    // folder is joined with a '/', e.g. "certs/dc=a".
                                    InputStream in = assets.open((assetsDirectory.length() > 0 ? assetsDirectory + "/" : "") + name);
                                    // Every copy lands directly under tmpforqp whatever its source
                                    // folder, so the tree is flattened to one level.
                                    File cmlFile = new File(files.getAbsolutePath() + "/tmpforqp/" + name);
                                    // Make sure the folder of that file exists.
                                    cmlFile.getParentFile().mkdir();
                                    OutputStream out = new FileOutputStream(cmlFile);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    // Copies in 1024-byte chunks until read returns 0 or -1.
                                    while ((length = in.read(buffer)) > 0) {
                                        out.write(buffer, 0, length);
                                    }
                                    out.close();
                                    in.close();
                                }
                                catch (IOException e) {
                                }
                            }
                        }
                    }
                    // Set even if some single copies failed, so those are not retried; a listing
                    // failure returns null before this line, leaving the flag false so the next
                    // call tries again.
                    assetsExtracted = true;
                }
                catch (IOException e) {
                    return null;
                }
            }
            // Returned both when extraction just ran and when it had run before.
            resolvedPath = files.getAbsolutePath() + "/tmpforqp";
        }
        return resolvedPath;
    }

    /**
     * Leaves filesPath unchanged when getFilesDir gives null.
     */
    private void updateFilesPath(Context context) {
        File files = context.getFilesDir();
        if (files != null) {
            filesPath = files.getAbsolutePath();
        }
    }

    /**
     * Checks that all three listeners are set, then re-sends the context, files path and license
     * path to the native side. It calls SqNfDlDGDFGDHDZARDDEOUA12300g and then drops every queued
     * message, so no event posted before the reset reaches a listener afterwards.
     */
    public void reset() {
        if (    errorListener == null
             || infoListener == null
             || preparedListener == null
           ) {
            throw new IllegalStateException("listener had not set");
        }

        // Refreshes filesPath from the static appContext, which may be another instance's Context.
        if (appContext != null) {
            updateFilesPath(appContext);
        }

        if (appContext != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301a(appContext);
        }
        if (filesPath != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301E(filesPath);
        }
        if (licensePath != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
        }

        SqNfDlDGDFGDHDZARDDEOUA12300g();
        eventHandler.removeCallbacksAndMessages(null);
    }

    public void cleanup() {
    }

    public void init() {
    }

    /**
     * Re-sends license path, context and files path each time, so the native side has them before
     * SqNfDlDGDFGDHDZARDDEOUA12300w receives the URI; only a null URI is rejected.
     */
    public void setUri(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri == null");
        }

        if (licensePath != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
        }

        if (appContext != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301a(appContext);
        }

        if (filesPath != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301E(filesPath);
        }

        SqNfDlDGDFGDHDZARDDEOUA12300w(uri);
    }

    /**
     * Makes the same listener check as reset, in a different order; the native call runs only once
     * all three are set.
     */
    public void asyncPrepare() {
        if (    preparedListener == null
             || infoListener == null
             || errorListener == null
           ) {
            throw new IllegalStateException("listener had not set");
        }
        SqNfDlDGDFGDHDZARDDEOUA123007();
    }

    /**
     * Each listener setter stores the listener where EventHandler reads it and then notifies the
     * native side through its own native method. Null is rejected, so once set, a listener can be
     * replaced but not cleared, except by finalize.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        preparedListener = listener;
        SqNfDlDGDFGDHDZARDDEOUA12300u();
    }

    public void setOnErrorListener(OnErrorListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        errorListener = listener;
        SqNfDlDGDFGDHDZARDDEOUA12300s();
    }

    public void setOnInfoListener(OnInfoListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        infoListener = listener;
        SqNfDlDGDFGDHDZARDDEOUA12300t();
    }

    public void setID(int id) {
    }

    /**
     * Keeps the path in a field and also passes it to the native side.
     */
    public void setDownloadRootPath(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri == null");
        }
        downloadRootPath = uri;
        SqNfDlDGDFGDHDZARDDEOUA12300o(downloadRootPath);
    }

    public void setLocalServerPort(int port) {
        SqNfDlDGDFGDHDZARDDEOUA12300p("http://127.0.0.1:" + port + "/");
    }

    /**
     * Returns whatever string the native side holds, which need not match the value built by
     * setLocalServerPort.
     */
    public String getLocalServerUrl() {
        return SqNfDlDGDFGDHDZARDDEOUA12300q();
    }

    public void start() {
        SqNfDlDGDFGDHDZARDDEOUA12300x();
    }

    public void stop() {
        SqNfDlDGDFGDHDZARDDEOUA12300y();
    }

    /**
     * Only a null array is rejected; the entries are passed on unchecked.
     */
    public void setSubtitleTracks(String[] tracks) {
        if (tracks == null) {
            throw new IllegalArgumentException("invalid parameter");
        }
        SqNfDlDGDFGDHDZARDDEOUA123012(tracks);
    }

    /**
     * Returns the native array as is, so downloadedDuration is whatever the native side set.
     */
    public SubtitleTrackInfo[] getSubtitleTracks() {
        return SqNfDlDGDFGDHDZARDDEOUA123011();
    }

    public void setAudioTracks(String[] tracks) {
        if (tracks == null) {
            throw new IllegalArgumentException("invalid parameter");
        }
        SqNfDlDGDFGDHDZARDDEOUA123010(tracks);
    }

    /**
     * Fills downloadedDuration for each track by querying the native side with the track's name,
     * clamping negative results to 0, so -1 becomes 0. A track with a null or empty name aborts
     * the whole call with IllegalArgumentException; a null array is returned unchanged.
     */
    public AudioTrackInfo[] getAudioTracks() {
        AudioTrackInfo[] tracks =  SqNfDlDGDFGDHDZARDDEOUA12300z();
        if (tracks != null) {
            for (int i = 0; i < tracks.length; ++i) {
                final String name = tracks[i].name;
                if (name == null || name.equals("")) {
                    throw new IllegalArgumentException("invalid parameter");
                }
                tracks[i].downloadedDuration = SqNfDlDGDFGDHDZARDDEOUA12300d(name);
                if (tracks[i].downloadedDuration < 0) {
                    tracks[i].downloadedDuration = 0;
                }
            }
        }
        return tracks;
    }

    public int getDownloadedDuration() {
        return SqNfDlDGDFGDHDZARDDEOUA12300c();
    }

    public int getDuration() {
        return SqNfDlDGDFGDHDZARDDEOUA12300e();
    }

    public int getNbQualities() {
        return SqNfDlDGDFGDHDZARDDEOUA12300F();
    }

    public int getCurrentBitrate() {
        return SqNfDlDGDFGDHDZARDDEOUA12300b();
    }

    /**
     * Only negative indexes are rejected here; an index at or past getNbQualities() is still
     * passed to the native side.
     */
    public int getBitrateByIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index < 0");
        }
        return SqNfDlDGDFGDHDZARDDEOUA12300a(index);
    }

    /**
     * Zero passes the check, and only negative bitrates throw.
     */
    public void selectQuality(int bitrate) {
        if (bitrate < 0) {
            throw new IllegalArgumentException("bitrate < 0");
        }
        SqNfDlDGDFGDHDZARDDEOUA12300h(bitrate);
    }

    public void selectQualityByIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index < 0");
        }
        SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(index);
    }

    public void setProxy(String url, int port, int type) {
        SqNfDlDGDFGDHDZARDDEOUA12300v(url, port, type);
    }

    public void deleteData() {
        SqNfDlDGDFGDHDZARDDEOUA123008();
    }

    public void ignoreAllowCacheFlag(boolean ignore) {
        SqNfDlDGDFGDHDZARDDEOUA123009(ignore);
    }

    public void setCACertificate(String ca_certificat_name, int type) {
        SqNfDlDGDFGDHDZARDDEOUA12300j(ca_certificat_name, type);
    }

    public void setClientCertificate(String certificat_name, int type_certificat, String key_name, int type_key) {
        SqNfDlDGDFGDHDZARDDEOUA12300k(certificat_name, type_certificat, key_name, type_key);
    }

    public void setCookie(String cookie) {
        SqNfDlDGDFGDHDZARDDEOUA12300L(cookie);
    }

    public void setDigestAuthentication(String login, String password) {
        SqNfDlDGDFGDHDZARDDEOUA12300m(login, password);
    }

    public void setHttpCustomHeader(String header) {
        SqNfDlDGDFGDHDZARDDEOUA12300n(header);
    }

    public void setDRMLicenseAcquisitionUrl(String name) {
        SqNfDlDGDFGDHDZARDDEOUA123016(name);
    }

    public void setDRMCustomData(String customData) {
        SqNfDlDGDFGDHDZARDDEOUA123017(customData);
    }

    public void setDRMCustomRights(String playReady) {
        SqNfDlDGDFGDHDZARDDEOUA123015(playReady);
    }

    /**
     * Asset URIs are first resolved to the extracted tmpforqp folder using the static appContext.
     * A null path, or a failure to list the assets, sends null to the native side.
     */
    public void setDRMCertificatePath(String path) {
        SqNfDlDGDFGDHDZARDDEOUA123018(resolveAssetPath(appContext, path));
    }

    /**
     * Static, so it needs no instance; only a null path is rejected.
     */
    public static String[] getDownloadedURLs(String downloadPath) {
        if (downloadPath == null) {
            throw new IllegalArgumentException("rootPath == null");
        }
        return SqNfDlDGDFGDHDZARDDEOUA123001(downloadPath);
    }

    /**
     * Trims surrounding whitespace from the native string; a null string passes through.
     */
    public static String getSdkVersion() {
        String version = SqNfDlDGDFGDHDZARDDEOUA12301f();
        if (version != null) {
            version = version.trim();
        }
        return version;
    }

    // The native call stores the identifier in mUID.
    public static String getUniqueIdentifier(Context context) {
        // Per-process cache: once mUID is non-null, both the license copy and the native call are
        // skipped. With a null Context no license is copied, so licensePath may still be null when
        // it is passed.
        if (mUID == null) {
            copyLicenseFile(context);
            SqNfDlDGDFGDHDZARDDEOUA123019(context, licensePath);
        }
        return mUID;
    }

    public void setVerimatrixCompanyName(String name) {
        SqNfDlDGDFGDHDZARDDEOUA123013(name);
    }

    public void setVerimatrixBootAddress(String address) {
        SqNfDlDGDFGDHDZARDDEOUA123014(address);
    }

    public void renewOfflineKeys() {
        SqNfDlDGDFGDHDZARDDEOUA12301b();
    }

    public int getOfflineKeysExpiration() {
        int val = SqNfDlDGDFGDHDZARDDEOUA12301c();
        return val;
    }

    public void setAESOfflineKeysExpirationTime(int exp) {
        SqNfDlDGDFGDHDZARDDEOUA12301d(exp);
    }

    // Copies the license file from the assets into the files directory.
    private static void copyLicenseFile(Context context) {
        if (context != null) {
            // True when no license path is recorded yet, or when the recorded file no longer
            // exists, so a deleted copy is made again.
            if (    (licensePath != null ? !new File(licensePath).exists() : !false)
                 || licensePath == null
               ) {
                AssetManager asset = context.getAssets();
                try {
                    // The asset name and the target file name are the same, so the copy goes to
                    // filesDir/quickplayer.lic.
                    InputStream in = asset.open("quickplayer.lic");
                    String filePath = context.getFilesDir().getAbsolutePath() + "/quickplayer.lic";
                    File license = new File(filePath);
                    OutputStream out = new FileOutputStream(license);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in.close();
                    // Set only after the whole copy succeeded, so after a failed copy the next
                    // call tries again.
                    licensePath = filePath;
                }
                catch (IOException e) {
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // The handler and listeners are cleared before the native release call
        // SqNfDlDGDFGDHDZARDDEOUA123006.
        eventHandler = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        SqNfDlDGDFGDHDZARDDEOUA123006();
        super.finalize();
    }

    // called from native code
    private static void postEventFromNative(Object gatewayRef, int what, int arg1, int arg2, Object obj) {
        // gatewayRef must be the WeakReference passed at construction. Events are dropped when the
        // gateway has been collected or has no handler; otherwise they are queued for
        // EventHandler. For example, what 200 with arg1 201 reaches onError(gateway, 201, arg2),
        // provided mNativeContext is non-zero.
        HTTPStreamingGateway gateway = (HTTPStreamingGateway) ((WeakReference) gatewayRef).get();
        if (gateway == null) {
            return;
        }

        if (gateway.eventHandler != null) {
            Message m = gateway.eventHandler.obtainMessage(what, arg1, arg2, obj);
            gateway.eventHandler.sendMessage(m);
        }
    }

    /**
     * Static, so tmpforqp extraction happens once for all instances in the process.
     */
    private static boolean        assetsExtracted = false;
    /**
     * Absolute path of the copied license file, shared across instances; null until a copy
     * succeeds.
     */
    private static String         licensePath = null;
    /**
     * Shared across instances, so every gateway reports the same identifier once it is set.
     */
    private static String         mUID = null;
    /**
     * Package-private so EventHandler can read the listeners directly on the Looper thread.
     */
    OnPreparedListener   preparedListener;
    OnInfoListener       infoListener;
    OnErrorListener      errorListener;
    /**
     * EventHandler drops every message while this is 0; no Java code here assigns it after
     * initialization.
     */
    int             mNativeContext = 0;
    private        String downloadRootPath = null;
    /**
     * Absolute path of getFilesDir(), null when no Context was given; reset and setUri re-send it
     * to the native side.
     */
    private        String          filesPath = null;
    private        String tag = "HTTPStreamingGateway";
    private static int             instanceCounter = 0;

    /**
     * Info codes are 100 to 110 and error codes 200 to 212, but EventHandler dispatches only what
     * 100 and 200, so a message whose code is any other of these values reaches no listener.
     */
    public static final int DOWNLOADER_INFO_UNKNOWN            = 100;
    public static final int DOWNLOADER_INFO_NETWORK_DOWN       = 101;
    public static final int DOWNLOADER_INFO_NETWORK_BACK       = 102;
    public static final int DOWNLOADER_INFO_DOWNLOAD_PROGRESS  = 103;
    public static final int DOWNLOADER_INFO_DOWNLOAD_COMPLETED = 104;
    public static final int DOWNLOADER_INFO_LOWSPACE           = 105;
    public static final int DOWNLOADER_INFO_DOWNLOAD_SPEED     = 106;
    public static final int DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED= 107;
    public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED = 108;
    public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED = 109;
    public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_INTERRUPTED = 110;

    public static final int DOWNLOADER_ERROR_UNKNOWN            = 200;
    public static final int DOWNLOADER_ERROR_NETWORK_BROKEN     = 201;
    public static final int DOWNLOADER_ERROR_NOMORESPACE        = 202;
    public static final int DOWNLOADER_ERROR_VERSION_UNSUPPORTTED = 203;
    public static final int DOWNLOADER_ERROR_LIVE_UNSUPPORTTED  = 204;
    public static final int DOWNLOADER_ERROR_BAD_URL            = 205;
    public static final int DOWNLOADER_ERROR_CACHEALLOWFLAG_NO  = 206;
    public static final int DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED= 212;

    // Member functions
    private final native void SqNfDlDGDFGDHDZARDDEOUA123004(Object hTTPStreamingGatewayRef, String cacheRoot);
    private native void SqNfDlDGDFGDHDZARDDEOUA1230032();
    private native void SqNfDlDGDFGDHDZARDDEOUA123006();
    private native void SqNfDlDGDFGDHDZARDDEOUA123007();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300g();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300x();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300y();

    private native void SqNfDlDGDFGDHDZARDDEOUA12301a(Context context);
    private native void SqNfDlDGDFGDHDZARDDEOUA12301G(String licensePath);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300r(int id);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300w(String Uri);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300o(String path);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300p(String url);
    private native String SqNfDlDGDFGDHDZARDDEOUA12300q();

    private native void SqNfDlDGDFGDHDZARDDEOUA12300u();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300s();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300t();

    private native void SqNfDlDGDFGDHDZARDDEOUA123012(String[] tracks);
    private native SubtitleTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA123011();
    private native void SqNfDlDGDFGDHDZARDDEOUA123010(String[] tracks);
    private native AudioTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA12300z();

    private native int SqNfDlDGDFGDHDZARDDEOUA12300c();
    private native int SqNfDlDGDFGDHDZARDDEOUA12300d(String trackName);
    private native int SqNfDlDGDFGDHDZARDDEOUA12300e();
    private native int SqNfDlDGDFGDHDZARDDEOUA12300F();
    private native int SqNfDlDGDFGDHDZARDDEOUA12300b();
    private native int SqNfDlDGDFGDHDZARDDEOUA12300a(int index);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300h(int bitrate);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(int index);

    private native void SqNfDlDGDFGDHDZARDDEOUA12300v(String url, int port, int type);
    private native void SqNfDlDGDFGDHDZARDDEOUA123008();
    private native void SqNfDlDGDFGDHDZARDDEOUA123009(boolean ignore);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300j(String ca_certificat_name, int type);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300k(String certificat_name, int type_certificat, String key_name, int type_key);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300L(String cookie);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300m(String login, String password);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300n(String header);
    private native void SqNfDlDGDFGDHDZARDDEOUA123016(String name);
    private native void SqNfDlDGDFGDHDZARDDEOUA123017(String customData);
    private native void SqNfDlDGDFGDHDZARDDEOUA123015(String playReady);
    private native void SqNfDlDGDFGDHDZARDDEOUA123018(String path);

    private static native void SqNfDlDGDFGDHDZARDDEOUA123019(Context context, String licenseFilePath);
    private native void SqNfDlDGDFGDHDZARDDEOUA123013(String name);
    private native void SqNfDlDGDFGDHDZARDDEOUA123014(String address);
    private native void SqNfDlDGDFGDHDZARDDEOUA12301E(String filesPath);
    private native void SqNfDlDGDFGDHDZARDDEOUA12301b();
    private native int SqNfDlDGDFGDHDZARDDEOUA12301c();
    private native void SqNfDlDGDFGDHDZARDDEOUA12301d(int offlineKeysExpirationTimeInSeconds);

    private static native StreamInfo[] SqNfDlDGDFGDHDZARDDEOUA123002(String downloadPath, String manifestName);
    private static native String[] SqNfDlDGDFGDHDZARDDEOUA123001(String downloadPath);
    private static native String SqNfDlDGDFGDHDZARDDEOUA12301f();
    private static final native void SqNfDlDGDFGDHDZARDDEOUA123003();

    /**
     * Null when no Looper was found at construction, or after finalize.
     */
    private EventHandler eventHandler;
    /**
     * Static, so it holds the most recent non-null Context given to any constructor.
     */
    private static Context appContext = null;
    private static final String[] blockedDeviceIds = {
        "", "0", "unknown",
        "739463",
        "52443443484950", "88508850885050", "000000000000000", "001068000000006",
        "004400152020000", "004999010640000",
        "012345678901237", "012345678912345", "0123456789abcde", "012379000772883", "088508850885050",
        "111111111111111", "111111111111119", "113456798945455", "135790246811220", "345630000000115", "352005048247251", "355195000000017", "355692547693084", "356299046587760", "356591000000222", "358000043654134", "358673013795895", "358701042909755", "862280010599525",
        "8552502717594321",
    };
    private static final String[] dummyKeys = { "00000", "10000" };
    private static final String[] dummyZeroKey = { "0000000000" };
    /**
     * Records whether the native libraries loaded; the static native init runs only when this is
     * true.
     */
    private static boolean nativeLoaded = false;

    static {
        // Runs once when the class is first used, before any constructor's native calls.
        nativeLoaded = LVLibraryLoader.loadLibraries();

        if (true == nativeLoaded) {
            // Static init
            SqNfDlDGDFGDHDZARDDEOUA123003();
        }
    }

    /**
     * getAudioTracks overwrites downloadedDuration after the native call returns the array.
     */
    public static final class AudioTrackInfo {
        public String name;
        public String language;
        public boolean isDefault;
        public int downloadedDuration;
    }

    public static final class SubtitleTrackInfo {
        public String name;
        public String language;
        public boolean isDefault;
        public boolean isForce;
        public int downloadedDuration;
    }

    /**
     * EventHandler ignores the returned boolean, so returning false changes nothing once a
     * listener is set.
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp the HTTPStreamingGateway the info pertains to.
         * @param where the type of info or warning.
         * @param extra an extra code, specific to the info. Typically
         *              implementation dependent.
         * @return True if the method handled the info, false if it didn't.
         * Returning false, or not having an OnInfoListener at all, will
         * cause the info to be discarded.
         */
        boolean onInfo(HTTPStreamingGateway mp, int where, int extra);
    }

    /**
     * The returned value is ignored by EventHandler as well.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp the HTTPStreamingGateway the error pertains to
         * @param what the type of error that has occurred:
         * @param extra an extra code, specific to the error. Typically
         *              implementation dependent.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(HTTPStreamingGateway mp, int what, int extra);
    }

    /**
     * EventHandler calls this for message code 0 only.
     */
    public interface OnPreparedListener {
        void onPrepared(HTTPStreamingGateway mp);
    }
}
