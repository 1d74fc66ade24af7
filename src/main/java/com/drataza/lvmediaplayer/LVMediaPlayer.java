/*
 * Wraps a native playback engine behind the MediaPlayer API and adds HTTP streaming, DRM,
 * subtitle, cast and live-seeking controls. Most public calls store a setting in a field and
 * forward it to a native method. prepareAsync starts a background open task, and the static
 * helpers in the middle take the player explicitly so that task and the event handler can drive
 * state. Native events come back through postEventFromNative onto a main-looper Handler. When a
 * cast session is connected, playback, seek, track and DRM calls go to the remote client instead
 * of the native engine.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCrypto;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.drataza.LVLibraryLoader;
import com.drataza.LVPlatformAnalyzer;
import com.drataza.LVSurfaceView;
import com.drataza.LVSurfaceViewOpenGL;
import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;
import com.drataza.LVUtils;
import com.drataza.Logger;
import com.drataza.deviceadaptation.LVDeviceAdaptation;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Unchecked warnings are suppressed because the listener sets, cast track lists and custom-mode
 * maps are raw types that are cast where they are used.
 */
@SuppressWarnings("unchecked")
public class LVMediaPlayer extends MediaPlayer
{
    /**
     * Encoding ids for the certEncoding, certificateEncoding and rsaKeyEncoding arguments of
     * setSSLCACert and setSSLClientCert.
     */
    public static final int CERTIFICATE_TYPE_DER = 1;
    public static final int CERTIFICATE_TYPE_ENG = 2;
    public static final int CERTIFICATE_TYPE_PEM = 0;
    /**
     * Codec type ids. setCustomMode accepts 0 to 7 for the CodecType key. initializePlayback
     * checks the hardware ids against the API level, and getCodecsType maps the native result back
     * to a debug label. CODECS_TYPE_UNKNOWN is the marker for an unset codecTypeException.
     */
    public static final int CODECS_TYPE_AML = 6;
    public static final int CODECS_TYPE_DEFAULT = 0;
    public static final int CODECS_TYPE_HW_MC_NT = 2;
    public static final int CODECS_TYPE_HW_MC_TU = 1;
    public static final int CODECS_TYPE_HW_MC_TU_TV = 7;
    public static final int CODECS_TYPE_HW_SF_NT = 4;
    public static final int CODECS_TYPE_HW_SF_TU = 3;
    public static final int CODECS_TYPE_SW = 5;
    public static final int CODECS_TYPE_UNKNOWN = -1;
    /**
     * Values for changeDisplayMode. displayMode starts at 0, so a fresh player fits the video
     * until told otherwise.
     */
    public static final int DISPLAY_MODE_CROP = 2;
    public static final int DISPLAY_MODE_FIT = 0;
    public static final int DISPLAY_MODE_STRETCH = 1;
    /**
     * Codes carried in the what and extra of error and info events. handleError, handleInfo and
     * initializePlayback branch on or post some of them.
     */
    public static final int M4ERR_VPSIL_HTTP_BAD_GATEWAY = 4012;
    public static final int M4ERR_VPSIL_HTTP_GATEWAY_TIMEOUT = 4014;
    public static final int M4ERR_VPSIL_HTTP_INTERNAL_SERVER_ERROR = 4010;
    public static final int M4ERR_VPSIL_HTTP_NOT_IMPLEMENTED = 4011;
    public static final int M4ERR_VPSIL_HTTP_VERSION_NOT_SUPPORTED = 4015;
    public static final int MEDIA_ERROR_DRM = 3100;
    public static final int MEDIA_ERROR_DRM_FAIL = 3102;
    public static final int MEDIA_ERROR_DRM_NOT_SUPPORTED = 3101;
    public static final int MEDIA_ERROR_ILLEGAL_STATE = 8002;
    public static final int MEDIA_ERROR_MISSING_LICENSE_TIMEOUT = 8006;
    public static final int MEDIA_ERROR_NETWORK_BAD_URL = 4004;
    public static final int MEDIA_ERROR_NETWORK_HTTP_CONFLICT = 4008;
    public static final int MEDIA_ERROR_NETWORK_HTTP_FORBIDDEN = 4006;
    public static final int MEDIA_ERROR_NETWORK_HTTP_GONE = 4009;
    public static final int MEDIA_ERROR_NETWORK_HTTP_REQUEST_TIMEOUT = 4007;
    public static final int MEDIA_ERROR_NETWORK_HTTP_SERVICE_UNAVAILABLE = 4013;
    public static final int MEDIA_ERROR_NETWORK_HTTP_UNAUTHORIZED = 4005;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_NO_ATERNATE_SUPPORTED = 1009;
    public static final int MEDIA_ERROR_SD_ACTIVATED = 300;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_INFO_AES_KEYS_NOT_VALID = 1011;
    public static final int MEDIA_INFO_ALTERNATE_CHANGE = 1002;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_BENCHMARK = 6000;
    public static final int MEDIA_INFO_BENCHMARK_DONE = 6002;
    public static final int MEDIA_INFO_BENCHMARK_FAIL = 6003;
    public static final int MEDIA_INFO_BENCHMARK_STARTED = 6001;
    public static final int MEDIA_INFO_CONTENT_INSERTION = 10000;
    public static final int MEDIA_INFO_CURRENT_BITRATE = 1001;
    public static final int MEDIA_INFO_DRM = 3000;
    public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN = 3001;
    public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END = 3002;
    public static final int MEDIA_INFO_DURATION_CHANGED = 1006;
    public static final int MEDIA_INFO_EVENT_PLAYLIST_START = 1004;
    public static final int MEDIA_INFO_EVENT_PLAYLIST_STOP = 1005;
    public static final int MEDIA_INFO_FIRST_FRAME_DISPLAYED = 8003;
    public static final int MEDIA_INFO_GENERIC = 8000;
    public static final int MEDIA_INFO_GENERIC_HACKING_DETECTED = 8001;
    public static final int MEDIA_INFO_HD_DECODING_NOT_SUPPORTED = 1008;
    public static final int MEDIA_INFO_HTTP_STREAMING = 1000;
    public static final int MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST = 1010;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_NETWORK = 4000;
    public static final int MEDIA_INFO_NETWORK_DOWN = 4001;
    public static final int MEDIA_INFO_NETWORK_NO_FILE = 4002;
    public static final int MEDIA_INFO_NETWORK_UP = 4003;
    public static final int MEDIA_INFO_NEW_METADATA_ID3 = 1007;
    public static final int MEDIA_INFO_NEW_SUBTITLE = 2001;
    public static final int MEDIA_INFO_NEW_SUBTITLE_TRACK = 2003;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_NO_SUBTITLE = 2002;
    public static final int MEDIA_INFO_PRIMARY_CONTENT_STARTED = 10001;
    public static final int MEDIA_INFO_SCRUBBING_AVAILABLE = 8004;
    public static final int MEDIA_INFO_SECONDARY_CONTENT_FINISHED = 10003;
    public static final int MEDIA_INFO_SECONDARY_CONTENT_STARTED = 10002;
    public static final int MEDIA_INFO_SUBTITLE = 2000;
    public static final int MEDIA_INFO_SUBTITLE_BEGIN = 2100;
    public static final int MEDIA_INFO_SUBTITLE_END = 2200;
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_VAST = 11000;
    public static final int MEDIA_INFO_VAST_ADVERTISEMENT = 11001;
    public static final int MEDIA_INFO_VAST_NOT_ADVERTISEMENT = 11002;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD = 7000;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE = 7002;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE = 7001;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    /**
     * The only modes that setVideoExperienceMode and setVideoExperienceConfig accept. Any other
     * value is dropped without a call to the native side.
     */
    public static final int VIDEO_EXPERIENCE_HD = 1;
    public static final int VIDEO_EXPERIENCE_OFF = 0;
    public static final int VIDEO_EXPERIENCE_SIDE_BY_SIDE = 2;

    /**
     * Holds every constructed player until release or finalize removes it. runBenchmark refuses a
     * non-skipped run while this is non-empty, and Vector keeps add and remove synchronized across
     * threads.
     */
    private static Vector liveInstances = new Vector();

    /* Audio control */
    private static AudioManager audioManager = null;

    /**
     * Returned by getUniqueIdentifier, which runs the license copy and native call only while this
     * is still null.
     */
    private static String mUID = null;
    /**
     * Path of the license copied into the files directory. It is static, so one copy serves every
     * instance, and copyLicenseFromAssets redoes the copy only when this is null or the file has
     * gone.
     */
    private static String licensePath = null;
    /**
     * Set after the first resolveAssetPath extraction. Being static, it makes later calls in the
     * same process skip extraction, even for a different asset folder.
     */
    private static boolean assetsExtracted = false;
    /**
     * ensureLicenseLoaded keys on this being null. getSdkVersion trims it, and initializePlayback
     * and release derive the report version string from it.
     */
    static String mSDKVersionStatic = null;
    private static String mSDKCustomerStatic = null;
    private static int mSDKExpirationTimeStatic = -1;

    /**
     * Feature ids for the static native query. featureDisplayFlag makes applyDisplayConfig drop
     * the height cap, and featureDebugFlag turns bitrate monitoring off in the constructor and
     * reset.
     */
    private static int featureQuery = 1;
    private static int featureDisplayFlag = 2;
    private static int featureDebugFlag = 3;

    private static boolean libraryLoaded;
    /**
     * Only ever incremented, so instance names stay unique for the life of the process.
     */
    private static int instanceCounter;
    /**
     * Shared by every instance. Once markGlRenderingFailed sets it, attachSurfaceView rebuilds GL
     * rendering instead of using the view's GL surface, and a rebuild that does not throw clears
     * it.
     */
    static boolean glRenderingFailed;

    /* Subtitles charset */
    private static String ccChannelName;
    private static String defaultCharset;
    private static String utf16LeCharset;
    private static String utf8Charset;
    /**
     * Charset used for subtitle formats 0 and 1. It is static, so choosing a track on one player
     * changes subtitle decoding for every player.
     */
    private static String subtitleCharset;

    /**
     * Parallel tables of 58 entries each: the language at index k maps to the charset at index k,
     * matched case-insensitively in setSubtitleTrack. For example ja-JP maps to MS932, zh-CN to
     * gb2312, zh-TW to big5, and entry 0 to UTF-8.
     */
    private static final String subtitleLanguages[];
    private static final String subtitleCharsets[];

    /**
     * Runs once per class load. The static native setup runs only when the library loaded, then
     * the subtitle charset defaults and tables are filled.
     */
    static
    {
        libraryLoaded = false;
        instanceCounter = 0;
        if (!libraryLoaded)
        {
            libraryLoaded = LVLibraryLoader.load();
            if (true == libraryLoaded)
            {
                SqNfMPGDFGDHDZARDDEOUA12300y();
            }
        }
        glRenderingFailed = false;
        ccChannelName = "CC_Chan";
        defaultCharset = "Cp1252";
        utf16LeCharset = "UTF-16LE";
        utf8Charset = "UTF-8";
        // Cp1252 is used until setSubtitleTrack or openSubtitleFile chooses otherwise.
        subtitleCharset = defaultCharset;
        subtitleLanguages = new String[]
        {
            "Default - Unknown", "cs-CZ", "da-DK", "de-AT", "de-BE", "de-CH", "de-DE", "de-LI", "de-LU",
            "el-GR", "en-AU", "en-BE", "en-BW", "en-BZ", "en-CA", "en-GB", "en-HK", "en-IE", "en-IN", "en-JM",
            "en-MH", "en-MT", "en-NA", "en-NZ", "en-PH", "en-PK", "en-SG", "en-TT", "en-US", "en-US2", "en-VI",
            "en-ZA", "en-ZW", "es-ES", "es-US", "fr-BE", "fr-CA", "fr-CH", "fr-FR", "fr-LU", "fr-MC", "it-CH",
            "it-IT", "ja-JP", "ko-KR", "nb-NO", "nl-BE", "nl-NL", "pl-PL", "pt-BR", "pt-PT", "ru-RU", "sv-SE",
            "tr-TR", "zh-CN", "zh-HANS", "zh-HANT", "zh-TW"
        };
        subtitleCharsets = new String[]
        {
            "UTF-8", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
            "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
            "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
            "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
            "Cp1252", "Cp1252", "Cp1252", "Cp1252", "MS932", "MS949", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
            "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "gb2312", "gb2312", "big5", "big5"
        };
    }

    /* Loaded data */
    String dataSource;
    /**
     * Holds the start and end in ms from getHttpStreamingLiveSeekingWindow, or null when none is
     * available. It is refreshed before each live position calculation and each seek.
     */
    private int[] liveSeekingWindow;
    private int mListenerContext;
    int mNativeContext;
    private Surface mSurface;
    private boolean screenOnWhilePlaying;
    private boolean wakeLockRequested;
    /**
     * Experience counters read from the default preferences in release. They are -2 when the key
     * is absent, and -1 before the first release.
     */
    private int failBufferPref = -1;
    private int successBufferPref = -1;

    /* Surface View and lifecycle */
    LVSurfaceView surfaceView = null;
    /**
     * The view last fully attached to the native side. It differs from surfaceView while a new
     * view is only recorded. It decides whether layouts are reconfigured and whether the old view
     * is disabled, and suspend keeps it so prepareAsync can attach it again.
     */
    private LVSurfaceView attachedSurfaceView = null;
    private LVSurfaceViewOpenGL mVideoViewOpenGL = null;
    /**
     * SurfaceTexture kept across attachments, so a later view is handed the same texture instead
     * of a new Surface being created.
     */
    private Object mSurfaceTextureMediaCodec = null;
    /**
     * When true, performOpen hides the player layouts on the first open after a reset.
     */
    boolean clearVideoViewAtReset = true;
    private int mNativeWindow = 0;
    private int mNativeTexture = 0;
    private int mNativeSurface = 0;
    /**
     * Detached from the event handler in reset, release and finalize.
     */
    LVMediaPlayer$PlayerLifecycleObserver lifecycleObserver = null;
    long pendingTimestamp = 0L;
    private PowerManager.WakeLock wakeLock = null;

    /* Subtitle management */
    private int subtitleFormat = -1;

    LVSystemInfo systemInfo = null;
    boolean resetPending = false;
    /**
     * Passed to reconfigureSurfaceLayouts when a view changes. It is -1 until set, and reset
     * restores -1.
     */
    int layoutHint = -1;
    /**
     * Remembered so attachSurfaceView and alternate changes can apply the same mode again on a new
     * view or resolution.
     */
    int displayMode = 0;
    /**
     * False until initializePlayback runs, and reset sets it false again. While false,
     * attachSurfaceView only records the view and does not bind it to the native side.
     */
    boolean surfaceDetached = false;

    /* Bitrate limits */
    private int typicalBitrate = -1;
    private int maximumBitrate = -1;
    private int minimumBitrate = -1;
    private int maxSwBitrate = -1;
    private int maxHwBitrate = -1;
    /**
     * A value of -1 means no height cap. Otherwise applyDisplayConfig sets it from the screen
     * height, with 640 as the floor.
     */
    private int maxPlayableHeight = -1;

    private String mStreamURL = null;
    private String filesDirPath = null;
    /**
     * Chooses the long benchmark run when initializePlayback finds the stored fingerprint stale.
     */
    boolean videoExperienceBenchmarkEnabled = false;
    Context appContext = null;

    /* States & status management */
    LVMediaPlayer$PlaybackState playerState = LVMediaPlayer$PlaybackState.CREATED;
    /**
     * reset and suspend set this true only for their own duration, while release and finalize set
     * it for good. The background open steps test it between stages so they can stop early.
     */
    boolean released = false;
    LVPlaybackSessionReport playbackSessionReport = null;
    /**
     * Set by seekTo and at the end of initializePlayback. It is cleared by a 100 % buffering
     * update, or by seek completion when not HTTP streaming. While set, partial buffering is not
     * recorded as rebuffering.
     */
    boolean seekPending = false;
    /**
     * Set by the first HTTP streaming info event that arrives while a session report exists. After
     * that, handleSeekComplete leaves seekPending for the buffering update to clear.
     */
    boolean httpStreamingActive = false;
    LVMediaPlayer$WeakPlayerHandler subtitleHandler = null;
    boolean subtitlesOsdEnabled = false;
    private PlaybackCache sessionCache = null;
    private boolean prepareQueued = false;
    private boolean playPending = false;
    /**
     * The live position calculation and the seek offset are used only when this is true and
     * apiModeForLiveSeek is on.
     */
    private boolean liveSeekingEnabled = false;
    LVFingerprintData fingerprintData = null;
    private String codecTypeName = null;
    long debugStartTime = 0L;
    /**
     * Shown in the debug overlay, and cleared when bitrate monitoring is switched off.
     */
    int alternateSwitchesDown = 0;
    int alternateSwitchesUp = 0;
    LVAlternateInfo[] alternatesInfo = null;
    /**
     * A value of 0 means no override. setCustomMode sets it, initializePlayback applies it if the
     * API level allows, and reset clears it.
     */
    int codecTypeOverride = 0;
    private String verimatrixCompanyName = null;

    /* Live seeking */
    boolean apiModeForLiveSeek = false;
    /**
     * Used only in API live-seek mode. previousState lets a finished buffering phase return to
     * whatever state came before it.
     */
    LVMediaPlayer$PlaybackState previousState = LVMediaPlayer$PlaybackState.STOPPED;
    LVMediaPlayer$PlaybackState currentState = LVMediaPlayer$PlaybackState.STOPPED;
    /**
     * Timestamp in ms taken when a pause or buffering phase starts. start and startAt set it back
     * to 0.
     */
    long stateChangeTime = 0L;
    /**
     * Total ms spent paused or buffering since the last seek, completion or error. It is
     * subtracted from liveOffset to give the reported position.
     */
    int pausedDuration = 0;
    /**
     * Position in ms relative to the start of the live window. refreshLiveWindow computes it, and
     * start and startAt seed it.
     */
    int liveOffset = 0;
    private int currentLiveEdge = 0;

    /**
     * prepare waits on this lock until another thread notifies it.
     */
    final Object prepareLock = new Object();
    /**
     * waitForRenderSurface waits on these two locks with a 100 ms timeout, so a notify from the
     * view side ends a wait early.
     */
    final Object textureLock = new Object();
    final Object surfaceLock = new Object();

    private String mClickThroughURL = null;
    /**
     * Released and cleared in release.
     */
    WidevineDrmManager castChannel = null;
    MediaCrypto mediaCrypto = null;
    String drmLicenseUrl = null;
    /**
     * Set by suspend. The next prepareAsync then replays the stored settings below into the native
     * side and clears it.
     */
    private boolean reopenPending = false;
    /**
     * Each of these is kept together with its native call, so prepareAsync can apply it again
     * after suspend.
     */
    private int audioStreamType = 0;
    private boolean looping = false;
    private String verimatrixBootAddress = null;
    private boolean eventPlaylistEnabled = false;
    private String proxyUrl = null;
    private int proxyPort = 0;
    private int proxyType = 0;
    private String cookie = null;
    private String userAgent = null;
    private String drmCustomData = null;
    private String drmCustomRights = null;

    /* Cast */
    private CastContext castContext = null;
    /**
     * While this is connected, the transport, track and DRM calls go to the remote media client or
     * the cast channel instead of the native engine.
     */
    CastSession castSession = null;
    SessionManager sessionManager = null;
    private MediaMetadata castMetadata = null;
    String castChannelName = null;
    /**
     * Tracks whether the remote player was paused from here, so start resumes it instead of
     * loading the media again.
     */
    private boolean castPaused = false;
    boolean castReady = false;
    /**
     * Last positive position returned by getCurrentPosition.
     */
    int lastPositionMs = 0;
    boolean castFlag = false;
    /**
     * The cast track lists run parallel to the id lists: entry i of castAudioTracks is sent as id
     * i of castAudioTrackIds, and the subtitle lists match the same way.
     */
    List castAudioTracks = new ArrayList();
    List castSubtitleTracks = new ArrayList();
    List castAudioTrackIds = new ArrayList();
    List castSubtitleTrackIds = new ArrayList();
    private SessionManagerListener sessionListener = null;
    /**
     * Created once by setCastChannelName and registered on a session by that method or by
     * setCastContext, whichever runs with a session present.
     */
    LVMediaPlayer$CastTracksReceiver castMessageListener = null;

    /**
     * Name of the last audio track the native side accepted. reset clears it.
     */
    private String pendingAudioTrack = null;
    private String instanceName;
    /**
     * Bound to the main looper, so messages posted through it are handled on the main thread.
     */
    LVMediaPlayer$EventHandler eventHandler;

    /* Observers */
    CopyOnWriteArraySet<OnPreparedListener> preparedListeners;
    /**
     * Copy-on-write sets, so they can be iterated while listeners are added or removed. Adding the
     * same listener twice keeps one entry.
     */
    CopyOnWriteArraySet<OnBufferingUpdateListener> bufferingUpdateListeners;
    CopyOnWriteArraySet<OnDownloadUpdateListener> downloadUpdateListeners;
    CopyOnWriteArraySet<OnCompletionListener> completionListeners;
    CopyOnWriteArraySet<OnSeekCompleteListener> seekCompleteListeners;
    CopyOnWriteArraySet<OnErrorListener> errorListeners;
    CopyOnWriteArraySet<OnInfoListener> infoListeners;
    CopyOnWriteArraySet<OnVideoSizeChangedListener> videoSizeListeners;

    /* Surface View methods accessed by reflection */
    private Method rebuildGlMethod;
    /**
     * Private LVSurfaceView methods looked up in the constructor. Any that could not be found stay
     * null, and each invoke site catches the resulting exception.
     */
    private Method setSurfaceTextureMethod;
    Method setAspectRatioMethod;
    Method createSurfacePlayerMethod;
    Method reconfigureLayoutsMethod;
    Method hidePlayerLayoutsMethod;
    private Method setFingerprintBitmapMethod;
    private Method showPlayerInfoMethod;
    private Method disableSurfaceMethod;

    /** Interface definition of a callback to be invoked to communicate a buffering update. */
    public interface OnBufferingUpdateListener
    {
        /** Called to update the buffering status of a media stream. */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /** Interface definition for a callback to be invoked when playback of a media source has completed. */
    public interface OnCompletionListener
    {
        /** Called when the end of a media source has been reached during playback. */
        void onCompletion(MediaPlayer mp);
    }

    /** Interface definition of a callback to be invoked to communicate a download progress update */
    public interface OnDownloadUpdateListener
    {
       void onDownloadUpdate(MediaPlayer mp, int percent);
    }

    /** Interface definition of a callback to be invoked when an error occurs. */
    public interface OnErrorListener
    {
        /** Called when an asynchronous error occurs during the processing of a media source. */
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    /** Interface definition of a callback to be invoked to communicate some info and warning about the media or its playback. */
    public interface OnInfoListener
    {
        /** Called to indicate an info or a warning. */
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /** Interface definition of a media preparation callback to be invoked when the media
     * source is ready for playback. */
    public interface OnPreparedListener
    {
        /** Called when the media file is ready for playback. */
        void onPrepared(MediaPlayer mp);
    }

    /** Interface definition of a callback to be invoked to inform some info about the end of a seek operation. */
    public interface OnSeekCompleteListener
    {
        /** Called to indicate the completion of a seek operation. */
        void onSeekComplete(MediaPlayer mp);
    }

    /** Interface definition of a callback to be invoked when the Video size of the media source is ready (or has changed). */
    public interface OnVideoSizeChangedListener
    {
        /** Called when the Video size of the media source is ready (or has changed). */
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    //-------------------------------------------------------------------------
    // Native methods
    //-------------------------------------------------------------------------
    private native void SqNfMPGDFGDHDZARDDEOUA123001();

    /**
     * The natives below get their meaning in this class only from how the Java methods use their
     * arguments and results.
     */
    private native void SqNfMPGDFGDHDZARDDEOUA123002(Object content);

    private native void SqNfMPGDFGDHDZARDDEOUA123003(FileDescriptor fd, long offset, long length);

    private native void SqNfMPGDFGDHDZARDDEOUA123003(String path);

    private native void SqNfMPGDFGDHDZARDDEOUA123003(String path, Map headers);

    private native void SqNfMPGDFGDHDZARDDEOUA123006();

    private native void SqNfMPGDFGDHDZARDDEOUA123007(Object sysInfo);

    final native void SqNfMPGDFGDHDZARDDEOUA123008();

    private native void SqNfMPGDFGDHDZARDDEOUA123009();

    private native void SqNfMPGDFGDHDZARDDEOUA123009At(double offset);

    private native void SqNfMPGDFGDHDZARDDEOUA12300L(float aspectRatio);

    /**
     * Returns the position that getCurrentPosition and refreshLiveWindow read.
     */
    private native int SqNfMPGDFGDHDZARDDEOUA12300O();

    private native void SqNfMPGDFGDHDZARDDEOUA12300b();

    private native void SqNfMPGDFGDHDZARDDEOUA12300c(int msec);

    private native int SqNfMPGDFGDHDZARDDEOUA12300d(int step);

    private native boolean SqNfMPGDFGDHDZARDDEOUA12300e(Object subtitle, int channelId);

    private native Object[] SqNfMPGDFGDHDZARDDEOUA12300eTracks();

    private native int SqNfMPGDFGDHDZARDDEOUA12300g(String channelName, int trackType);

    private native void SqNfMPGDFGDHDZARDDEOUA12300h(String fileName);

    private native void SqNfMPGDFGDHDZARDDEOUA12300i();

    private native void SqNfMPGDFGDHDZARDDEOUA12300j(boolean visible);

    private native void SqNfMPGDFGDHDZARDDEOUA12300k(boolean enable);

    private native void SqNfMPGDFGDHDZARDDEOUA12300m();

    private native boolean SqNfMPGDFGDHDZARDDEOUA12300n();

    private native int SqNfMPGDFGDHDZARDDEOUA12300p();

    private native int SqNfMPGDFGDHDZARDDEOUA12300q();

    private native int SqNfMPGDFGDHDZARDDEOUA12300r();

    private native void SqNfMPGDFGDHDZARDDEOUA12300s();

    private native void SqNfMPGDFGDHDZARDDEOUA12300t();

    private native void SqNfMPGDFGDHDZARDDEOUA12300u(int streamType);

    private native void SqNfMPGDFGDHDZARDDEOUA12300v(boolean looping);

    private native boolean SqNfMPGDFGDHDZARDDEOUA12300w();

    final native int SqNfMPGDFGDHDZARDDEOUA12300x();

    private static final native void SqNfMPGDFGDHDZARDDEOUA12300y();

    /**
     * The constructor passes a WeakReference to this player, and postEventFromNative expects that
     * same kind of reference as its first argument.
     */
    private final native void SqNfMPGDFGDHDZARDDEOUA12300z(Object playerRef, String dataDir);

    private final native void SqNfMPGDFGDHDZARDDEOUA123010();

    private final native void SqNfMPGDFGDHDZARDDEOUA123011(String path);

    private native void SqNfMPGDFGDHDZARDDEOUA123012(int mode);

    private native int SqNfMPGDFGDHDZARDDEOUA123013();

    private native int SqNfMPGDFGDHDZARDDEOUA123014();

    private native int SqNfMPGDFGDHDZARDDEOUA123015();

    private native int SqNfMPGDFGDHDZARDDEOUA123016();

    final native float SqNfMPGDFGDHDZARDDEOUA123017();

    private native void SqNfMPGDFGDHDZARDDEOUA123018(Buffer buffer, int width, int height, int index);

    private native void SqNfMPGDFGDHDZARDDEOUA123019(int bitrate);

    private native void SqNfMPGDFGDHDZARDDEOUA12301L(String userAgent);

    private native void SqNfMPGDFGDHDZARDDEOUA12301a(int bitrate);

    private native void SqNfMPGDFGDHDZARDDEOUA12301b(int bitrate);

    private native int SqNfMPGDFGDHDZARDDEOUA12301c();

    private native int SqNfMPGDFGDHDZARDDEOUA12301e();

    private native boolean SqNfMPGDFGDHDZARDDEOUA12301f();

    private native void SqNfMPGDFGDHDZARDDEOUA12301g(int networkType);

    private native void SqNfMPGDFGDHDZARDDEOUA12301h(String proxyUrl);

    private native void SqNfMPGDFGDHDZARDDEOUA12301i(int proxyPort);

    private native void SqNfMPGDFGDHDZARDDEOUA12301j(int proxyType);

    private native void SqNfMPGDFGDHDZARDDEOUA12301k(String cookie);

    private native void SqNfMPGDFGDHDZARDDEOUA12301m(String filesDir);

    private native void SqNfMPGDFGDHDZARDDEOUA12301n(String licenseFile);

    private native void SqNfMPGDFGDHDZARDDEOUA12301o(String companyName);

    private native void SqNfMPGDFGDHDZARDDEOUA12301p(String bootAddress);

    private native void SqNfMPGDFGDHDZARDDEOUA12301q(String libraryName);

    private native void SqNfMPGDFGDHDZARDDEOUA12301r(String packageName);

    private static native boolean SqNfMPGDFGDHDZARDDEOUA12301s(int feature);

    private native void SqNfMPGDFGDHDZARDDEOUA12301t(String login, String password);

    private native void SqNfMPGDFGDHDZARDDEOUA12301u(String fileName, int certEncoding);

    private native void SqNfMPGDFGDHDZARDDEOUA12301v(String certificate, int certificateEncoding, String rsaKey, int rsaKeyEncoding);

    private native void SqNfMPGDFGDHDZARDDEOUA12301w(String customHeader);

    private native Object[] SqNfMPGDFGDHDZARDDEOUA12301x();

    private native int SqNfMPGDFGDHDZARDDEOUA12301y(String trackName);

    private native Object[] SqNfMPGDFGDHDZARDDEOUA12301z();

    private native int SqNfMPGDFGDHDZARDDEOUA123020(int index);

    private static native void SqNfMPGDFGDHDZARDDEOUA123021(String licenseFile);

    private native void SqNfMPGDFGDHDZARDDEOUA123022(boolean enable);

    private native void SqNfMPGDFGDHDZARDDEOUA123023(int config);

    private native void SqNfMPGDFGDHDZARDDEOUA123024(int mode);

    private native int SqNfMPGDFGDHDZARDDEOUA123025();

    private native boolean SqNfMPGDFGDHDZARDDEOUA123026();

    private native boolean SqNfMPGDFGDHDZARDDEOUA123027();

    private native void SqNfMPGDFGDHDZARDDEOUA123028(boolean enable);

    private native void SqNfMPGDFGDHDZARDDEOUA123029(Buffer buffer, int size);

    private native int SqNfMPGDFGDHDZARDDEOUA123029Size();

    final native void SqNfMPGDFGDHDZARDDEOUA12302L(Object sysInfo);

    final native boolean SqNfMPGDFGDHDZARDDEOUA12302b(Object sysInfo);

    final native int SqNfMPGDFGDHDZARDDEOUA12302bSize();

    private native void SqNfMPGDFGDHDZARDDEOUA12302d(boolean enable);

    private native int[] SqNfMPGDFGDHDZARDDEOUA12302e();

    private static native boolean SqNfMPGDFGDHDZARDDEOUA12302f(String libraryName, String path, int screenWidth, int screenHeight, boolean longRun);

    private native void SqNfMPGDFGDHDZARDDEOUA12302g(int maxSwBitrate, int maxHwBitrate, int maxPlayableHeight);

    /**
     * createSurfacePlayer calls this with update false, getCodecsType with update true.
     */
    final native int SqNfMPGDFGDHDZARDDEOUA12302h(Object sysInfo, boolean update);

    private native boolean SqNfMPGDFGDHDZARDDEOUA12302i(Object sysInfo);

    private native void SqNfMPGDFGDHDZARDDEOUA12302j(int option, int value);

    private native void SqNfMPGDFGDHDZARDDEOUA12302k(String key, Object value);

    private native int SqNfMPGDFGDHDZARDDEOUA12302m();

    private native int SqNfMPGDFGDHDZARDDEOUA12302n();

    private native boolean SqNfMPGDFGDHDZARDDEOUA12302o();

    final native int SqNfMPGDFGDHDZARDDEOUA12302p();

    private native void SqNfMPGDFGDHDZARDDEOUA12302q(String customRights);

    private native void SqNfMPGDFGDHDZARDDEOUA12302r(String licenseUrl);

    private native void SqNfMPGDFGDHDZARDDEOUA12302s(String customData);

    private native void SqNfMPGDFGDHDZARDDEOUA12302t(String path);

    private static native void SqNfMPGDFGDHDZARDDEOUA12302u(Context context, String licenseFile);

    private native void SqNfMPGDFGDHDZARDDEOUA12302v(Context context, String licenseFile);

    private native void SqNfMPGDFGDHDZARDDEOUA12302w(String url);

    private native void SqNfMPGDFGDHDZARDDEOUA12302x();

    private native void SqNfMPGDFGDHDZARDDEOUA12302y();

    private native void SqNfMPGDFGDHDZARDDEOUA12302z(boolean fullScreen);

    final native void SqNfMPGDFGDHDZARDDEOUA123030(Buffer buffer, int size);

    final native int SqNfMPGDFGDHDZARDDEOUA123030Size();

    final native void SqNfMPGDFGDHDZARDDEOUA123032(Buffer buffer, int size);

    final native int SqNfMPGDFGDHDZARDDEOUA123032Size();

    final native void SqNfMPGDFGDHDZARDDEOUA123034(Object crypto);

    private native void SqNfMPGDFGDHDZARDDEOUA123035(int category, int level);

    private native void SqNfMPGDFGDHDZARDDEOUA123036(int option, boolean enable);

    final native void SqNfMPGDFGDHDZARDDEOUA123037();

    private native void SqNfMPGDFGDHDZARDDEOUA123038(int type, boolean enable, int value);

    final native void SqNfMPGDFGDHDZARDDEOUA123039(long lowerBoundMs, long upperBoundMs);

    final native void SqNfMPGDFGDHDZARDDEOUA12303a();

    private native void SqNfMPGDFGDHDZARDDEOUA12303b(boolean enable);

    final native void SqNfMPGDFGDHDZARDDEOUA12303c(int value);

    //-------------------------------------------------------------------------
    // Internal code
    //-------------------------------------------------------------------------
    private LVMediaPlayer()
    {
    }

    /**
     * Initialises components and prepares the Java part of the player.
     *
     * @param appContext Application context
     */
    public LVMediaPlayer( Context appContext )
    {
        /* Instance counting */
        instanceName = new String("LVMediaPlayer#" + instanceCounter++);
        // Registering here makes runBenchmark refuse public runs until release or finalize removes
        // this instance.
        liveInstances.add(this);

        /* Event handler creation */
        Looper mainLooper = Looper.getMainLooper();
        // Messages posted to eventHandler are handled on the main thread, whatever thread posts
        // them.
        if ( null != mainLooper )
        {
            eventHandler = new LVMediaPlayer$EventHandler(this, this, mainLooper, instanceName + "$EventHandler");
        }
        else
        {
            eventHandler = null;
        }

        if ( null == eventHandler )
        {
            // Without a main looper no event handler can exist, so construction fails here.
            throw new IllegalStateException();
        }

        /* Separate handler for subtitles */
        subtitleHandler = new LVMediaPlayer$WeakPlayerHandler(new WeakReference<LVMediaPlayer>(this));

        /* System services */
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        // The base player is pinned at full volume. setVolume changes the system music stream
        // instead.
        super.setVolume(1.f, 1.f);

        /* Observers */
        preparedListeners = new CopyOnWriteArraySet();
        bufferingUpdateListeners = new CopyOnWriteArraySet();
        downloadUpdateListeners = new CopyOnWriteArraySet();
        completionListeners = new CopyOnWriteArraySet();
        seekCompleteListeners = new CopyOnWriteArraySet();
        errorListeners = new CopyOnWriteArraySet();
        infoListeners = new CopyOnWriteArraySet();
        videoSizeListeners = new CopyOnWriteArraySet();

        fingerprintData = new LVFingerprintData();

        /* Looks up the Surface View methods used by the player */
        try
        {
            // All lookups share one try block, so the first missing method skips every later
            // lookup and leaves those fields null.
            rebuildGlMethod = LVSurfaceView.class.getDeclaredMethod("rebuildGLRendering", Handler.class);
            rebuildGlMethod.setAccessible(true);
            setSurfaceTextureMethod = LVSurfaceView.class.getDeclaredMethod("createTextureSurface", Handler.class, Object.class);
            if ( null != setSurfaceTextureMethod )
            {
                setSurfaceTextureMethod.setAccessible(true);
            }
            setAspectRatioMethod = LVSurfaceView.class.getDeclaredMethod("setVideoPixelAspectRatio", float.class);
            if ( null != setAspectRatioMethod )
            {
                setAspectRatioMethod.setAccessible(true);
            }
            createSurfacePlayerMethod = LVSurfaceView.class.getDeclaredMethod("createSurfacePlayer", int.class, Handler.class);
            if ( null != createSurfacePlayerMethod )
            {
                createSurfacePlayerMethod.setAccessible(true);
            }
            reconfigureLayoutsMethod = LVSurfaceView.class.getDeclaredMethod("reconfigureSurfaceLayouts", int.class);
            if ( null != reconfigureLayoutsMethod )
            {
                reconfigureLayoutsMethod.setAccessible(true);
            }
            hidePlayerLayoutsMethod = LVSurfaceView.class.getDeclaredMethod("hidePlayerLayouts");
            if ( null != hidePlayerLayoutsMethod )
            {
                hidePlayerLayoutsMethod.setAccessible(true);
            }
            setFingerprintBitmapMethod = LVSurfaceView.class.getDeclaredMethod("setFingerprintBitmap", new Class[]{ByteBuffer.class, int.class, int.class, int.class, int.class});
            if ( null != setFingerprintBitmapMethod )
            {
                setFingerprintBitmapMethod.setAccessible(true);
            }
            showPlayerInfoMethod = LVSurfaceView.class.getDeclaredMethod("showPlayerInfoMethod", new Class[]{String.class});
            if ( null != showPlayerInfoMethod )
            {
                showPlayerInfoMethod.setAccessible(true);
            }
            disableSurfaceMethod = LVSurfaceView.class.getDeclaredMethod("disableSurface");
            if ( null != disableSurfaceMethod )
            {
                disableSurfaceMethod.setAccessible(true);
            }
        }
        catch (NoSuchMethodException e)
        {
        }

        /* Starts system info collection */
        systemInfo = LVSystemInfoRetriever.getSystemInfo(appContext);
        // Marks the codec override as unset. initializePlayback later fills it from
        // codecTypeOverride or the emulator rule.
        systemInfo.codecTypeException = CODECS_TYPE_UNKNOWN;

        /* Initialises the native side */
        sessionCache = new PlaybackCache();
        // This native setup must come before the native setters below, which all act on the state
        // it creates.
        SqNfMPGDFGDHDZARDDEOUA12300z(new WeakReference<LVMediaPlayer>(this), appContext.getApplicationInfo().dataDir);
        // Multithreaded decoding is forced off where the platform does not support it. reset
        // repeats this step.
        if ( false == LVPlatformAnalyzer.isMultithreadDecodingSupported() )
        {
            forceMultithreadDecoding(false);
        }

        this.appContext = appContext;
        if ( null != appContext )
        {
            File dir = appContext.getFilesDir();
            if ( null != dir )
            {
                filesDirPath = dir.getAbsolutePath();
                // The same path is sent again on every reset and suspend.
                SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
            }

            /* Initialises the license system */
            copyLicenseFromAssets(appContext);
            // licensePath can still be null here if the asset copy failed. It is passed on as is,
            // while the call two lines down is skipped for null.
            SqNfMPGDFGDHDZARDDEOUA12301n(licensePath);
            // This must run after the native setup, because it ends with a native call carrying
            // the bitrate and height limits.
            applyDisplayConfig(appContext);

            if ( null != licensePath )
            {
                SqNfMPGDFGDHDZARDDEOUA12302v(appContext, licensePath);
            }
            SqNfMPGDFGDHDZARDDEOUA12301r(appContext.getPackageName());
        }
        // Logging starts off. When the debug feature query returns true, bitrate monitoring is
        // switched off. Otherwise setDebugOption(2, true) starts the monitoring clock.
        Logger.setEnabled(false);
        if ( SqNfMPGDFGDHDZARDDEOUA12301s(featureDebugFlag) )
        {
            setDebugOption(2, false); //Bitrate monitoring
        }
        else
        {
            setDebugOption(2, true); //Bitrate monitoring
        }

        reopenPending = false;

        // Gives the native side the library file name. For a library name foo this is libfoo.so.
        SqNfMPGDFGDHDZARDDEOUA12301q("lib" + LVLibraryLoader.getLibraryName() + ".so");
        // Makes sure the version and expiry are available right after construction.
        ensureLicenseLoaded(appContext);
    } // LVMediaPlayer
//----------------------------------------------------------------------------------
    final boolean isSurfaceReady()
    {
        // True only when the view has a codec SurfaceView whose holder yields a Surface that
        // isValid. Any missing link in that chain gives false.
        boolean status = false;
        if ( (null != surfaceView) && (null != surfaceView.getMediaCodecSurfaceView()) && (null != surfaceView.getMediaCodecSurfaceView().getHolder()) )
        {
            Surface renSurface = surfaceView.getMediaCodecSurfaceView().getHolder().getSurface();
            if ( null != renSurface )
            {
                if ( true == renSurface.isValid() )
                {
                    status = true;
                }
            }
        }
        return(status);
    }

    /**
     * True only when the view has a codec TextureView and that TextureView reports isAvailable.
     */
    final boolean isTextureReady()
    {
        boolean status = false;
        if ( null != surfaceView )
        {
            TextureView texture = (TextureView) surfaceView.getMediaCodecTextureView();
            if ( null != texture )
            {
                status = texture.isAvailable();
            }
        }
        return(status);
    }

    /**
     * Polls up to 50 times with 100 ms waits, about 5 s, for the texture view or else the codec
     * SurfaceView to become usable. Returns !released, so a timeout still yields true and a
     * released player yields false. Below API 16, or with no view, it returns at once. An
     * interrupt ends the polling early.
     */
    final boolean waitForRenderSurface()
    {
        boolean status = false;
        if ( false == released )
        {
            if ( (Build.VERSION.SDK_INT >= 16) && (null != surfaceView) )
            {
                TextureView texture = (TextureView) surfaceView.getMediaCodecTextureView();
                if ( null != texture )
                {
                    synchronized (textureLock)
                    {
                        int retryCount = 0;
                        try
                        {
                            while ( (false == isTextureReady()) && (retryCount < 50) )
                            {
                                textureLock.wait(100);
                                retryCount++;
                            }
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
                else if ( null != surfaceView.getMediaCodecSurfaceView() )
                {
                    synchronized (surfaceLock)
                    {
                        int retryCount = 0;
                        try
                        {
                            while ( (false == isSurfaceReady()) && (retryCount < 50) )
                            {
                                surfaceLock.wait(100);
                                retryCount++;
                            }
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
            }
            status = !released;
        }
        return(status);
    }

    /**
     * Retrieves the unique identifier.
     *
     * @param appContext Application context
     * @return The UID to be reported.
     */
    public static String getUniqueIdentifier( Context appContext )
    {
        // The license is copied and the native call made only while mUID is null. After that, the
        // field is returned as it stands.
        if ( null == mUID )
        {
            copyLicenseFromAssets(appContext);
            SqNfMPGDFGDHDZARDDEOUA12302u(appContext, licensePath);
        }
        return(mUID);
    }

    /**
     * Retrieves the SDK version. The license is loaded if needed.
     *
     * @param appContext Application context
     * @return The version or null if it could not be retrieved.
     */
    public static String getSdkVersion( Context appContext )
    {
        // The license is loaded first, so the version exists whenever loading succeeds.
        ensureLicenseLoaded(appContext);
        if ( null != mSDKVersionStatic )
        {
            // Trimming is stored back, so the static stays trimmed for every later reader.
            mSDKVersionStatic = mSDKVersionStatic.trim();
        }
        return(mSDKVersionStatic);
    }

    /**
     * Retrieves the expiration time of the current license. The license is loaded if needed.
     *
     * @param appContext Application context
     * @return The expiration time.
     */
    public static int getSDKExpirationTime( Context appContext )
    {
        ensureLicenseLoaded(appContext);
        return(mSDKExpirationTimeStatic);
    } //getSDKExpirationTime

    /**
     * Runs the platform benchmarks.
     *
     * @param appContext Application context
     * @param bForceRerun Forces the benchmarks to run again
     * @return True if completed successfully, false otherwise
     */
    public static synchronized boolean runPlatformBenchmark( Context appContext, boolean bForceRerun )
    {
        // Public runs never skip the live-instance check. They return false while any player
        // exists, unless the fingerprint is current and no rerun is forced, in which case they
        // return true without running.
        return(runBenchmark(appContext, bForceRerun, false, false));
    } //runPlatformBenchmark

    /**
     * Runs the platform benchmarks.
     *
     * @param appContext Application context
     * @param bForceRerun Forces the benchmarks to run again
     * @param longRuns Uses the long benchmarks
     * @return True if completed successfully, false otherwise
     */
    public static synchronized boolean runPlatformBenchmark( Context appContext, boolean bForceRerun, boolean longRuns )
    {
        // longRuns selects the long benchmark set in the native run.
        return(runBenchmark(appContext, bForceRerun, false, longRuns));
    } //runPlatformBenchmark
//----------------------------------------------------------------------------------
    static synchronized boolean runBenchmark( Context appContext, boolean bForceRerun, boolean bSkipTest, boolean longRun )
    {
        // Starts true, so a current platform with no forced rerun reports success without running
        // anything.
        boolean status = true;

        boolean isUpToDate = isPlatformBenchmarkUpToDate(appContext);

        /* Old experience score files are removed when the platform fingerprint changed */
        if ( false == isUpToDate )
        {
            // Experience.txt is deleted whenever the stored fingerprint is stale, even if the run
            // below is then refused.
            File internalDir = appContext.getFilesDir();
            if ( null != internalDir )
            {
                new File(internalDir.getAbsolutePath() + "/Experience.txt").delete();
            }
        }

        if ( (false == isUpToDate) || (true == bForceRerun) )
        {
            liveInstances.size();
            // bSkipTest lets initializePlayback run while its own player sits in liveInstances.
            // Public calls fail whenever any player exists.
            if ( (false == bSkipTest) && (0 < liveInstances.size()) )
            {
                status = false;
            }
            else
            {
                File internalDir = appContext.getFilesDir();
                if ( null != internalDir )
                {
                    LVSystemInfo currentInfo = LVSystemInfoRetriever.getSystemInfo(appContext);
                    // The native benchmark gets the library file name, the files directory with a
                    // trailing slash, the screen size and the long-run flag. If it returns false,
                    // the run fails and the old fingerprint stays, so the next check still finds
                    // the platform stale.
                    if ( !SqNfMPGDFGDHDZARDDEOUA12302f("lib" + LVLibraryLoader.getLibraryName() + ".so",
                            internalDir.getAbsolutePath() + "/", currentInfo.screenWidth, currentInfo.screenHeight, longRun) )
                    {
                        status = false;
                    }
                    else
                    {
                        /* Stores the platform fingerprint information for the next execution */
                        SharedPreferences.Editor editor = appContext.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).edit();
                        // These three values are exactly what isPlatformBenchmarkUpToDate compares
                        // on later runs. commit writes them synchronously before returning.
                        int appVersion = getAppVersionCode(appContext);
                        String osSignature = getOsSignature();
                        editor.putInt("lastAppVersionCode", appVersion);
                        editor.putString("lastOSSignature", osSignature);
                        editor.putString("lastSDKVersion", getSdkVersion(appContext));
                        editor.commit();
                    }
                }
                else
                {
                    status = false;
                }
            }
        }
        return(status);
    } // runBenchmark
//----------------------------------------------------------------------------------
    private static void copyLicenseFromAssets( Context appContext )
    {
        // The copy needs a context, and runs only when no license path is known yet or the known
        // file no longer exists. On an IOException, licensePath keeps its previous value.
        if ( (null != appContext) && (((null != licensePath) ? !(new File(licensePath)).exists() : true) || (null == licensePath)) )
        {
            AssetManager assets = appContext.getAssets();
            try
            {
                // The license asset always has this fixed name. The native side is given the
                // copied file, not the asset.
                InputStream fileIn = assets.open("quickplayer.lic");

                /* Copies the file to a location where the native side can read it */
                String newFName = appContext.getFilesDir().getAbsolutePath() + "/quickplayer.lic";
                File tmpFile = new File(newFName);
                OutputStream osp = new FileOutputStream(tmpFile);

                // Copies in 1 KB chunks until read returns zero or less.
                byte buffer[] = new byte[1024];
                int sz;
                while ( (sz = fileIn.read(buffer)) > 0 )
                {
                    osp.write(buffer, 0, sz);
                } // while
                osp.close();
                fileIn.close();
                // The path is set only after the whole file has been written, so a failed copy
                // never publishes a partial file.
                licensePath = newFName;
            } // try
            catch (IOException e1)
            {
            }
        } // if
    } // copyLicenseFromAssets
//----------------------------------------------------------------------------------
    private static void ensureLicenseLoaded( Context appContext )
    {
        // The copy and native load run only while mSDKVersionStatic is null. Once a version is
        // set, later calls return at once.
        if ( null == mSDKVersionStatic )
        {
            copyLicenseFromAssets(appContext);
            SqNfMPGDFGDHDZARDDEOUA123021(licensePath);
        }
    } // ensureLicenseLoaded
//----------------------------------------------------------------------------------
    public static LVMediaPlayer create( Context context, int resId )
    {
        LVMediaPlayer mp = null;

        try
        {
            // openRawResourceFd returns a descriptor into a region of the package, so the start
            // offset and length are passed along with it.
            AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(resId);
            if ( fileDescriptor == null )
            {
                return null;
            }
            mp = new LVMediaPlayer(context);
            mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            // prepare throws IllegalStateException on the main thread, so calling create from
            // there lands in the catch and yields null.
            mp.prepare();
            return mp;
        }
        catch (IOException | IllegalArgumentException | IllegalStateException ex)
        {
        }
        catch (SecurityException ex)
        {
            /* Retries once in that case */
            try
            {
                // On a SecurityException, the descriptor and player are created once more, and a
                // second failure of any listed kind falls through to the release below.
                AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(resId);
                if ( fileDescriptor == null )
                {
                    return null;
                }
                // Retries with a freshly created player.
                mp = new LVMediaPlayer(context);
                mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                mp.prepare();
                return mp;
            }
            catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException ex1)
            {
            }
        }
        // Reached only after a failure. The player last assigned to mp is released and null is
        // returned.
        mp.release();
        return null;
    } // create
//----------------------------------------------------------------------------------
    public static LVMediaPlayer create( Context context, Uri uri )
    {
        // Same as the three-argument form with no view to attach.
        return create(context, uri, (LVSurfaceView) null);
    }
//----------------------------------------------------------------------------------
    public static LVMediaPlayer create( Context context, Uri uri, LVSurfaceView surface )
    {
        LVMediaPlayer mp = null;

        try
        {
            mp = new LVMediaPlayer(context);
            mp.setDataSource(context, uri);
            if ( surface != null )
            {
                // surfaceDetached is still false on a new player, so this only records the view.
                // The full attach happens during the open.
                mp.attachSurfaceView(surface, 0);
            }
            mp.prepare();
            return mp;
        }
        catch (IOException | IllegalArgumentException | IllegalStateException ex)
        {
        }
        catch (SecurityException ex)
        {
            /* Retries once in that case */
            try
            {
                mp = new LVMediaPlayer(context);
                mp.setDataSource(context, uri);
                if ( surface != null )
                {
                    mp.attachSurfaceView(surface, 0);
                }
                mp.prepare();
                return mp;
            }
            catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException ex1)
            {
            }
        }
        // Reached only after a failure, in the same way as the resource form.
        mp.release();
        return null;
    } // create
//----------------------------------------------------------------------------------
    private static int getAppVersionCode( Context context )
    {
        // Returns 0 when the package cannot be found. 0 never equals the -1 default stored for a
        // first run, so the platform counts as stale.
        int version = 0;
        try
        {
            String packageName = context.getPackageName();
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } // try
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        } // catch
        return version;
    } // getAppVersionCode
//----------------------------------------------------------------------------------
    private static String getOsSignature()
    {
        // Joins release, incremental build and SDK level with no separator. For example "10",
        // "abc123" and 29 give "10abc12329".
        return(Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL + Build.VERSION.SDK_INT);
    } // getOsSignature
//----------------------------------------------------------------------------------
    public static boolean isPlatformBenchmarkUpToDate( Context appContext )
    {
        // A missing key reads as -1 or the empty string, so a first run always counts as stale.
        boolean appVersionChanged = ( appContext.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getInt("lastAppVersionCode", -1) != getAppVersionCode(appContext) );
        boolean osVersionChanged = ( appContext.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastOSSignature", "").equalsIgnoreCase(getOsSignature()) == false );
        // getSdkVersion may load the license here. If it returns null, equals is false and the
        // platform counts as stale.
        boolean sdkVersionChanged = ( appContext.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastSDKVersion", "").equals(getSdkVersion(appContext)) == false );
        // True only when app version, OS signature and SDK version all match the values stored by
        // the last successful benchmark.
        return( (false == appVersionChanged) && (false == osVersionChanged) && (false == sdkVersionChanged) );
    }
//----------------------------------------------------------------------------------
    /* Extracts the "dc=" asset files of the given asset folder and returns the local folder */
    private static String resolveAssetPath( Context appContext, String path )
    {
        // Only paths containing /android_asset/ are rewritten. Any other path, including null, is
        // returned unchanged.
        if ( (path != null) && path.contains("/android_asset/") && (appContext != null) )
        {
            File filesDir = appContext.getFilesDir();
            // Extraction runs once per process. Later calls skip straight to returning the
            // tmpforqp folder.
            if ( !assetsExtracted )
            {
                String assetDir = path.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");
                AssetManager assets;
                String[] names;
                try
                {
                    assets = appContext.getAssets();
                    String listDir;
                    // Strips one trailing slash for listing. Files are opened below the folder
                    // with or without that slash.
                    if ( (assetDir.length() > 0) && (assetDir.charAt(assetDir.length() - 1) == '/') )
                    {
                        listDir = assetDir.substring(0, assetDir.length() - 1);
                    }
                    else
                    {
                        listDir = assetDir;
                    }
                    names = assets.list(listDir);
                }
                catch (IOException e)
                {
                    // A listing failure returns null and leaves assetsExtracted false, so the next
                    // call tries again.
                    return null;
                }
                if ( names.length > 0 )
                {
                    for ( int index = 0; index < names.length; index++ )
                    {
                        String name = names[index];
                        // Only entries whose names start with dc= are copied. Everything else in
                        // the folder is ignored.
                        if ( (name != null) && name.startsWith("dc=") )
                        {
                            try
                            {
                                InputStream fileIn = assets.open((assetDir.length() > 0 && !assetDir.endsWith("/") ? assetDir + "/" : assetDir) + name);
                                File tmpFile = new File(filesDir.getAbsolutePath() + "/tmpforqp/" + name);
                                // mkdir creates only the tmpforqp level. filesDir itself is
                                // expected to exist.
                                tmpFile.getParentFile().mkdir();
                                OutputStream osp = new FileOutputStream(tmpFile);
                                byte buffer[] = new byte[1024];
                                int sz;
                                while ( (sz = fileIn.read(buffer)) > 0 )
                                {
                                    osp.write(buffer, 0, sz);
                                }
                                osp.close();
                                fileIn.close();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                    }
                }
                // Set even when single copies failed, so missing files are not retried in this
                // process.
                assetsExtracted = true;
            }
            // The caller gets the local folder, not a file. For example, the certificate path
            // becomes the files directory plus /tmpforqp.
            path = filesDir.getAbsolutePath() + "/tmpforqp";
        }
        return path;
    }
//----------------------------------------------------------------------------------
    private String copyAssetToFiles( String assetFileName )
    {
        // Only asset paths are copied. Anything else, including null, is returned as given.
        if ( (assetFileName != null) && assetFileName.contains("/android_asset/") )
        {
            String assetName = assetFileName.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");

            File filesDir = appContext.getFilesDir();
            AssetManager assets = appContext.getAssets();

            try
            {
                InputStream fileIn = assets.open(assetName);
                // Every copy goes to the same fixed file name, so each call overwrites the
                // previous copy.
                String absoluteFileName = filesDir.getAbsolutePath() + "/FaasDbOfflineCopy.zip";
                File tmpFile = new File(absoluteFileName);

                OutputStream osp = new FileOutputStream(tmpFile);
                byte buffer[] = new byte[1024];
                int sz;
                while ( (sz = fileIn.read(buffer)) > 0 )
                {
                    osp.write(buffer, 0, sz);
                }
                osp.close();
                fileIn.close();

                // The local copy's path goes to LVFragmentationManager.setOfflineMode in place of
                // the asset path.
                return(absoluteFileName);
            }
            catch (IOException e1)
            {
            }
        }
        // Reached for non-asset input or a failed copy. The original string is returned unchanged.
        return(assetFileName);
    }
//----------------------------------------------------------------------------------
    private void applyDisplayConfig( Context appContext )
    {
        /* Adaptive bitrate related */
        if ( maxSwBitrate < 0 )
        {
            // Only unset, negative limits are filled, so values kept on the instance survive
            // reset, which calls this again.
            maxSwBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(appContext, false);
        }
        if ( maxHwBitrate < 0 )
        {
            maxHwBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(appContext, true);
        }

        int height;
        // When the display feature query returns true, the height cap is removed with -1.
        if ( true == SqNfMPGDFGDHDZARDDEOUA12301s(featureDisplayFlag) )
        {
            height = -1;
        }
        else
        {
            LVSystemInfo info = LVSystemInfoRetriever.getSystemInfo(appContext);
            // Screens at least 720 px tall use their own height, and shorter ones use 640. A 600
            // px screen gives 640, and a 1080 px screen gives 1080.
            height = (720 <= info.screenHeight) ? info.screenHeight : 640;
        } // if
        maxPlayableHeight = height;

        // The native side gets both bitrate limits and the height cap in one call.
        SqNfMPGDFGDHDZARDDEOUA12302g(maxSwBitrate, maxHwBitrate, maxPlayableHeight);
    } // applyDisplayConfig
//----------------------------------------------------------------------------------
    private void sendDebugInfo( boolean showInfo )
    {
        // The view is read once into tmp, but the invoke still uses the field. A concurrent detach
        // then fails the call, and that failure is swallowed by the catch.
        LVSurfaceView tmp = surfaceView;
        try
        {
            if ( null != tmp )
            {
                if ( showInfo && (playbackSessionReport != null) )
                {
                    // Builds a multi-line overlay. Bitrates are divided by 1000 and shown as kbps,
                    // so 2500000 becomes 2500kbps. The buffer level is shown in ms, and the
                    // session report summary comes last.
                    String infoStr = "url:" + getStreamURL() + "\nmaxSwBr:" + maxSwBitrate + "kbps,maxHwBr:" + maxHwBitrate
                            + "kbps,maxPlayableHeight:" + maxPlayableHeight + "\nr:" + getVideoWidth() + "x" + getVideoHeight()
                            + ",alt:" + getHttpStreamingAlternateBitrate() / 1000 + "kbps(" + alternateSwitchesDown + "/" + alternateSwitchesUp + "),bw:"
                            + getHttpStreamingCurrentBitrate() / 1000 + "kbps,buf:" + getCurrentBufferLevel()
                            + "ms\ndispMode:" + displayMode + ",codecType:" + codecTypeName + playbackSessionReport.getSummary();
                    showPlayerInfoMethod.invoke(surfaceView, infoStr);
                }
                else
                {
                    // Passing a null string tells the view to hide the info overlay. The array
                    // wrapper keeps invoke from reading null as no arguments.
                    showPlayerInfoMethod.invoke(surfaceView, new Object[] {null});
                }
            }
        }
        catch (Exception e)
        {
        }
    }
//----------------------------------------------------------------------------------
    private void flushSessionReport()
    {
        // Pauses the session before displaying it, so the shown data includes the time up to now.
        if ( null != playbackSessionReport )
        {
            playbackSessionReport.pauseSession();
        }

        if ( null != playbackSessionReport )
        {
            playbackSessionReport.displayCurrentData();
        }
    }
//----------------------------------------------------------------------------------
    private void attachSurfaceView( LVSurfaceView surfaceView2, int mediaCodecSurfaceViewType )
    {
        // Before initializePlayback sets surfaceDetached, a non-null view is only recorded. The
        // native binding is done later when performOpen calls this again.
        if ( (false == surfaceDetached) && (null != surfaceView2) )
        {
            surfaceView = surfaceView2;
        }
        else
        {
            // A null view always ends up in the else-if below and clears the current view.
            if ( null != surfaceView2 )
            {
                surfaceView2.isSurfaceValid();
                surfaceView = surfaceView2;

                // When the view reports that selection, the keep-screen-on flag is refreshed on it
                // right away.
                if ( surfaceView.isAmlogicSurfaceViewSelected() )
                {
                    updateScreenOn();
                }

                boolean reconfigureLayouts = false;
                boolean weAttached = false;
                // Type 0 is the normal video view and type 1 the scrubbing view. Both use GL
                // rendering.
                if ( (0 == mediaCodecSurfaceViewType) || (1 == mediaCodecSurfaceViewType) )
                {
                    // The GL view is used only when the surface is valid, the view has one, and no
                    // GL failure has been flagged. Otherwise GL rendering is rebuilt.
                    if ( surfaceView2.isSurfaceValid() && (null != surfaceView2.getGLSurfaceView()) && (true != glRenderingFailed) )
                    {
                        mVideoViewOpenGL = surfaceView.getGLSurfaceView();
                        mVideoViewOpenGL.setRendererDeletedListener(new RendererDeletedHandler(this));
                        // Layouts are reconfigured only when a different view was attached before.
                        reconfigureLayouts = (null != attachedSurfaceView) && (attachedSurfaceView != surfaceView);
                        weAttached = true;
                    }
                    else
                    {
                        try
                        {
                            // A rebuild that does not throw clears the shared failure flag and
                            // forces layout reconfiguration.
                            rebuildGlMethod.invoke(surfaceView2, eventHandler);
                            glRenderingFailed = false;
                            reconfigureLayouts = true;
                        }
                        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
                        {
                        }
                    }
                }

                boolean updateSurfaceInfo = true;
                // Codec surfaces are prepared only for type 0 on API 16 or later. The native query
                // chooses between the TextureView path and the SurfaceView path.
                if ( (0 == mediaCodecSurfaceViewType) && (16 <= systemInfo.androidVersion) )
                {
                    if ( SqNfMPGDFGDHDZARDDEOUA12302i(systemInfo) )
                    {
                        // An existing SurfaceTexture is handed to the new view, so the codec
                        // output keeps going to the same texture.
                        if ( null != mSurfaceTextureMediaCodec )
                        {
                            try
                            {
                                setSurfaceTextureMethod.invoke(surfaceView2, eventHandler, mSurfaceTextureMediaCodec);
                            }
                            catch (IllegalAccessException | IllegalArgumentException e)
                            {
                            }
                            catch (InvocationTargetException e)
                            {
                                e.getCause();
                            }
                            catch (NullPointerException e)
                            {
                            }
                            // When the texture is reused, the native side is told of the change
                            // only if the GL path attached in this call.
                            updateSurfaceInfo = weAttached;
                        }
                        else
                        {
                            try
                            {
                                // The first attach takes the TextureView's SurfaceTexture and
                                // wraps it in a Surface for the codec.
                                mSurfaceTextureMediaCodec = ((TextureView) surfaceView2.getMediaCodecTextureView()).getSurfaceTexture();
                            }
                            catch (NullPointerException e)
                            {
                                // The method returns early when the TextureView is missing or not
                                // yet available. surfaceView has already changed, but the native
                                // side, the display mode and the keep-screen-on flag are left as
                                // they were.
                                return;
                            }
                            if ( null == mSurfaceTextureMediaCodec )
                            {
                                return;
                            }
                            mSurface = new Surface((SurfaceTexture) mSurfaceTextureMediaCodec);
                        }
                    }
                    else if ( null != surfaceView2.getMediaCodecSurfaceView() )
                    {
                        // The codec SurfaceView path takes the holder's Surface directly.
                        mSurface = surfaceView2.getMediaCodecSurfaceView().getHolder().getSurface();
                    }
                    else
                    {
                        // When neither codec view exists, the native side is told only if the GL
                        // path attached.
                        updateSurfaceInfo = weAttached;
                    }
                }
                else
                {
                    updateSurfaceInfo = weAttached;
                }

                if ( reconfigureLayouts )
                {
                    try
                    {
                        reconfigureLayoutsMethod.invoke(surfaceView, layoutHint);
                    }
                    catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
                    {
                    }
                }

                // The native side must see the new surface before the previous view is disabled.
                // The view is recorded as attached only after both steps.
                if ( updateSurfaceInfo )
                {
                    /* Gives feedback to the native surface layer */
                    SqNfMPGDFGDHDZARDDEOUA123007(systemInfo);
                    // The old view is disabled only when a different view replaces it, so
                    // attaching the same view twice leaves it running.
                    if ( (null != attachedSurfaceView) && (attachedSurfaceView != surfaceView) )
                    {
                        try
                        {
                            disableSurfaceMethod.invoke(attachedSurfaceView);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    attachedSurfaceView = surfaceView;
                }
                // Applies the stored display mode to the new view, so a replaced view keeps the
                // fit, stretch or crop setting.
                changeDisplayMode(displayMode);
            }
            else if ( null != surfaceView )
            {
                // In this branch, updateScreenOn runs while surfaceView still points at the old
                // view, so its flag is refreshed before the reference is dropped.
                if ( surfaceView.isAmlogicSurfaceViewSelected() )
                {
                    updateScreenOn();
                    surfaceView = null;
                }

                surfaceView = null;

                if ( (0 == mediaCodecSurfaceViewType) || (1 == mediaCodecSurfaceViewType) )
                {
                    mVideoViewOpenGL = null;
                }

                // The native side is told there is no surface. attachedSurfaceView is left as it
                // was, which lets prepareAsync attach it again after suspend.
                mSurface = null;
                SqNfMPGDFGDHDZARDDEOUA123007(systemInfo);
            }
            updateScreenOn();
        }
    }
//----------------------------------------------------------------------------------
    private void applyFingerprint( LVFingerprintData fingerprintData )
    {
        LVSurfaceView tmp = surfaceView;
        try
        {
            if ( null != tmp )
            {
                if ( null != fingerprintData )
                {
                    setFingerprintBitmapMethod.invoke(surfaceView, fingerprintData.getBuffer(), fingerprintData.getWidth(),
                            fingerprintData.getHeight(), fingerprintData.getPositionX(), fingerprintData.getPositionY());
                }
                else
                {
                    // Null fingerprint data clears the overlay with an empty buffer and zero size
                    // and position.
                    setFingerprintBitmapMethod.invoke(surfaceView, null, 0, 0, 0, 0);
                }
            }
        }
        catch (Exception e)
        {
        }
    }
//----------------------------------------------------------------------------------
    private void setPlayerState( LVMediaPlayer$PlaybackState newState )
    {
        // Keeps one step of history, which handleBufferingUpdate uses to return to the state that
        // came before buffering.
        previousState = currentState;
        currentState = newState;
    }
//----------------------------------------------------------------------------------
    private void setWakeLockHeld( boolean enable )
    {
        // Acquire and release happen only on a change, so repeated calls are harmless. With no
        // wake lock set, only the request flag and the screen flag change.
        if ( null != wakeLock )
        {
            if ( enable && !wakeLock.isHeld() )
            {
                wakeLock.acquire();
            }
            else if ( !enable && wakeLock.isHeld() )
            {
                wakeLock.release();
            }
        }
        // The request is remembered even without a wake lock, because keep-screen-on depends on
        // it.
        wakeLockRequested = enable;
        updateScreenOn();
    }
//----------------------------------------------------------------------------------
    private void updateScreenOn()
    {
        if ( null != surfaceView )
        {
            // The screen stays on only while both setScreenOnWhilePlaying is on and playback has
            // requested the wake lock.
            surfaceView.setKeepScreenOn(screenOnWhilePlaying && wakeLockRequested);
        }
    }
//----------------------------------------------------------------------------------
    /* Updates the live position from the native position and the live seeking window */
    final void refreshLiveWindow()
    {
        // liveOffset is the position minus the window start. A position of 90000 ms with the
        // window starting at 30000 ms gives 60000. Without a window, liveOffset keeps its old
        // value.
        currentLiveEdge = SqNfMPGDFGDHDZARDDEOUA12300O();
        liveSeekingWindow = getHttpStreamingLiveSeekingWindow();
        if ( null != liveSeekingWindow )
        {
            liveOffset = currentLiveEdge - liveSeekingWindow[0];
        }
    }

    /**
     * Updates only the window. Unlike refreshLiveWindow, it leaves the position and liveOffset
     * alone.
     */
    final void refreshLiveSeekingWindow()
    {
        liveSeekingWindow = getHttpStreamingLiveSeekingWindow();
    }
//----------------------------------------------------------------------------------
    //-------------------------
    // Event helpers
    //-------------------------
    static void handleCompletion( LVMediaPlayer player )
    {
        // Completion stops session time. In live-seek mode the tracked state returns to STOPPED
        // and the offsets reset, so the next start measures again from the live position.
        if ( player.playbackSessionReport != null )
        {
            player.playbackSessionReport.pauseSession();
        }
        if ( player.apiModeForLiveSeek )
        {
            player.setPlayerState(LVMediaPlayer$PlaybackState.STOPPED);
            player.pausedDuration = 0;
            player.liveOffset = 0;
        }
    }

    /**
     * Releases the wake lock and turns off keep-screen-on through the shared setter.
     */
    static void releaseWakeLock( LVMediaPlayer player )
    {
        player.setWakeLockHeld(false);
    }

    static void handleSeekComplete( LVMediaPlayer player )
    {
        // When not HTTP streaming, seek completion itself ends the pending seek. When HTTP
        // streaming, a 100 % buffering update ends it.
        if ( !player.httpStreamingActive )
        {
            player.seekPending = false;
        }
        // In live-seek mode the paused time is cleared and the offset is recomputed from the new
        // position.
        if ( player.apiModeForLiveSeek )
        {
            player.pausedDuration = 0;
            player.refreshLiveWindow();
        }
    }

    static void showDebugInfo( LVMediaPlayer player )
    {
        player.sendDebugInfo(true);
    }

    static void createSurfacePlayer( LVMediaPlayer player )
    {
        // A released player falls back to CREATED without touching the view.
        if ( player.released )
        {
            player.playerState = LVMediaPlayer$PlaybackState.CREATED;
        }
        else
        {
            if ( player.surfaceView != null )
            {
                try
                {
                    // The view gets the native codec type, read without an update, and the event
                    // handler. Any reflection failure is swallowed.
                    player.createSurfacePlayerMethod.invoke(player.surfaceView, player.SqNfMPGDFGDHDZARDDEOUA12302h(player.systemInfo, false), player.eventHandler);
                }
                catch (Exception e)
                {
                }
            }
            // released is checked again because reset or suspend may set it during the call. In
            // that case the state is reset to CREATED as well.
            if ( player.released )
            {
                player.playerState = LVMediaPlayer$PlaybackState.CREATED;
            }
        }
    }

    static void performOpen( LVMediaPlayer player )
    {
        if ( !player.released )
        {
            try
            {
                // surfaceDetached is true by now, so this call binds the recorded view to the
                // native side.
                player.attachSurfaceView(player.surfaceView, 0);
                // On the first open after a reset, old frames are hidden unless
                // setClearVideoViewAtReset(false) was called.
                if ( player.resetPending && player.clearVideoViewAtReset && (player.surfaceView != null) )
                {
                    try
                    {
                        player.hidePlayerLayoutsMethod.invoke(player.surfaceView);
                    }
                    catch (Exception e)
                    {
                    }
                }
                // The state leaves PREOPENING before the native open, and that ends the wait loops
                // in reset and suspend.
                player.playerState = LVMediaPlayer$PlaybackState.OPENING;
                player.SqNfMPGDFGDHDZARDDEOUA123008();
            }
            catch (IllegalStateException e)
            {
                if ( player.eventHandler != null )
                {
                    // A failed open is reported as message 100 with arg1 MEDIA_INFO_GENERIC and
                    // arg2 MEDIA_ERROR_ILLEGAL_STATE.
                    Message message = player.eventHandler.obtainMessage(100);
                    message.arg1 = MEDIA_INFO_GENERIC;
                    message.arg2 = MEDIA_ERROR_ILLEGAL_STATE;
                    player.eventHandler.sendMessage(message);
                }
            }
        }
        // If the open was skipped, the state would stay PREOPENING. Setting it back to CREATED
        // keeps reset and suspend from waiting their full second.
        if ( LVMediaPlayer$PlaybackState.PREOPENING == player.playerState )
        {
            player.playerState = LVMediaPlayer$PlaybackState.CREATED;
        }
    }

    /**
     * Records the termination code in the report, and in live-seek mode returns the tracked state
     * to STOPPED.
     */
    static void handleError( LVMediaPlayer player, int what, int extra )
    {
        if ( player.playbackSessionReport != null )
        {
            player.playbackSessionReport.pauseSession();
            String reason = "";
            switch ( what )
            {
            case 1:
                // For what 1, " VMX" is added only when every bit of that mask is set in extra.
                if ( (extra & 0x85040000) == 0x85040000 )
                {
                    reason = " VMX";
                }
                break;
            case MEDIA_ERROR_SERVER_DIED:
                reason = " Server died";
                break;
            case MEDIA_ERROR_SD_ACTIVATED:
                reason = " SD activated";
                break;
            // For what 1000, only the HD and alternate extras add a reason. Other extras leave it
            // empty.
            case 1000:
                if ( MEDIA_INFO_HD_DECODING_NOT_SUPPORTED == extra )
                {
                    reason = " HD not supported";
                    break;
                }
                if ( MEDIA_ERROR_NO_ATERNATE_SUPPORTED == extra )
                {
                    reason = " No alternate supported";
                }
                break;
            // what 4000 with extra 4001 gives " Network down", with 4002 gives " Network no file",
            // and with anything else gives " Network".
            case MEDIA_INFO_NETWORK:
                reason = " Network";
                if ( MEDIA_INFO_NETWORK_DOWN == extra )
                {
                    reason = " Network" + " down";
                    break;
                }
                if ( MEDIA_INFO_NETWORK_NO_FILE == extra )
                {
                    reason = " Network" + " no file";
                }
                break;
            default:
                break;
            }
            // The code is written as lowercase hex. For example what 100 and extra 0 give "0x64 &
            // 0x0 Server died". Once this value is non-empty, getPlaybackSessionReport returns
            // null.
            player.playbackSessionReport.newValue("terminated_code", "0x" + Integer.toHexString(what) + " & 0x" + Integer.toHexString(extra) + reason);
        }
        if ( player.apiModeForLiveSeek )
        {
            player.setPlayerState(LVMediaPlayer$PlaybackState.STOPPED);
            player.pausedDuration = 0;
            player.liveOffset = 0;
        }
    }

    /**
     * arg1 2201 clears every subtitle whenever a view is present, even with the on-screen renderer
     * off. Any other code reaches the view only while subtitlesOsdEnabled is true.
     */
    static void handleSubtitleMessage( LVMediaPlayer player, Message msg )
    {
        /* 2201 clears all subtitles */
        if ( (2201 == msg.arg1) && (player.surfaceView != null) )
        {
            player.surfaceView.clearAllSubtitles();
        }
        else if ( player.subtitlesOsdEnabled )
        {
            LVSubtitle subtitle = null;
            // Subtitle text is fetched only on MEDIA_INFO_SUBTITLE_BEGIN, using arg2 as the
            // channel id. End and other events pass a null subtitle.
            if ( MEDIA_INFO_SUBTITLE_BEGIN == msg.arg1 )
            {
                try
                {
                    subtitle = player.getSubtitle(msg.arg2);
                }
                catch (UnsupportedEncodingException e)
                {
                }
            }
            if ( player.surfaceView != null )
            {
                player.surfaceView.processSubtitleEvent(msg.arg1, msg.arg2, subtitle);
            }
        }
    }

    /**
     * Attaches the view as type 1, which skips the codec surface setup in attachSurfaceView.
     */
    static void setScrubbingView( LVMediaPlayer player, LVSurfaceView view )
    {
        player.attachSurfaceView(view, 1);
    }

    static void updateFingerprint( LVMediaPlayer player, LVFingerprintData data )
    {
        player.applyFingerprint(data);
    }

    /**
     * Sets the shared flag so every instance rebuilds GL rendering on its next attach.
     */
    static boolean markGlRenderingFailed()
    {
        glRenderingFailed = true;
        return true;
    }

    /* Runs the preparation steps before opening; returns false if the player got released meanwhile */
    static boolean initializePlayback( LVMediaPlayer player )
    {
        if ( player.released )
        {
            return false;
        }
        // The preference value is 1 once any check reported it. From then on the native check is
        // skipped.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(player.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        int rootedDevice = prefs.getInt("ROOT_BUFFER", 0);
        // Each open starts a new session report. It is marked OFFLINE when the data source
        // contains the loopback address.
        player.playbackSessionReport = new LVPlaybackSessionReport(player.appContext);
        if ( (player.dataSource != null) && player.dataSource.contains("127.0.0.1") && (player.playbackSessionReport != null) )
        {
            player.playbackSessionReport.newValue("network_type", "OFFLINE");
        }
        // The native check runs only until it once stores 1, and the result is written back to the
        // preferences every time.
        if ( 1 != rootedDevice )
        {
            rootedDevice = player.SqNfMPGDFGDHDZARDDEOUA12300x();
        }
        editor.putInt("ROOT_BUFFER", rootedDevice);
        editor.commit();
        if ( player.playbackSessionReport != null )
        {
            player.playbackSessionReport.newValue("rooted_device", rootedDevice);
        }
        if ( player.playbackSessionReport != null )
        {
            player.playbackSessionReport.startSession();
        }
        // released is tested between stages because reset and suspend set it from another thread.
        // Returning false stops the open before the next stage.
        if ( player.released )
        {
            return false;
        }
        // A stale fingerprint triggers the benchmark inline. Message 200 carries
        // MEDIA_INFO_BENCHMARK with started, then done or fail.
        if ( !isPlatformBenchmarkUpToDate(player.appContext) )
        {
            player.eventHandler.sendMessage(Message.obtain(player.eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_STARTED));
            // bSkipTest is true because this player is already in liveInstances and would
            // otherwise block its own run.
            if ( runBenchmark(player.appContext, false, true, player.videoExperienceBenchmarkEnabled) )
            {
                player.eventHandler.sendMessage(Message.obtain(player.eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_DONE));
            }
            else
            {
                player.eventHandler.sendMessage(Message.obtain(player.eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_FAIL));
            }
        }
        if ( player.released )
        {
            return false;
        }
        LVFragmentationManager.getCodecTypeException(player.appContext, true);
        if ( player.released )
        {
            return false;
        }
        // The override is reset, and then system info is fetched again, so each open decides the
        // codec afresh.
        player.systemInfo.codecTypeException = CODECS_TYPE_UNKNOWN;
        player.systemInfo = LVSystemInfoRetriever.getSystemInfo(player.appContext);
        // Overrides are applied only where the platform allows them. MediaCodec types need API 16
        // or higher, the other hardware types need API 19 or lower, and CODECS_TYPE_AML needs
        // library support. An override that is not allowed leaves the codec unset.
        if ( player.codecTypeOverride > 0 )
        {
            boolean allowed;
            switch ( player.codecTypeOverride )
            {
            case CODECS_TYPE_HW_MC_TU:
            case CODECS_TYPE_HW_MC_NT:
            case CODECS_TYPE_HW_MC_TU_TV:
                allowed = Build.VERSION.SDK_INT >= 16;
                break;
            case CODECS_TYPE_HW_SF_TU:
            case CODECS_TYPE_HW_SF_NT:
                allowed = Build.VERSION.SDK_INT <= 19;
                break;
            case CODECS_TYPE_AML:
                allowed = LVLibraryLoader.isAmlogicSupported();
                break;
            default:
                allowed = true;
                break;
            }
            if ( allowed )
            {
                player.systemInfo.codecTypeException = player.codecTypeOverride;
            }
        }
        else if ( player.systemInfo.isEmulator && (LVUtils.SDK_INT < 23) )
        {
            player.systemInfo.codecTypeException = CODECS_TYPE_SW;
        }
        if ( player.released )
        {
            return false;
        }
        // The native side gets the final system info before the view is bound, and then
        // surfaceDetached lets attachSurfaceView do full binding.
        player.SqNfMPGDFGDHDZARDDEOUA12302L(player.systemInfo);
        player.surfaceDetached = true;
        if ( player.released )
        {
            return false;
        }
        player.SqNfMPGDFGDHDZARDDEOUA123037();
        if ( player.released )
        {
            return false;
        }
        LVSystemInfoRetriever.executeLongBenchmarks(false);
        String version = LVMediaPlayer.mSDKVersionStatic;
        // When the version contains the marker, the part after it, up to the first underscore, is
        // kept. For example a marker followed by 4.2.1_x gives 4.2.1.
        if ( (null != version) && version.contains("QuickPlayer-") )
        {
            String trimString = version.split("QuickPlayer-")[1];
            if ( trimString != null )
            {
                version = trimString.split("_")[0];
            }
        }
        // Dots become underscores, so 4.2.1 is sent as 4_2_1.
        String formattedVersion = (null != version) ? version.replace(".", "_") : null;
        if ( (null != formattedVersion) && (true == LVFragmentationManager.isFragmentationReportRequired(player.appContext, formattedVersion)) )
        {
            LVFragmentationManager.sendFragmentationReport(player.appContext, formattedVersion);
        }
        if ( player.released )
        {
            return false;
        }
        if ( player.released )
        {
            return false;
        }
        // The first buffering phase counts as a pending seek, so partial percentages before the
        // first 100 % are not recorded as rebuffering.
        player.seekPending = true;
        return true;
    }

    static void handleInfo( LVMediaPlayer player, int what, int extra )
    {
        // HTTP streaming events are recorded only while a session report exists. That same
        // condition is what sets httpStreamingActive.
        if ( (player.playbackSessionReport != null) && (MEDIA_INFO_HTTP_STREAMING == what) )
        {
            player.httpStreamingActive = true;
            if ( MEDIA_INFO_EVENT_PLAYLIST_START == extra )
            {
                player.playbackSessionReport.newValue("session_type", "EVENT");
            }
            else if ( MEDIA_INFO_ALTERNATE_CHANGE == extra )
            {
                Integer alternateBitrate = player.getHttpStreamingAlternateBitrate();
                player.playbackSessionReport.newValue("new_alt_bitrate", alternateBitrate);
            }
            else if ( MEDIA_INFO_CURRENT_BITRATE == extra )
            {
                player.playbackSessionReport.newValue("bandwidth", player.getHttpStreamingCurrentBitrate());
            }
            else if ( MEDIA_INFO_DURATION_CHANGED == extra )
            {
                player.playbackSessionReport.newValue("content_duration", player.getDuration() / 1000);
            }
        }
        // After an alternate change, the aspect ratio and display mode are applied again, because
        // the new alternate may have a different resolution.
        if ( (player.surfaceView != null) && (what == MEDIA_INFO_HTTP_STREAMING) && (extra == MEDIA_INFO_ALTERNATE_CHANGE) )
        {
            try
            {
                player.setAspectRatioMethod.invoke(player.surfaceView, player.SqNfMPGDFGDHDZARDDEOUA123017());
            }
            catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException e)
            {
            }
            player.surfaceView.changeDisplayMode(player.displayMode, player.getVideoWidth(), player.getVideoHeight());
        }
        // A live-seeking playlist update refreshes only the window. liveOffset is left for the
        // next buffering or seek event.
        if ( player.apiModeForLiveSeek && (MEDIA_INFO_HTTP_STREAMING == what) && (MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST == extra) )
        {
            player.refreshLiveSeekingWindow();
        }
    }

    /**
     * A null crypto object is ignored. Otherwise it is passed to the native side as given.
     */
    static void applyMediaCrypto( LVMediaPlayer player, MediaCrypto crypto )
    {
        if ( crypto != null )
        {
            player.SqNfMPGDFGDHDZARDDEOUA123034(crypto);
        }
    }

    static void handleBufferingUpdate( LVMediaPlayer player, int percent )
    {
        if ( player.playbackSessionReport != null )
        {
            // 100 % ends buffering in the report and also closes any pending seek.
            if ( percent >= 100 )
            {
                player.playbackSessionReport.newValue("end_buffering", null);
                player.seekPending = false;
            }
            else if ( !player.seekPending )
            {
                player.playbackSessionReport.newValue("new_buffering", percent);
            }
        }
        if ( player.apiModeForLiveSeek )
        {
            // When buffering ends in live-seek mode, the buffering time is added to
            // pausedDuration. If buffering began at 1000 ms and ends at 3500 ms, 2500 is added.
            if ( percent >= 100 )
            {
                if ( player.currentState == LVMediaPlayer$PlaybackState.BUFFERING )
                {
                    player.setPlayerState(player.previousState);
                    player.pausedDuration += (int) (System.currentTimeMillis() - player.stateChangeTime);
                }
                player.refreshLiveWindow();
            }
            else
            {
                // The start time is taken only on entry into buffering, so repeated partial
                // updates do not move it.
                if ( player.currentState != LVMediaPlayer$PlaybackState.BUFFERING )
                {
                    player.stateChangeTime = System.currentTimeMillis();
                    player.setPlayerState(LVMediaPlayer$PlaybackState.BUFFERING);
                }
                player.refreshLiveWindow();
            }
        }
    }

    static ByteBuffer readPrimaryBuffer( LVMediaPlayer player )
    {
        // The size is queried first. When it is zero or less, null is returned and no buffer is
        // allocated.
        int size = player.SqNfMPGDFGDHDZARDDEOUA123030Size();
        ByteBuffer buffer;
        if ( size <= 0 )
        {
            buffer = null;
        }
        else
        {
            // A direct buffer of exactly that size is filled by the native side. The same pattern
            // reads the secondary and ID3 buffers.
            buffer = ByteBuffer.allocateDirect(size);
            if ( buffer != null )
            {
                player.SqNfMPGDFGDHDZARDDEOUA123030(buffer, size);
            }
        }
        return buffer;
    }

    static void reconfigureLayouts( LVMediaPlayer player, int hint )
    {
        // Reflection failures are swallowed, and with no view the call does nothing.
        if ( player.surfaceView != null )
        {
            try
            {
                player.reconfigureLayoutsMethod.invoke(player.surfaceView, hint);
            }
            catch (Exception e)
            {
            }
        }
    }

    static ByteBuffer readSecondaryBuffer( LVMediaPlayer player )
    {
        int size = player.SqNfMPGDFGDHDZARDDEOUA123032Size();
        ByteBuffer buffer;
        if ( size <= 0 )
        {
            buffer = null;
        }
        else
        {
            buffer = ByteBuffer.allocateDirect(size);
            if ( buffer != null )
            {
                player.SqNfMPGDFGDHDZARDDEOUA123032(buffer, size);
            }
        }
        return buffer;
    }

    static void reportSessionInfo( LVMediaPlayer player )
    {
        if ( player.playbackSessionReport != null )
        {
            int duration = player.getDuration();
            // A duration of 0 is taken as live content, reported as LIVE with duration -1.
            // Otherwise the content is VOD, with the duration in whole seconds, so 125000 ms is
            // reported as 125.
            if ( duration == 0 )
            {
                player.playbackSessionReport.newValue("session_type", "LIVE");
                player.playbackSessionReport.newValue("content_duration", -1);
            }
            else
            {
                player.playbackSessionReport.newValue("session_type", "VOD");
                player.playbackSessionReport.newValue("content_duration", duration / 1000);
            }
            // Every codec type except CODECS_TYPE_SW counts as hardware. This call also refreshes
            // codecTypeName.
            if ( CODECS_TYPE_SW != player.getCodecsType() )
            {
                player.playbackSessionReport.newValue("decoder_type", "HW");
            }
            else
            {
                player.playbackSessionReport.newValue("decoder_type", "SW");
            }
            // The native result is mapped to NONE, DISABLED or ENABLED. Any other value records
            // nothing.
            switch ( player.SqNfMPGDFGDHDZARDDEOUA12302p() )
            {
            case 0:
                player.playbackSessionReport.newValue("videoShield", "NONE");
                break;
            case 1:
                player.playbackSessionReport.newValue("videoShield", "DISABLED");
                break;
            case 2:
                player.playbackSessionReport.newValue("videoShield", "ENABLED");
                break;
            default:
                break;
            }
            player.playbackSessionReport.newValue("new_alt_bitrate", player.getHttpStreamingAlternateBitrate());
        }
    }

    static int initAlternateSwitchesDown( LVMediaPlayer player )
    {
        // Starts the down-switch count at 1 and returns that same value.
        player.alternateSwitchesDown = 1;
        return 1;
    }
//----------------------------------------------------------------------------------
    //-------------------------
    // MediaPlayer methods
    //-------------------------
    @Override
    public int getCurrentPosition()
    {
        int result;
        // While casting, the remote client's estimated position is returned.
        if ( castSession != null && isCasting() )
        {
            result = (int) castSession.getRemoteMediaClient().getApproximateStreamPosition();
        }
        else if ( true == apiModeForLiveSeek )
        {
            // In live-seek mode with a window, the position is derived locally. Otherwise it comes
            // from the native side.
            refreshLiveSeekingWindow();
            if ( (true == liveSeekingEnabled) && (null != liveSeekingWindow) )
            {
                switch ( currentState )
                {
                case PAUSED:
                case BUFFERING:
                    // While paused or buffering, the position keeps falling with elapsed time.
                    // With liveOffset 60000, pausedDuration 5000, and a pause that started 2000 ms
                    // ago, the result is 53000.
                    result = (int) (liveOffset - pausedDuration - (System.currentTimeMillis() - stateChangeTime));
                    break;
                case PLAYING:
                    // While playing, the result is liveOffset minus pausedDuration. For example
                    // 60000 and 4000 give 56000.
                    result = liveOffset - pausedDuration;
                    break;
                default:
                    // STOPPED and any other tracked state report 0.
                    result = 0;
                    break;
                }
            } // if
            else
            {
                result = SqNfMPGDFGDHDZARDDEOUA12300O();
            }
        }
        else
        {
            result = SqNfMPGDFGDHDZARDDEOUA12300O();
        } // if
        // Only positive values are kept, so lastPositionMs holds the last real position.
        if ( result > 0 )
        {
            lastPositionMs = result;
        }
        return(result);
    }

    /**
     * Retrieves the current time synchronized with the server (UTC).
     */
    public int getCurrentUTCTime()
    {
        return SqNfMPGDFGDHDZARDDEOUA12300p();
    }

    /**
     * Sets the new alternate index.
     * @param id alternate index
     */
    public int setAlternateByIndex( int id )
    {
        // Returns the native result for the given index unchanged.
        return SqNfMPGDFGDHDZARDDEOUA123020(id);
    }
//----------------------------------------------------------------------------------
    public void setCustomMode( Map customMode )
    {
        // Keys are handled in the map's iteration order, and a null map does nothing.
        // Integer-valued keys need Integer objects, or the cast throws ClassCastException.
        if ( customMode != null )
        {
            for ( String key : (Set<String>) customMode.keySet() )
            {
                if ( key.equals("AdaptiveBitrateSensitivity") )
                {
                    int param = (Integer) customMode.get(key);
                    // Sensitivity 1 and 2 become two different native options, and any other value
                    // is ignored.
                    if ( 1 == param )
                    {
                        SqNfMPGDFGDHDZARDDEOUA12302j(1, 0);
                    }
                    else if ( 2 == param )
                    {
                        SqNfMPGDFGDHDZARDDEOUA12302j(3, -1);
                    }
                }
                else if ( key.equals("LiveLatency") )
                {
                    // The latency value goes to option 3, the same option that sensitivity 2 sets
                    // to -1.
                    SqNfMPGDFGDHDZARDDEOUA12302j(3, (Integer) customMode.get(key));
                }
                else if ( key.equals("ZeroLagAlternateSwicthDemo") )
                {
                    // Any value for this key enables it, because the value itself is never read.
                    SqNfMPGDFGDHDZARDDEOUA12302j(2, 0);
                }
                else if ( key.equals("APIModeForHLSLiveSeek") )
                {
                    // Only the value 1 turns live-seek mode on, and any other Integer turns it
                    // off. reset always turns it off again.
                    if ( 1 == ((Integer) customMode.get(key)).intValue() )
                    {
                        apiModeForLiveSeek = true;
                    }
                    else
                    {
                        apiModeForLiveSeek = false;
                    }
                }
                else if ( key.equals("FaasOfflineMode") )
                {
                    // An asset path is first copied to the files directory, and the offline mode
                    // gets the copied path.
                    LVFragmentationManager.setOfflineMode(copyAssetToFiles((String) customMode.get(key)));
                }
                else if ( key.equals("ScrubbingMode") )
                {
                    SqNfMPGDFGDHDZARDDEOUA12302k(key, customMode.get(key));
                }
                else if ( key.equals("CodecType") )
                {
                    // Values 0 to 7 are stored and take effect at the next open. Out-of-range
                    // values are ignored, and 0 clears the override.
                    int codecType = (Integer) customMode.get(key);
                    if ( (codecType >= 0) && (codecType <= 7) )
                    {
                        codecTypeOverride = codecType;
                    }
                }
                else if ( key.equals("AlternativeMediaCodecTime") )
                {
                    SqNfMPGDFGDHDZARDDEOUA12302k(key, customMode.get(key));
                }
                else
                {
                    // Unrecognised keys go to the native side as key and value.
                    SqNfMPGDFGDHDZARDDEOUA12302k(key, customMode.get(key));
                }
            }
        }
    } // setCustomMode
//----------------------------------------------------------------------------------
    /**
     * Retrieves the information about the alternates of the stream.
     */
    public LVAlternateInfo[] getAlternatesInfo()
    {
        // The native array is cast to the declared element type.
        return((LVAlternateInfo[]) SqNfMPGDFGDHDZARDDEOUA12301z());
    }

    /**
     * Retrieves the current video experience mode.
     */
    public int getVideoExperienceMode()
    {
        return(SqNfMPGDFGDHDZARDDEOUA123025());
    }

    /**
     * Sets the video experience mode.
     * @param mode The new mode to use
     */
    public void setVideoExperienceMode( int mode )
    {
        // Out-of-range modes are dropped without notice.
        if ( (VIDEO_EXPERIENCE_OFF == mode) || (VIDEO_EXPERIENCE_HD == mode) || (VIDEO_EXPERIENCE_SIDE_BY_SIDE == mode) )
        {
            SqNfMPGDFGDHDZARDDEOUA123024(mode);
        }
    }

    /**
     * Sets the video experience configuration.
     * @param mode The mode to use
     * @param memPercentage A percentage between 0 and 100
     */
    public void setVideoExperienceConfig( int mode, int memPercentage )
    {
        if ( ((VIDEO_EXPERIENCE_OFF == mode) || (VIDEO_EXPERIENCE_HD == mode) || (VIDEO_EXPERIENCE_SIDE_BY_SIDE == mode)) && ((0 <= memPercentage) && (100 >= memPercentage)) )
        {
            // Packs the mode into the bits above the low 8 and the percentage into the low 8. Mode
            // 2 with 40 % gives 512 | 40 = 552.
            SqNfMPGDFGDHDZARDDEOUA123023((mode << 8) | memPercentage);
        }
    }

    public boolean canVideoExperienceBeEnabled()
    {
        return(SqNfMPGDFGDHDZARDDEOUA123026());
    }

    /**
     * Takes effect the next time initializePlayback finds the benchmark stale.
     */
    public void setVideoExperienceBenchmarkEnabled( boolean enable )
    {
        videoExperienceBenchmarkEnabled = enable;
    }

    public int getExperienceMetricsFail()
    {
        return SqNfMPGDFGDHDZARDDEOUA12302n();
    }

    public int getExperienceMetricsSuccess()
    {
        return SqNfMPGDFGDHDZARDDEOUA12302m();
    }

    public void addSecondaryContent( LVSecondaryContent content )
    {
        SqNfMPGDFGDHDZARDDEOUA123002(content);
    }

    /**
     * Resumes playback of the primary content.
     */
    public void cancelSecondaryContent()
    {
        SqNfMPGDFGDHDZARDDEOUA123001();
    }

    /**
     * Retrieves the URL of the advertisement web page.
     */
    public String vastClickThrough()
    {
        // The native call runs first, so the click-through URL is current when the field is
        // returned.
        SqNfMPGDFGDHDZARDDEOUA12302y();
        return mClickThroughURL;
    }

    public void vastSetUrl( String url )
    {
        SqNfMPGDFGDHDZARDDEOUA12302w(url);
    }

    public void skipMedia()
    {
        SqNfMPGDFGDHDZARDDEOUA12302x();
    }
//----------------------------------------------------------------------------------
    @Override
    public int getVideoWidth()
    {
        return(SqNfMPGDFGDHDZARDDEOUA123013());
    }

    @Override
    public int getVideoHeight()
    {
        return(SqNfMPGDFGDHDZARDDEOUA123015());
    }
//----------------------------------------------------------------------------------
    public void changeDisplayMode( int mode )
    {
        // The native side is updated first, then the view gets the current pixel aspect ratio and
        // video size. The mode is stored last so later attaches can apply it again.
        SqNfMPGDFGDHDZARDDEOUA123012(mode);

        if ( surfaceView != null )
        {
            try
            {
                // Reflection failures, including a method that could not be found, are swallowed,
                // and the view still receives the display mode below.
                setAspectRatioMethod.invoke(surfaceView, SqNfMPGDFGDHDZARDDEOUA123017());
            }
            catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException e)
            {
            }

            surfaceView.changeDisplayMode(mode, getVideoWidth(), getVideoHeight());
        } // surfaceView
        displayMode = mode;
    } // changeDisplayMode
//----------------------------------------------------------------------------------
    @Override
    protected void finalize()
    {
        // Runs only if the player is collected. It marks the player released and removes it from
        // liveInstances, so a leaked instance stops blocking benchmarks.
        playerState = LVMediaPlayer$PlaybackState.RELEASING;
        released = true;
        liveInstances.remove(this);

        if ( null != lifecycleObserver )
        {
            lifecycleObserver.removeObserver(eventHandler);
            lifecycleObserver = null;
        }

        SqNfMPGDFGDHDZARDDEOUA123010();

        // The report is paused and displayed before the reference is dropped.
        flushSessionReport();
        playbackSessionReport = null;
        super.finalize();
    }

    @Override
    public int getDuration()
    {
        return(SqNfMPGDFGDHDZARDDEOUA12300r());
    }
//----------------------------------------------------------------------------------
    @Override
    public boolean isPlaying()
    {
        // While casting, the local paused flag decides, not the remote state.
        return (castSession != null && isCasting()) ? !castPaused : SqNfMPGDFGDHDZARDDEOUA12300n();
    }

    public boolean isCasting()
    {
        // A session is considered casting only while it reports itself connected.
        return (castSession != null) ? castSession.isConnected() : false;
    }
//----------------------------------------------------------------------------------
    @Override
    public void start()
    {
        // The wake lock is requested before either path, so the screen and CPU stay on while
        // casting too.
        setWakeLockHeld(true);

        if ( castSession != null && isCasting() )
        {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            // A player paused from here is resumed. Otherwise the data source is loaded on the
            // remote side from the start, as buffered video/mp4 with the metadata set by
            // setCastMetadata.
            if ( castPaused )
            {
                remoteMediaClient.play();
                castPaused = false;
            }
            else
            {
                MediaInfo mediaInfo = new MediaInfo.Builder(dataSource)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/mp4")
                        .setMetadata(castMetadata)
                        .build();
                remoteMediaClient.load(mediaInfo, true, 0L);
            }
        }
        else
        {
            if ( true == apiModeForLiveSeek )
            {
                if ( currentState == LVMediaPlayer$PlaybackState.STOPPED )
                {
                    // From STOPPED, the current position seeds liveOffset. With no live state yet,
                    // getCurrentPosition returns the native position, or 0 when a window exists.
                    liveOffset = getCurrentPosition();
                    setPlayerState(LVMediaPlayer$PlaybackState.PLAYING);
                }

                /* Pause --> Resume */
                if ( (currentState == LVMediaPlayer$PlaybackState.PAUSED) && (previousState == LVMediaPlayer$PlaybackState.PLAYING) )
                {
                    // On resume, the whole pause is added to pausedDuration. A pause of 3000 ms
                    // adds 3000.
                    pausedDuration += (int) (System.currentTimeMillis() - stateChangeTime);
                    if ( (true == liveSeekingEnabled) && (true == liveSeekingEnabled) )
                    {
                        // Refreshes the window and the cached position before the state switches
                        // to PLAYING.
                        switch ( currentState )
                        {
                        case PAUSED:
                        case BUFFERING:
                            refreshLiveSeekingWindow();
                            getCurrentPosition();
                            break;
                        default:
                            break;
                        }
                    }
                    setPlayerState(LVMediaPlayer$PlaybackState.PLAYING);
                }
                // Cleared so a later pause takes a new start time.
                stateChangeTime = 0L;
            }

            // Native playback starts only after the live state is set, and the session report
            // resumes after that.
            SqNfMPGDFGDHDZARDDEOUA123009();
            if ( null != playbackSessionReport )
            {
                playbackSessionReport.startSession();
            }
        }
    }
//----------------------------------------------------------------------------------
    public void startAt( double offset )
    {
        setWakeLockHeld(true);

        if ( castSession != null && isCasting() )
        {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if ( castPaused )
            {
                remoteMediaClient.play();
                castPaused = false;
            }
            else
            {
                MediaInfo mediaInfo = new MediaInfo.Builder(dataSource)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/mp4")
                        .setMetadata(castMetadata)
                        .build();
                // Unlike start, a remote load begins at the given offset in ms.
                remoteMediaClient.load(mediaInfo, true, (long) offset);
            }
        }
        else
        {
            if ( null != playbackSessionReport )
            {
                playbackSessionReport.startSession();
            }
            // Here the native start comes before the live state update. The offset, cast to int,
            // becomes liveOffset when starting from STOPPED.
            SqNfMPGDFGDHDZARDDEOUA123009At(offset);

            if ( true == apiModeForLiveSeek )
            {
                if ( currentState == LVMediaPlayer$PlaybackState.STOPPED )
                {
                    liveOffset = (int) offset;
                    setPlayerState(LVMediaPlayer$PlaybackState.PLAYING);
                }

                /* Pause --> Resume */
                if ( (currentState == LVMediaPlayer$PlaybackState.PAUSED) && (previousState == LVMediaPlayer$PlaybackState.PLAYING) )
                {
                    // Here a resume only switches the state, and pausedDuration is left as it was.
                    setPlayerState(LVMediaPlayer$PlaybackState.PLAYING);
                }
                stateChangeTime = 0L;
            }
        }
    }
//----------------------------------------------------------------------------------
    @Override
    public void stop()
    {
        // stop releases the wake lock but leaves the live-seek state and the session report
        // untouched.
        setWakeLockHeld(false);
        SqNfMPGDFGDHDZARDDEOUA12300b();
    }
//----------------------------------------------------------------------------------
    @Override
    public void pause()
    {
        // The session report is paused on both the cast path and the local path.
        setWakeLockHeld(false);

        if ( null != playbackSessionReport )
        {
            playbackSessionReport.pauseSession();
        }

        if ( castSession != null && isCasting() )
        {
            castSession.getRemoteMediaClient().pause();
            castPaused = true;
        }
        else
        {
            SqNfMPGDFGDHDZARDDEOUA12300m();
            // Only a PLAYING live-seek player records the pause start, which later feeds the
            // position and pausedDuration.
            if ( apiModeForLiveSeek && (currentState == LVMediaPlayer$PlaybackState.PLAYING) )
            {
                setPlayerState(LVMediaPlayer$PlaybackState.PAUSED);
                stateChangeTime = System.currentTimeMillis();
            }
        }
    }
//----------------------------------------------------------------------------------
    @Override
    public void seekTo( int msec )
    {
        // Pending until a 100 % buffering update, or until seek completion when not HTTP
        // streaming. Meanwhile, partial buffering is not recorded.
        seekPending = true;

        refreshLiveSeekingWindow();
        // In live-seek mode the target is relative to the window start. seekTo(10000) with the
        // window starting at 30000 seeks to 40000.
        if ( (true == apiModeForLiveSeek) && (true == liveSeekingEnabled) && (null != liveSeekingWindow) )
        {
            msec += liveSeekingWindow[0];
        } // if

        if ( castSession != null && isCasting() )
        {
            castSession.getRemoteMediaClient().seek(msec);
        }
        else
        {
            SqNfMPGDFGDHDZARDDEOUA12300c(msec);
        }
    }
//----------------------------------------------------------------------------------
    @Override
    public void reset()
    {
        // Set first so background open steps stop at their next check. It is cleared again below,
        // once pending work is gone.
        released = true;

        if ( castSession != null && isCasting() )
        {
            castSession.getRemoteMediaClient().stop();
        }

        if ( null != lifecycleObserver )
        {
            lifecycleObserver.removeObserver(eventHandler);
            lifecycleObserver = null;
        }

        if ( eventHandler != null )
        {
            // If any of these messages is still queued, the state falls back to CREATED before the
            // queue is cleared, and that also ends the PREOPENING wait below.
            if ( eventHandler.hasMessages(MEDIA_INFO_VAST_ADVERTISEMENT) )
            {
                playerState = LVMediaPlayer$PlaybackState.CREATED;
            }
            if ( eventHandler.hasMessages(MEDIA_INFO_VAST_NOT_ADVERTISEMENT) )
            {
                playerState = LVMediaPlayer$PlaybackState.CREATED;
            }
            if ( eventHandler.hasMessages(1) )
            {
                playerState = LVMediaPlayer$PlaybackState.CREATED;
            }
            eventHandler.removeCallbacksAndMessages(null);
        }

        /* Waits up to one second for a pending open to complete */
        for ( int waited = 0; (LVMediaPlayer$PlaybackState.PREOPENING == playerState) && (waited < 1000); waited += 50 )
        {
            // The wait runs up to 20 sleeps of 50 ms. It ends early once performOpen or another
            // step moves the state off PREOPENING.
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException e)
            {
            } // try
        }

        if ( null != surfaceView )
        {
            subtitleHandler.removeMessages(0);
            // Queued subtitle messages are dropped first, then arg1 2201 clears the view, so no
            // stale subtitle stays on screen. sendMessage sets the target, so the null handler
            // passed to obtain does no harm.
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }

        /* Cleaning part */
        subtitlesOsdEnabled = false;
        // The player can be prepared again after this. resetPending makes performOpen hide the old
        // frames on the next open.
        released = false;
        resetPending = true;
        setWakeLockHeld(false);

        alternatesInfo = null;
        pendingAudioTrack = null;
        SqNfMPGDFGDHDZARDDEOUA12300t();

        // Unbinds the surface from the native side. Clearing attachedSurfaceView next means
        // prepareAsync will not attach it again.
        attachSurfaceView(null, 0);
        attachedSurfaceView = null;

        // A view set before the next open is only recorded until initializePlayback runs again.
        surfaceDetached = false;
        layoutHint = -1;
        // Cleared a second time to drop messages posted while the reset ran.
        eventHandler.removeCallbacksAndMessages(null);

        prepareQueued = false;
        playPending = false;
        // Live-seek mode is not kept across reset. setCustomMode must enable it again.
        apiModeForLiveSeek = false;
        liveSeekingEnabled = false;
        previousState = LVMediaPlayer$PlaybackState.STOPPED;
        currentState = LVMediaPlayer$PlaybackState.STOPPED;
        liveSeekingWindow = null;
        currentLiveEdge = 0;
        liveOffset = 0;
        pausedDuration = 0;
        codecTypeOverride = 0;

        flushSessionReport();
        // A new empty report replaces the flushed one, so getPlaybackSessionReport has an object
        // before the next open.
        playbackSessionReport = new LVPlaybackSessionReport(appContext);

        /* Restores the native settings */
        if ( filesDirPath != null )
        {
            // Repeats the constructor's native setup, because the reset state no longer holds
            // these settings. Bitrate limits and other Java fields are not sent again here.
            SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
        }
        if ( licensePath != null )
        {
            SqNfMPGDFGDHDZARDDEOUA12301n(licensePath);
        }
        if ( licensePath != null )
        {
            SqNfMPGDFGDHDZARDDEOUA12302v(appContext, licensePath);
        }
        SqNfMPGDFGDHDZARDDEOUA12301q("lib" + LVLibraryLoader.getLibraryName() + ".so");
        SqNfMPGDFGDHDZARDDEOUA12301r(appContext.getPackageName());
        if ( false == LVPlatformAnalyzer.isMultithreadDecodingSupported() )
        {
            forceMultithreadDecoding(false);
        }
        applyDisplayConfig(appContext);
        Logger.setEnabled(false);
        if ( SqNfMPGDFGDHDZARDDEOUA12301s(featureDebugFlag) )
        {
            setDebugOption(2, false); //Bitrate monitoring
        }
        else
        {
            setDebugOption(2, true); //Bitrate monitoring
        }
        // Clears the stored fingerprint data so it is not shown on the next content.
        fingerprintData.setData(null, 0);
    }
//----------------------------------------------------------------------------------
    @Override
    public void release()
    {
        if ( castSession != null && isCasting() )
        {
            castPaused = false;
            // While casting, the remote player is told to stop through the cast channel before
            // local cleanup.
            castSession.sendMessage(castChannelName, "{\"stopRemotePlayer\":\"\"}");
        }
        if ( null != lifecycleObserver )
        {
            lifecycleObserver.removeObserver(eventHandler);
            lifecycleObserver = null;
        }
        setWakeLockHeld(false);
        updateScreenOn();
        // Every listener is dropped, so no callback reaches the app after release.
        preparedListeners.clear();
        bufferingUpdateListeners.clear();
        downloadUpdateListeners.clear();
        completionListeners.clear();
        seekCompleteListeners.clear();
        errorListeners.clear();
        infoListeners.clear();
        videoSizeListeners.clear();
        surfaceView = null;
        mVideoViewOpenGL = null;
        released = true;
        playerState = LVMediaPlayer$PlaybackState.RELEASING;
        // Removed here so this player no longer blocks benchmark runs.
        liveInstances.remove(this);

        flushSessionReport();
        playbackSessionReport = null;

        fingerprintData.setData(null, 0);

        // Both counters are read before the native side is shut down below.
        int currentSuccess = SqNfMPGDFGDHDZARDDEOUA12302m();
        int currentFail = SqNfMPGDFGDHDZARDDEOUA12302n();
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        successBufferPref = myPrefs.getInt("SUCCESS_BUFFER", -2);
        failBufferPref = myPrefs.getInt("FAIL_BUFFER", -2);
        // A report is sent only when a version is known, the counters are neither both -1 nor both
        // 0, and they differ from the stored values. Stored 3/1 with current 4/1 sends a report.
        if ( (null != mSDKVersionStatic) && ((currentSuccess != -1) || (currentFail != -1)) && ((currentSuccess != 0) || (currentFail != 0))
                && ((successBufferPref != currentSuccess) || (failBufferPref != currentFail)) )
        {
            LVSystemInfoRetriever.executeLongBenchmarks(false);
            // Trims the version to the same form as initializePlayback, with dots turned into
            // underscores.
            String mSDKVersionStatic2 = mSDKVersionStatic;
            if ( mSDKVersionStatic2.contains("QuickPlayer-") )
            {
                String trimString = mSDKVersionStatic2.split("QuickPlayer-")[1];
                if ( null != trimString )
                {
                    mSDKVersionStatic2 = trimString.split("_")[0];
                }
            }
            String formatedVersion = mSDKVersionStatic2.replace(".", "_");
            LVFragmentationManager.sendExperienceReport(appContext, formatedVersion, currentFail, currentSuccess);
        }
        // The native shutdown runs after the report, and the session cache is dropped after that.
        SqNfMPGDFGDHDZARDDEOUA12300s();
        sessionCache = null;

        if ( castChannel != null )
        {
            castChannel.release();
            castChannel = null;
        }
        if ( null != mSurfaceTextureMediaCodec )
        {
            mSurfaceTextureMediaCodec = null;
        }
        // The cast listener is removed here. The session and channel name stay as they were.
        if ( sessionManager != null )
        {
            sessionManager.removeSessionManagerListener(sessionListener);
        }
    }
//----------------------------------------------------------------------------------
    public void suspend()
    {
        // Uses the same queue clearing and PREOPENING wait as reset, but keeps the settings, the
        // attached view and the session report.
        released = true;
        if ( eventHandler != null )
        {
            if ( eventHandler.hasMessages(MEDIA_INFO_VAST_ADVERTISEMENT) )
            {
                playerState = LVMediaPlayer$PlaybackState.CREATED;
            }
            if ( eventHandler.hasMessages(MEDIA_INFO_VAST_NOT_ADVERTISEMENT) )
            {
                playerState = LVMediaPlayer$PlaybackState.CREATED;
            }
            if ( eventHandler.hasMessages(1) )
            {
                playerState = LVMediaPlayer$PlaybackState.CREATED;
            }
            eventHandler.removeCallbacksAndMessages(null);
        }

        /* Waits up to one second for a pending open to complete */
        for ( int waited = 0; (LVMediaPlayer$PlaybackState.PREOPENING == playerState) && (waited < 1000); waited += 50 )
        {
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException e)
            {
            }
        }

        if ( null != surfaceView )
        {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }
        // The player can be prepared again after this. Unlike reset, attachedSurfaceView stays
        // set, so prepareAsync attaches it again.
        released = false;
        setWakeLockHeld(false);
        // The same native teardown as reset, followed by the same native base settings as the
        // constructor.
        SqNfMPGDFGDHDZARDDEOUA12300t();
        attachSurfaceView(null, 0);
        if ( filesDirPath != null )
        {
            SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
        }
        if ( licensePath != null )
        {
            SqNfMPGDFGDHDZARDDEOUA12301n(licensePath);
        }
        if ( licensePath != null )
        {
            SqNfMPGDFGDHDZARDDEOUA12302v(appContext, licensePath);
        }
        SqNfMPGDFGDHDZARDDEOUA12301q("lib" + LVLibraryLoader.getLibraryName() + ".so");
        SqNfMPGDFGDHDZARDDEOUA12301r(appContext.getPackageName());

        /* The settings are applied again at the next prepare */
        reopenPending = true;
    }
//----------------------------------------------------------------------------------
    @Override
    public void setScreenOnWhilePlaying( boolean screenOn )
    {
        // Only a change updates the view.
        if ( screenOnWhilePlaying != screenOn )
        {
            screenOnWhilePlaying = screenOn;
            updateScreenOn();
        }
    }

    @Override
    public void setWakeMode( Context context, int mode )
    {
        boolean wasHeld = false;
        // A lock that was held is released before it is replaced, and the new lock is acquired
        // again at the end.
        if ( wakeLock != null )
        {
            if ( wakeLock.isHeld() )
            {
                wasHeld = true;
                wakeLock.release();
            }
            wakeLock = null;
        }
        // ON_AFTER_RELEASE is always added to the caller's mode flags.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.ON_AFTER_RELEASE | mode, LVMediaPlayer.class.getName());
        // Without reference counting, one release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
        if ( wasHeld )
        {
            wakeLock.acquire();
        }
    }

    @Override
    public void setVolume( float leftVolume, float rightVolume )
    {
        // The player's own volume is kept at full. The average of both channels sets the system
        // music stream, which affects every app using that stream.
        super.setVolume(1.0F, 1.0F);
        if ( audioManager != null )
        {
            // Integer steps: the percentage is truncated first, then halved, then scaled. With a
            // maximum of 15 and both channels at 0.5, (int)(1.0*100)=100, 100/2=50, and 15*50/100
            // gives 7.
            int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ((int) ((leftVolume + rightVolume) * 100.0F) / 2) / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }
//----------------------------------------------------------------------------------
    //-------------------------
    // Specific
    //-------------------------
    /**
     * Sets whether the video view is cleared at reset. Default : {true}
     * @param flag
     */
    public void setClearVideoViewAtReset( boolean flag )
    {
        // Read by performOpen on the first open after a reset.
        this.clearVideoViewAtReset = flag;
    }

    /**
     * Gets the current buffer level of the player.
     */
    public int getCurrentBufferLevel()
    {
        return(SqNfMPGDFGDHDZARDDEOUA12300q());
    }

    public int decodeFrame( int step )
    {
        // Returns the native result for the given step unchanged.
        return(SqNfMPGDFGDHDZARDDEOUA12300d(step));
    }

    public void forceMultithreadDecoding( boolean enable )
    {
        SqNfMPGDFGDHDZARDDEOUA12300k(enable);
    }

    /**
     * Protected, so only subclasses and the package can switch the network type.
     */
    protected void setNetworkEmulator( int networkType )
    {
        SqNfMPGDFGDHDZARDDEOUA12301g(networkType);
    }

    public int getCodecsType()
    {
        // Reads the codec type with update and stores its label for the debug overlay. An unknown
        // type clears the label.
        int codecType = SqNfMPGDFGDHDZARDDEOUA12302h(systemInfo, true);
        switch ( codecType )
        {
        case CODECS_TYPE_HW_MC_TU:
            codecTypeName = "HW/MC_TU";
            break;
        case CODECS_TYPE_HW_MC_NT:
            codecTypeName = "HW/MC_NT";
            break;
        case CODECS_TYPE_HW_SF_TU:
            codecTypeName = "HW/SF_TU";
            break;
        case CODECS_TYPE_HW_SF_NT:
            codecTypeName = "HW/SF_NT";
            break;
        case CODECS_TYPE_SW:
            codecTypeName = "SW";
            break;
        case CODECS_TYPE_AML:
            codecTypeName = "HW/AML";
            break;
        case CODECS_TYPE_HW_MC_TU_TV:
            codecTypeName = "HW/MC_TU_TV";
            break;
        default:
            codecTypeName = null;
            break;
        }
        return codecType;
    }

    public String getStreamURL()
    {
        // The native call runs first, so the stream URL field is current before it is returned.
        SqNfMPGDFGDHDZARDDEOUA123006();
        return mStreamURL;
    }

    LVPlaybackSessionReport getNonFilteredPlaybackSessionReport()
    {
        // Returns the report whenever the native check passes, without the value filtering of
        // getPlaybackSessionReport.
        return !SqNfMPGDFGDHDZARDDEOUA12302o() ? null : playbackSessionReport;
    }

    /**
     * Retrieves the playback session report, or null if it is not available or not valid.
     */
    public LVPlaybackSessionReport getPlaybackSessionReport()
    {
        // null is returned when the native check fails or no report exists.
        if ( !SqNfMPGDFGDHDZARDDEOUA12302o() || (playbackSessionReport == null) )
        {
            return null;
        }
        // A report that ended with an error code is withheld.
        if ( ((String) playbackSessionReport.getValues().get("terminated_code")).length() > 0 )
        {
            return null;
        }
        // The report is withheld when any of these averages or counters is negative.
        if ( ((Integer) playbackSessionReport.getValue("average_bitrate")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("average_bandwidth")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("average_time_in_rebuffering")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("nb_alternate_switch_dn")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("nb_alternate_switch_up")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("session_duration")).intValue() < 0
                || ((Integer) playbackSessionReport.getValue("rebuffering_count")).intValue() < 0 )
        {
            return null;
        }
        return playbackSessionReport;
    }

    public LVSubtitle getSubtitle() throws UnsupportedEncodingException
    {
        return(getSubtitle(0));
    }

    public LVSubtitle getSubtitle( int channelId ) throws UnsupportedEncodingException
    {
        /* Creates the Java type proxy */
        LVSubtitle subtitle = new LVSubtitle("emptySub");
        // The native side fills the given object. If it returns false, the result is null.
        if ( false == SqNfMPGDFGDHDZARDDEOUA12300e(subtitle, channelId) )
        {
            subtitle = null;
        }
        else
        {
            subtitleFormat = subtitle.getFormat();

            switch ( subtitleFormat )
            {
            // Formats 0 and 1 use the track's charset. When that charset is UTF-8 but the raw
            // bytes decode and re-encode to a different length, so they are not valid UTF-8,
            // Cp1252 is used instead.
            case 0:
            case 1:
                /* Text that is not valid UTF-8 falls back to the default charset */
                boolean useCustomCharset = !(subtitleCharset.equals("UTF-8")
                        && (new String(subtitle.getRAWText(), "UTF-8").getBytes().length != subtitle.getRAWText().length));
                if ( useCustomCharset )
                {
                    subtitle.setText(subtitle.getRAWText(), subtitleCharset);
                }
                else
                {
                    subtitle.setText(subtitle.getRAWText(), "Cp1252");
                }
                break;
            case 2:
                // Format 2 is always UTF-8, and format 3 is always UTF-16LE.
                subtitle.setText(subtitle.getRAWText(), "UTF-8");
                break;
            case 3:
                subtitle.setText(subtitle.getRAWText(), "UTF-16LE");
                break;
            default:
                // Any other format is decoded with the unicode charset, which reads a byte-order
                // mark.
                subtitle.setText(subtitle.getRAWText(), "unicode");
                break;
            }
        } // if subtitle

        return(subtitle);
    }

    /**
     * Returns the list of subtitle tracks.
     */
    public LVSubtitleTrack[] getSubtitleTracks()
    {
        LVSubtitleTrack[] result;
        // While casting, the tracks come from the cast lists, and otherwise from the native side.
        if ( castSession != null && isCasting() )
        {
            result = new LVSubtitleTrack[castSubtitleTracks.size()];
            castSubtitleTracks.toArray(result);
        }
        else
        {
            result = (LVSubtitleTrack[]) SqNfMPGDFGDHDZARDDEOUA12300eTracks();
        }
        return(result);
    }

    /**
     * Sets the subtitle track to decode/render if available.
     *
     * @return 0 if the subtitle track could be set.
     */
    public int setSubtitleTrack( String channelName, int trackType )
    {
        // Shown subtitles are cleared before the switch, so text from the old track does not
        // linger.
        if ( null != surfaceView )
        {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }

        if ( castSession != null && isCasting() )
        {
            int trackIndex = 0;
            for ( LVSubtitleTrack subTrack : (List<LVSubtitleTrack>) castSubtitleTracks )
            {
                if ( subTrack.getName().equals(channelName) )
                {
                    // While casting, the id at the same index as the matching name is sent over
                    // the cast channel. The method returns 0 whether or not a match was found.
                    int trackId = (Integer) castSubtitleTrackIds.get(trackIndex);
                    castSession.sendMessage(castChannelName, "{\"setSubtitleTrack\":" + trackId + "}");
                    return 0;
                }
                trackIndex++;
            }
            return 0;
        }

        // The charset is updated only when the native side accepts the track.
        int res = SqNfMPGDFGDHDZARDDEOUA12300g(channelName, trackType);
        if ( res == 0 )
        {
            /* Remembers the character encoding to be used */
            if ( trackType == 1 )
            {
                // For type 1, the channel name is matched against the language table, so ja-JP
                // gives MS932. An unknown or null name keeps Cp1252.
                subtitleCharset = defaultCharset;
                if ( null != channelName )
                {
                    for ( int k = 0; k < subtitleLanguages.length; k++ )
                    {
                        if ( subtitleLanguages[k].toLowerCase(Locale.getDefault()).equals(channelName.toLowerCase(Locale.getDefault())) )
                        {
                            subtitleCharset = subtitleCharsets[k];
                            break;
                        }
                    }
                }
            }
            else if ( trackType == 2 )
            {
                // Type 2 uses UTF-16LE, type 3 uses UTF-8, and any other type uses Cp1252.
                subtitleCharset = utf16LeCharset;
            }
            else if ( trackType == 3 )
            {
                subtitleCharset = utf8Charset;
            }
            else
            {
                subtitleCharset = defaultCharset;
            }
        }
        return(res);
    }

    public void setSubtitleVisibility( boolean visible )
    {
        // Hiding clears shown subtitles at once. Showing waits for the next subtitle events.
        if ( (null != surfaceView) && (false == visible) )
        {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }
        SqNfMPGDFGDHDZARDDEOUA12300j(visible);
    }

    /**
     * Starts parsing of an external subtitle file.
     *
     * @param fileName Location of the subtitle file.
     */
    public void openSubtitleFile( String fileName )
    {
        if ( null != surfaceView )
        {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }

        SqNfMPGDFGDHDZARDDEOUA12300h(fileName);
        // A new file resets the format and charset, so nothing is carried over from the previous
        // track.
        subtitleFormat = -1;
        subtitleCharset = defaultCharset;

        LVSubtitleTrack[] listTrack = getSubtitleTracks();

        /* Selects the first track of type 1 */
        if ( listTrack != null && listTrack.length > 0 )
        {
            // Only the first type-1 track is chosen automatically. If there is none, no track is
            // selected.
            for ( int i = 0; i < listTrack.length; i++ )
            {
                if ( 1 == listTrack[i].getSubtitleType() )
                {
                    setSubtitleTrack(listTrack[i].getName(), 1);
                    return;
                }
            }
        }
    }

    /**
     * Stops the current subtitle file track.
     */
    public void closeSubtitleFile()
    {
        // Shown subtitles are cleared before the native side closes the file.
        if ( null != surfaceView )
        {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }

        SqNfMPGDFGDHDZARDDEOUA12300i();
    }

    /**
     * Sets the audio track to decode/render if available.
     *
     * @return 0 if the audio track could be set, -1 if the name is null.
     */
    public int setAudioTrack( String channelName )
    {
        int res = 0;
        // A null name returns -1 without calling the native side or the cast channel.
        if ( channelName == null )
        {
            res = -1;
        }
        else
        {
            if ( castSession != null && isCasting() )
            {
                int trackIndex = 0;
                for ( LVAudioTrack audioTrack : (List<LVAudioTrack>) castAudioTracks )
                {
                    if ( audioTrack.getName().equals(channelName) )
                    {
                        // While casting, the id at the same index as the matching name is sent.
                        // The method returns 0 even when no name matches.
                        int trackId = (Integer) castAudioTrackIds.get(trackIndex);
                        castSession.sendMessage(castChannelName, "{\"setAudioTrack\":" + trackId + "}");
                        return res;
                    }
                    trackIndex++;
                }
                return res;
            }
            res = SqNfMPGDFGDHDZARDDEOUA12301y(channelName);
            if ( res == 0 )
            {
                // Only an accepted track is remembered.
                pendingAudioTrack = channelName;
            }
        }
        return res;
    }

    /**
     * Sets the display aspect ratio.
     * @param aspectRatio The display ratio value
     */
    public void forceDisplayAspectRatio( float aspectRatio )
    {
        // After the native side is updated, the view is given the resulting pixel ratio, read back
        // from the native side.
        SqNfMPGDFGDHDZARDDEOUA12300L(aspectRatio);
        if ( surfaceView != null )
        {
            try
            {
                setAspectRatioMethod.invoke(surfaceView, SqNfMPGDFGDHDZARDDEOUA123017());
            }
            catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException e)
            {
            }
        }
    }

    @Override
    public void setAudioStreamType( int streamtype )
    {
        // Stored so prepareAsync can apply it again after suspend.
        this.audioStreamType = streamtype;
        SqNfMPGDFGDHDZARDDEOUA12300u(this.audioStreamType);
    }

    /**
     * Sets the audio booster mode.
     * @param audioBooster gain value or -1 to disable the audio booster
     */
    public void setAudioBoosterMode( int audioBooster )
    {
        // -1 turns the booster off, and any other value turns it on with that gain.
        if ( -1 == audioBooster )
        {
            SqNfMPGDFGDHDZARDDEOUA123038(1, false, 0);
        }
        else
        {
            SqNfMPGDFGDHDZARDDEOUA123038(1, true, audioBooster);
        }
    }

    /**
     * Switches the embedded subtitle renderer on or off.
     */
    public void enableSubtitlesOSD( boolean yesno )
    {
        if ( yesno )
        {
            subtitlesOsdEnabled = true;
        }
        else
        {
            subtitlesOsdEnabled = false;
            // Turning the renderer off drops queued subtitle messages, and when a view exists,
            // also clears what is shown.
            subtitleHandler.removeMessages(0);
            if ( null != surfaceView )
            {
                subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
            }
        }
    }

    /**
     * Retrieves the ID3 metadata of an HTTP stream.
     * @return ByteBuffer containing the ID3 tags or null
     */
    public ByteBuffer getHttpStreamingMetadataId3()
    {
        ByteBuffer buff = null;

        // Same size-then-fill pattern as the other buffer reads. It returns null when there is no
        // data.
        int nativeSize = SqNfMPGDFGDHDZARDDEOUA123029Size();

        if ( nativeSize <= 0 )
        {
            return buff;
        }

        buff = ByteBuffer.allocateDirect(nativeSize);

        if ( buff != null )
        {
            SqNfMPGDFGDHDZARDDEOUA123029(buff, nativeSize);
        }

        return buff;
    }

    public void setHttpStreamingMetadataId3Enabled( boolean enable )
    {
        SqNfMPGDFGDHDZARDDEOUA123028(enable);
    }

    public void setMarlinDecryptorEnabled( boolean useSecureDecoder, boolean enable )
    {
        // Always throws, and neither argument is read.
        throw new UnsupportedOperationException();
    }

    /**
     * Retrieves the list of available audio tracks.
     */
    public LVAudioTrack[] getAudioTracks()
    {
        LVAudioTrack[] result;
        // While casting, the tracks come from the cast lists, and otherwise from the native side.
        if ( castSession != null && isCasting() )
        {
            result = new LVAudioTrack[castAudioTracks.size()];
            castAudioTracks.toArray(result);
        }
        else
        {
            result = (LVAudioTrack[]) SqNfMPGDFGDHDZARDDEOUA12301x();
        }
        return result;
    }

    /**
     * Sets the name of the cast message channel.
     * @param name
     */
    public void setCastChannelName( String name )
    {
        castChannelName = name;
        // The receiver is created only once. If no session exists yet, setCastContext registers it
        // later.
        if ( castMessageListener == null )
        {
            castMessageListener = new LVMediaPlayer$CastTracksReceiver(this);
            if ( castSession != null )
            {
                try
                {
                    castSession.setMessageReceivedCallbacks(castMessageListener.getNamespace(), castMessageListener);
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    @Override
    public void setDataSource( FileDescriptor fd )
    {
        // Passes the whole descriptor from offset 0 with a fixed length.
        setDataSource(fd, 0L, 576460752303423487L);
    }

    @Override
    public void setDataSource( FileDescriptor fd, long offset, long length )
    {
        // Unlike the string form, this does not store dataSource, so cast loading and suspend
        // replay use the earlier value.
        SqNfMPGDFGDHDZARDDEOUA123003(fd, offset, length);
    }

    @Override
    public void setDataSource( Context context, Uri uri ) throws IOException
    {
        setDataSource(context, uri, null);
    }

    /**
     * Sets the data source as a content Uri.
     * @param context application context
     * @param uri the Content URI of the data to play.
     * @throws IOException
     */
    @Override
    public void setDataSource( Context context, Uri uri, Map headers ) throws IOException
    {
        final String scheme = uri.getScheme();
        // A missing scheme or the file scheme is treated as a local path.
        if ( scheme == null || scheme.equals("file") )
        {
            setDataSource(uri.getPath());
            return;
        }

        // Schemes other than http and https go through the content resolver.
        if ( !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https") )
        {
            AssetFileDescriptor fd = null;
            try
            {
                fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if ( fd == null )
                {
                    return;
                }
                // An unknown declared length passes the whole descriptor. Otherwise only its
                // declared region is passed.
                if ( fd.getDeclaredLength() < 0 )
                {
                    setDataSource(fd.getFileDescriptor());
                }
                else
                {
                    setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                }
                return;
            }
            catch (SecurityException ex)
            {
                // A security or I/O failure falls through to the string form below after the stack
                // trace is printed.
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // The asset descriptor is closed on every path, after the native side has received
                // it.
                if ( null != fd )
                {
                    fd.close();
                }
            }
        }
        /* Falls back to the Uri string */
        if ( null != headers )
        {
            // With headers, the URI string and headers go to the native side directly. Without
            // them, the string form is used.
            dataSource = uri.toString();
            SqNfMPGDFGDHDZARDDEOUA123003(dataSource, headers);
        }
        else
        {
            setDataSource(uri.toString());
        }
    }

    /**
     * Stores the name of the data source to be played.
     * @param path the path of the file, or an http URL of the stream.
     */
    @Override
    public void setDataSource( String path )
    {
        // Stored for cast loading, the loopback check in initializePlayback and the replay after
        // suspend.
        dataSource = path;
        SqNfMPGDFGDHDZARDDEOUA123003(path);
    } // setDataSource

    public void setHttpStreamingTypicalBitrate( int bitrate )
    {
        // Stored even when negative, and the native side gets the value as is.
        typicalBitrate = bitrate;
        SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
    }

    public void setHttpStreamingMaximumBitrate( int bitrate )
    {
        maximumBitrate = bitrate;

        // A lower maximum pulls the typical bitrate down with it. Typical 3000 with maximum 2000
        // sends typical 2000.
        if ( (typicalBitrate > maximumBitrate) && (maximumBitrate >= 0) && (typicalBitrate >= 0) )
        {
            typicalBitrate = maximumBitrate;
            SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
        } // if

        // A negative maximum is stored but never sent, so it leaves the native limit untouched.
        if ( maximumBitrate >= 0 )
        {
            SqNfMPGDFGDHDZARDDEOUA12301b(maximumBitrate);
        } // if
    }

    public void setHttpStreamingMinimumBitrate( int bitrate )
    {
        minimumBitrate = bitrate;
        // A higher minimum pushes the typical bitrate up. Typical 500 with minimum 1000 sends
        // typical 1000. A negative minimum is stored but not sent.
        if ( (typicalBitrate < minimumBitrate) && (minimumBitrate >= 0) && (typicalBitrate >= 0) )
        {
            typicalBitrate = minimumBitrate;
            SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
        } // if

        if ( minimumBitrate >= 0 )
        {
            SqNfMPGDFGDHDZARDDEOUA12301a(minimumBitrate);
        } // if
    }

    /**
     * Retrieves the current bitrate.
     */
    public int getHttpStreamingCurrentBitrate()
    {
        return(SqNfMPGDFGDHDZARDDEOUA12301c());
    }

    /**
     * Retrieves the bitrate of the current alternate.
     */
    public int getHttpStreamingAlternateBitrate()
    {
        return(SqNfMPGDFGDHDZARDDEOUA12301e());
    }

    /**
     * Determines whether or not the current alternate contains only audio data.
     */
    public boolean isHttpStreamingAlternateAudioOnly()
    {
        return(SqNfMPGDFGDHDZARDDEOUA12301f());
    }

    @Override
    public void setLooping( boolean looping )
    {
        // Stored so prepareAsync can apply it again after suspend. isLooping asks the native side,
        // not this field.
        this.looping = looping;
        SqNfMPGDFGDHDZARDDEOUA12300v(this.looping);
    }

    @Override
    public boolean isLooping()
    {
        return(SqNfMPGDFGDHDZARDDEOUA12300w());
    }

    /**
     * Retrieves an image frame from the video track at the given index.
     *
     * @param index The frame index.
     * @return The image or {null} if the frame size is not available.
     */
    public Bitmap getFrameAt( int index )
    {
        Bitmap bmp = null;

        // The frame size comes from its own native queries, not from getVideoWidth and
        // getVideoHeight.
        int width = SqNfMPGDFGDHDZARDDEOUA123014();
        int height = SqNfMPGDFGDHDZARDDEOUA123016();

        if ( (width > 0) && (height > 0) )
        {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // RGB_565 uses two bytes per pixel, so a 320 by 240 frame needs 153600 bytes.
            ShortBuffer buff = ByteBuffer.allocateDirect(width * height * 2).asShortBuffer(); // 2 bytes per RGB_565 pixel
            buff.position(0);
            SqNfMPGDFGDHDZARDDEOUA123018(buff, width, height, index);
            buff.position(0);
            // The position is rewound after the native fill, so the copy starts at the first
            // pixel.
            bmp.copyPixelsFromBuffer(buff);
        } // if

        return(bmp);
    } // getFrameAt

    /**
     * Retrieves the live seeking window.
     * @return Array : [0]=start ms, [1]=end ms. Null if not available
     */
    public int[] getHttpStreamingLiveSeekingWindow()
    {
        int[] liveSeekRange = SqNfMPGDFGDHDZARDDEOUA12302e();
        // null covers both a missing window and a two-element window of 0 and 0.
        if ( (null == liveSeekRange) || ((2 == liveSeekRange.length) && ((0 == liveSeekRange[0]) && (0 == liveSeekRange[1]))) )
        {
            return(null);
        } // if
        return(liveSeekRange);
    }

    public void setHttpStreamingLiveSeekingEnabled( boolean enable )
    {
        // Stored so prepareAsync can apply it again after suspend. The position and seek math also
        // test it.
        liveSeekingEnabled = enable;
        SqNfMPGDFGDHDZARDDEOUA12302d(liveSeekingEnabled);
    }

    /**
     * Prepares the player and blocks until it is prepared. Must not be called from the main thread.
     */
    @Override
    public void prepare()
    {
        // Calling this on the main thread throws, because the method blocks.
        if ( Looper.myLooper() == Looper.getMainLooper() )
        {
            throw new IllegalStateException();
        }
        try
        {
            // The open task is started while prepareLock is held. A notify needs that lock, so it
            // cannot happen before wait releases it. An interrupt ends the wait without preparing.
            synchronized (prepareLock)
            {
                prepareAsync();
                prepareLock.wait();
            }
        }
        catch (InterruptedException e)
        {
        } // try
    } // prepare

    /**
     * Prepares the player without blocking.
     */
    @Override
    public void prepareAsync()
    {
        // After suspend, every stored setting is sent again before the open, because the native
        // side lost them.
        if ( true == reopenPending )
        {
            setDataSource(dataSource);

            // Attaches the view kept through suspend. surfaceDetached is still true there, so this
            // binds at once.
            setVideoView(attachedSurfaceView);
            setScreenOnWhilePlaying(screenOnWhilePlaying);
            setAudioStreamType(audioStreamType);
            setLooping(looping);

            setHttpStreamingEventPlaylistEnabled(eventPlaylistEnabled);
            // Typical is sent first, so the minimum and maximum calls can still clamp it. Typical
            // 5000, minimum 1000 and maximum 3000 end with 3000 sent.
            setHttpStreamingTypicalBitrate(typicalBitrate);
            setHttpStreamingMinimumBitrate(minimumBitrate);
            setHttpStreamingMaximumBitrate(maximumBitrate);
            setHttpStreamingLiveSeekingEnabled(liveSeekingEnabled);

            // Null URL, cookie, user agent and DRM strings are stored but not sent again.
            setProxyUrl(proxyUrl);
            setProxyPort(proxyPort);
            setProxyType(proxyType);

            setCookie(cookie);
            setUserAgent(userAgent);

            setVerimatrixCompanyName(verimatrixCompanyName);
            setVerimatrixBootAddress(verimatrixBootAddress);

            setDRMCustomRights(drmCustomRights);
            setDRMLicenseAcquisitionUrl(drmLicenseUrl);
            setDRMCustomData(drmCustomData);

            reopenPending = false;
        }
        if ( null != eventHandler )
        {
            // The state is PREOPENING before the task starts. performOpen, or the check after it,
            // moves it on, and reset and suspend wait on that.
            playerState = LVMediaPlayer$PlaybackState.PREOPENING;
            new LVMediaPlayer$PreopenTask(this).start();
        }
    } // prepareAsync

    public void setVerimatrixCompanyName( String companyName )
    {
        // The value is stored even when null, but only a non-null value is sent.
        verimatrixCompanyName = companyName;
        if ( null != companyName )
        {
            SqNfMPGDFGDHDZARDDEOUA12301o(companyName);
        }
    }

    public void setVerimatrixBootAddress( String bootAddress )
    {
        verimatrixBootAddress = bootAddress;
        if ( null != bootAddress )
        {
            SqNfMPGDFGDHDZARDDEOUA12301p(bootAddress);
        }
    }

    public void setHttpStreamingEventPlaylistEnabled( boolean enable )
    {
        // Stored so prepareAsync can apply it again after suspend.
        eventPlaylistEnabled = enable;
        SqNfMPGDFGDHDZARDDEOUA123022(eventPlaylistEnabled);
    }

    /**
     * Adds one HTTP header to the requests.
     * @param customHeader HTTP header
     */
    public void setHttpCustomHeader( String customHeader )
    {
        // Each call adds one header on the native side, and nothing is kept in Java.
        SqNfMPGDFGDHDZARDDEOUA12301w(customHeader);
    }

    /**
     * Sets the HTTP authentication credentials.
     * @param login HTTP login
     * @param password Password associated
     */
    public void setHttpAuthentication( String login, String password )
    {
        // Not stored in Java, so it is not replayed after suspend.
        SqNfMPGDFGDHDZARDDEOUA12301t(login, password);
    }

    /**
     * Sets the SSL CA certificate file.
     * @param filename Name of the file
     * @param certEncoding Encoding of the certificate.
     */
    public void setSSLCACert( String filename, int certEncoding )
    {
        SqNfMPGDFGDHDZARDDEOUA12301u(filename, certEncoding);
    }

    /**
     * Sets a certificate and its key for SSL client authentication.
     */
    public void setSSLClientCert( String certificate, int certificateEncoding, String rsaKey, int rsaKeyEncoding )
    {
        SqNfMPGDFGDHDZARDDEOUA12301v(certificate, certificateEncoding, rsaKey, rsaKeyEncoding);
    }

    /**
     * Sets the user agent sent in the HTTP requests.
     */
    public void setUserAgent( String userAgent )
    {
        // Stored for replay after suspend. Only a non-null value reaches the native side.
        this.userAgent = userAgent;
        if ( null != userAgent )
        {
            SqNfMPGDFGDHDZARDDEOUA12301L(userAgent);
        }
    }

    public void setCookie( String cookie )
    {
        this.cookie = cookie;
        if ( null != cookie )
        {
            SqNfMPGDFGDHDZARDDEOUA12301k(cookie);
        }
    }

    public void setProxyType( int proxyType )
    {
        this.proxyType = proxyType;
        // The proxy port and type are always sent, even when zero.
        SqNfMPGDFGDHDZARDDEOUA12301j(proxyType);
    }

    public void setProxyPort( int proxyPort )
    {
        this.proxyPort = proxyPort;
        SqNfMPGDFGDHDZARDDEOUA12301i(proxyPort);
    } //setProxyPort

    public void setProxyUrl( String proxyUrl )
    {
        this.proxyUrl = proxyUrl;
        if ( null != proxyUrl )
        {
            SqNfMPGDFGDHDZARDDEOUA12301h(proxyUrl);
        }
    }

    public void setDRMCustomRights( String customRightsData )
    {
        // Stored for replay after suspend. Only a non-null value reaches the native side.
        this.drmCustomRights = customRightsData;
        if ( null != customRightsData )
        {
            SqNfMPGDFGDHDZARDDEOUA12302q(customRightsData);
        }
    }

    /**
     * Sets the DRM license acquisition Url
     * @param drmLicenseUrl The DRM license Url
     */
    public void setDRMLicenseAcquisitionUrl( String drmLicenseUrl )
    {
        this.drmLicenseUrl = drmLicenseUrl;
        if ( null != drmLicenseUrl )
        {
            // While casting, the URL is sent as an escaped JSON string over the cast channel, and
            // the native side is not told.
            if ( castSession != null && isCasting() )
            {
                castSession.sendMessage(castChannelName, "{\"setLicenseUrl\":\"" + escapeJson(drmLicenseUrl) + "\"}");
            }
            else
            {
                SqNfMPGDFGDHDZARDDEOUA12302r(drmLicenseUrl);
            }
        }
    }

    public void setDRMCustomData( String customData )
    {
        this.drmCustomData = customData;
        // Custom data follows the same cast-or-native rule as the license URL.
        if ( customData != null )
        {
            if ( castSession != null && isCasting() )
            {
                castSession.sendMessage(castChannelName, "{\"setLicenseCustomData\":\"" + escapeJson(customData) + "\"}");
            }
            else
            {
                SqNfMPGDFGDHDZARDDEOUA12302s(customData);
            }
        }
    }

    /* Escapes a value placed inside a JSON string literal */
    private static String escapeJson( String value )
    {
        StringBuilder escaped = new StringBuilder(value.length());
        for ( int index = 0; index < value.length(); index++ )
        {
            char ch = value.charAt(index);
            if ( (ch == '"') || (ch == '\\') )
            {
                escaped.append('\\').append(ch);
            }
            else if ( ch < 0x20 )
            {
                escaped.append(String.format("\\u%04x", (int) ch));
            }
            else
            {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    /**
     * Provides a path for the DRM certificates.
     *
     * @param path Path of the storage
     */
    public void setDRMCertificatePath( String path )
    {
        // An asset folder is first extracted to tmpforqp, and the native side gets that local
        // folder.
        SqNfMPGDFGDHDZARDDEOUA12302t(resolveAssetPath(appContext, path));
    }

    /**
     * Enables or disables a debug option. Option 2 controls the bitrate monitoring.
     */
    public void setDebugOption( Integer what, Boolean yesno )
    {
        // Option 2 is handled only in Java. Turning it on starts the clock. Turning it off clears
        // the debug counters and hides the info overlay.
        if ( 2 == what.intValue() )
        {
            if ( yesno )
            {
                debugStartTime = System.currentTimeMillis();
            } // if
            else
            {
                debugStartTime = 0L;
                codecTypeName = null;
                debugStartTime = 0L;
                alternateSwitchesDown = 0;
                alternateSwitchesUp = 0;
                alternatesInfo = null;
                sendDebugInfo(false);
            } // if
        } // if
        else
        {
            // Option 0 also switches Java logging. Every option other than 2 is sent to the native
            // side.
            if ( 0 == what.intValue() )
            {
                Logger.setEnabled(yesno.booleanValue());
            }

            SqNfMPGDFGDHDZARDDEOUA123036(what, yesno);
        }
    }

    /**
     * Sets the debug level of some debug categories.
     */
    public void setDebugLevel( Map map )
    {
        if ( null != map )
        {
            for ( Integer key : (Set<Integer>) map.keySet() )
            {
                // Each key is a category and each value a level, and both must be Integer objects.
                SqNfMPGDFGDHDZARDDEOUA123035(key, (Integer) map.get(key));
            }
        }
    }

    public void setVideoView( LVSurfaceView videoView2 )
    {
        // A null view also clears the fingerprint overlay.
        attachSurfaceView(videoView2, 0);
        if ( null == videoView2 )
        {
            applyFingerprint((LVFingerprintData) null);
        }
    }

    public void signalFullScreen( boolean fullscreen )
    {
        SqNfMPGDFGDHDZARDDEOUA12302z(fullscreen);
    }

    public void setHwAudioDecoding( boolean hwDecoding )
    {
        SqNfMPGDFGDHDZARDDEOUA12303b(hwDecoding);
    }
//----------------------------------------------------------------------------------
    public void setCastMetadata( MediaMetadata castMeta )
    {
        castMetadata = castMeta;
    }

    public void setCastContext( CastContext context )
    {
        // A non-null context registers the session listener and adopts the current cast session. A
        // null context removes the listener and forgets the session and receiver.
        castContext = context;
        if ( castContext != null )
        {
            // The listener is created once and reused across context changes.
            if ( sessionListener == null )
            {
                sessionListener = new LVMediaPlayer$CastSessionListener(this);
            }
            sessionManager = castContext.getSessionManager();
            sessionManager.addSessionManagerListener(sessionListener);
            castSession = sessionManager.getCurrentCastSession();
            // The track receiver is registered only when setCastChannelName has already created
            // it.
            if ( castMessageListener != null && castSession != null )
            {
                try
                {
                    castSession.setMessageReceivedCallbacks(castMessageListener.getNamespace(), castMessageListener);
                }
                catch (IOException e)
                {
                }
            }
        }
        else
        {
            if ( sessionManager != null )
            {
                sessionManager.removeSessionManagerListener(sessionListener);
            }
            sessionManager = null;
            castSession = null;
            castMessageListener = null;
        }
    }
//----------------------------------------------------------------------------------
    public void setOnBufferingUpdateListener( OnBufferingUpdateListener listener )
    {
        // Each set call adds one more listener instead of replacing the previous one. The matching
        // remove method takes it out again.
        bufferingUpdateListeners.add(listener);
    }

    public void setOnDownloadUpdateListener( OnDownloadUpdateListener listener )
    {
        downloadUpdateListeners.add(listener);
    }

    public void setOnCompletionListener( OnCompletionListener listener )
    {
        completionListeners.add(listener);
    } // setOnCompletionListener

    public void setOnSeekCompleteListener( OnSeekCompleteListener listener )
    {
        seekCompleteListeners.add(listener);
    } // setOnSeekCompleteListener

    public void setOnErrorListener( OnErrorListener listener )
    {
        errorListeners.add(listener);
    } // setOnErrorListener

    public void setOnInfoListener( OnInfoListener listener )
    {
        infoListeners.add(listener);
    } // setOnInfoListener

    public void setOnPreparedListener( OnPreparedListener listener )
    {
        preparedListeners.add(listener);
    } // setOnPreparedListener

    public void setOnVideoSizeChangedListener( OnVideoSizeChangedListener listener )
    {
        videoSizeListeners.add(listener);
    } // setOnVideoSizeChangedListener

    public void removeOnBufferingUpdateListener( OnBufferingUpdateListener listener )
    {
        bufferingUpdateListeners.remove(listener);
    } // removeOnBufferingUpdateListener

    public void removeOnCompletionListener( OnCompletionListener listener )
    {
        completionListeners.remove(listener);
    } // removeOnCompletionListener

    public void removeOnDownloadUpdateListener( OnDownloadUpdateListener listener )
    {
        downloadUpdateListeners.remove(listener);
    } // removeOnDownloadUpdateListener

    public void removeOnSeekCompleteListener( OnSeekCompleteListener listener )
    {
        seekCompleteListeners.remove(listener);
    }

    public void removeOnErrorListener( OnErrorListener listener )
    {
        errorListeners.remove(listener);
    }

    public void removeOnInfoListener( OnInfoListener listener )
    {
        infoListeners.remove(listener);
    }

    public void removeOnPreparedListener( OnPreparedListener listener )
    {
        preparedListeners.remove(listener);
    }

    public void removeOnVideoSizeChangedListener( OnVideoSizeChangedListener listener )
    {
        videoSizeListeners.remove(listener);
    } // removeOnVideoSizeChangedListener
//----------------------------------------------------------------------------------
    /* Called by the native side to post an event to the player's event handler */
    private static void postEventFromNative( Object thisRef, int what, int arg1, int arg2, Object obj )
    {
        if ( thisRef != null )
        {
            // The native side passes back the weak reference given at construction. A collected
            // player or a missing handler drops the event.
            LVMediaPlayer lvmp = (LVMediaPlayer) ((WeakReference) thisRef).get();
            if ( (lvmp != null) && (lvmp.eventHandler != null) )
            {
                // The native arguments become the message's what, arg1, arg2 and obj. The handler
                // then processes it on the main thread.
                Message m = lvmp.eventHandler.obtainMessage(what, arg1, arg2, obj);
                lvmp.eventHandler.sendMessage(m);
            }
        }
    }
}//end LVMediaPlayer
