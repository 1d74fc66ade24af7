/*
 * Serves as the client-side gateway to a backend that takes query-string requests and answers in
 * XML. It builds request URLs from configured roots and keys, sends them through sendImRequest,
 * and turns the parsed items into households, devices, recordings, purchases, messages, search
 * results and entitlement answers. One instance is made by createInstance, started by init2 and
 * torn down by reset. Background work runs as one-shot tasks on a single-thread scheduler, and
 * their futures are kept in fields so they can be replaced or cancelled. Logging state is guarded
 * by logLock, recordings by recordingsLock and messages by messagesLock, and changes are announced
 * through NotificationManager2.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.DeviceUtils;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.RequestMessage;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data.entities.RequestStatus;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.api.BookmarkStore;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.ContentType;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.api.KeyValueStore;
import com.lormeno.twintv.data2.api.LogBatchWriter;
import com.lormeno.twintv.data2.api.MessageManager;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.api.PlaybackUrlProvider;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.data2.async.ExpiringCache;
import com.lormeno.twintv.data2.async.LoggingQueue;
import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.CommunityGroup;
import com.lormeno.twintv.data2.content.Feature;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.LoginMode;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.content.Position;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.ProductType;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingQueue;
import com.lormeno.twintv.data2.content.RecordingProgress;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.TriState;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Besides serving the interfaces listed here, the instance registers itself as a
 * NotificationListener for content changes in init2 and unregisters in reset. getItems reaches the
 * content methods below by reflection, so their names and their single ContentReference parameter
 * are part of the dispatch contract.
 */
public class IViewHandler implements NotificationListener, BookmarkStore, HouseholdManager,
                                     PlaybackManager, ActionLogger, LogBatchWriter, ContentLoader,
                                     MessageManager, PlaybackUrlProvider, RecordingManager
{
    // Members

    static IViewHandler instance = null;
    /**
     * Static, so it is shared by every instance. startPlayback and keepPlaybackSessionAlive
     * subtract it from the server timeout. With the default 5 minute timeout, the next keep-alive
     * is due after 5 * 60000 - 10000 = 290000 ms, ten seconds before the session would lapse.
     */
    static int safetyMarginMs = 10000;

    /**
     * Filled by fetchCurrentLocationCommunities from the getClientIPAddress answer and cleared at
     * the start of every such fetch, so a failed fetch leaves it null. getIpAddress hides the null
     * from callers.
     */
    String clientIpAddress = null;
    /**
     * Created in the constructor with the IVIEW mode. isEntitled hands it every license lookup,
     * and both reset and updateHotWorld clear its cache.
     */
    LicenseHandler licensingHandler = null;
    /**
     * Created in the constructor. getBookmark reads positions from it, setBookmark writes
     * positions into its cache, and getAssets asks it for bookmarked assets.
     */
    BookmarkHandler bookmarkHandler = null;
    /**
     * Set only by parseHousehold after a successful login. Methods such as
     * termsAndConditionsApprovalNeeded, updateHousehold and several entitlement checks dereference
     * it directly, so they need a logged-in household.
     */
    Program household;
    /**
     * Future of the periodic refresh from scheduleRefresh; it is replaced there and cancelled by
     * logout.
     */
    private ScheduledFuture refreshFuture;
    /**
     * Communities of the current network location. Null means not loaded yet: loadCommunities
     * fetches once and caches the result, and refreshCurrentLocationCommunities sets it back to
     * null to force a new fetch.
     */
    List communities = null;
    /**
     * Maps an item's original playback URL to the tokenised URL from the backend. getPlaybackUrl
     * fills it only when the answer carries a token expiry.
     */
    ExpiringCache playbackUrlCache = new ExpiringCache();
    /**
     * Last master pin known to the backend. updateHousehold skips the setMasterPin request while
     * the item's pin equals it, and otherwise sends it as oldPinCode.
     */
    private String householdPin = null;
    /**
     * String form of the last age rating sent or received. updateHousehold compares the item's
     * value against it so setAgeRating is not repeated.
     */
    private String lastAgeRating = null;
    /**
     * True when the last getPlaybackUrl answer had an expiry and went into playbackUrlCache. False
     * when the URL was written back into the item instead.
     */
    private boolean tokenCached = false;
    /**
     * Action sources that pass isLoggingAllowed regardless of the server decision. init2 reads
     * them from a setting whose entries are separated by the literal /%/.
     */
    private List alwaysLogActions;
    /**
     * Debug switch from LoggingInterface.debugDeviceShouldAlwaysLog. When true, isLoggingAllowed
     * skips the shouldClientLog countdown.
     */
    private boolean deviceAlwaysLogs = false;
    /**
     * Write key sent as CONTENT_WRITE_KEY on every log event built by buildLogEventPrefix.
     */
    private String logWriteKey;
    /**
     * Keys used by startTransaction and endTransaction. init2 falls back to readKey and writeKey
     * when the dedicated transaction keys are not configured.
     */
    private String transactionReadKey;
    private String transactionWriteKey;
    /**
     * Cached logging endpoint. getLogUrl builds it on first use and keeps returning null while the
     * required settings are missing.
     */
    private String logUrl = null;
    /**
     * Serialises the screen, play and action logging methods, so the current and previous session
     * fields are always updated together.
     */
    private Object logLock = new Object();
    SessionData appConfig;
    /**
     * Created in the constructor. Its entity becomes appConfig and is handed back to it before the
     * rest of startup runs.
     */
    ValueHolder configHelper;
    /**
     * Guards loggingSecondsLeft together with the two persisted logging keys it is saved to and
     * restored from.
     */
    private Object shouldLogLock = new Object();
    /**
     * A single thread, so every scheduled task of this handler runs one after another, and a slow
     * network call in one task delays the rest. reset shuts it down.
     */
    ScheduledExecutorService scheduler;
    /**
     * Logging countdown in seconds. Zero means unknown and makes shouldClientLog restore the value
     * from storage or ask the server. A positive value allows logging and a negative one blocks
     * it, for example -600 after the server could not be asked.
     */
    long loggingSecondsLeft = 0L;
    /**
     * Local-time formatter for the start and end times of log events; all the log builders share
     * it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
    /**
     * Uses the same pattern as dateFormat, but init2 switches it to UTC for the UTC fields of log
     * events. Until init2 runs it formats in the default zone.
     */
    SimpleDateFormat utcDateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
    /**
     * Queue of log event URLs. It is created in init2, and reset flushes it and drops it.
     */
    LoggingQueue logSender;
    /**
     * Id of the open playback transaction returned by startTransaction. -1 means none is open, and
     * endTransaction then returns without a request.
     */
    private int transactionId = -1;
    /**
     * Comma-separated feature names from the validfeatures setting. When set, isEntitled answers
     * FeatureName questions from this list alone.
     */
    private String[] validFeatures;
    /**
     * Set by onNotification when the channel list changes. From then on, parseRecordings replaces
     * planned and running recording events with the channel's current EPG event whenever the start
     * or end times differ.
     */
    private boolean channelsUpdated = false;
    private boolean startupDone = false;
    /**
     * Purchases that isEntitled checks when a local asset has no direct license. getAssetCatalogs
     * replaces it with an empty list whenever its cache has expired.
     */
    List purchases = null;
    /**
     * Cache returned by getAssetCatalogs while the current time in milliseconds is below
     * assetCatalogsExpiry.
     */
    List assetCatalogs = new ArrayList();
    long assetCatalogsExpiry = 0L;
    /**
     * Toggled by setTransactionLoggingEnabled and by the diagnostics approval. When false,
     * logPlayStart and logPlayStop open and close no transactions.
     */
    private boolean transactionLoggingEnabled = true;
    /**
     * Read from the profile in enabledFromSettings. When false, checkGeoRestrictions always
     * answers ok and the legacy channel check in isEntitled allows every channel.
     */
    boolean geoBlockingEnabled = true;
    private boolean bookmarksEnabled = true;
    private boolean playbackSessionEnabled = true;
    private boolean loggingEnabled = true;
    /**
     * Read from the player settings in init2. When true, getPlaybackRedirectUrl, pausePlayback and
     * stopPlayback go through the handler that is created on first use.
     */
    private boolean broadPeakEnabled = false;
    /**
     * Id of the open playback session from startPlayback. keepPlaybackSessionAlive only works
     * while it is set, and stopPlayback clears it.
     */
    String playbackSessionId = null;
    /**
     * Session timeout in minutes from the last startPlayback answer. Together with safetyMarginMs
     * it sets the keep-alive delay.
     */
    int playbackTimeoutMinutes = 5;
    private BroadPeakHandler broadPeakHandler = null;
    /**
     * Backend session from the authenticate calls. sendImRequest appends it as PLATFORM_SESSION
     * when asked to, and every log event carries it too.
     */
    private String sessionId;
    /**
     * Communities of the household, filled from the household on first use by
     * getHouseholdCommunities. The list object also serves as that method's lock.
     */
    private List householdCommunities;
    /**
     * Hot world seen by the previous updateHotWorld call, kept so a change can be detected.
     */
    String lastHotWorld = null;

    // Screen/action logging
    StreamSession currentScreen;
    /**
     * Screen logging works in pairs. logScreenOpen fills currentScreen, logScreenClose moves the
     * finished screen here with its end date, and buildScreenCloseEvent reports previousScreen
     * with currentScreen as its target.
     */
    StreamSession previousScreen;
    /**
     * Play logging mirrors the screen pair. logPlayStart sets currentPlay, logPlayStop moves it to
     * previousPlay when it lasted more than 10 seconds, and buildPlayEvent reports previousPlay.
     */
    ScheduleEntry currentPlay;
    ScheduleEntry previousPlay;

    // Same screens or play contents closely following each other can be grouped in one log event,
    // based on these tasks:
    Runnable refreshTask = new ViewRefreshRunnable( this );
    /**
     * logScreenClose, logPlayStart and logPlayStop each schedule one of these three tasks 10
     * seconds ahead. The futures below are cancelled when a follow-up logging call arrives within
     * that window.
     */
    private Runnable screenCloseTask = new RefreshRunnable( this );
    private Runnable playStartTask = new ApplyStateRunnable( this );
    private Runnable playStopTask = new FinishRefreshRunnable( this );
    /**
     * Future of the next playback keep-alive. startPlayback and keepPlaybackSessionAlive replace
     * it, and stopPlayback and logout cancel it.
     */
    ScheduledFuture keepAliveFuture;
    private ScheduledFuture screenCloseFuture;
    private ScheduledFuture playStartFuture;
    private ScheduledFuture playStopFuture;

    // Recording data
    List recordings;
    List seriesRecordings;
    /**
     * Guards the recordings list. getRecording, add, refreshRecordings, updateRecordingStates and
     * scheduleRecordingUpdate all take it, and remove takes it only around the actual list
     * removal.
     */
    Object recordingsLock = new Object();
    /**
     * Thread that shouldClientLog starts once for the logging countdown. reset only drops the
     * reference.
     */
    Thread countDownThread;
    /**
     * Milliseconds to add to the local clock to get server time. sendSimpleRequest and
     * parseRecordings recompute it from each answer's serverTime, and the recording scheduling
     * methods use it.
     */
    long serverTimeOffset = 0L;
    /**
     * Pending run of recordingChangeTask. scheduleRecordingUpdate cancels and replaces it on every
     * call, and reset cancels it.
     */
    private ScheduledFuture recordingChangeFuture;
    private ScheduledFuture recordingsRefreshFuture;
    ScheduledFuture channelsRefreshFuture;
    ScheduledFuture messageRefreshFuture;
    ScheduledFuture householdRefreshFuture;
    /**
     * Scheduled 5 seconds after init2 when network recording is entitled, and again 10 seconds
     * after each channel change while recordings are loaded.
     */
    Runnable recordingsRefreshTask = new EnableRefreshRunnable( this );
    /**
     * Scheduled by scheduleRecordingUpdate for the moment the next recording changes state.
     */
    Runnable recordingChangeTask = new ResetRunnable( this );
    /**
     * Scheduled once, 3600 seconds after init2, when network recording is entitled.
     */
    Runnable hourlyRefreshTask = new DisableRefreshRunnable( this );
    /**
     * Scheduled 5 seconds after init2 together with the recordings task; reset cancels its future.
     */
    Runnable channelsRefreshTask = new ViewKeepAliveRunnable( this );
    /**
     * Orders the recordings after every load and state change. scheduleRecordingUpdate reads the
     * first element as the next recording to act on.
     */
    Comparator recordingComparator = new ItemProgressComparator( this );
    /**
     * Scheduled 1500 seconds after each successful household authentication; logout cancels it.
     */
    Runnable householdRefreshTask = new KeepAliveStarter( this );
    /**
     * Run by the keep-alive futures from startPlayback and keepPlaybackSessionAlive.
     */
    Runnable keepAliveTask = new InvokeSafeRunnable( this );

    /**
     * Read while the instance is being built, before the constructor body runs. A missing value
     * makes the constructor throw.
     */
    final String readKey = Settings2.getConfig( "iview.im_readkey", null );
    final String writeKey;

    // Messages data
    List messages;
    /**
     * Emergency message from the last fetchMessages; it is cleared at the start of every fetch.
     */
    Reminder emergencyMessage = null;
    List pendingRecordings;
    PopupDialog currentDialog = null;
    /**
     * Sorts the messages after every fetch and every update.
     */
    Comparator messageComparator = new EmergencyFirstComparator( this );
    /**
     * Guards messages in getMessages, updateMessage, deleteMessage and loadMessages. loadMessages
     * holds it across the whole network fetch.
     */
    private Object messagesLock = new Object();
    /**
     * First scheduled 3 seconds after init2 when messages are entitled, then again by
     * fetchMessages just after an emergency message expires.
     */
    Runnable emergencyMessageTask = new ReloadMessagesRunnable( this );
    /**
     * Scheduled by loadMessages 5 seconds after each load.
     */
    Runnable messagesLoadTask = new ShowNextDialogRunnable( this );

    /**
     * Validates the keys, then builds the scheduler before anything that schedules. Network and
     * listener setup wait for init2, so a caller must run createInstance and then init2 before
     * using the handler.
     */
    public IViewHandler() throws IOException
    {
        if( readKey == null )
        {
            throw new IllegalArgumentException( "CONTENT_READ_KEY: iview.im_readkey is null check twintv.cfg" );
        }
        // A null here makes the constructor throw. Both key checks run before any other member is
        // built.
        writeKey = Settings2.getConfig( "iview.im_writekey", "" );

        if( writeKey == null )
        {
            throw new IllegalArgumentException( "CONTENT_WRITE_KEY: iview.im_writekey is null check twintv.cfg" );
        }
        this.householdCommunities = new ArrayList();
        // Must exist before scheduleRefresh below, which schedules on it.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();

        this.licensingHandler = new LicenseHandler( this );
        this.licensingHandler.setMode( SectionKind.IVIEW );

        this.bookmarkHandler = new BookmarkHandler( this );
        this.bookmarkHandler.setType( Mode.IVIEW );

        // The entity read from the backend service is handed straight back to it, so later reads
        // from configHelper see the same object that appConfig holds.
        this.configHelper = new IViewXMLBackendService();
        this.appConfig = this.configHelper.getEntity();
        this.configHelper.setEntity( this.appConfig );

        // Schedules only when the profile has a positive refresh interval.
        scheduleRefresh();

        // The profile's language is loaded before the enable flags are read. The flags copied here
        // can change later through the setters and the diagnostics approval.
        ApplicationSettings settings = SessionData.getInstance().getProfile();
        settings.loadLanguage();
        this.transactionLoggingEnabled = settings.isTransactionLoggingEnabled();
        this.enabledFromSettings( settings );
    }

    /**
     * Copies four of the profile switches into fields. The constructor sets transaction logging
     * separately.
     */
    private void enabledFromSettings( ApplicationSettings settings )
    {
        this.geoBlockingEnabled = settings.isGeoBlockingEnabled();
        this.bookmarksEnabled = settings.isBookmarksEnabled();
        this.playbackSessionEnabled = settings.isPlaybackSessionEnabled();
        this.loggingEnabled = settings.isLoggingEnabled();
    }

    /**
     * Second startup phase after construction. It registers for content changes, loads the
     * location communities over the network, reads the logging and transaction settings, creates
     * the log queue, and schedules the recording and message tasks. The licensing interfaces in
     * HandlerRegistry must already answer entitlement checks. Device discovery also needs a
     * household, so it does nothing unless login has already run.
     */
    public void init2()
    {
        NotificationManager2.getInstance().addListener( NotificationType.NTF_CONTENT_CHANGED,
                                                        this );
        loadCommunities();

        this.deviceAlwaysLogs = Settings2.getConfig( "LoggingInterface.debugDeviceShouldAlwaysLog",
                                                     "false" ).equals( "true" );
        // Entries in this setting are separated by the literal /%/.
        this.alwaysLogActions = Arrays.asList( Settings2.getConfig( "LoggingInterface.actions.always",
                                                                    "" ).split( "/%/" ) );
        this.logWriteKey = Settings2.getConfig( "iview.im_writekey_logging", "" );

        this.transactionReadKey = Settings2.getConfig( "iview.im_readkey_transaction",
                                                       null );

        // Without dedicated transaction keys, transactions use the content keys.
        if( ( this.transactionReadKey == null ) )
        {
            this.transactionReadKey = this.readKey;
        }
        this.transactionWriteKey = Settings2.getConfig( "iview.im_writekey_transaction",
                                                        null );

        if( ( this.transactionWriteKey == null ) )
        {
            this.transactionWriteKey = this.writeKey;
        }
        // Resolves the logging endpoint now. It stays null, and logging stays off, while the
        // logging root settings are missing.
        this.logUrl = this.getLogUrl();
        this.logSender = new LoggingQueue( this );
        // Set before any log event is built, since buildLogEventPrefix formats creationTime with
        // this formatter.
        this.utcDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        // When set, this comma list replaces the feature lookup in isEntitled: a feature named in
        // it is entitled and any other feature is not.
        String features = Settings2.getConfig( "validfeatures", null );

        if( features != null )
        {
            validFeatures = features.split( "," );
        }
        this.broadPeakEnabled = Boolean.parseBoolean( Settings2.getConfig( "player.broadpeak.enabled",
                                                                           "false" ) );

        // Only the first licensing interface is asked. The recording tasks run only when network
        // recording is entitled. Otherwise recordings stays null and recording lookups return
        // nothing.
        if( ( ( HandlerRegistry.getInstance().getLicensingInterfaces() != null )
            && ( HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null )
            && ( HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( FeatureName.fNPVR ) == EntitlementResult.ok ) ) )
        {
            recordingsRefreshFuture = scheduler.schedule( recordingsRefreshTask,
                                                          5L,
                                                          TimeUnit.SECONDS );
            channelsRefreshFuture = scheduler.schedule( channelsRefreshTask,
                                                        5L,
                                                        TimeUnit.SECONDS );
            scheduler.schedule( hourlyRefreshTask,
                                3600L,
                                TimeUnit.SECONDS );
        }
        // Messages are set up first. Device discovery then checks for a household and an MQTT
        // broker.
        InitMessageMgmtInterface();
        InitDeviceDiscoveryInterface();
    }

    /** Creates the IViewHandler singleton. */
    public static synchronized void createInstance() throws IOException
    {
        // A second call keeps the existing instance. Exceptions from the constructor reach the
        // caller and leave instance null.
        if( ( instance == null ) )
        {
            IViewHandler.instance = new IViewHandler();
        }
    }

    /**
     * Returns null before createInstance and after reset, so callers must check.
     */
    public static synchronized IViewHandler getInstance()
    {
        return IViewHandler.instance;
    }

    /**
     * Shuts the handler down in dependency order. It unregisters from notifications, cancels the
     * recording, channel and message futures, cancels the logging futures with interruption, and
     * stops the scheduler. It then persists the logging countdown, flushes the log queue, and
     * resets the license and bookmark caches. Failures in the middle part are printed and do not
     * stop the cache resets or the clearing of instance.
     */
    public static synchronized void reset()
    {
        if( ( IViewHandler.instance != null ) )
        {
            IViewHandler handler = IViewHandler.instance;
            NotificationManager2.getInstance().removeListener( NotificationType.NTF_CONTENT_CHANGED,
                                                               handler );

            // Cancelled without interruption, so a refresh that is already running finishes.
            if( ( handler.recordingChangeFuture != null ) )
            {
                handler.recordingChangeFuture.cancel( false );
            }

            if( ( handler.channelsRefreshFuture != null ) )
            {
                handler.channelsRefreshFuture.cancel( false );
            }
            IViewHandler.instance.messageInterfaceShutdown();
            handler = IViewHandler.instance;

            try
            {
                // Unlike the futures above, these three are cancelled with interruption, which
                // stops a logging task that is already running.
                if( ( handler.playStartFuture != null ) )
                {
                    handler.playStartFuture.cancel( true );
                }

                if( ( handler.playStopFuture != null ) )
                {
                    handler.playStopFuture.cancel( true );
                }

                if( ( handler.screenCloseFuture != null ) )
                {
                    handler.screenCloseFuture.cancel( true );
                }
                handler.countDownThread = null;
                // shutdown stops new submissions, and shutdownNow then drops queued tasks and
                // interrupts the running one. Futures not cancelled above, such as the keep-alive
                // and the household refresh, end here.
                handler.scheduler.shutdown();
                handler.scheduler.shutdownNow();

                // Persisting the countdown lets the next instance's shouldClientLog continue it
                // instead of asking the server again.
                IViewHandler.instance.saveLoggingTimes();

                // Sends any events still queued before the queue is dropped.
                IViewHandler.instance.logSender.flush();
                IViewHandler.instance.logSender = null;
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            // Outside the try, so the caches are cleared even when the flush failed.
            IViewHandler.instance.licensingHandler.reset();
            IViewHandler.instance.bookmarkHandler.reset();
        }
        IViewHandler.instance = null;
    }

    /** Clears the license and bookmark caches when the persisted hot world changed. */
    final void updateHotWorld()
    {
        // The value is stored persistently, so a change made elsewhere is noticed the next time
        // this runs.
        String hotWorld = Settings2.getPersistent( "hot.world", null );

        // Caches are cleared only for a non-null world that differs from the last one seen,
        // including the first non-null world after null. A switch back to null clears nothing but
        // is still remembered.
        if( ( ( hotWorld != null )
              && ( !( hotWorld.equals( this.lastHotWorld ) ) ) ) )
        {
            this.licensingHandler.reset();
            this.bookmarkHandler.reset();
        }
        this.lastHotWorld = hotWorld;
    }

    /**
     * Schedules one refreshTask run after the profile's refresh interval and replaces any pending
     * run. For example, 15 minutes becomes 15 * 60 = 900 seconds. With an interval of zero or
     * less, a pending run stays as it is. Each call schedules a single run, so repeats depend on
     * this method being called again.
     */
    final void scheduleRefresh()
    {
        int delay = SessionData.getInstance().getProfile().getRefreshIntervalMinutes();

        if( ( delay > 0 ) )
        {
            if( ( this.refreshFuture != null ) )
            {
                this.refreshFuture.cancel( false );
            }
            this.refreshFuture = ( this.scheduler.schedule( refreshTask,
                                                            ( delay * 60 ),
                                                            TimeUnit.SECONDS ) );
        }
    }

    // Communities

    public synchronized void refreshCurrentLocationCommunities()
    {
        // Setting the cache to null makes the next loadCommunities call fetch again.
        communities = null;
        loadCommunities();
    }

    /**
     * Synchronized on the handler, as is refreshCurrentLocationCommunities, so a fetch and a
     * forced refresh cannot interleave. The fetched list is also published to SessionData. A
     * failed fetch returns an empty list, which is cached like any other result until the next
     * forced refresh.
     */
    private synchronized List loadCommunities()
    {
        if( ( communities == null ) )
        {
            communities = fetchCurrentLocationCommunities();
            SessionData.getInstance().setGroups( communities );
        }
        return communities;
    }

    /**
     * Loads from the household only while the list is empty, so a household with no communities is
     * asked again on every call. Needs a logged-in household. A null list from the household is
     * replaced by an empty one.
     */
    private List getHouseholdCommunities()
    {
        synchronized( this.householdCommunities )
        {
            if( ( this.householdCommunities.size() == 0 ) )
            {
                this.householdCommunities = this.getHousehold().getCommunities();

                if( ( this.householdCommunities == null ) )
                {
                    this.householdCommunities = new ArrayList();
                }
            }
            return this.householdCommunities;
        }
    }

    /**
     * Makes two requests. The first asks the location root for the client IP address. The second
     * asks the Community handler for the communities at that address, marked Mobile when Wi-Fi is
     * not connected. Answers are matched against the communities known to SessionData, and unknown
     * ones are dropped. Any failure is printed and the communities gathered so far are returned,
     * which is none when the second request failed.
     */
    private List fetchCurrentLocationCommunities()
    {
        List result = new ArrayList();

        try
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                      null ),
                                                 "Community" );
            String root = Settings2.getConfig( "iview.im_location_root", null );
            this.clientIpAddress = null;
            String url = ( root + "?ACTION=getClientIPAddress&CONTENT_READ_KEY=" + readKey );
            this.clientIpAddress = this.sendImRequest( url, true, true ).value;
            new StringBuilder( "IViewXMLHandler.getClientLocation = " ).append( this.clientIpAddress );

            // Without an IP address the community request is not sent and the list stays empty.
            if( ( this.clientIpAddress != null ) )
            {
                String wifi = ( AndroidUtility.isWifiConnected() ) ? "" : "Mobile";
                url = ( operator
                        + "?ACTION=getCurrentLocationCommunities"
                        + "&currentLocationIpAddress=" + clientIpAddress
                        + "&currentLocationConnectionType=" + wifi
                        + "&CONTENT_READ_KEY=" + readKey );
                ImResponse response = this.sendImRequest( url, true, true );

                for( int index = 0; ( index < response.items.size() ); index++ )
                {
                    ImItem item = (ImItem)response.items.get( index );
                    ProgramInfo entry = findCommunity( item );

                    if( ( entry != null ) )
                    {
                        result.add( entry );
                    }
                }
            }
        }
        catch( Exception e1 )
        {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the element that follows an item's ATTRIBUTES block. When that element is
     * RELATIONSHIPS, the next element's name becomes the map key, and its size attribute gives the
     * number of nested items to parse, each with its own relationships. The parser is then moved
     * to the closing RELATIONSHIPS tag or the end of the document. One map entry is stored per
     * block. Parse errors are printed and the map built so far is returned.
     */
    private Map parseRelationships( XmlPullParser parser )
    {
        Map result = new HashMap();

        try
        {
            int event = parser.next();
            String name = parser.getName();
            // XmlPullParser event 2 is START_TAG. An empty element tag is reported as a start tag
            // followed directly by an end tag.
            boolean empty = ( ( event == 2 )
                              && ( parser.isEmptyElementTag() ) );
            event = parser.next();
            String relation = parser.getName();

            // Event 3 is END_TAG, so only a RELATIONSHIPS element with content enters this branch.
            if( ( ( event != 3 )
                  && ( name.equals( "RELATIONSHIPS" ) ) ) )
            {
                int size = Integer.parseInt( parser.getAttributeValue( null,
                                                                       "size" ) );
                List list = new ArrayList();

                for( int ii = 0; ( ii < size ); ii++ )
                {
                    list.add( this.parseResponseItem( parser, true ) );
                }
                result.put( relation, list );
                parser.getName();
                int next;
                String endName;
                do
                {
                    next = parser.next();
                    endName = parser.getName();
                }
                // Event 1 is END_DOCUMENT. The loop stops there or at the end tag of
                // RELATIONSHIPS.
                while( ( ( next != 1 )
                         && ( ( next != 3 )
                              || ( !endName.equals( "RELATIONSHIPS" ) ) ) ) );
            }

            // For an empty RELATIONSHIPS element the second event was its own end tag, so the
            // branch above was skipped. This step moves past that tag.
            if( ( ( empty )
                  && ( relation.equals( "RELATIONSHIPS" ) ) ) )
            {
                parser.next();
            }
        }
        catch( Exception e ) { e.printStackTrace(); }
        return result;
    }

    /**
     * Builds an item from the element under the parser: its name, then the ATTRIBUTES children as
     * properties, and the nested relationships when passRelations is set. VOID elements keep null
     * properties and relations. Any exception is printed and turns the result into null.
     */
    private ImItem parseResponseItem( XmlPullParser parser,
                                      boolean passRelations )
    {
        ImItem result;

        try
        {
            result = new ImItem();
            result.name = parser.getName();

            if( ( !"VOID".equals( result.name ) ) )
            {
                result.properties = parseAttributes( parser );

                if( ( passRelations ) )
                {
                    result.relations = parseRelationships( parser );
                }
            }
        }
        catch( Exception e )
        {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves forward to the ATTRIBUTES element and copies each child's text under the child's name,
     * skipping empty texts. It returns early at the first event without a name, such as text or
     * the end of the document. Otherwise it returns after the first end tag outside the ATTRIBUTES
     * loop. Errors are printed and the properties read so far are kept.
     */
    private static Properties parseAttributes( XmlPullParser parser )
    {
        Properties result = new Properties();

        try
        {
            int event;
            do
            {
                event = parser.next();
                String name = parser.getName();

                if( ( name == null ) )
                {
                    return result;
                }

                if( ( name.equalsIgnoreCase( "ATTRIBUTES" ) ) )
                {
                    do
                    {
                        event = parser.next();
                        String attributeName = parser.getName();

                        // nextText leaves the parser on the child's end tag. The loop ends only at
                        // the end tag of ATTRIBUTES.
                        if( ( event == 2 ) )
                        {
                            String value = parser.nextText();

                            if( ( ( value != null )
                                  && ( value.length() > 0 ) ) )
                            {
                                result.put( attributeName,
                                            value );
                            }
                        }
                    }
                    while( ( ( event != 3 )
                             || ( !parser.getName().equals( "ATTRIBUTES" ) ) ) );
                }
            }
            while( ( event != 3 ) );
        }
        catch( Exception e ) { e.printStackTrace(); }
        return result;
    }

    // ContentHandler

    @Override
    public List getItems( ContentReference reference )
    {
        // Builds the method name from the reference's first path segment and compares it ignoring
        // case. A reference whose first segment is channels reaches getChannels, and one for
        // messages reaches getMessages.
        String name = "get" + reference.getPath().getFirst();

        try
        {
            // getDeclaredMethods covers only this runtime class, not inherited methods. Only
            // one-parameter methods qualify, which keeps the three-argument getRecordings out of
            // the match.
            Method[] methods = ( this.getClass().getDeclaredMethods() );
            int length = methods.length;
            for( int ii = 0; ii < length; ii++ )
            {
                Method method = methods[ii];

                if( ( method.getName().equalsIgnoreCase( name ) )
                    && ( method.getParameterTypes().length == 1 ) )
                {
                    // An exception thrown by the target arrives below as an
                    // InvocationTargetException; the IllegalArgumentException that getCatalogs
                    // throws for a missing second segment is one example. Every failure ends in an
                    // empty list.
                    return ( (List)method.invoke( this, reference ) );
                }
            }
            Log.e( "TWINTV", "The following method [" + name + "] could not be resolved for: " + reference.toString() + " in IViewHandler" );
        }
        catch( IllegalArgumentException iae )
        {
            Log.e( "TWINTV", "Something went wrong when trying to resolve contentreference1: " + reference + " in IViewHandler" );
            iae.printStackTrace();
        }
        catch( IllegalAccessException iae )
        {
            Log.e( "TWINTV", "Something went wrong when trying to resolve contentreference2: " + reference + " in IViewHandler" );
            iae.printStackTrace();
        }
        catch( InvocationTargetException ite )
        {
            Log.e( "TWINTV", "Something went wrong when trying to resolve contentreference3: " + reference + " in IViewHandler" );
            if( ite.getCause() != null )
            {
                ite.getCause().printStackTrace();
            }
            else
            {
                ite.printStackTrace();
            }
        }
        return new ArrayList();
    }

    @Override
    public void clearCache()
    {
    }

    /**
     * Fills the three placeholders of a configured root. For handler Recording, a root such as
     * ${moduleName}/${handlerName} becomes OperatorModule/Recording. The root and the
     * iview.modelrootinstance_operator setting must both be set, since String.replace rejects a
     * null argument.
     */
    public static String getIMRootOperator( String root, String handler )
    {
        String result = root.replace( "${moduleName}", "OperatorModule" );
        result = result.replace( "${handlerName}", handler );
        result = result.replace( "${modelRootInstance}",
                                 Settings2.getConfig( "iview.modelrootinstance_operator",
                                                      null ) );
        return result;
    }

    /**
     * Works like getIMRootOperator with another module name, but leaves ${modelRootInstance} in
     * place.
     */
    public static String getIMFBOperator( String root, String handler )
    {
        String result = root.replace( "${moduleName}",
                                      "FacebookModule" );
        result = result.replace( "${handlerName}",
                                 handler );
        return result;
    }

    /**
     * Each null argument leaves its placeholder untouched, so callers can fill only some of them.
     */
    public static String getIMRootOperator( String root,
                                            String handler,
                                            String module,
                                            String modelRoot )
    {
        String result = root;

        if( ( module != null ) )
        {
            result = root.replace( "${moduleName}", module );
        }

        if( ( handler != null ) )
        {
            result = result.replace( "${handlerName}", handler );
        }

        if( ( modelRoot != null ) )
        {
            result = result.replace( "${modelRootInstance}", modelRoot );
        }
        return result;
    }

    @Override
    public List getKeywordSuggestions( ContentReference reference )
    {
        // Only the keywords parameter decides whether a request is sent; without it the list is
        // empty.
        new StringBuilder( "IViewHandler.getKeywordSuggestions: " ).append( reference.toString() );
        List res = new ArrayList();

        String keywords = (String)reference.getQueryParams().get( "keywords" );
        String genres = (String)reference.getQueryParams().get( "genres" );

        if( ( keywords != null ) )
        {
            res.addAll( this.searchKeywords( keywords, genres ) );
        }
        return res;
    }

    @Override
    public void lazyLoad( Item item )
    {
    }

    /**
     * Looks in playbackUrlCache under the item's original URL first. On a miss it asks the
     * PlaybackSession handler for a tokenised URL. An answer with playbackTokenExpiry is cached
     * with the expiry seconds times 1000, so 1700 becomes 1700000. An answer without one is
     * written into the Channel or Asset instead. A HandlerException is shown on the UI thread and
     * null is returned. Other exceptions, such as an empty answer, reach the caller.
     */
    @Override
    public String getPlaybackUrl( Item item )
    {
        String url = null;

        try
        {
            url = ( (String)playbackUrlCache.get( item.getPlaybackUrl( false ) ) );

            if( ( url == null ) )
            {
                String contentType = null;

                if( ( item instanceof Channel ) )
                {
                    contentType = "";
                }
                else if( ( item instanceof Asset ) )
                {
                    contentType = "";
                }
                String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                          null ),
                                                     "PlaybackSession" );
                String target = ( operator
                                  + "?ACTION=getPlaybackURL"
                                  + "&contentType=" + contentType
                                  + NetworkUtils.queryParam( "playbackURL",
                                                             item.getPlaybackUrl( false ) )
                                  + "&CONTENT_READ_KEY=" + readKey );
                // Sent with the session but without invalid-session recovery, so that error goes
                // straight to the catch below.
                ImResponse response = this.sendImRequest( target, true, false );
                url = ( (ImItem)response.items.get( 0 ) ).properties.getProperty( "playbackURL" );
                String tokenExpiry = ( (ImItem)response.items.get( 0 ) ).properties.getProperty( "playbackTokenExpiry" );

                if( ( tokenExpiry != null ) )
                {
                    long expiry = ( Long.parseLong( tokenExpiry ) * 1000L );
                    this.playbackUrlCache.put( item.getPlaybackUrl( false ),
                                               url,
                                               expiry );
                    this.tokenCached = true;
                }
                else
                {
                    this.tokenCached = false;
                }

                if( ( !( this.tokenCached ) ) )
                {
                    if( ( item instanceof Channel ) )
                    {
                        ( (Channel)item ).setPlaybackUrl( url );
                    }
                    else if( ( item instanceof Asset ) )
                    {
                        ( (Asset)item ).setPlaybackUrl( url );
                    }
                }
            }
        }
        catch( HandlerException e )
        {
            TwinTVBaseActivity.dispatchOnUiThread( e );
        }
        return url;
    }

    /**
     * With the redirect flag from init2 on, the real URL comes from the handler created on first
     * use; otherwise the input comes back unchanged.
     */
    @Override
    public String getPlaybackRedirectUrl( String playbackUrl )
    {
        return ( ( this.broadPeakEnabled )
                 ? this.getBroadPeakHandler().getRealPlaybackUrl( playbackUrl )
                 : playbackUrl );
    }

    /**
     * Picks the recent catalogs from SessionData whose reference key equals the second path
     * segment. A reference without a second segment throws, which getItems turns into an empty
     * list. The matches then go through HandlerUtilities.postProcess with the fragment parameters.
     */
    public List getCatalogs( ContentReference reference )
    {
        List result = new ArrayList();
        List recents = SessionData.getInstance().getRecent();

        if( ( reference.getPath().getSecond() != null ) )
        {
            String refkey = reference.getPath().getSecond();
            Iterator recent = recents.iterator();
            while( recent.hasNext() )
            {
                Catalog recentCatalog = (Catalog)recent.next();
                new StringBuilder( "" ).append( recentCatalog.getRefKey() ).append( "/" ).append( recentCatalog.getUrl() ).append( "/" ).append( refkey );

                if( ( recentCatalog.getRefKey().equals( refkey ) ) )
                {
                    result.add( recentCatalog );
                }
            }
        }
        else
        {
            throw new IllegalArgumentException( "ContentReference: [" + reference.toString() + "] cannot be resolved in: IViewHandler.getCatalogs" );
        }
        return HandlerUtilities.postProcess( reference.getFragmentParams(),
                                             result );
    }

    // Channel Guide

    public List getChannelCatalogs( ContentReference reference )
    {
        // Works on the children of the profile's secondary service. With an id in the second path
        // segment, it returns at most that one catalog. Without an id, for a missing or operator
        // type, content=Radio keeps the catalogs whose first channel has a recording, and with no
        // content filter every catalog is kept. Any other type throws. After post-processing, each
        // catalog loads its children and empty ones are removed.
        new StringBuilder( "IViewHandler.getServiceLists: " ).append( reference.toString() );

        List result = new ArrayList();

        Catalog secondarycatalog = SessionData.getInstance().getProfile().getSecondaryService();

        if( ( reference.getPath().getSecond() != null ) )
        {
            for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
            {
                if( ( ( (Item)secondarycatalog.getFilteredChildren().get( ii ) ).getId().equals( reference.getPath().getSecond() ) ) )
                {
                    result.add( ( secondarycatalog.getFilteredChildren().get( ii ) ) );
                    break;
                }
            }
        }
        else
        {
            if( ( ( reference.getQueryParams().get( "type" ) == null )
                  || ( "operator".equals( reference.getQueryParams().get( "type" ) ) ) ) )
            {
                if( ( "Radio".equals( reference.getQueryParams().get( "content" ) ) ) )
                {
                    // Each sub-catalog's first child must be a Channel. An empty sub-catalog, or
                    // another item type in that position, makes the loop throw.
                    for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
                    {
                        Channel item = (Channel)( ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ).getFilteredChildren().get( 0 ) );

                        if( ( item.hasRecording() ) )
                        {
                            result.add( secondarycatalog.getFilteredChildren().get( ii ) );
                        }
                    }
                }
                else if( ( "".equals( reference.getQueryParams().get( "content" ) ) ) )
                {
                    for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
                    {
                        Channel item = (Channel)( ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ).getFilteredChildren().get( 0 ) );

                        if( ( !( item.hasRecording() ) ) )
                        {
                            result.add( secondarycatalog.getFilteredChildren().get( ii ) );
                        }
                    }
                }
                else
                {
                    for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
                    {
                        result.add( secondarycatalog.getFilteredChildren().get( ii ) );
                    }
                }
            }
            else
            {
                throw new IllegalArgumentException( "ContentReference: [" + reference.toString() + "] cannot be resolved in: IViewHandler.getServiceLists" );
            }
        }

        List catalogs = HandlerUtilities.postProcess( reference.getFragmentParams(),
                                                      result );
        Iterator iterator = catalogs.iterator();
        // Removal goes through the iterator, so the post-processed list is changed in place while
        // it is walked.
        while( iterator.hasNext() )
        {
            Catalog cat = (Catalog)iterator.next();
            cat.loadChildren();

            if( ( cat.getFilteredChildren().size() <= 0 ) )
            {
                iterator.remove();
            }
        }
        return catalogs;
    }

    /**
     * Instance entry point for getItems. The work is static so that it can also run without a
     * handler.
     */
    public List getChannels( ContentReference reference )
    {
        return getStaticChannels( reference );
    }

    /**
     * With an id in the second path segment, it searches every sub-catalog of the secondary
     * service for an item with that id, or whose URL equals the whole reference. It returns a
     * one-element list, or an empty list when nothing matches. Without an id, it collects the
     * sub-catalogs allowed by the content filter, loads their children and merges them without
     * duplicates, with the first catalog's order first. When no catalog qualifies, result stays
     * null and null is returned.
     */
    public static List getStaticChannels( ContentReference reference )
    {
        new StringBuilder( "IViewHandler.getChannels: " ).append( reference.toString() );
        List result = null;

        Catalog secondarycatalog = SessionData.getInstance().getProfile().getSecondaryService();

        if( ( reference.getPath().getSecond() != null ) )
        {
            String uuid = reference.getPath().getSecond();
            Iterator iterator = null;
            for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
            {
                iterator = ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ).getFilteredChildren().iterator();
                while( iterator.hasNext() )
                {
                    Item tempItem = (Item)iterator.next();

                    if( ( ( uuid.equals( tempItem.getId() ) )
                          || ( reference.toString().equals( tempItem.getUrl() ) ) ) )
                    {
                        List res = new ArrayList( 1 );
                        res.add( tempItem );
                        return res;
                    }
                }
            }
            result = new ArrayList();
        }
        else
        {
            List lists = new ArrayList();
            if( ( "Radio".equals( reference.getQueryParams().get( "content" ) ) ) )
            {
                for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
                {
                    Channel item = (Channel)( ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ).getFilteredChildren().get( 0 ) );

                    if( ( item.hasRecording() ) )
                    {
                        lists.add( ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ) );
                    }
                }
            }
            else if( ( "".equals( reference.getQueryParams().get( "content" ) ) ) )
            {
                for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
                {
                    Channel item = (Channel)( ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ).getFilteredChildren().get( 0 ) );

                    if( ( !( item.hasRecording() ) ) )
                    {
                        lists.add( ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ) );
                    }
                }
            }
            else
            {
                secondarycatalog.loadChildren();
                for( int ii = 0; ( ii < secondarycatalog.getFilteredChildren().size() ); ii++ )
                {
                    lists.add( ( (Catalog)secondarycatalog.getFilteredChildren().get( ii ) ) );
                }
            }
            result = null;
            for( Iterator iterator = lists.iterator(); ( iterator.hasNext() ); )
            {
                Catalog list = (Catalog)iterator.next();
                list.loadChildren();
                if( ( result == null ) )
                {
                    result = new ArrayList( list.getFilteredChildren() );
                }
                else
                {
                    for( Iterator it = list.getFilteredChildren().iterator(); ( it.hasNext() ); )
                    {
                        Item channel = (Item)it.next();
                        // contains uses equals, so an item listed in two catalogs is added only
                        // once. Each check walks the whole list, which grows with every catalog
                        // merged.
                        if( ( !( result.contains( channel ) ) ) )
                        {
                            result.add( channel );
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only keyword searches are supported. With keywords, a reference containing source=cutv
     * searches catch-up events. Without keywords the list is empty.
     */
    public List getEvents( ContentReference reference )
    {
        List result = new ArrayList();

        String keywords = (String)reference.getQueryParams().get( "keywords" );
        String genres = (String)reference.getQueryParams().get( "genres" );

        if( ( keywords != null ) )
        {
            String type = ( ( reference.toString().contains( "source=cutv" ) )
                            ? "CUTV" : "" );
            result.addAll( this.searchItems( keywords, type, genres ) );
        }
        return result;
    }

    /**
     * Keywords run a search. The exact reference zw:assets?hasBookmark=true refreshes the Asset
     * bookmarks and returns the handler's bookmarked assets. Any other reference yields an empty
     * list.
     */
    public List getAssets( ContentReference reference )
    {
        List result = new ArrayList();

        String keywords = (String)reference.getQueryParams().get( "keywords" );
        String genres = (String)reference.getQueryParams().get( "genres" );

        if( ( keywords != null ) )
        {
            result.addAll( this.searchItems( keywords, "", genres ) );
        }
        else if( ( reference.toString().equals( "zw:assets?hasBookmark=true" ) ) )
        {
            BookmarkHandler.refreshBookmarks( this.bookmarkHandler, "Asset" );
            result.addAll( this.bookmarkHandler.getAssets() );
        }
        else
        {
            reference.toString().equals( "zw:assets?hasLicense=true&type=TVOD" );
        }
        return result;
    }

    /**
     * Returns the cached catalogs while assetCatalogsExpiry lies in the future. Otherwise
     * assetCatalogs and purchases are both replaced by empty lists. A PurchaseItemsTask then runs
     * only for a reference asking for entitled tvod products with an unrestricted household, and
     * getResult blocks the caller until the task ends. Whatever assetCatalogs holds afterwards is
     * returned, so a task that adds nothing gives an empty list.
     */
    public List getAssetCatalogs( ContentReference reference )
    {
        List catalog = null;

        if( ( System.currentTimeMillis() < assetCatalogsExpiry ) )
        {
            catalog = assetCatalogs;
        }
        else
        {
            this.assetCatalogs = new ArrayList();

            // Reset here even for references that run no task. This also empties the purchases
            // that isEntitled uses for local assets.
            this.purchases = new ArrayList();

            if( ( reference.toString().contains( "status=entitled&productType=tvod" ) )
                && ( this.household != null )
                && ( !this.household.hasRestrictedCommunity() ) )
            {
                try
                {
                    new PurchaseItemsTask( this ).execute( new String[0] ).getResult();
                }
                catch( InterruptedException e )
                {
                    e.printStackTrace();
                }
                catch( ExecutionException e )
                {
                    e.printStackTrace();
                }
            }
            catalog = assetCatalogs;
        }
        return catalog;
    }

    /** Adds the catalog filters that belong to the persisted hot world to the given request. */
    static String appendHotWorldCatalogs( String url )
    {
        // The four arrays are parallel: the position of the world equal to hotWorld selects the
        // catalog and product catalog names, and a later match overwrites an earlier one. With no
        // stored world or no match, url comes back unchanged. With a match, the catalog names,
        // includeItems and the profile language in upper case are appended.
        String hotWorld = Settings2.getPersistent( "hot.world", null );

        if( ( hotWorld != null ) )
        {
            String[] worlds = { "", "", "", "" };
            String[] catalogNames = { "", "AC_Operator VOD Movies", "AC_Operator VOD Young", "AC_Operator VOD Russian" };
            String[] productCatalogNames = { "", "", "", "" };
            int index = -1;

            for( int ii = 0; ( ii < 4 ); ii++ )
            {
                if( ( hotWorld.equals( worlds[ii] ) ) )
                {
                    index = ii;
                }
            }

            if( ( index >= 0 ) )
            {
                url = url + NetworkUtils.queryParam( "assetCatalogNames", catalogNames[index] )
                      + NetworkUtils.queryParam( "assetProductCatalogNames", productCatalogNames[index] )
                      + NetworkUtils.queryParam( "includeItems", "true" )
                      + NetworkUtils.queryParam( "language",
                                                 SessionData.getInstance().getProfile().getLanguage().toUpperCase() );
            }
        }
        return url;
    }

    /**
     * Asks the Purchase handler for the subscriber's purchases, optionally filtered by status.
     * Dates come in the yyyy/MM/dd'T'HH:mm:ssZ pattern that parsePurchase expects. Entries
     * rejected by parsePurchase are left out. A HandlerException reaches the caller.
     */
    final List fetchPurchases( RequestStatus status ) throws HandlerException
    {
        List result = new ArrayList();
        String url = ( getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                          "Purchase" )
                       + "?ACTION=getPurchasesOfSubscriber" );
        url = ( ( status != null ) ? ( url + "&status=" + status ) : url )
              + NetworkUtils.queryParam( "DATE_FORMAT_PATTERN", "yyyy/MM/dd'T'HH:mm:ssZ" );
        ImResponse response = this.sendImRequest( url + "&CONTENT_READ_KEY=" + readKey, true, false );

        for( int ii = 0; ( ii < response.items.size() ); ii++ )
        {
            RequestMessage purchase = parsePurchase( (ImItem)response.items.get( ii ) );

            if( ( purchase != null ) )
            {
                result.add( purchase );
            }
        }
        return result;
    }

    public List getProducts( ContentReference reference )
    {
        List result = new ArrayList();

        // Only this exact reference is answered; every other reference returns an empty list.
        if( ( reference.toString().equals( "zw:products?hasLicense=true&type=SVOD" ) ) )
        {
            // Each cached license code becomes a Product through a ContentReference, and only
            // subscription products are kept.
            Set codes = this.licensingHandler.getCachedLicenses();
            Iterator c = codes.iterator();

            while( ( c.hasNext() ) )
            {
                String rawcode = (String)c.next();
                String code = ( "" + rawcode );
                Product product = new Product( new ContentReference( code ) );

                if( ( product.getType() == ProductType.subscription ) )
                {
                    result.add( product );
                }
            }
        }
        return result;
    }

    /**
     * Keywords run an app search. Otherwise the primary service is used. With an id in the second
     * path segment, the matching item is collected from every sub-catalog, because the inner break
     * ends only the search of the current sub-catalog. Without an id, the service's
     * getFilteredChildren result is returned directly.
     */
    public List getApps( ContentReference reference )
    {
        new StringBuilder( "IViewHandler.getApps: " ).append( reference.toString() );
        List result = new ArrayList();
        String keywords = (String)reference.getQueryParams().get( "keywords" );

        if( ( keywords != null ) )
        {
            result.addAll( this.searchItems( keywords, "APP", null ) );
        }
        else
        {
            Catalog primarycatalog = SessionData.getInstance().getProfile().getPrimaryService();

            if( ( reference.getPath().getSecond() != null ) )
            {
                String uuid = reference.getPath().getSecond();
                for( int ii = 0; ( ii < primarycatalog.getFilteredChildren().size() ); ii++ )
                {
                    Iterator iterator = ( (Catalog)primarycatalog.getFilteredChildren().get( ii ) ).getFilteredChildren().iterator();
                    while( ( iterator.hasNext() ) )
                    {
                        Item tempItem = (Item)iterator.next();

                        if( ( uuid.equals( tempItem.getId() ) ) )
                        {
                            result.add( tempItem );
                            break;
                        }
                    }
                }
            }
            else
            {
                result = primarycatalog.getFilteredChildren();
            }
        }
        return result;
    }

    /**
     * With keywords, it loads the list without a placeholder and keeps recordings whose event
     * name, subtitle, title or genre matches. keywords is used as a regular expression followed by
     * .*, and matches must cover the whole text. So a field that starts with the keyword is kept,
     * a field that contains it only later is not, case matters, and regular expression characters
     * in the input take effect. The subtitle must be non-null for every recording, while title and
     * genre may be null.
     */
    public List getRecordings( ContentReference reference )
    {
        List result = null;
        String keywords = (String)reference.getQueryParams().get( "keywords" );
        reference.getQueryParams().get( "genres" );

        if( ( keywords != null ) )
        {
            result = getRecordings( reference,
                                    true,
                                    true );
            for( int ii = 0; ( ii < result.size() ); ii++ )
            {
                Recording rec = (Recording)result.get( ii );
                String pattern = "" + keywords + ".*";

                if( ( ( !rec.getEvent().getName().matches( pattern ) )
                      && ( !rec.getEvent().getSubtitle().matches( pattern ) )
                      && ( ( rec.getEvent().getTitle() == null )
                           || ( !rec.getEvent().getTitle().matches( pattern ) ) )
                      && ( ( rec.getEvent().getGenre() == null )
                           || ( !rec.getEvent().getGenre().matches( pattern ) ) ) ) )
                {
                    // Stepping ii back after a removal makes the next pass look at the element
                    // that moved into this slot.
                    result.remove( ii );
                    --ii;
                }
            }
        }
        else
        {
            result = getRecordings( reference,
                                    false,
                                    true );
        }
        return result;
    }

    /**
     * With forList set and a loaded cache, it works on a copy of recordings; otherwise the list
     * comes from the network. An id in the second path segment returns the one matching recording,
     * or falls through to the state filter when none matches. The state filter drops recordings
     * whose progress is not selected. An empty result outside a keyword search gets a placeholder
     * entity.
     */
    public List getRecordings( ContentReference reference,
                               boolean withKeyword,
                               boolean forList )
    {
        new StringBuilder( "IViewHandler.getRecordings: " ).append( reference );
        List result = null;

        if( ( ( !( forList ) )
              || ( recordings == null ) ) )
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                      null ),
                                                 "Recording" );
            String url = ( operator
                           + "?ACTION=listRecordings"
                           + "&state=All" );
            url += "&CONTENT_READ_KEY=" + readKey;
            result = parseRecordings( url );
        }
        else
        {
            result = new ArrayList();
            result.addAll( recordings );
        }

        if( ( reference.getPath().getSecond() != null ) )
        {
            List ids = new ArrayList();

            if( ( reference.getPath().getSecond() != null ) )
            {
                for( int ii = 0; ( ii < result.size() ); ii++ )
                {
                    String uuid = ( (Item)result.get( ii ) ).getId();

                    if( ( uuid.equals( reference.getPath().getSecond() ) ) )
                    {
                        ids.add( result.get( ii ) );
                        return ids;
                    }
                }
            }
        }
        String progresses = (String)reference.getQueryParams().get( "state" );
        progresses = ( ( progresses != null )
                       ? progresses : "All" );
        String[] split = progresses.split( "" );
        // One flag per RecordingProgress ordinal: Planned, Progress and Completed. The filter
        // below runs only when at least one flag is off.
        boolean[] array = new boolean[3];

        for( int i = 0; ( i < split.length ); ++i )
        {
            if( ( "Planned".equalsIgnoreCase( split[i].trim() ) ) )
            {
                array[RecordingProgress.Planned.ordinal()] = true;
            }
            else if( ( "Progress".equalsIgnoreCase( split[i].trim() ) ) )
            {
                array[RecordingProgress.Progress.ordinal()] = true;
            }
            else if( ( "Completed".equalsIgnoreCase( split[i].trim() ) ) )
            {
                array[RecordingProgress.Completed.ordinal()] = true;
            }
            else if( ( "All".equals( split[i].trim() ) ) )
            {
                array[RecordingProgress.Planned.ordinal()] = true;
                array[RecordingProgress.Progress.ordinal()] = true;
                array[RecordingProgress.Completed.ordinal()] = true;
            }
        }

        if( ( ( !( array[RecordingProgress.Planned.ordinal()] ) )
              || ( !( array[RecordingProgress.Progress.ordinal()] ) )
              || ( !( array[RecordingProgress.Completed.ordinal()] ) ) ) )
        {
            for( int ii = 0; ( ii < result.size() ); ii++ )
            {
                if( ( !( array[( (Recording)result.get( ii ) ).getProgress().ordinal()] ) ) )
                {
                    result.remove( ii );
                    --ii;
                }
            }
        }

        if( ( ( !( withKeyword ) )
              && ( result.size() == 0 ) ) )
        {
            result.add( new PlaceholderEntity(
                                              "No $TITLE$ are available." ) );
        }
        return result;
    }

    /**
     * Returns the id string from the object creation request. The request's HandlerException
     * reaches the caller.
     */
    public String getFacebookObjectId( String type, JSONObject jsonData ) throws HandlerException
    {
        String jsondata = createFacebookObject( type, jsonData );
        return jsondata;
    }

    /**
     * Cancels the pending task from logScreenClose, then starts a new currentScreen at the current
     * time. When a closed screen is waiting in previousScreen and logging is allowed, its event is
     * built at once with the new screen as target and queued. Exceptions are printed and
     * swallowed, so a screen change never fails here.
     */
    @Override
    public void logScreenOpen( Trigger trigger,
                               ContentCatalog screen,
                               Item item,
                               Item item2 )
    {
        synchronized( logLock )
        {
            String data;

            if( ( screenCloseFuture != null ) )
            {
                screenCloseFuture.cancel( false );
            }

            try
            {
                this.currentScreen = new StreamSession( trigger,
                                                            screen,
                                                            item,
                                                            item2,
                                                            System.currentTimeMillis() );

                if( ( ( this.previousScreen != null ) ) )
                {
                    new StringBuilder( "IViewHandler.logScreenOpen " ).append( trigger );
                    new StringBuilder( "IViewHandler.logScreenOpen screen.name: " ).append( screen.getName() );
                    new StringBuilder( "IViewHandler.logScreenOpen item.title: " ).append( ( ( item != null )
                                                                                             ? (Object)item.getTitle()
                                                                                             : "null" ) );

                    if( ( this.isLoggingAllowed( null ) ) )
                    {
                        data = ( this.buildScreenCloseEvent() );
                        this.logSender.enqueue( data );
                    }
                }
            }
            catch( Exception e ) { e.printStackTrace(); }
        }
    }

    /**
     * Stamps the end of the current screen and keeps it as previousScreen. Without a current
     * screen, a zero-length entry for the given screen is made instead. screenCloseTask then runs
     * in 10 seconds unless logScreenOpen cancels it first. currentScreen is not cleared, so a
     * second close without a new open updates the same entry again.
     */
    @Override
    public void logScreenClose( Trigger trigger,
                                ContentCatalog screen )
    {
        synchronized( logLock )
        {
            try
            {
                if( ( this.currentScreen != null ) )
                {
                    this.currentScreen.endDate = new Date( System.currentTimeMillis() );
                    this.previousScreen = currentScreen;
                }
                else
                {
                    this.previousScreen = new StreamSession( trigger,
                                                                 screen,
                                                                 null,
                                                                 null,
                                                                 System.currentTimeMillis() );
                }
                new StringBuilder( "IViewHandler.logScreenClose " ).append( trigger );
                new StringBuilder( "IViewHandler.logScreenClose screen.name: " ).append( screen.getName() );
                this.screenCloseFuture = ( this.scheduler.schedule( this.screenCloseTask,
                                                                    10000L,
                                                                    TimeUnit.MILLISECONDS ) );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a new currentPlay. When an earlier play is still waiting in previousPlay, its stop
     * and start tasks are cancelled and a new start task is scheduled 10 seconds ahead, so quick
     * zapping restarts the window. With transaction logging on, content types mapped to cases 1
     * and 2 open a transaction under their own type, and case 3 opens a CUTV one.
     */
    @Override
    public void logPlayStart( Trigger trigger,
                              Item item,
                              int type )
    {
        synchronized( logLock )
        {
            new StringBuilder( "IViewHandler.logPlayStart " ).append( trigger );
            new StringBuilder( "IViewHandler.logPlayStart item.title: " ).append( (Object)item.getTitle() );
            new StringBuilder( "IViewHandler.logPlayStart item.uuid: " ).append( item.getId() );
            new StringBuilder( "IViewHandler.logPlayStart logType: " ).append( item.getLogType( type ) );

            this.currentPlay = new ScheduleEntry( trigger,
                                                item,
                                                type,
                                                System.currentTimeMillis() );

            // Without an earlier play there is nothing to report yet, so no start task is
            // scheduled.
            if( ( ( previousPlay != null ) ) )
            {
                if( ( this.playStopFuture != null ) )
                {
                    this.playStopFuture.cancel( false );
                }

                if( ( this.playStartFuture != null ) )
                {
                    this.playStartFuture.cancel( false );
                }
                this.playStartFuture = ( this.scheduler.schedule( this.playStartTask,
                                                                  10000L,
                                                                  TimeUnit.MILLISECONDS ) );
            }

            if( ( this.transactionLoggingEnabled ) )
            {
                ContentType contentType = ( item.getLogType( type ) );
                // contentTypeOrdinalMap turns the enum ordinal into the case numbers below. Types
                // that map to no case open no transaction.
                switch( SwitchMaps.contentTypeOrdinalMap[contentType.ordinal()] )
                {
                    case 1:
                    case 2:
                    {
                        startTransaction( item,
                                          contentType );
                        break;
                    }
                    case 3:
                    {
                        startTransaction( item,
                                          ContentType.CUTV );
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stamps the end of currentPlay and cancels a pending start task. Only plays longer than 10
     * seconds become previousPlay and schedule the stop task 10 seconds ahead, so a play of 8
     * seconds is not reported. With transaction logging on, the types of cases 1 to 3 close the
     * open transaction.
     */
    @Override
    public void logPlayStop( Trigger trigger,
                             Item item )
    {
        synchronized( logLock )
        {
            try
            {
                new StringBuilder( "IViewHandler.logPlayStop " ).append( trigger );
                new StringBuilder( "IViewHandler.logPlayStop item.title: " ).append( (Object)item.getTitle() );

                if( ( this.currentPlay != null ) )
                {
                    this.currentPlay.end = new Date( System.currentTimeMillis() );
                }

                if( ( this.playStartFuture != null ) )
                {
                    this.playStartFuture.cancel( false );
                }

                if( ( ( this.currentPlay != null )
                      && ( NetworkUtils.elapsedTime( this.currentPlay.start,
                                                     this.currentPlay.end,
                                                     TimeUnit.SECONDS ) > 10L ) ) )
                {
                    // previousPlay keeps the finished play until buildPlayEvent reports it. A
                    // logPlayStart within the next 10 seconds cancels this stop task.
                    this.previousPlay = currentPlay;
                    this.playStopFuture = ( this.scheduler.schedule( this.playStopTask,
                                                                     10000L,
                                                                     TimeUnit.MILLISECONDS ) );
                }

                if( ( this.transactionLoggingEnabled ) )
                {
                    ContentType contentType = ( item.getLogType( 0 ) );
                    switch( SwitchMaps.contentTypeOrdinalMap[contentType.ordinal()] )
                    {
                        case 1:
                        case 2:
                        {
                            endTransaction();
                            break;
                        }
                        case 3:
                        {
                            contentType = ContentType.CUTV;
                            endTransaction();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            catch( Exception e ) { e.printStackTrace(); }
        }
    }

    /**
     * Opens a server transaction for the item and keeps its id for endTransaction. A missing id or
     * log name is sent as UNKNOWN. Channel events are reported as type Event with their channel
     * id, and other items by simple class name. The region is the code of the household's first
     * community, so a household without communities makes this fail. Every failure is printed and
     * leaves transactionId unchanged.
     */
    @SneakyThrows
    private void startTransaction( Item item,
                                   ContentType action )
    {
        try
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                      null ),
                                                 "ClientTransaction" );
            String log = Settings2.getConfig( "iview.modelrootinstance_transaction",
                                              "ClientTxLogRepository" );
            String id = item.getId();
            id = ( ( id != null )
                   && ( !( id.isEmpty() ) ) )
                 ? id : "UNKNOWN";
            String name = ( getItemLogName( item ) );
            name = ( ( name != null )
                     && ( !( name.isEmpty() ) ) )
                   ? name : "UNKNOWN";

            String url = ( operator
                           + "?ACTION=startTransaction"
                           + NetworkUtils.queryParam( "itemId", id )
                           + NetworkUtils.queryParam( "itemType", ( ( item instanceof ChannelEvent )
                                                                    ? "Event" : item.getClass().getSimpleName() ) )
                           + NetworkUtils.queryParam( "itemName", name )
                           + NetworkUtils.queryParam( "regionId", ( (ProgramInfo)this.getHousehold().getCommunities().get( 0 ) ).getCode() )
                           + NetworkUtils.queryParam( "eventAction", action.name() )
                           + NetworkUtils.queryParam( "logRepository", log )
                           + NetworkUtils.queryParam( "CONTENT_READ_KEY", transactionReadKey )
                           + NetworkUtils.queryParam( "CONTENT_WRITE_KEY", transactionWriteKey ) );

            if( ( item instanceof ChannelEvent ) )
            {
                url = url + NetworkUtils.queryParam( "channel", ( (ChannelEvent)item ).getChannel().getId() );
            }
            // The answer's value must be a decimal number. It becomes the id that endTransaction
            // sends.
            this.transactionId = Integer.parseInt( this.sendImRequest( url, true, true ).value );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the open transaction if there is one. The finally block resets the id even when the
     * request fails, so a failed close is not repeated.
     */
    void endTransaction()
    {
        try
        {
            if( ( this.transactionId == -1 ) )
            {
                return;
            }
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                      null ),
                                                 "ClientTransaction" );
            String log = Settings2.getConfig( "iview.modelrootinstance_transaction",
                                              "ClientTxLogRepository" );
            String url = ( operator
                           + "?ACTION=endTransaction"
                           + NetworkUtils.queryParam( "transactionId", Integer.toString( this.transactionId ) )
                           + NetworkUtils.queryParam( "logRepository", log )
                           + NetworkUtils.queryParam( "CONTENT_READ_KEY", transactionReadKey )
                           + NetworkUtils.queryParam( "CONTENT_WRITE_KEY", transactionWriteKey ) );
            this.sendImRequest( url, true, false );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            this.transactionId = -1;
        }
    }

    /**
     * Builds an action event from the trigger, the source and four data values, and queues it when
     * isLoggingAllowed accepts the source. Once logging is allowed, values must hold at least four
     * entries. A shorter array throws while the URL is built, the exception is printed, and
     * nothing is queued.
     */
    @Override
    public void logAction( Trigger trigger, String source, String[] values )
    {
        synchronized( logLock )
        {
            try
            {
                new StringBuilder( "IViewHandler.logAction " ).append( trigger );

                if( ( ( values != null )
                      && ( values.length > 0 )
                      && ( values[0] != null ) ) )
                {
                    new StringBuilder( "IViewHandler.logAction actionParams1: " ).append( values[0] );
                }

                if( ( ( values != null )
                      && ( values.length > 1 )
                      && ( values[1] != null ) ) )
                {
                    new StringBuilder( "IViewHandler.logAction actionParams2: " ).append( values[1] );
                }

                if( ( ( values != null )
                      && ( values.length > 2 )
                      && ( values[2] != null ) ) )
                {
                    new StringBuilder( "IViewHandler.logAction actionParams3: " ).append( values[2] );
                }

                if( ( ( values != null )
                      && ( values.length > 3 )
                      && ( values[3] != null ) ) )
                {
                    new StringBuilder( "IViewHandler.logAction actionParams4: " ).append( values[3] );
                }

                // The source also serves as the action name that is checked against the always-log
                // list.
                if( ( this.isLoggingAllowed( source ) ) )
                {
                    String url = this.buildLogEventPrefix()
                                 + NetworkUtils.queryParam( "event", "" )
                                 + NetworkUtils.queryParam( "eventTrigger", trigger.name )
                                 + NetworkUtils.queryParam( "triggerType", trigger.type.name() )
                                 + NetworkUtils.queryParam( "source", source )
                                 + NetworkUtils.queryParam( "eventStartTime", this.dateFormat.format( new Date() ) )
                                 + NetworkUtils.queryParam( "eventStartTimeUTC", this.utcDateFormat.format( new Date() ) )
                                 + NetworkUtils.queryParam( "dataOne", values[0] )
                                 + NetworkUtils.queryParam( "dataTwo", values[1] )
                                 + NetworkUtils.queryParam( "dataThree", values[2] )
                                 + NetworkUtils.queryParam( "dataFour", values[3] );
                    this.logSender.enqueue( url );
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Common part of every log event: the endpoint, the household id when logged in, the device
     * id, the application fields, the creation time in UTC, the backend session and the logging
     * write key.
     */
    final String buildLogEventPrefix()
    {
        String id = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity() );

        String url = ( this.getLogUrl()
                       + "?ACTION=createLogEvent"
                       + NetworkUtils.queryParam( "householdId", ( ( this.getHousehold() != null )
                                                                   ? this.getHousehold().getId()
                                                                   : null ) )
                       + NetworkUtils.queryParam( "deviceId", id )
                       + NetworkUtils.queryParam( "application", "TwinTVAndroid" )
                       + NetworkUtils.queryParam( "applicationProvider", "ExampleVendor" )
                       + NetworkUtils.queryParam( "creationTime", this.utcDateFormat.format( new Date() ) )
                       + NetworkUtils.queryParam( "session", this.sessionId )
                       + NetworkUtils.queryParam( "CONTENT_WRITE_KEY", this.logWriteKey ) );
        return url;
    }

    /**
     * Needs previousScreen with both dates set, and an end before the start throws. The target is
     * the screen now open, if any. dataOne names the closed screen's item, and dataTwo names item2
     * only when that item is a Catalog.
     */
    final String buildScreenCloseEvent()
    {
        String url;

        if( ( this.previousScreen.endDate.compareTo( this.previousScreen.startDate ) < 0 ) )
        {
            throw new IllegalArgumentException( "PreviousOpen.end is before PreviousOpen.start" );
        }

        url = this.buildLogEventPrefix()
                + NetworkUtils.queryParam( "event", "" )
                + NetworkUtils.queryParam( "eventTrigger", this.previousScreen.trigger.name )
                + NetworkUtils.queryParam( "triggerType", this.previousScreen.trigger.type.name() )
                + NetworkUtils.queryParam( "source", this.previousScreen.screen.getName() )
                + NetworkUtils.queryParam( "target", ( ( this.currentScreen != null )
                                                       ? this.currentScreen.screen.getName() : null ) )
                + NetworkUtils.queryParam( "eventStartTime", this.dateFormat.format( this.previousScreen.startDate ) )
                + NetworkUtils.queryParam( "eventEndTime", this.dateFormat.format( this.previousScreen.endDate ) )
                + NetworkUtils.queryParam( "eventStartTimeUTC", this.utcDateFormat.format( this.previousScreen.startDate ) )
                + NetworkUtils.queryParam( "eventEndTimeUTC", this.utcDateFormat.format( this.previousScreen.endDate ) );

        if( ( this.previousScreen.item != null ) )
        {
            url += NetworkUtils.queryParam( "dataOne", getItemLogName( this.previousScreen.item ) );
        }

        if( ( ( this.previousScreen.item instanceof Catalog )
              && ( this.previousScreen.item2 != null ) ) )
        {
            url += NetworkUtils.queryParam( "dataTwo", getItemLogName( this.previousScreen.item2 ) );
        }
        return url;
    }

    /**
     * Reports previousPlay. When a newer play exists, its item and type become the target and its
     * start time ends the event, so the gap until the next play counts toward the previous one.
     * Otherwise the previous play's own end is used. dataOne carries the play type only for TSTV
     * content. An end before the start throws.
     */
    final String buildPlayEvent()
    {
        String dataOne = null;

        if( ( this.previousPlay.end.compareTo( this.previousPlay.start ) < 0 ) )
        {
            throw new IllegalArgumentException( "PreviousOpen.end is before PreviousOpen.start" );
        }
        return this.buildLogEventPrefix()
               + NetworkUtils.queryParam( "event", this.previousPlay.item.getLogType( this.previousPlay.type ).name() )
               + NetworkUtils.queryParam( "eventTrigger", this.previousPlay.trigger.name )
               + NetworkUtils.queryParam( "triggerType", this.previousPlay.trigger.type.name() )
               + NetworkUtils.queryParam( "source", getItemLogName( this.previousPlay.item ) )
               + NetworkUtils.queryParam( "target", ( ( this.currentPlay != null )
                                                      ? getItemLogName( this.currentPlay.item ) : null ) )
               + NetworkUtils.queryParam( "targetType", ( ( this.currentPlay != null )
                                                          ? this.currentPlay.item.getLogType( this.currentPlay.type ).name() : null ) )
               + NetworkUtils.queryParam( "eventStartTime", this.dateFormat.format( this.previousPlay.start ) )
               + NetworkUtils.queryParam( "eventEndTime", ( ( this.currentPlay != null )
                                                            ? this.dateFormat.format( this.currentPlay.start )
                                                            : this.dateFormat.format( this.previousPlay.end ) ) )
               + NetworkUtils.queryParam( "eventStartTimeUTC", this.utcDateFormat.format( this.previousPlay.start ) )
               + NetworkUtils.queryParam( "eventEndTimeUTC", ( ( this.currentPlay != null )
                                                               ? this.utcDateFormat.format( this.currentPlay.start )
                                                               : this.utcDateFormat.format( this.previousPlay.end ) ) )
               + NetworkUtils.queryParam( "dataOne", ( ( this.previousPlay.item.getLogType( this.previousPlay.type ) == ContentType.TSTV )
                                                       ? Integer.toString( this.previousPlay.type ) : dataOne ) );
    }

    /**
     * Changed from outside, for example by approveDiagnosticsAndAnalytics and parseHousehold.
     * isLoggingAllowed checks it first.
     */
    @Override
    public void setLoggingEnabled( boolean enabled )
    {
        this.loggingEnabled = enabled;
    }

    @Override
    public void setTransactionLoggingEnabled( boolean enabled )
    {
        this.transactionLoggingEnabled = enabled;
    }

    /**
     * Decides in this order: logging switched off or no logging endpoint gives false; an
     * always-log source gives true; the device debug switch gives true; otherwise the server
     * countdown from shouldClientLog decides.
     */
    private boolean isLoggingAllowed( String action )
    {
        boolean result = false;
        if( ( this.loggingEnabled ) )
        {
            if( ( this.getLogUrl() == null ) )
            {
                Log.w( "TWINTV", "Not logging: IM Root Logging Url is not filled in." );
            }
            else
            {
                result = this.alwaysLogActions.contains( action );

                if( ( !( result ) ) )
                {
                    result = this.deviceAlwaysLogs;

                    if( ( !( result ) ) )
                    {
                        result = this.shouldClientLog();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns whether the logging countdown is positive, filling it first when it is zero. A
     * countdown saved by saveLoggingTimes is resumed. A positive period of 300 saved 100 seconds
     * ago leaves 200. A negative period of -600 saved 100 seconds ago gives -500. Without a saved
     * value the server is asked, and a failed request blocks logging with -600. The first call
     * also starts the countdown thread.
     */
    final boolean shouldClientLog()
    {
        synchronized( shouldLogLock )
        {
            new StringBuilder( "IViewHandler.shouldClientLog: seconds are " ).append( this.loggingSecondsLeft );

            if( ( this.loggingSecondsLeft == 0L ) )
            {
                KeyValueStore store = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0];
                String asString = store.get( "logging", "LAST_TIME_USED" );

                if( ( asString != null ) )
                {
                    long lastTime = Long.parseLong( asString );
                    long currentTime = TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() );
                    long elapsed = ( currentTime - lastTime );
                    asString = store.get( "logging", "SHOULD_LOG_PERIOD" );

                    if( ( asString != null ) )
                    {
                        long period = Long.parseLong( asString );
                        // True when a negative period has run out. For -600 saved 700 seconds ago,
                        // -600 + 700 = 100, so the saved values are cleared, the recursive call
                        // finds none, and it asks the server.
                        if( ( ( period < 0L ) != ( ( period + elapsed ) < 0L ) ) )
                        {
                            this.loggingSecondsLeft = 0L;
                            store.set( "logging", "LAST_TIME_USED", null );
                            store.set( "logging", "SHOULD_LOG_PERIOD", null );
                            return this.shouldClientLog();
                        }

                        if( ( period < 0L ) )
                        {
                            this.loggingSecondsLeft = ( elapsed + period );
                        }
                        else
                        {
                            this.loggingSecondsLeft = ( period - elapsed );
                        }
                    }
                    // The saved values are used once and then removed, so a restart without a new
                    // save asks the server.
                    store.set( "logging", "LAST_TIME_USED", null );
                    store.set( "logging", "SHOULD_LOG_PERIOD", null );
                }
                else
                {
                    String url = ( this.getLogUrl() + "?ACTION=shouldClientLog" );

                    try
                    {
                        // The answer's value becomes the countdown directly, and a positive number
                        // allows logging.
                        this.loggingSecondsLeft = Long.parseLong( this.sendImRequest( url, true, true ).value );
                    }
                    catch( HandlerException e )
                    {
                        e.printStackTrace();
                        this.loggingSecondsLeft = -600L;
                    }
                }
                new StringBuilder( "IViewHandler.shouldClientLog: CountDownTimer: " ).append( this.loggingSecondsLeft );

                if( ( this.countDownThread == null ) )
                {
                    this.countDownThread = new Thread( new PollingRunnable( this ) );
                    this.countDownThread.start();
                }
            }
            return this.loggingSecondsLeft > 0L;
        }
    }

    /**
     * Stores a non-zero countdown together with the current time in seconds, so shouldClientLog
     * can subtract the time spent while the app was stopped. Zero is not saved.
     */
    final void saveLoggingTimes()
    {
        synchronized( shouldLogLock )
        {
            if( ( this.loggingSecondsLeft != 0L ) )
            {
                KeyValueStore store = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0];
                store.set( "logging", "SHOULD_LOG_PERIOD", String.valueOf( this.loggingSecondsLeft ) );
                store.set( "logging", "LAST_TIME_USED", String.valueOf( TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() ) ) );
                new StringBuilder( "IViewHandler.saveLoggingTimes: saving: " ).append( String.valueOf( this.loggingSecondsLeft ) );
            }
        }
    }

    private static String getItemLogName( Item item )
    {
        return ( NetworkUtils.nameOf( item ).toString() );
    }

    /**
     * Takes the logging root, or the general root when no logging root is set. It drops the
     * /${handlerName} part and fills in the module and the model root. The root and the logging
     * model root must both be configured. Until then the result stays null and is looked up again
     * on each call.
     */
    private String getLogUrl()
    {
        if( ( this.logUrl == null ) )
        {
            String root = Settings2.getConfig( "iview.im_logging_root",
                                               null );
            if( ( root == null ) )
            {
                root = Settings2.getConfig( "iview.im_root_http",
                                            null );
            }
            String modelRoot = Settings2.getConfig( "iview.modelrootinstance_logging",
                                                    null );
            if( ( ( root != null )
                  && ( modelRoot != null ) ) )
            {
                this.logUrl = root.replace( "/${handlerName}",
                                            "" )
                              .replace( "${moduleName}", "LoggingModule" )
                              .replace( "${modelRootInstance}", modelRoot );
            }
        }
        return logUrl;
    }

    /**
     * Sends each queued event URL in order, without the session. A negative answer is stored as
     * the countdown, which blocks logging, and the rest of the batch is skipped. Other failures
     * are printed and the next URL is tried.
     */
    @Override
    public void startLogging( List urls )
    {
        // No logLock here: the flush holds the log queue, which the loggers take under logLock.
        {
            if( ( this.getLogUrl() != null ) )
            {
                Iterator it = urls.iterator();

                while( ( it.hasNext() ) )
                {
                    String url = (String)it.next();
                    try
                    {
                        long time = Long.parseLong( this.sendImRequest( url,
                                                                        false,
                                                                        false ).value );

                        if( ( time < 0L ) )
                        {
                            this.loggingSecondsLeft = time;
                            Log.e( "TWINTV", "IViewHandler.startLogging: got a negative response, stop logging for " + time + " seconds." );
                            break;
                        }
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                Log.w( "TWINTV", "Not logging: IM Root Logging Url is not filled in." );
            }
        }
    }

    // RecordingManager

    @Override
    public RecordingQueue getRecordingDevice()
    {
        return null;
    }

    /**
     * Only wraps the event; nothing is sent until add is called.
     */
    public Recording createRecording( ChannelEvent event )
    {
        return new Recording( event );
    }

    @Override
    public Recording createRecording( Channel channel,
                                      int start,
                                      int end )
    {
        return null;
    }

    public RecordingSchedule createSeriesRecordingConfig( ChannelEvent event )
    {
        return null;
    }

    public RecordingSchedule createSeriesRecordingConfig( Channel channel,
                                                          int start,
                                                          int end )
    {
        return null;
    }

    /**
     * Linear search by event id under recordingsLock. Returns null when the recordings are not
     * loaded or none matches.
     */
    @Override
    public Recording getRecording( Event event )
    {
        synchronized( recordingsLock )
        {
            Recording result = null;
            for( int ii = 0; ( ( recordings != null )
                               && ( ii < recordings.size() ) ); ii++ )
            {
                if( ( ( (Recording)recordings.get( ii ) ).getEvent().getId().equals( event.getId() ) ) )
                {
                    result = (Recording)recordings.get( ii );
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Sends a createRecording request built from the event's metadata. When an id comes back, it
     * stores the id on the recording, adds the recording to the sorted cache, reschedules the next
     * state change, refreshes the quota and posts a content change. The cache must already be
     * loaded, since the recording is added to it directly.
     */
    public void add( Recording recording )
    {
        if( ( recording == null ) )
        {
            Log.e( "TWINTV", "The Recording to add is NULL!" );
        }
        else
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                      null ),
                                                 "Recording" );
            ChannelEvent ev = recording.getEvent();
            String title = ev.getName().trim();
            String longdescription = ev.getSubtitle();
            longdescription = ( ( longdescription != null )
                                ? longdescription.trim() : longdescription );
            String genre = ev.getGenre();
            String start = ev.getStartTimeAsTime().format( "" );
            String end = ev.getEndTimeAsTime().format( "" );
            String duration = ( "" + ev.getDuration() );
            String actors = ev.getTitle();
            actors = ( ( actors != null )
                       ? actors.trim() : actors );
            String directors = ev.getGenre();
            directors = ( ( directors != null )
                          ? directors.trim() : directors );
            // Year and country come from a comma list in subtitle2 and need at least two parts.
            // 1999, France gives year 1999 and country France, while 1999 alone sends both empty.
            String year = ( ( ( ev.getSubtitle2() != null )
                              && ( ev.getSubtitle2().split( "," ).length > 1 ) )
                            ? ev.getSubtitle2().split( "," )[0].trim() : "" );
            String countryoforigin = ( ( ( ev.getSubtitle2() != null )
                                         && ( ev.getSubtitle2().split( "," ).length > 1 ) )
                                       ? ev.getSubtitle2().split( "," )[1].trim() : "" );
            String eventimage = ev.getImageUrl( 0, -1, -1 ).url;
            // Only the file name after the last slash is sent, so an image path ending in /abc.jpg
            // becomes abc.jpg.
            eventimage = ( ( eventimage != null )
                           ? eventimage.substring( eventimage.lastIndexOf( "/" ) + 1 ).trim() : eventimage );
            String iso639langsettings = ( ev.isFlagTwo() )
                                        ? "1" : "0";
            String substitleoption = ( ev.isFlag400() )
                                     ? "1" : "0";
            String resolutionoption = ( ( ev.isFlag20() ) ? "" : "" );
            String aspectratiooption = ( ev.isFlag100() ) ? "16:9" : "4:3";
            String audiotypeoption = ( ev.isFlagEight() )
                                     ? "Dolby" : "Stereo";
            String parentalrating = ( "" + ev.getParentalRating() );
            // The channel id is the second path segment of the channel's URL, the same value
            // parseRecordings matches when it reads recordings back.
            String channelId = ( new ContentReference( ev.getChannel().getUrl() ).getPath().getSecond() );
            String url = ( operator
                           + "?ACTION=createRecording" );
            url += NetworkUtils.queryParam( "channelId", channelId );
            url += NetworkUtils.queryParam( "eventId", ev.getId() );
            url += NetworkUtils.queryParam( "title", title );
            url += NetworkUtils.queryParam( "longDescription", longdescription );
            url += NetworkUtils.queryParam( "genre", genre );
            url += NetworkUtils.queryParam( "start", start );
            url += NetworkUtils.queryParam( "end", end );
            url += NetworkUtils.queryParam( "duration", duration );
            url += NetworkUtils.queryParam( "year", year );
            url += NetworkUtils.queryParam( "countryOfOrigin", countryoforigin );
            url += NetworkUtils.queryParam( "actors", actors );
            url += NetworkUtils.queryParam( "directors", directors );
            url += NetworkUtils.queryParam( "eventImage", eventimage );
            url += NetworkUtils.queryParam( "audioLanguages", iso639langsettings );
            url += NetworkUtils.queryParam( "subtitleLanguages", substitleoption );
            url += NetworkUtils.queryParam( "resolution", resolutionoption );
            url += NetworkUtils.queryParam( "screenFormat", aspectratiooption );
            url += NetworkUtils.queryParam( "audioType", audiotypeoption );
            url += NetworkUtils.queryParam( "rating", parentalrating );
            url += "&CONTENT_READ_KEY=" + readKey;
            url += "&CONTENT_WRITE_KEY=" + writeKey;
            // sendSimpleRequest also refreshes serverTimeOffset, which the rescheduling below
            // relies on.
            String id = ( this.sendSimpleRequest( url ) );

            if( ( id != null ) )
            {
                synchronized( recordingsLock )
                {
                    recording.setBytes( id );
                    recordings.add( recording );
                    Collections.sort( recordings,
                                      recordingComparator );
                    this.scheduleRecordingUpdate();
                    this.refreshQuota();
                    NotificationManager2.getInstance().post( new ContentChangedNotification(
                                                                                             new ContentReference( "" ) ) );
                }
            }
        }
    }

    public void add( RecordingSchedule schedule )
    {
    }

    public void update( Recording schedule )
    {
        if( ( schedule == null ) )
        {
            Log.e( "TWINTV", "The Recording to update is NULL!" );
        }
    }

    public void load( Recording recording )
    {
    }

    /** Reloads the recordings and posts a change for every recording that was added, removed or changed state. */
    final void refreshRecordings( boolean notify )
    {
        // Fetches the recordings from the network while holding recordingsLock and compares them
        // with the cache by id. A recording whose progress changed is announced with its old
        // object, a new one with its fresh object, and each one that disappeared is announced too.
        // For example, cache {A planned, B} and answer {A running, C} announce A, C and B. On the
        // first load the cache is null, so nothing is announced. The cache is then replaced and
        // the next state change is rescheduled.
        boolean changed = true;

        synchronized( recordingsLock )
        {
            // withKeyword true avoids the placeholder entity, and forList false forces a network
            // fetch instead of a copy of the cache.
            List fresh = getRecordings( new ContentReference( "" ),
                                        true,
                                        false );

            if( ( ( fresh != null )
                  && ( recordings != null ) ) )
            {
                boolean anyChanged = false;

                for( int ii = 0; ( ii < fresh.size() ); ii++ )
                {
                    boolean found = false;

                    for( int jj = 0; ( ( jj < recordings.size() )
                                       && ( !found ) ); jj++ )
                    {
                        if( ( ( (Item)recordings.get( jj ) ).getId().equals( ( (Item)fresh.get( ii ) ).getId() ) ) )
                        {
                            if( ( ( (Recording)recordings.get( jj ) ).getProgress() != ( (Recording)fresh.get( ii ) ).getProgress() ) )
                            {
                                NotificationManager2.getInstance().post( new KeyedNotification( NotificationType.NTF_RECORDING_CHANGED,
                                                                                                new Pair<>( NotificationKey.item,
                                                                                                            (Recording)recordings.get( jj ) ) ) );
                                anyChanged = true;
                            }
                            // Matched recordings are taken out of the old list, so whatever
                            // remains after the loop is gone from the server.
                            recordings.remove( jj );
                            jj--;
                            found = true;
                        }
                    }

                    if( ( !found ) )
                    {
                        NotificationManager2.getInstance().post( new KeyedNotification( NotificationType.NTF_RECORDING_CHANGED,
                                                                                        new Pair<>( NotificationKey.item,
                                                                                                    (Recording)fresh.get( ii ) ) ) );
                        anyChanged = true;
                    }
                }

                // Any leftover counts as a removal, which keeps changed true regardless of
                // anyChanged.
                if( ( recordings.size() > 0 ) )
                {
                    while( ( recordings.size() > 0 ) )
                    {
                        NotificationManager2.getInstance().post( new KeyedNotification( NotificationType.NTF_RECORDING_CHANGED,
                                                                                        new Pair<>( NotificationKey.item,
                                                                                                    (Recording)recordings.remove( 0 ) ) ) );
                    }
                }
                else
                {
                    changed = anyChanged;
                }
            }
            else
            {
                changed = false;
            }
            recordings = fresh;

            // The general ContentChangedNotification is posted only when notify is set. The
            // per-recording notifications above are posted either way.
            if( ( notify && changed ) )
            {
                NotificationManager2.getInstance().post( new ContentChangedNotification( new ContentReference( "" ) ) );
            }
            this.scheduleRecordingUpdate();
        }
    }

    /** Moves the recordings whose state changed by now to their new state. */
    final void updateRecordingStates()
    {
        // Uses server time in seconds: local milliseconds plus serverTimeOffset, divided by 1000.
        boolean progressChanged = false;

        synchronized( recordingsLock )
        {
            long now = ( ( System.currentTimeMillis() + this.serverTimeOffset ) / 1000L );

            if( ( recordings != null ) )
            {
                for( int ii = 0; ( ii < recordings.size() ); ii++ )
                {
                    // A recording whose stored progress differs from its progress at now gets the
                    // new progress. It moves to the end of the list until the sort below.
                    if( ( ( (Recording)recordings.get( ii ) ).getProgress() != ( (Recording)recordings.get( ii ) ).getProgressAt( now ) ) )
                    {
                        Recording rec = (Recording)recordings.get( ii );
                        recordings.remove( ii );
                        rec.setProgress( rec.getProgressAt( now ) );
                        recordings.add( rec );

                        if( ( rec.getProgress() == RecordingProgress.Progress ) )
                        {
                            progressChanged = true;
                        }

                        // Once a recording has moved into Progress, the remaining changes in this
                        // pass post no per-recording notification. A single
                        // ContentChangedNotification covers them at the end.
                        if( ( !progressChanged ) )
                        {
                            NotificationManager2.getInstance().post( new KeyedNotification( NotificationType.NTF_RECORDING_CHANGED,
                                                                                            new Pair<>( NotificationKey.item,
                                                                                                        rec ) ) );
                        }
                    }
                }
            }
            Collections.sort( recordings, recordingComparator );

            if( ( progressChanged ) )
            {
                NotificationManager2.getInstance().post( new ContentChangedNotification( new ContentReference( "" ) ) );
            }
            this.scheduleRecordingUpdate();
        }
    }

    /**
     * Schedules recordingChangeTask for the next moment a recording changes state, in server
     * seconds. The first recording in sort order sets the wake-up: its end plus margin after when
     * it is running, otherwise its start minus margin before. The first running recording's end
     * plus margin wins when it is earlier. For example, now 1000 and a planned start at 1300 with
     * a 60 second margin give 1240, so the task runs in 240 seconds. The recordings list must be
     * loaded.
     */
    final void scheduleRecordingUpdate()
    {
        synchronized( recordingsLock )
        {
            long wakeup;
            long activeTime = ( ( System.currentTimeMillis() + this.serverTimeOffset ) / 1000 );

            // An empty list or a completed first recording leaves nothing to wait for. wakeup then
            // equals now, and the scheduling below is skipped.
            if( ( ( recordings.size() > 0 )
                  && ( ( (Recording)recordings.get( 0 ) ).getProgress() != RecordingProgress.Completed ) ) )
            {
                if( ( ( (Recording)recordings.get( 0 ) ).getProgress() == RecordingProgress.Progress ) )
                {
                    wakeup = ( ( ( (Recording)recordings.get( 0 ) ).getEvent().getEndTime() ) + ( ( (Recording)recordings.get( 0 ) ).getMarginAfter() ) );
                }
                else
                {
                    wakeup = ( ( ( (Recording)recordings.get( 0 ) ).getEvent().getStartTime() ) - ( ( (Recording)recordings.get( 0 ) ).getMarginBefore() ) );
                }

                for( int r = 0; ( r < recordings.size() ); ++r )
                {
                    if( ( ( (Recording)recordings.get( r ) ).getProgress() == RecordingProgress.Progress ) )
                    {
                        long next = ( ( ( (Recording)recordings.get( r ) ).getEvent().getEndTime() ) + ( ( (Recording)recordings.get( r ) ).getMarginAfter() ) );

                        if( ( next < wakeup ) )
                        {
                            wakeup = next;
                        }
                        break;
                    }
                }
            }
            else
            {
                wakeup = activeTime;
            }

            if( ( recordingChangeFuture != null ) )
            {
                recordingChangeFuture.cancel( false );
            }

            // A wake-up already in the past gives a negative delay, which the scheduler treats as
            // running at once.
            if( ( activeTime != wakeup ) )
            {
                Log.i( "TWINTV", "IViewHandler.updateRecordingChangeTimeout: next update in seconds: " + ( wakeup - activeTime ) );
                recordingChangeFuture = scheduler.schedule( recordingChangeTask,
                                                            ( wakeup - activeTime ),
                                                            TimeUnit.SECONDS );
            }
        }
    }

    /**
     * Asks for the available quota and for the quota taken by all recordings, then derives the
     * free percentage with integer division. 500 available and 125 taken give (500 - 125) * 100 /
     * 500 = 75. A new value is announced, and an available quota of 0 leaves the value alone. Any
     * failure sets -1 and announces that.
     */
    final void refreshQuota()
    {
        try
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                      null ),
                                                 "Recording" );
            String total = ( operator
                             + "?ACTION=getAvailableQuota"
                             + "&CONTENT_READ_KEY=" + readKey
                             + "&CONTENT_WRITE_KEY=" + writeKey );
            int available = Integer.parseInt( this.sendSimpleRequest( total ) );
            String used = ( operator
                            + "?ACTION=getQuotaOfRecordings"
                            + "&state=All"
                            + "&CONTENT_READ_KEY=" + readKey
                            + "&CONTENT_WRITE_KEY=" + writeKey );
            int taken = Integer.parseInt( this.sendSimpleRequest( used ) );

            if( ( available != 0 ) )
            {
                int percentage = ( ( ( ( available - taken ) * 100 ) / available ) );

                if( ( freeDiskPercent != percentage ) )
                {
                    freeDiskPercent = percentage;
                    NotificationManager2.getInstance().post( new KeyedNotification( NotificationType.NTF_QUOTA_CHANGED,
                                                                                    new Pair<>( NotificationKey.item,
                                                                                                Integer.valueOf( this.freeDiskPercent ) ) ) );
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            freeDiskPercent = -1;
            NotificationManager2.getInstance().post( new KeyedNotification( NotificationType.NTF_QUOTA_CHANGED,
                                                                            new Pair<>( NotificationKey.item,
                                                                                        Integer.valueOf( this.freeDiskPercent ) ) ) );
        }
    }

    /**
     * Sends the delete request first, then removes the recording from the cache by id, announces
     * the change and refreshes the quota. The search runs outside recordingsLock, which is held
     * only around the removal.
     */
    @Override
    public void remove( Recording recording )
    {
        boolean found = false;

        if( ( recording == null ) )
        {
            Log.e( "TWINTV", "The Recording to remove is NULL!" );
        }
        else
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                      null ),
                                                 "Recording" );
            String recordingId = recording.getId();
            String url = ( operator
                           + "?ACTION=deleteRecording" );
            url += NetworkUtils.queryParam( "recordingId", recordingId );
            url += "&CONTENT_READ_KEY=" + readKey;
            url += "&CONTENT_WRITE_KEY=" + writeKey;
            this.sendSimpleRequest( url );

            if( ( recordings != null ) )
            {
                for( int ii = 0; ( ( ii < recordings.size() )
                                   && ( !( found ) ) ); ii++ )
                {
                    found = ( ( (Item)recordings.get( ii ) ).getId().equals( recording.getId() ) );

                    if( ( found ) )
                    {
                        synchronized( recordingsLock )
                        {
                            recordings.remove( ii );
                            NotificationManager2.getInstance().post( new ContentChangedNotification( new ContentReference( "" ) ) );
                            refreshQuota();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void remove( RecordingSchedule schedule )
    {
    }

    @Override
    public void stop( Recording recording )
    {
    }

    /**
     * Sends with the session and invalid-session recovery, and returns the answer's STRING value.
     * The server clock offset is recomputed from each answer as 1000 + serverTime - local time in
     * milliseconds, so server 1000500 and local 1000000 give 1500. A missing or unreadable
     * serverTime sets it to 0. HandlerException passes through undeclared because of SneakyThrows.
     * Other failures are printed and the initial value is returned.
     */
    @SneakyThrows
    String sendSimpleRequest( String url )
    {
        String value = "";

        try
        {
            ImResponse response = this.sendImRequest( url, true, true );
            serverTimeOffset = 0L;

            try
            {
                serverTimeOffset = ( 1000L + Long.parseLong( response.serverTime ) - System.currentTimeMillis() );
            }
            catch( Exception e )
            {
                serverTimeOffset = 0L;
            }
            value = response.value;
        }
        catch( HandlerException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads a recording list. Each answer item needs an event id, start, end, title, asset id and
     * channel id, plus a channel in the channel list whose URL carries that id. Items missing any
     * of these are skipped. Start and end are parsed as MM/dd/yyyy HH:mm:ss in the default zone.
     * The result is sorted with recordingComparator even when parsing stopped early, and then
     * holds only the items read before the failure.
     */
    private List parseRecordings( String urlstring )
    {
        List result = new ArrayList();
        SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
        SimpleDateFormat rdf = new SimpleDateFormat( "" );

        try
        {
            ImResponse response = this.sendImRequest( urlstring, true, true );
            serverTimeOffset = 0L;

            try
            {
                serverTimeOffset = ( 1000L + Long.parseLong( response.serverTime ) - System.currentTimeMillis() );
            }
            catch( Exception e )
            {
                serverTimeOffset = 0L;
            }

            for( int ii = 0; ( ii < response.items.size() ); ii++ )
            {
                ImItem irec = (ImItem)response.items.get( ii );
                String recordingid = ( irec.properties.getProperty( "" ) );
                String title = ( irec.properties.getProperty( "title" ) );
                String description = ( irec.properties.getProperty( "longDescription" ) );
                String category = ( irec.properties.getProperty( "genre" ) );
                String start = ( irec.properties.getProperty( "start" ) );
                String end = ( irec.properties.getProperty( "end" ) );
                String year = ( irec.properties.getProperty( "year" ) );
                String country = ( irec.properties.getProperty( "countryOfOrigin" ) );
                String actors = ( irec.properties.getProperty( "actors" ) );
                irec.properties.getProperty( "eventImage" );
                String directors = ( irec.properties.getProperty( "directors" ) );
                String audiotype = ( irec.properties.getProperty( "audioType" ) );
                String resolution = ( irec.properties.getProperty( "resolution" ) );
                String screenformat = ( irec.properties.getProperty( "screenFormat" ) );
                String audiolanguages = ( irec.properties.getProperty( "audioLanguages" ) );
                String subtitlelanguages = ( irec.properties.getProperty( "subtitleLanguages" ) );
                String eventId = ( irec.properties.getProperty( "eventId" ) );
                String assetId = ( irec.properties.getProperty( "assetId" ) );
                String channelId = ( irec.properties.getProperty( "channelId" ) );
                String parentalRating = ( irec.properties.getProperty( "rating" ) );
                irec.properties.getProperty( "seriesInfo" );
                String progress = ( irec.properties.getProperty( "recordingState" ) );
                int dolbyFlag = ( "Dolby".equals( audiotype ) ) ? 1 : 0;
                int nrAudioChannels = ( ( ( audiolanguages != null )
                                          && ( audiolanguages.length() > 0 ) )
                                        ? Integer.parseInt( audiolanguages ) : 0 );
                int resolutionFlag = ( "".equals( resolution ) ) ? 1 : 0;
                int screenFormatFlag = ( "16:9".equals( screenformat ) ) ? 1 : 0;
                int nrSubtitles = ( ( ( subtitlelanguages != null )
                                      && ( subtitlelanguages.length() > 0 ) )
                                    ? Integer.parseInt( subtitlelanguages ) : 0 );
                // Packs the flags into one number. 2 subtitles, a 16:9 screen, Dolby audio and 1
                // audio language give (2 << 10) + (1 << 8) + (1 << 3) + (1 << 1) = 2048 + 256 + 8
                // + 2 = 2314. The resolution flag adds 1 << 5 when it is set.
                int audioAndSubBitmask = ( nrSubtitles << 10 )
                                         + ( screenFormatFlag << 8 )
                                         + ( resolutionFlag << 5 )
                                         + ( dolbyFlag << 3 )
                                         + ( nrAudioChannels << 1 );

                Event recordedEvent = null;

                if( ( ( eventId != null )
                      && ( start != null )
                      && ( title != null )
                      && ( end != null )
                      && ( assetId != null ) ) )
                {
                    long startseconds = ( sdf.parse( start ).getTime() );
                    recordedEvent = new Event( eventId.getBytes(), title.getBytes(),
                                               (int)( startseconds / 1000L ), (int)( sdf.parse( end ).getTime() / 1000L ),
                                               category, ( ( parentalRating != null )
                                                           ? Integer.parseInt( parentalRating ) : 0 ),
                                               audioAndSubBitmask,
                                               assetId.getBytes(), null );
                    // The production text joins year and country. Year 1999 with country France
                    // gives 1999, France. A missing year or year 0 gives just the country, and
                    // neither gives an empty text.
                    recordedEvent.setInfo( actors, directors,
                                              description,
                                              ( ( year != null ) && ( !( year.equals( "0" ) ) )
                                                ? year + ( ( ( country != null )
                                                             && ( country.length() > 0 ) )
                                                           ? ", " + country : "" ) : ( ( ( country != null )
                                                                                         && ( country.length() > 0 ) )
                                                                                       ? country : "" ) ) );
                    recordedEvent.setUrl(
                                               buildEventImageUrl( rdf.format( new Date( startseconds ) ) + eventId, (String)null ) );
                }
                if( ( ( recordedEvent == null )
                      || ( channelId == null )
                      || ( channelId.length() <= 0 ) ) )
                {
                    continue;
                }
                ContentReference ref = new ContentReference(
                                                             "" );
                // The channel list comes from the first content interface that HandlerRegistry
                // returns for the reference.
                List channels = HandlerRegistry.getInstance().getContentInterfaces( ref )[0].getItems( ref );
                Channel channel = null;
                // The assignment in the update clause tests element jj before jj grows, and the
                // condition stops the loop as soon as channel is set, so the first matching
                // channel is used. Entries that are not Channels are passed over.
                for( int jj = 0; ( ( jj < channels.size() )
                                   && ( channel == null ) ); channel = ( ( channels.get( jj ) instanceof Channel )
                                                                         && ( new ContentReference( ( (Channel)channels.get( jj ) ).getUrl() ).getPath().getSecond().equals( channelId ) ) )
                                                                       ? (Channel)channels.get( jj ) : channel, ++jj );

                if( ( channel != null ) )
                {
                    // Unknown or missing states count as Completed.
                    RecordingProgress p = RecordingProgress.Completed;
                    if( ( "Planned".equalsIgnoreCase( progress ) ) )
                    {
                        p = RecordingProgress.Planned;
                    }
                    else if( ( "Progress".equalsIgnoreCase( progress ) ) )
                    {
                        p = RecordingProgress.Progress;
                    }
                    else if( ( "Completed".equalsIgnoreCase( progress ) ) )
                    {
                        p = RecordingProgress.Completed;
                    }

                    // After a channel change, only planned and running recordings are checked
                    // against the EPG. A single event with different start or end times replaces
                    // the recorded one, so the recording follows schedule shifts.
                    if( ( ( channelsUpdated )
                          && ( ( p == RecordingProgress.Planned )
                               || ( p == RecordingProgress.Progress ) ) ) )
                    {
                        ref = new ContentReference( ""
                                                    + new ContentReference( channel.getUrl() ).getPath().getSecond()
                                                    + "" + eventId );
                        List list = HandlerRegistry.getInstance().getContentInterfaces( ref )[0].getItems(
                                                                                                           ref );

                        if( ( ( list != null )
                              && ( list.size() == 1 )
                              && ( ( ( (Event)list.get( 0 ) ).getStartTime() != recordedEvent.getStartTime() )
                                   || ( ( (Event)list.get( 0 ) ).getEndTime() != recordedEvent.getEndTime() ) ) ) )
                        {
                            recordedEvent = (Event)list.get( 0 );
                        }
                    }

                    ChannelEvent channelEvent = new ChannelEvent( recordedEvent,
                                                                  channel,
                                                                  0L );
                    Recording recording = new Recording( channelEvent );
                    recording.setBytes( recordingid );
                    recording.setProgress( p );
                    result.add( recording );
                }
            }
        }
        catch( Exception e ) { e.printStackTrace(); }
        Collections.sort( result, recordingComparator );
        return result;
    }

    /**
     * Percentage from refreshQuota. It is -1 until a quota request succeeds, and again after one
     * fails.
     */
    @Override
    public int getFreeDiskSpace()
    {
        return freeDiskPercent;
    }

    private int freeDiskPercent = -1;

    /**
     * Answers per kind of object. Channels without catch-up and non-local assets need no license.
     * Licensed channels and assets may also be checked by community, and unlicensed local assets
     * fall back to matching purchases. Features use validFeatures or the profile's feature list.
     * Channel events need a license for one product of the programme airing at their timestamp,
     * unless the household is adult. Non-free products need a license. null and unknown types give
     * noLicense.
     */
    @Override
    public EntitlementResult isEntitled( Object authorization )
    {
        EntitlementResult result = null;

        if( ( authorization == null ) )
        {
            Log.e( "TWINTV", "IViewHandler.isEntitled: item == null returning noLicense" );
            result = EntitlementResult.noLicense;
        }
        else if( ( authorization instanceof Channel ) )
        {
            Channel channelitem = (Channel)authorization;

            if( ( !( channelitem.isCatchupEnabled() ) ) )
            {
                result = EntitlementResult.ok;
            }
            else
            {
                result = LicenseHandler.getLicense( this.licensingHandler, authorization,
                                                             ContentType2.Channel );

                if( ( result == EntitlementResult.ok ) )
                {
                    // Without legacy targeting, the channel's community group decides through
                    // checkGeoRestrictions. A channel without a group keeps the license result.
                    if( ( !( SessionData.getInstance().getProfile().isLegacyLicenseTargeting() ) ) )
                    {
                        if( ( channelitem.getAssetType() != null ) )
                        {
                            result = this.checkGeoRestrictions( channelitem.getAssetType() );
                        }
                    }
                    else if( ( !( this.getHousehold().isAdult() ) ) )
                    {
                        // Legacy targeting for non-adult households: the channel must appear as a
                        // catalog, or as a catalog child, in one of the location communities'
                        // catalogs, otherwise the result is geoBlocked. For a targeted items
                        // catalog, the targeted item is checked instead. With geo blocking off
                        // every channel passes.
                        boolean allowed = true;

                        if( ( this.geoBlockingEnabled )
                            && ( !( this.getHousehold().isAdult() ) ) )
                        {
                            boolean found = false;
                            String uuid = channelitem.getId();

                            if( ( "TargetedItemsCatalog".equals( channelitem.getCatalogType() ) ) )
                            {
                                uuid = channelitem.findTargetedItem().getId();
                            }
                            List catalogs = new ArrayList();
                            for( Iterator it = this.loadCommunities().iterator(); ( it.hasNext() ); )
                            {
                                ProgramInfo community = (ProgramInfo)it.next();
                                List children = community.getImages();
                                if( ( children != null ) )
                                {
                                    for( Iterator it2 = children.iterator(); ( it2.hasNext() ); )
                                    {
                                        Catalog catalog = (Catalog)it2.next();
                                        catalogs.add( catalog );
                                    }
                                }
                            }
                            for( Iterator it = catalogs.iterator(); ( it.hasNext() ); )
                            {
                                Catalog catalog = (Catalog)it.next();

                                if( ( uuid.equals( catalog.getId() ) ) )
                                {
                                    found = true;
                                }
                                else
                                {
                                    for( Iterator it2 = catalog.getFilteredChildren().iterator(); ( it2.hasNext() ); )
                                    {
                                        Item tempItem = (Item)it2.next();

                                        if( ( ( tempItem != null )
                                              && ( uuid.equals( tempItem.getId() ) ) ) )
                                        {
                                            found = true;
                                        }
                                    }
                                }
                            }
                            allowed = found;
                        }

                        if( !( allowed ) )
                        {
                            result = EntitlementResult.geoBlocked;
                        }
                    }
                }
            }
        }
        else if( ( authorization instanceof Asset ) )
        {
            Asset asset = (Asset)authorization;

            if( ( !( asset.isLocal() ) ) )
            {
                result = EntitlementResult.ok;
            }
            else
            {
                result = LicenseHandler.getLicense( this.licensingHandler, authorization,
                                                             ContentType2.Asset );
                if( ( result == EntitlementResult.ok ) )
                {
                    if( ( !( this.getHousehold().isAdult() ) ) )
                    {
                        result = this.checkGeoRestrictions( asset.getAssetType() );
                    }
                }
                else
                {
                    // A local asset without its own license can still be entitled through a
                    // purchase whose item code equals the asset id. Only the first such purchase
                    // is checked.
                    if( ( ( this.purchases != null )
                          && ( this.purchases.size() > 0 ) ) )
                    {
                        for( Iterator it = this.purchases.iterator(); ( it.hasNext() ); )
                        {
                            RequestMessage purchase = (RequestMessage)it.next();
                            if( ( !( asset.getId().equals( purchase.getCode() ) ) ) )
                            {
                                continue;
                            }
                            result = LicenseHandler.getLicense( this.licensingHandler, purchase,
                                                                         ContentType2.Purchase );
                            break;
                        }
                    }
                }
            }
        }
        else if( ( authorization instanceof MediaItem2 ) )
        {
            MediaItem2 afi = (MediaItem2)authorization;

            if( ( !( afi.isEnabled() ) ) )
            {
                result = EntitlementResult.ok;
            }
            else
            {
                result = LicenseHandler.getLicense( this.licensingHandler, authorization,
                                                             ContentType2.App );

                if( ( result == EntitlementResult.ok ) )
                {
                    if( ( !( this.getHousehold().isAdult() ) ) )
                    {
                        result = EntitlementResult.ok;
                    }
                }
            }
        }
        else if( ( authorization instanceof FeatureName ) )
        {
            // FeatureName.none always passes.
            if( ( FeatureName.none != (FeatureName)authorization ) )
            {
                if( ( this.validFeatures != null ) )
                {
                    FeatureName enumval = (FeatureName)authorization;
                    String[] arraystr = this.validFeatures;
                    int arraystrsize = arraystr.length;
                    for( int index = 0; ( index < arraystrsize ); index++ )
                    {
                        String val = arraystr[index];

                        if( ( enumval.name().equals( val ) ) )
                        {
                            return EntitlementResult.ok;
                        }
                    }
                    return EntitlementResult.noLicense;
                }
                // Without validFeatures, the feature must exist in the session's option list,
                // since its flags are read without a null check. Disabled features and features
                // without sub-features give noLicense.
                Feature feature = null;
                Iterator it = SessionData.getInstance().getOptionList().iterator();

                while( ( it.hasNext() ) )
                {
                    Feature tempFeature = (Feature)it.next();
                    if( ( authorization.equals( tempFeature.getFeatureName() ) ) )
                    {
                        feature = tempFeature;
                        break;
                    }
                }

                if( ( !( feature.isEnabled() ) ) )
                {
                    return EntitlementResult.noLicense;
                }

                if( ( feature.getSubFeatures() == null ) )
                {
                    return EntitlementResult.noLicense;
                }
                result = LicenseHandler.getLicense( this.licensingHandler, feature,
                                                             ContentType2.Feature );
                return result;
            }
            else
            {
                result = EntitlementResult.ok;
            }
        }
        else if( ( authorization instanceof ChannelEvent ) )
        {
            if( ( this.getHousehold().isAdult() ) )
            {
                result = EntitlementResult.ok;
            }
            else
            {
                ChannelEvent channelEvent = (ChannelEvent)authorization;
                Channel channel = channelEvent.getChannel();
                List events = channel.getEventList();

                Set products = new HashSet();

                if( ( events != null ) )
                {
                    for( Iterator it = events.iterator(); ( it.hasNext() ); )
                    {
                        Event event = (Event)it.next();

                        if( ( event != null ) )
                        {
                            // The channel event's timestamp is divided by 1000 and compared with
                            // event times in seconds. An event counts as current when start <= now
                            // < end, so one running from 100 to 200 is not current at 200.
                            int now = (int)( channelEvent.getTimestamp() / 1000L );
                            boolean currentevent = ( ( event.getStartTime() <= now )
                                                     && ( now < event.getEndTime() ) );
                            if( ( currentevent ) )
                            {
                                products.addAll( channel.getEvents( event ) );
                            }
                        }
                    }
                }

                // A programme with no products is free to watch. Otherwise the first product with
                // a valid license ends the search, and noLicense remains when none has one.
                if( ( products.size() == 0 ) )
                {
                    result = EntitlementResult.ok;
                }
                else
                {
                    result = EntitlementResult.noLicense;

                    for( Iterator it = products.iterator(); ( it.hasNext() ); )
                    {
                        Product tempPackage = (Product)it.next();
                        result = LicenseHandler.getLicense( this.licensingHandler, tempPackage,
                                                                     ContentType2.Product );
                        if( ( result == EntitlementResult.ok ) )
                        {
                            break;
                        }
                    }
                }
            }
        }
        else if( ( authorization instanceof Product ) )
        {
            if( ( ( (Product)authorization ).getType() == ProductType.free ) )
            {
                result = EntitlementResult.ok;
            }
            else
            {
                result = LicenseHandler.getLicense( this.licensingHandler, authorization,
                                                             ContentType2.Product );
            }
        }
        else
        {
            new IllegalArgumentException( "The following class is not supported in LicensingInterface.isEntitled: "
                                          + String.valueOf( authorization.getClass() ) + " --> returning noLicense" ).printStackTrace();
            result = EntitlementResult.noLicense;
        }
        return result;
    }

    /**
     * Created on first use and reused for every later redirect and keep-alive call.
     */
    private BroadPeakHandler getBroadPeakHandler()
    {
        if( ( this.broadPeakHandler == null ) )
        {
            this.broadPeakHandler = new BroadPeakHandler();
        }
        return broadPeakHandler;
    }

    /**
     * With playback sessions on, opens a session on the secure root, keeps its id and timeout, and
     * schedules the first keep-alive safetyMarginMs before the timeout, replacing any earlier one.
     * Failures reach the caller as HandlerException and leave the previous session fields in
     * place.
     */
    @Override
    public void startPlayback( Item title ) throws HandlerException
    {
        if( ( this.playbackSessionEnabled ) )
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_https",
                                                                      null ),
                                                 "PlaybackSession" );
            String target = ( operator
                              + "?ACTION=startPlaybackSession"
                              + "&CONTENT_READ_KEY=" + readKey
                              + "&CONTENT_WRITE_KEY=" + writeKey );
            ImResponse response = this.sendImRequest( target, true, true );
            this.playbackSessionId = ( ( (ImItem)response.items.get( 0 ) ).properties.getProperty( "" ) );
            this.playbackTimeoutMinutes = Integer.valueOf( ( (ImItem)response.items.get( 0 ) ).properties.getProperty( "timeOut" ) );

            if( ( this.keepAliveFuture != null ) )
            {
                this.keepAliveFuture.cancel( false );
            }
            this.keepAliveFuture = ( this.scheduler.schedule( keepAliveTask,
                                                              ( ( this.playbackTimeoutMinutes * 60000L ) - safetyMarginMs ),
                                                              TimeUnit.MILLISECONDS ) );
        }
    }

    /** Keeps the current playback session alive and schedules the next keep-alive. */
    final void keepPlaybackSessionAlive() throws HandlerException
    {
        // Does nothing without an open session. The next keep-alive is scheduled only after this
        // request succeeds, so a failed request ends the chain and its HandlerException goes to
        // whatever ran the task.
        if( ( this.playbackSessionId != null ) )
        {
            if( ( this.keepAliveFuture != null ) )
            {
                this.keepAliveFuture.cancel( false );
            }
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_https",
                                                                      null ),
                                                 "PlaybackSession" );
            this.sendImRequest( operator + "?ACTION=keepPlaybackSessionAlive"
                                + NetworkUtils.queryParam( "sessionId", this.playbackSessionId )
                                + "&CONTENT_WRITE_KEY=" + writeKey, true, true );
            this.keepAliveFuture = ( this.scheduler.schedule( keepAliveTask,
                                                              ( ( this.playbackTimeoutMinutes * 60000L ) - safetyMarginMs ),
                                                              TimeUnit.MILLISECONDS ) );
        }
    }

    /**
     * Only the redirect handler is told about a pause; the playback session keep-alive keeps
     * running.
     */
    @Override
    public void pausePlayback( Item item,
                               String pbId )
    {
        if( ( this.broadPeakEnabled ) )
        {
            this.getBroadPeakHandler().startKeepAlive( pbId );
        }
    }

    /**
     * Cancels the keep-alive before closing the session, so it cannot fire against a closed
     * session, and clears the id once the stop request has succeeded. If that request throws, the
     * id stays set and the redirect handler cleanup below is skipped.
     */
    @Override
    public void stopPlayback( Item title,
                              String pbId ) throws HandlerException
    {
        if( ( ( this.playbackSessionEnabled )
              && ( this.playbackSessionId != null ) ) )
        {
            if( ( this.keepAliveFuture != null ) )
            {
                this.keepAliveFuture.cancel( false );
            }
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_https",
                                                                      null ),
                                                 "PlaybackSession" );
            String target = ( operator + "?ACTION=stopPlaybackSession" + NetworkUtils.queryParam(
                                                                                                  "sessionId", this.playbackSessionId ) + "&CONTENT_WRITE_KEY=" + writeKey );
            this.sendImRequest( target, true, true );
            this.playbackSessionId = null;
        }

        if( ( this.broadPeakEnabled ) )
        {
            this.getBroadPeakHandler().stopKeepAlive();
            this.getBroadPeakHandler().tearDown( pbId );
        }
    }

    /**
     * Runs four passes in order: a blocked location community gives geoBlocked, a blocked
     * household community gives noLicense, and an allowed location or household community gives
     * ok. With no match, a non-empty allowed list gives geoBlocked and anything else gives ok. For
     * example, with a group that allows A and blocks B, a device located in B is geoBlocked even
     * when the household belongs to A. A null group, or geo blocking off, gives ok.
     */
    private EntitlementResult checkGeoRestrictions( CommunityGroup group )
    {
        EntitlementResult result = EntitlementResult.ok;

        if( ( ( group != null )
              && ( this.geoBlockingEnabled ) ) )
        {
            for( Iterator it = this.loadCommunities().iterator(); ( it.hasNext() ); )
            {
                ProgramInfo info = (ProgramInfo)it.next();
                for( Iterator itt = group.getBlockedCommunities().iterator(); ( itt.hasNext() ); )
                {
                    ProgramInfo community = (ProgramInfo)itt.next();
                    if( ( !( info.getId().equals( community.getId() ) ) ) )
                    {
                        continue;
                    }
                    return EntitlementResult.geoBlocked;
                }
            }
            for( Iterator it = this.getHouseholdCommunities().iterator(); ( it.hasNext() ); )
            {
                ProgramInfo info = (ProgramInfo)it.next();
                for( Iterator itt = group.getBlockedCommunities().iterator(); ( itt.hasNext() ); )
                {
                    ProgramInfo community = (ProgramInfo)itt.next();
                    if( ( !( info.getId().equals( community.getId() ) ) ) )
                    {
                        continue;
                    }
                    return EntitlementResult.noLicense;
                }
            }
            for( Iterator it = this.loadCommunities().iterator(); ( it.hasNext() ); )
            {
                ProgramInfo info = (ProgramInfo)it.next();
                for( Iterator itt = group.getAllowedCommunities().iterator(); ( itt.hasNext() ); )
                {
                    ProgramInfo community = (ProgramInfo)itt.next();
                    if( ( !( info.getId().equals( community.getId() ) ) ) )
                    {
                        continue;
                    }
                    return EntitlementResult.ok;
                }
            }
            for( Iterator it = this.getHouseholdCommunities().iterator(); ( it.hasNext() ); )
            {
                ProgramInfo info = (ProgramInfo)it.next();
                for( Iterator itt = group.getAllowedCommunities().iterator(); ( itt.hasNext() ); )
                {
                    ProgramInfo community = (ProgramInfo)itt.next();
                    if( ( !( info.getId().equals( community.getId() ) ) ) )
                    {
                        continue;
                    }
                    return EntitlementResult.ok;
                }
            }
            result = ( ( group.getAllowedCommunities().size() > 0 )
                       ? EntitlementResult.geoBlocked
                       : ( ( group.getBlockedCommunities().size() > 0 )
                           ? EntitlementResult.ok : EntitlementResult.ok ) );
        }
        return result;
    }

    /**
     * Never returns null; before the location lookup, or after it failed, an empty text is
     * returned.
     */
    public String getIpAddress()
    {
        return ( ( clientIpAddress == null )
                 ? "" : clientIpAddress );
    }

    @Override
    public Program getHousehold()
    {
        return this.household;
    }

    /**
     * Logs in with what earlier logins stored. If there is neither a user name with a password nor
     * a household id with a still-valid token, only a stored device token can be used, and with
     * none the result is null. Otherwise the household is authenticated with the stored values,
     * and the device is authenticated and attached. For example, a token expiring at 1000 seconds
     * counts as expired when checked at 2000.
     */
    @Override
    public Program login() throws HandlerException
    {
        Program result = null;
        String userName = Settings2.getPersistent( "iView.userName", null );
        String password = Settings2.getPersistent( "iView.password", null );
        String householdId = Settings2.getPersistent( "iView.householdId", null );
        String token = Settings2.getPersistent( "iView.householdToken", null );
        String exp = Settings2.getPersistent( "iView.householdTokenExpiry", null );
        String deviceToken = Settings2.getPersistent( "iView.deviceToken", null );
        // The expiry is stored in seconds, as login(userName, password) writes it from
        // getRating().
        int expiry = ( ( exp == null )
                       ? 0 : Integer.parseInt( exp ) );
        int now = (int)( System.currentTimeMillis() / 1000L );
        if( ( ( ( userName == null )
                || ( password == null ) )
              && ( ( householdId == null )
                   || ( token == null )
                   || ( expiry <= now ) ) ) )
        {
            if( ( deviceToken != null ) )
            {
                result = authenticateUniqueDevice( deviceToken );
            }
        }
        else
        {
            result = authenticateHousehold( userName, password, householdId, token );

            if( ( result != null ) )
            {
                Device device = authenticateDevice( result );
                result.setChannel( device );
            }
        }
        return result;
    }

    /**
     * Authenticates with the given credentials and then the device. A device that is not
     * registered yet is registered with this app's details and the household devices, and any
     * other device error reaches the caller. Afterwards the household token, when present, is
     * stored for token logins; otherwise the user name and password themselves are stored.
     */
    @Override
    public Program login( String userName,
                          String password )
                                           throws HandlerException
    {
        Program result = authenticateHousehold( userName, password, null, null );

        if( ( result != null ) )
        {
            try
            {
                Device device = authenticateDevice( result );
                result.setChannel( device );
            }
            catch( HandlerException e )
            {
                e.printStackTrace();

                if( ( e.getErrorCode() != ErrorCode.OperatorModuleException_DeviceNotRegistered ) )
                {
                    throw e;
                }
                String id = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity() );
                String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                          null ),
                                                     "Device" );
                String url = ( operator
                               + "?ACTION=registerDevice"
                               + "&deviceUdid=" + id
                               + "&type=AndroidMobile"
                               + NetworkUtils.queryParam( "title", AndroidUtility.getDeviceName() )
                               + NetworkUtils.queryParam( "osVersion", Build.VERSION.RELEASE )
                               + NetworkUtils.queryParam( "applicationVersion", AndroidUtility.getAppVersion() )
                               + "&includeHouseholdDevices=true"
                               + "&CONTENT_READ_KEY=" + readKey + "&CONTENT_WRITE_KEY=" + writeKey );
                ImItem irec = (ImItem)this.sendImRequest( url, true, false ).items.get( 0 );
                Device device = parseDevice( irec );
                result.setChannel( device );
            }

            if( ( ( result != null )
                  && ( result.getImageUrl() != null ) ) )
            {
                Settings2.setPersistent( "iView.householdId", result.getId() );
                Settings2.setPersistent( "iView.householdToken", result.getImageUrl() );
                Settings2.setPersistent( "iView.householdTokenExpiry", "" + result.getRating() );
            }
            else
            {
                Settings2.setPersistent( "iView.userName", userName );
                Settings2.setPersistent( "iView.password", password );
            }
        }
        return result;
    }

    /**
     * Registers this device with a pairing code, without a session. A Device answer stores the
     * device token for later logins. The household comes from the answer's household relation,
     * which must be present. The household token or the credentials are stored only when no device
     * token is stored.
     */
    @Override
    public Program login( String pairingCode ) throws HandlerException
    {
        Program result = null;
        String id = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity() );
        String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                             "Device" );
        String url = ( operator +
                       "?ACTION=registerDevice" +
                       "&deviceUdid=" + id +
                       "&type=AndroidMobile" +
                       NetworkUtils.queryParam( "pairingCode", pairingCode ) +
                       NetworkUtils.queryParam( "title", AndroidUtility.getDeviceName() ) +
                       NetworkUtils.queryParam( "osVersion", Build.VERSION.RELEASE ) +
                       NetworkUtils.queryParam( "applicationVersion", AndroidUtility.getAppVersion() ) +
                       "&includeHousehold=true" +
                       "&includeHouseholdCommunities=true" +
                       "&includeHouseholdDevices=true" +
                       "&CONTENT_READ_KEY=" + readKey + "&CONTENT_WRITE_KEY=" + writeKey );

        ImItem irec = (ImItem)this.sendImRequest( url, false, false ).items.get( 0 );

        if( ( irec.name.equalsIgnoreCase( "Device" ) ) )
        {
            Settings2.setPersistent( "iView.deviceToken", ( irec.properties.getProperty( "token" ) ) );
        }
        List lst = (List)irec.relations.get( "household" );
        ImItem householdItem = (ImItem)lst.get( 0 );
        result = parseHousehold( householdItem );

        if( ( Settings2.getPersistent( "iView.deviceToken", null ) == null ) )
        {
            if( ( ( result != null )
                  && ( result.getImageUrl() != null ) ) )
            {
                Settings2.setPersistent( "iView.householdId", result.getId() );
                Settings2.setPersistent( "iView.householdToken", result.getImageUrl() );
                Settings2.setPersistent( "iView.householdTokenExpiry", "" + result.getRating() );
            }
            else if( ( result != null ) )
            {
                Settings2.setPersistent( "iView.userName", result.getDescription() );
                Settings2.setPersistent( "iView.password", result.getSynopsis() );
            }
        }
        return result;
    }

    /**
     * Needs a logged-in household. Returns true only while the profile asks for terms and the
     * household's state is still Undefined.
     */
    @Override
    public boolean termsAndConditionsApprovalNeeded()
    {
        return ( ( SessionData.getInstance().getProfile().isTermsAndConditionsEnabled() )
                 && ( this.household.getState() == TriState.Undefined ) );
    }

    @Override
    public boolean termsAndConditionsUpdated()
    {
        return ( ( SessionData.getInstance().getProfile().isTermsAndConditionsEnabled() )
                 && ( this.household.getStateIndex() <= 0 ) );
    }

    @Override
    public boolean diagnosticsAndAnalyticsApprovalNeeded()
    {
        return ( ( SessionData.getInstance().getProfile().isDiagnosticsAndAnalyticsEnabled() )
                 && ( this.household.getSecondaryState() == TriState.Undefined ) );
    }

    /**
     * Stores the choice on the household with the current time in seconds. Households in a
     * restricted community keep it locally, where parseHousehold reads it back; the others send it
     * through updateHousehold.
     */
    @Override
    @SneakyThrows
    public void approveTermsAndConditions( Boolean approve )
    {
        String value;
        int timestamp = (int)( System.currentTimeMillis() / 1000L );

        if( ( approve == null ) )
        {
            value = "";
        }
        else if( ( approve ) )
        {
            value = "";
        }
        else
        {
            value = "";
        }
        this.household.setState( value, timestamp );

        if( ( this.household.hasRestrictedCommunity() ) )
        {
            Settings2.setPersistent( "iView.termsAndConditions", value );
        }
        else
        {
            this.updateHousehold( this.household, HouseholdSetting.TERMSANDCONDITIONS );
        }
    }

    /**
     * Stores the choice the same way as approveTermsAndConditions. For a yes or no answer, it also
     * sets both logging switches on the first logging interface, each on only when the profile
     * enables it and the answer is yes. A null answer leaves the switches as they are.
     */
    @Override
    public void approveDiagnosticsAndAnalytics( Boolean approve ) throws HandlerException
    {
        String value;

        if( ( approve == null ) )
        {
            value = "";
        }
        else if( ( approve ) )
        {
            value = "";
        }
        else
        {
            value = "";
        }
        this.household.setSecondaryState( value );

        if( ( this.household.hasRestrictedCommunity() ) )
        {
            Settings2.setPersistent( "iView.diagnosticsAndAnalytics", value );
        }
        else
        {
            this.updateHousehold( this.household, HouseholdSetting.DIAGNOSTICSANDANALYTICS );
        }

        if( ( approve != null ) )
        {
            HandlerRegistry.getInstance().getLoggingInterfaces()[0].setLoggingEnabled( ( ( SessionData.getInstance().getProfile().isLoggingEnabled() )
                                                                                         && ( approve ) ) );
            HandlerRegistry.getInstance().getLoggingInterfaces()[0].setTransactionLoggingEnabled( ( ( SessionData.getInstance().getProfile().isTransactionLoggingEnabled() )
                                                                                                    && ( approve ) ) );
        }
    }

    /**
     * Sends the logout request as best effort and ignores any failure, then cancels the household
     * refresh, the playback keep-alive and the periodic refresh. Stored credentials stay;
     * resetAccount removes them.
     */
    @Override
    public void logout()
    {
        try
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                                 "Operator" );
            String url = ( operator +
                           "?ACTION=logout" +
                           "&CONTENT_READ_KEY=" + readKey );

            this.sendImRequest( url, true, false );
        }
        catch( Exception localException )
        {
        }

        if( ( this.householdRefreshFuture != null ) )
        {
            this.householdRefreshFuture.cancel( false );
        }

        if( ( keepAliveFuture != null ) )
        {
            keepAliveFuture.cancel( false );
        }

        if( ( this.refreshFuture != null ) )
        {
            this.refreshFuture.cancel( false );
        }
    }

    /**
     * In pairing-code mode, runs ErrorCapturingTask and waits for it; the one-slot array lets the
     * task hand back a HandlerException. Stored credentials, tokens and consent values are cleared
     * when no error came back or clearPreferences is set. Otherwise the captured exception is
     * thrown, undeclared because of SneakyThrows. In other login modes nothing runs and the values
     * are always cleared.
     */
    @Override
    @SneakyThrows
    public void resetAccount( boolean clearPreferences )
    {
        HandlerException[] exceptions = { null };

        if( SessionData.getInstance().getProfile().getLoginMode() == LoginMode.pairingCode )
        {
            try
            {
                new ErrorCapturingTask( this, exceptions ).execute( new String[] { "" } ).getResult();
            }
            catch( InterruptedException e )
            {
                e.printStackTrace();
            }
            catch( ExecutionException e )
            {
                e.printStackTrace();
            }
        }

        if( ( ( exceptions[0] == null )
              || ( clearPreferences ) ) )
        {
            Settings2.setPersistent( "iView.userName", (String)null );
            Settings2.setPersistent( "iView.password", (String)null );
            Settings2.setPersistent( "iView.householdId", (String)null );
            Settings2.setPersistent( "iView.householdToken", (String)null );
            Settings2.setPersistent( "iView.householdTokenExpiry", (String)null );
            Settings2.setPersistent( "iView.deviceToken", (String)null );
            Settings2.setPersistent( "iView.termsAndConditions", (String)null );
            Settings2.setPersistent( "iView.diagnosticsAndAnalytics", (String)null );
        }
        else
        {
            throw exceptions[0];
        }
    }

    /**
     * Sends settings only for a dirty item and then clears the flag, so a request that throws
     * leaves the item dirty. The pin case sends setMasterPin only when the pin differs from the
     * last known one, with the old pin when the household already had one. The age rating case
     * sends setAgeRating only when the value changed. Other settings clear the flag without a
     * request.
     */
    @Override
    public void updateHousehold( Program item,
                                 HouseholdSetting setting ) throws HandlerException
    {
        if( ( item.isDirty() ) )
        {
            switch( SwitchMaps.householdSettingOrdinalMap[setting.ordinal()] )
            {
                case 1:
                {
                    if( ( ( this.householdPin == null )
                          || ( !( item.getName().equals( this.householdPin ) ) ) ) )
                    {
                        String newpin = item.getName();
                        boolean hadMasterPin = ( ( ( this.getHousehold().getName() != null )
                                                   && ( this.getHousehold().getName().length() > 0 ) ) );
                        String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                                  null ),
                                                             "Household" );
                        String url = ( operator +
                                       "?ACTION=setMasterPin" +
                                       ( ( hadMasterPin ) ? ( "&oldPinCode=" + this.householdPin ) : "" ) +
                                       "&newPinCode=" + newpin +
                                       "&CONTENT_READ_KEY=" + readKey );
                        this.sendImRequest( url, true, true );
                        // The cache is refreshed from the handler's household, not from item. The
                        // two must be the same object for the next comparison to see the new pin.
                        this.householdPin = this.household.getName();
                    }
                    break;
                }
                case 2:
                {
                    if( ( !( ( "" + item.getDuration() ).equals( this.lastAgeRating ) ) ) )
                    {
                        int ageRating = item.getDuration();
                        String url = ( getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                               null ),
                                                          "Household" ) + "?ACTION=setAgeRating" +
                                       "&ageRating=" + ageRating +
                                       "&CONTENT_READ_KEY=" + readKey );
                        this.sendImRequest( url, true, true );
                        this.lastAgeRating = "" + this.household.getDuration();
                    }
                    break;
                }
                default:
                    break;
            }
            item.setDirty( false );
        }
    }

    @Override
    public void unregisterDevice( Program item,
                                  Device device ) throws HandlerException
    {
        this.unregisterDeviceById( device.getId() );
    }

    /**
     * A null id leaves out the deviceId parameter.
     */
    final void unregisterDeviceById( String deviceId ) throws HandlerException
    {
        String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                             "Device" );
        String url = ( operator +
                       "?ACTION=unregisterDevice" +
                       ( ( deviceId != null ) ? ( "&deviceId=" + deviceId ) : "" ) +
                       "&CONTENT_READ_KEY=" + readKey +
                       "&CONTENT_WRITE_KEY=" + writeKey );
        this.sendImRequest( url, true, false );
    }

    /**
     * Only these two settings have a request in updateHousehold.
     */
    @Override
    public boolean isSupported( HouseholdSetting setting )
    {
        return ( ( setting == HouseholdSetting.MASTERPIN )
                 || ( setting == HouseholdSetting.AGETHRESHOLD ) );
    }

    public String getSessionId()
    {
        return this.sessionId;
    }

    /**
     * Needs a non-empty user name with a password, or a non-empty household id with a token;
     * otherwise it returns null without a request. The request goes to the secure root without a
     * session and without invalid-session recovery, so a failure cannot loop back into login. On
     * success it stores the session, parses the household, and schedules householdRefreshTask in
     * 1500 seconds if the scheduler is still running.
     */
    private Program authenticateHousehold( String userName,
                                           String password,
                                           String householdId,
                                           String token ) throws HandlerException
    {
        Program result = null;
        Splash.logStartup( "  >>>authenticatHousehold" );

        if( ( ( ( ( userName != null )
                  && ( userName.length() > 0 ) )
                && ( ( password != null )
                     && ( password.length() > 0 ) ) )
              || ( ( ( householdId != null )
                     && ( householdId.length() > 0 ) )
                   && ( token != null )
                   && ( token.length() > 0 ) ) ) )
        {
            String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_https", null ),
                                                 "Household" );
            String url = ( operator +
                           "?ACTION=authenticateHousehold" +
                           NetworkUtils.queryParam( "userName", userName ) +
                           NetworkUtils.queryParam( "password", password ) +
                           NetworkUtils.queryParam( "householdId", householdId ) +
                           NetworkUtils.queryParam( "token", token ) +
                           NetworkUtils.queryParam( "DATE_FORMAT_PATTERN", "yyyy/MM/dd'T'HH:mm:ssZ" ) +
                           "&includeCommunities=true" +
                           "&CONTENT_READ_KEY=" + readKey );
            ImResponse response = this.sendImRequest( url, false, false );

            this.sessionId = response.sessionId;
            ImItem irec = (ImItem)response.items.get( 0 );
            result = parseHousehold( irec );

            if( ( this.householdRefreshFuture != null ) )
            {
                this.householdRefreshFuture.cancel( false );
            }

            // A handler that has been reset has a shut-down scheduler, which would reject the
            // schedule call.
            if( ( ( !( this.scheduler.isShutdown() ) )
                  && ( !( this.scheduler.isTerminated() ) ) ) )
            {
                this.householdRefreshFuture = ( this.scheduler.schedule( this.householdRefreshTask,
                                                                         1500L,
                                                                         TimeUnit.SECONDS ) );
            }
            Splash.logStartup( "  <<<authenticatHousehold" );
        }
        return result;
    }

    /**
     * Turns a household item into a Program, makes it the handler's household, and caches its pin
     * and age rating. Dates use the yyyy/MM/dd'T'HH:mm:ssZ pattern, and unreadable dates stay 0. A
     * missing, empty or 0 age rating takes options.agerating.default, which is 18 when unset.
     * Trial households get their validity window. Communities come from the communities relation
     * and devices from the devices relation.
     */
    private Program parseHousehold( ImItem item )
    {
        Program result = null;

        if( ( item == null ) )
        {
            result = null;
        }
        else
        {
            Properties props = item.properties;
            String uuid = ( props.getProperty( "" ) );
            String title = ( props.getProperty( "title" ) );
            String userName = ( props.getProperty( "userName" ) );
            String password = ( props.getProperty( "password" ) );
            String pinCode = ( props.getProperty( "pinCode" ) );
            boolean disableGeoBlocking = Boolean.parseBoolean( ( props.getProperty( "disableGeoBlocking" ) ) );
            String token = ( props.getProperty( "token" ) );
            String expiration = ( props.getProperty( "tokenExpirationTime" ) );
            String ageRating = ( props.getProperty( "ageRating" ) );
            boolean trialMode = ( ( props.getProperty( "trialMode" ) != null )
                                  && ( Boolean.parseBoolean( props.getProperty( "trialMode" ) ) ) );
            String validFrom = props.getProperty( "validFrom" );
            String validUntil = props.getProperty( "validUntil" );
            String thirdPartyToken = props.getProperty( "thirdPartyToken" );
            String state = props.getProperty( "termsAndConditionsAgreed" );
            String secondaryState = props.getProperty( "diagnosticsAndAnalyticsAgreed" );
            int stateDateTimestamp = 0;
            try
            {
                stateDateTimestamp = Integer.parseInt( ( props.getProperty( "termsAndConditionsAgreedDate" ) ) );
            }
            catch( NumberFormatException e1 ) { }
            int validFromTimestamp = 0;
            int validUntilTimestamp = 0;

            if( ( ( validFrom != null )
                  && ( validUntil != null ) ) )
            {
                try
                {
                    validFromTimestamp = (int)( new SimpleDateFormat( "yyyy/MM/dd'T'HH:mm:ssZ" ).parse( validFrom ).getTime() / 1000L );
                    validUntilTimestamp = (int)( new SimpleDateFormat( "yyyy/MM/dd'T'HH:mm:ssZ" ).parse( validUntil ).getTime() / 1000L );
                }
                catch( ParseException e )
                {
                    e.printStackTrace();
                }
            }
            int expirationTimestamp = 0;

            if( ( expiration != null ) )
            {
                try
                {
                    expirationTimestamp = (int)( new SimpleDateFormat( "yyyy/MM/dd'T'HH:mm:ssZ" ).parse( expiration ).getTime() / 1000L );
                }
                catch( ParseException e )
                {
                    e.printStackTrace();
                }
            }
            String age = ( ( ( ageRating == null )
                             || ( ageRating.length() == 0 )
                             || ( ageRating.equals( "0" ) ) )
                           ? Settings2.getConfig( "options.agerating.default",
                                                  "18" ) : ageRating );
            result = new Program( uuid, title, userName, password,
                                  pinCode, disableGeoBlocking, token,
                                  expirationTimestamp,
                                  Integer.parseInt( age ) );

            if( ( trialMode ) )
            {
                result.setLocked( trialMode );
                result.setSeason( validFromTimestamp );
                result.setEpisode( validUntilTimestamp );
            }
            result.setSubtitle( thirdPartyToken );
            boolean isRestricted = false;
            List results = (List)item.relations.get( "communities" );

            if( ( results != null ) )
            {
                List list = new ArrayList();

                ProgramInfo community;
                for( Iterator iterator = results.iterator(); ( iterator.hasNext() ); )
                {
                    ImItem communityItem = (ImItem)iterator.next();
                    community = findCommunity( communityItem );
                    list.add( community );
                    // One enabled community marks the household restricted. Restricted households
                    // take their consent states from local storage instead of the backend.
                    isRestricted = ( ( isRestricted )
                                     || ( ( community != null )
                                          && ( community.isEnabled() ) ) );
                }
                result.setCommunities( list );
            }

            if( ( isRestricted ) )
            {
                state = Settings2.getPersistent( "iView.termsAndConditions", "Undefined" );
                secondaryState = Settings2.getPersistent( "iView.diagnosticsAndAnalytics", "Undefined" );
            }
            result.setState( state, stateDateTimestamp );
            result.setSecondaryState( secondaryState );

            // A known diagnostics answer sets both logging switches, each true only when the
            // profile enables it and the answer is the text true.
            if( ( ( secondaryState != null )
                  && ( !( secondaryState.equals( "Undefined" ) ) ) ) )
            {
                HandlerRegistry.getInstance().getLoggingInterfaces()[0].setLoggingEnabled( ( ( SessionData.getInstance().getProfile().isLoggingEnabled() )
                                                                                             && ( Boolean.valueOf( secondaryState ) ) ) );
                HandlerRegistry.getInstance().getLoggingInterfaces()[0].setTransactionLoggingEnabled( ( ( SessionData.getInstance().getProfile().isTransactionLoggingEnabled() )
                                                                                                        && ( Boolean.valueOf( secondaryState ) ) ) );
            }
            results = (List)item.relations.get( "devices" );

            if( ( results != null ) )
            {
                List list = new ArrayList();

                for( Iterator iterator = results.iterator(); ( iterator.hasNext() ); )
                {
                    ImItem deviceItem = (ImItem)iterator.next();
                    list.add( parseDevice( deviceItem ) );
                }
                result.setGenres( list );
            }
            this.household = result;
            this.householdPin = ( this.household.getName() );
            this.lastAgeRating = ( "" + this.household.getDuration() );
        }
        return result;
    }

    /**
     * Looks up the item's id among the communities in SessionData. When several match, the last
     * one wins. No id or no match gives null.
     */
    private static ProgramInfo findCommunity( ImItem irec )
    {
        ProgramInfo result = null;
        String uuid = irec.properties.getProperty( "" );
        ProgramInfo community;

        if( ( uuid != null ) )
        {
            for( Iterator iterator = SessionData.getInstance().getItems().iterator(); ( iterator.hasNext() ); )
            {
                community = (ProgramInfo)iterator.next();
                result = ( ( community.getId().equals( uuid ) )
                           ? community : result );
            }
        }
        return result;
    }

    /**
     * Copies the device properties into a RemoteDevice. The ipAddress value goes through
     * InetAddress.getByName, which may resolve a host name over the network. A value that cannot
     * be resolved leaves the address unset.
     */
    private static RemoteDevice parseDevice( ImItem item )
    {
        RemoteDevice result = null;

        if( ( item != null ) )
        {
            Properties props = item.properties;
            result = new RemoteDevice( null, 0L );
            result.setId( ( props.getProperty( "uuid" ) ) );
            result.setType( ( props.getProperty( "type" ) ) );
            result.setRegistered( Boolean.parseBoolean( ( props.getProperty( "logging" ) ) ) );
            result.setName( ( props.getProperty( "name" ) ) );
            result.setSerial( ( props.getProperty( "title" ) ) );
            result.setMacAddress( ( props.getProperty( "brand" ) ) );
            result.setModel( ( props.getProperty( "model" ) ) );
            result.setKey( ( props.getProperty( "applicationVersion" ) ) );

            try
            {
                InetAddress address = InetAddress.getByName( ( props.getProperty( "ipAddress" ) ) );
                result.setIpAddress( address );
            }
            catch( UnknownHostException uhe )
            {
            }
        }
        return result;
    }

    /**
     * Authenticates this device by its unique id and updates the stored device details when they
     * differ from the running environment; a failed update is only printed. The answer's household
     * relation must be present, and its devices replace the household's device list.
     */
    private Device authenticateDevice( Program household ) throws HandlerException
    {
        Device result = null;
        Splash.logStartup( "  >>>authenticateDevice" );
        String id = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity() );
        Splash.logStartup( "  ---deviceId retrieved" );
        String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                             "Device" );
        String url = ( operator +
                       "?ACTION=authenticateDevice" +
                       "&deviceUdid=" + id +
                       "&includeHousehold=true" +
                       "&includeHouseholdDevices=true" +
                       "&CONTENT_READ_KEY=" + readKey );
        ImItem firstItem = (ImItem)this.sendImRequest( url, true, false ).items.get( 0 );
        result = parseDevice( firstItem );

        try
        {
            boolean match = result.matchesEnvironment( true, true, true );

            if( ( !( match ) ) )
            {
                updateDevice();
            }
        }
        catch( HandlerException e )
        {
            e.printStackTrace();
        }
        List results = (List)( (ImItem)( (List)firstItem.relations.get( "household" ) ).get( 0 ) ).relations.get( "devices" );

        if( ( results != null ) )
        {
            List list = new ArrayList();

            for( Iterator iterator = results.iterator(); ( iterator.hasNext() ); )
            {
                ImItem deviceItem = (ImItem)iterator.next();
                list.add( parseDevice( deviceItem ) );
            }
            household.setGenres( list );
        }
        Splash.logStartup( "  <<<authenticateDevice" );
        return result;
    }

    /**
     * Logs in with a stored device token, without a session and without recovery. The answer
     * supplies the session, the device and the household. The device is updated when it does not
     * match the environment, the household comes from the household relation, and the device is
     * attached to it.
     */
    private Program authenticateUniqueDevice( String deviceToken ) throws HandlerException
    {
        Program result = null;
        Splash.logStartup( "  >>>authenticateUniqueDevice" );
        DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity() );
        Splash.logStartup( "  ---deviceId retrieved" );
        String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                             "Device" );
        String url = ( operator +
                       "?ACTION=authenticateUniqueDevice" +
                       "&deviceToken=" + deviceToken +
                       "&includeHousehold=true" +
                       "&includeHouseholdCommunities=true" +
                       "&CONTENT_READ_KEY=" + readKey );
        ImResponse response = this.sendImRequest( url, false, false );
        Splash.logStartup( "  <<<authenticateUniqueDevice" );
        this.sessionId = response.sessionId;
        ImItem firstItem = (ImItem)response.items.get( 0 );
        Device device = parseDevice( firstItem );

        try
        {
            boolean match = device.matchesEnvironment( true, true, true );

            if( ( !( match ) ) )
            {
                updateDevice();
            }
        }
        catch( HandlerException e ) { e.printStackTrace(); }
        List results = (List)firstItem.relations.get( "household" );
        ImItem householdItem = (ImItem)results.get( 0 );
        result = parseHousehold( householdItem );
        result.setChannel( device );
        return result;
    }

    /**
     * Sends the current device name, OS version, app version, brand and model for this device's
     * unique id.
     */
    private void updateDevice() throws HandlerException
    {
        String id = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity() );
        String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                             "Device" );
        String url = ( operator +
                       "?ACTION=updateDevice" +
                       "&deviceUdid=" + id +
                       "&type=AndroidMobile" +
                       NetworkUtils.queryParam( "title", AndroidUtility.getDeviceName() ) +
                       NetworkUtils.queryParam( "osVersion", Build.VERSION.RELEASE ) +
                       NetworkUtils.queryParam( "applicationVersion", AndroidUtility.getAppVersion() ) +
                       NetworkUtils.queryParam( "brand", AndroidUtility.getDeviceBrand() ) +
                       NetworkUtils.queryParam( "model", AndroidUtility.getDeviceModel() ) +
                       "&includeHouseholdDevices=true" +
                       "&CONTENT_READ_KEY=" + readKey +
                       "&CONTENT_WRITE_KEY=" + writeKey );
        this.sendImRequest( url, true, false );
    }

    /**
     * Searches by keyword across the household's communities, each sent as its community code set
     * to true. The sort order and extra filters depend on type. One branch limits events to a
     * window of whole days, CUTV accepts only starts after the catch-up offset, and APP uses its
     * own sort. Answers become assets, channel events or apps. A HandlerException or other failure
     * is printed, a dialog task is posted to the UI thread, and the results found so far are
     * returned.
     */
    private List searchItems( String keywords,
                              String type,
                              String genres )
    {
        List result = new ArrayList();

        StringBuilder communityIds = new StringBuilder();
        // Needs a logged-in household from the first household interface.
        List communities = ( HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getCommunities() );

        for( Iterator it = communities.iterator(); ( it.hasNext() ); )
        {
            ProgramInfo community = (ProgramInfo)it.next();
            communityIds.append( NetworkUtils.queryParam( community.getCode(), "true" ) );
        }
        String operator = getIMRootOperator( Settings2.getConfig( "iview.search_root_http",
                                                                  Settings2.getConfig( "iview.im_root_http", null ) ),
                                             Settings2.getConfig( "iview.search_handlername", null ),
                                             "SearchModule",
                                             Settings2.getConfig( "iview.modelrootinstance_operator", null ) );

        String resultSort = "title,ASC";
        String additionalQuery = "";

        if( ( "".equals( type ) ) )
        {
            resultSort = Settings2.getConfig( "search.epg.resultSort", "title,ASC|start,ASC|channel,ASC" );
            int epgWindowDays = SessionData.getInstance().getProfile().getEpgWindowDays();
            int epgPastDays = SessionData.getInstance().getProfile().getEpgPastOffset();
            long now = ( System.currentTimeMillis() / 1000L );
            long from;
            if( ( Boolean.parseBoolean( Settings2.getConfig( "search.epg.byKeyword.showPast", "true" ) ) ) )
            {
                // from is the start of the UTC day shifted by the past offset. to is now plus the
                // window and past days, rounded down to a whole day. Now 1000000 with past -1 and
                // window 7 gives from 864000 and to 1468800. With showPast off, from is simply
                // now.
                long tomorrow = ( ( epgPastDays * 24 * 60 * 60 ) + now );
                from = ( tomorrow - ( tomorrow % 86400L ) );
            }
            else
            {
                from = now;
            }
            long to = ( now + ( ( epgWindowDays + epgPastDays ) * 86400 ) );
            to = ( to - ( to % 86400L ) );
            additionalQuery = ( "&queryFields=start|end&queryOperators=LT|GT&queryValues=" + to + "|" + from );
        }
        else if( ( "".equals( type ) ) )
        {
            resultSort = Settings2.getConfig( "search.vod.resultSort", "title,ASC" );

            if( ( Boolean.parseBoolean( Settings2.getConfig( "search.vod.checkVisibilityWindow", "false" ) ) ) )
            {
                long now = ( System.currentTimeMillis() / 1000L );
                additionalQuery = ( "&queryFields=visibilityStart|visibilityEnd&queryOperators=LT|GT&queryValues=" + now + "|" + now );
            }
        }
        else if( ( "APP".equals( type ) ) )
        {
            resultSort = Settings2.getConfig( "search.app.resultSort", "title,ASC" );
        }
        else if( ( "CUTV".equals( type ) ) )
        {
            resultSort = Settings2.getConfig( "search.cutv.resultSort", "title,ASC" );
            // Starts at the beginning of today in the default zone and adds the cutv past offset
            // in days through monthDay; normalize rolls over month ends. The result in seconds is
            // the earliest start accepted.
            Time timeHelper = new Time();
            timeHelper.set( ( 1000L * DateUtils.startOfDayEpoch( (int)( System.currentTimeMillis() / 1000L ),
                                                                 0,
                                                                 TimeZone.getDefault() ) ) );
            timeHelper.normalize( false );
            timeHelper.monthDay = ( SessionData.getInstance().getProfile()
                                               .getChannelEpgPastOffset( "cutv" ) + timeHelper.monthDay );
            timeHelper.normalize( true );
            long cutvStart = timeHelper.toMillis( false ) / 1000L;
            additionalQuery = ( "&queryFields=start&queryOperators=GT&queryValues=" + cutvStart );
        }
        String url = ( operator + "?ACTION=findByKeyword" + communityIds +
                       NetworkUtils.queryParam( "keyword", keywords + "*" ) +
                       ( ( genres != null ) ? ( "&genre=" + genres ) : "" ) +
                       "&type=" + type +
                       "&language=" + SessionData.getInstance().getProfile().getLanguage() +
                       "&resultSize=100&resultSort=" + resultSort +
                       additionalQuery +
                       "&CONTENT_READ_KEY=" + Settings2.getConfig( "iview.search_readkey", readKey ) );
        try
        {
            ImResponse response = this.sendImRequest( url, true, true );

            for( int ii = 0; ( ii < response.items.size() ); ii++ )
            {
                ImItem irec = (ImItem)response.items.get( ii );
                Properties kp = irec.properties;
                String rectype = kp.getProperty( "type" );

                if( ( "".equals( rectype ) ) )
                {
                    String uuid = ( kp.getProperty( "assetId" ) );
                    String title = ( kp.getProperty( "title" ) );
                    // productIdList must be present, since it is split on ; without a null check.
                    // Duration and rating must be whole numbers.
                    String[] tokens = kp.getProperty( "productIdList" ).split( ";" );
                    Asset asset = new Asset( uuid, title, tokens,
                                             true );
                    asset.setUrl( "zw:assets/" + uuid + "?#" + ( kp.getProperty( "image" ) ) );
                    asset.setAssetFields( ( kp.getProperty( "genre" ) ), ( kp.getProperty( "actors" ) ),
                                      ( kp.getProperty( "directors" ) ), ( kp.getProperty( "description" ) ), Integer
                                                                                                              .parseInt( ( kp.getProperty( "duration" ) ) ),
                                      ( kp.getProperty( "productionInfo" ) ), ( kp.getProperty( "url" ) ),
                                      Integer.parseInt( ( kp.getProperty( "rating" ) ) ), tokens,
                                      null, null );
                    result.add( asset );
                }
                else if( ( "".equals( rectype ) ) || ( "CUTV".equals( rectype ) ) )
                {
                    String eventId = ( kp.getProperty( "eventId" ) );
                    String eventTitle = ( kp.getProperty( "title" ) );
                    String channelId = ( kp.getProperty( "channelId" ) );

                    if( ( ( channelId != null )
                          && ( channelId.length() > 0 ) ) )
                    {
                        ContentReference ref = new ContentReference(
                                                                     "zw:channels/" + channelId + ( ( "CUTV".equals( rectype ) )
                                                                                                    ? "?source=cutv" : "" ) );
                        List list = HandlerRegistry.getInstance().getContentInterfaces( ref )[0].getItems( ref );
                        Channel channel = ( ( ( list.size() > 0 )
                                              && ( list.get( 0 ) instanceof Channel ) )
                                            ? (Channel)list.get( 0 ) : null );

                        if( ( channel != null ) )
                        {
                            // start and duration are in seconds, so the end is their sum. The
                            // Calendars and Times all hold the same instants in milliseconds.
                            Integer starttime = Integer.parseInt( ( kp.getProperty( "start" ) ) );
                            Integer duration = Integer.parseInt( ( kp.getProperty( "duration" ) ) );
                            Integer flags = ( ( kp.getProperty( "flags" ) == null )
                                              ? 0
                                              : Integer.parseInt( ( kp.getProperty( "flags" ) ) ) );
                            Integer endtime = ( starttime + duration );
                            Calendar startcal = new GregorianCalendar();
                            Calendar endcal = new GregorianCalendar();
                            startcal.setTime( new Date( starttime * 1000L ) );
                            endcal.setTime( new Date( endtime * 1000L ) );
                            Time startTime = new Time();
                            startTime.set( startcal.getTimeInMillis() );
                            Time endTime = new Time();
                            endTime.set( endcal.getTimeInMillis() );
                            String datestring = formatEpgDate( startcal );
                            Event event = new Event( eventId, eventTitle,
                                                     startTime, endTime, channelId, flags.intValue() );
                            event.setUrl( buildEventImageUrl( datestring + eventId, ( kp.getProperty( "image" ) ) ) );
                            event.setInfo( ( kp.getProperty( "actors" ) ), ( kp.getProperty( "directors" ) ),
                                              ( kp.getProperty( "description" ) ), ( kp.getProperty( "productionInfo" ) ) );
                            event.setPosition( Integer.parseInt( ( kp.getProperty( "rating" ) ) ) + 3 );
                            String seriesid = ( kp.getProperty( "seriesInfo" ) );

                            // A series id that begins with the channel property loses that prefix,
                            // so ABC123 with channel ABC becomes 123.
                            if( ( ( seriesid != null )
                                  && ( ( seriesid = seriesid.trim() ).length() > 0 ) ) )
                            {
                                if( ( seriesid.startsWith( ( kp.getProperty( "channel" ) ) ) ) )
                                {
                                    seriesid = seriesid.substring( ( kp.getProperty( "channel" ) ).length() );
                                }
                                event.setSeriesId( seriesid.getBytes() );
                            }
                            ChannelEvent channelEvent = new ChannelEvent( event,
                                                                          channel,
                                                                          0L );
                            result.add( channelEvent );
                        }
                    }
                }
                else if( ( "APP".equals( rectype ) ) )
                {
                    String appId = ( kp.getProperty( "appId" ) );
                    ContentReference ref = new ContentReference( ""
                                                                 + appId );
                    List list = HandlerRegistry.getInstance().getContentInterfaces( ref )[0].getItems( ref );

                    if( ( list.size() > 0 ) )
                    {
                        result.add( list.get( 0 ) );
                    }
                }
                else
                {
                    Log.e( "TWINTV", "IViewXMLHandler.imFindByKeyword: this type is unknown: " + rectype );
                }
            }
        }
        catch( HandlerException e )
        {
            e.printStackTrace();
            AndroidUtility.getCurrentActivity().runOnUiThread(
                                                               new ShowItemDialogRunnable( this, e ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            AndroidUtility.getCurrentActivity().runOnUiThread(
                                                               new DismissDialogRunnable( this ) );
        }
        return result;
    }

    /**
     * String concatenation turns a null image into the text null, which is what parseRecordings
     * produces.
     */
    private static String buildEventImageUrl( String id, String image )
    {
        return "zw:events/" + id + "?#" + image;
    }

    /**
     * Formats the event day. When epg.date.stub is configured, it instead moves the stub date by
     * the number of whole days between today and the event day, both computed as day starts in GMT
     * with the same offset. An event two days ahead gives diff 172800 and adds 2 to the stub's
     * day, and Date.setDate rolls over month ends. A stub that cannot be parsed is printed and the
     * first format is kept.
     */
    private static String formatEpgDate( Calendar cal )
    {
        String dateStub = Settings2.getConfig( "epg.date.stub", null );
        String result = DateUtils.format( (int)( cal.getTime().getTime() / 1000L ),
                                          "" );
        if( ( dateStub != null ) )
        {
            SimpleDateFormat imFormat = new SimpleDateFormat();
            imFormat.applyPattern( "" );
            try
            {
                Date d = imFormat.parse( dateStub );
                int base = DateUtils.startOfDayEpoch( ( (int)( System.currentTimeMillis() / 1000L ) ),
                                                      21600,
                                                      TimeZone.getTimeZone( "GMT" ) );
                int offset = DateUtils.startOfDayEpoch( ( (int)( cal.getTime().getTime() / 1000L ) ),
                                                        21600,
                                                        TimeZone.getTimeZone( "GMT" ) );
                int diff = ( offset - base );
                d.setDate( ( diff / 86400 ) + d.getDate() );
                result = imFormat.format( d );
            }
            catch( ParseException e2 ) { e2.printStackTrace(); }
        }
        return result;
    }

    /**
     * Returns the word property of each suggestion for a prefix across the household's
     * communities. With search.epg.keywords.showPast set to false, it asks only for suggestions
     * from items ending after now. Failures are printed, a popup task is posted to the UI thread,
     * and an empty or partial list is returned.
     */
    private List searchKeywords( String keywords,
                                 String genres )
    {
        List result = new ArrayList();

        if( ( keywords != null ) )
        {
            StringBuilder communityIds = new StringBuilder();
            List communities = ( HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getCommunities() );

            for( Iterator it = communities.iterator(); ( it.hasNext() ); )
            {
                ProgramInfo community = (ProgramInfo)it.next();
                communityIds.append( NetworkUtils.queryParam( community.getCode(), "true" ) );
            }
            String operator = getIMRootOperator( Settings2.getConfig( "iview.search_root_http",
                                                                      Settings2.getConfig( "iview.im_root_http", null ) ),
                                                 Settings2.getConfig( "iview.search_handlername", null ),
                                                 "SearchModule",
                                                 Settings2.getConfig( "iview.modelrootinstance_operator", null ) );

            boolean showPast = Boolean.parseBoolean( Settings2.getConfig( "search.epg.keywords.showPast", "true" ) );

            String url = ( operator + "?ACTION=findKeywords" + communityIds +
                           NetworkUtils.queryParam( "prefix", keywords ) +
                           ( ( genres != null ) ? ( "&genre=" + genres ) : "" ) +
                           "&language=" + SessionData.getInstance().getProfile().getLanguage() +
                           ( showPast ? ""
                                     : ( "&queryFields=end&queryOperators=GT&queryValues=" + ( System.currentTimeMillis() / 1000L ) ) ) +
                           "&CONTENT_READ_KEY=" + Settings2.getConfig( "iview.search_readkey", readKey ) );
            try
            {
                ImResponse response = this.sendImRequest( url, true, true );

                for( int ii = 0; ( ii < response.items.size() ); ii++ )
                {
                    ImItem irec = (ImItem)response.items.get( ii );
                    result.add( irec.properties.getProperty( "word" ) );
                }
            }
            catch( HandlerException e )
            {
                e.printStackTrace();
                AndroidUtility.getCurrentActivity().runOnUiThread(
                                                                   new ShowItemPopupRunnable( this, e ) );
            }
            catch( Exception e )
            {
                e.printStackTrace();
                AndroidUtility.getCurrentActivity().runOnUiThread(
                                                                   new DismissPopupRunnable( this ) );
            }
        }
        return result;
    }

    /**
     * Creates an object through the module from getIMFBOperator and returns its id. Requests are
     * kept to 4096 characters including a 50 character margin. A URL of 4100 characters overshoots
     * by 4100 + 50 - 4096 = 54, so og:description is cut by 54 characters and the URL is rebuilt
     * once. When that field is missing, the JSONException is ignored and the long URL is sent.
     */
    private String createFacebookObject( String type, JSONObject data ) throws HandlerException
    {
        String operator = getIMFBOperator( Settings2.getConfig( "iview.im_fb_http", null ),
                                           "FBOpenGraph" );
        String url = ( operator +
                       "?ACTION=createObject" +
                       NetworkUtils.queryParam( "appname", AndroidUtility.getCurrentActivity().getResources().getString( R.string.app_name ) ) +
                       NetworkUtils.queryParam( "type", type ) +
                       NetworkUtils.queryParam( "object", data.toString() ) +
                       "&CONTENT_READ_KEY=" + readKey );

        if( ( ( url.length() + 50 ) > 4096 ) )
        {
            try
            {
                int overshoot = ( ( url.length() + 50 ) - 4096 );
                String s = data.getString( "og:description" );
                data.put( "og:description", s.substring( 0, ( s.length() - overshoot ) ) );
                url = ( operator +
                        "?ACTION=createObject" +
                        NetworkUtils.queryParam( "appname", AndroidUtility.getCurrentActivity().getResources().getString( R.string.app_name ) ) +
                        NetworkUtils.queryParam( "type", type ) +
                        NetworkUtils.queryParam( "object", data.toString() ) +
                        "&CONTENT_READ_KEY=" + readKey );
            }
            catch( JSONException e )
            {
            }
        }
        return this.sendImRequest( url, true, false ).value;
    }

    /**
     * True between createInstance and reset; unlike getInstance it needs no null check.
     */
    public static boolean isCreated()
    {
        return ( IViewHandler.instance != null );
    }

    @Override
    public Image getImage( Item param,
                           boolean synchronous )
    {
        return null;
    }

    @Override
    public BackgroundTask preload( BackgroundTask preloadWorker,
                                   String id,
                                   Time startTime )
    {
        return null;
    }

    @Override
    public android.support.v4.content.CursorLoader getCursorLoader( String string, long l, long l2,
                                                         ArrayList arrayList, ArrayList arrayList1 )
    {
        return null;
    }

    /**
     * Reacts only to content changes whose first path segment is channels. It sets channelsUpdated
     * and, once recordings are loaded, replaces any pending recordings refresh with one 10 seconds
     * ahead, so a burst of channel changes causes a single refresh. Returns false for every
     * notification.
     */
    @Override
    public boolean onNotification( Notification notification )
    {
        if( ( ( notification.getType() == NotificationType.NTF_CONTENT_CHANGED )
              && ( "channels".equals( ( (ContentChangedNotification)notification ).getReference()
                                                                                  .getPath().getFirst() ) ) ) )
        {
            channelsUpdated = true;

            if( ( recordings != null ) )
            {
                if( ( recordingsRefreshFuture != null ) )
                {
                    recordingsRefreshFuture.cancel( false );
                }

                // A shut-down scheduler would reject the schedule call, so nothing is scheduled
                // after reset.
                if( ( ( !( scheduler.isShutdown() ) )
                      && ( !( scheduler.isTerminated() ) ) ) )
                {
                    recordingsRefreshFuture = scheduler.schedule( recordingsRefreshTask,
                                                                  10L,
                                                                  TimeUnit.SECONDS );
                }
            }
        }
        return false;
    }

    // BookmarkStore

    @Override
    public int getBookmark( Item item )
    {
        // Returns -1 when bookmarks are off or no position is known for the item.
        int result = -1;

        if( ( this.bookmarksEnabled ) )
        {
            Position pos = this.bookmarkHandler.getBookmark( item );
            if( ( pos != null ) )
            {
                result = pos.getIndex();
            }
        }
        return result;
    }

    /**
     * Needs a non-empty id, a non-empty product id, and a status equal to a RequestStatus constant
     * name; otherwise it returns null. An unreadable order time leaves the time null, and an
     * unreadable parental rating leaves the priority unset.
     */
    private static RequestMessage parsePurchase( ImItem item )
    {
        RequestMessage result = null;
        Date time = null;
        Properties props = item.properties;
        String uuid = ( props.getProperty( "" ) );
        String productId = ( props.getProperty( "productId" ) );
        if( ( ( uuid != null )
              && ( !( uuid.isEmpty() ) )
              && ( productId != null )
              && ( !( productId.isEmpty() ) ) ) )
        {
            RequestStatus status;

            try
            {
                status = RequestStatus.valueOf( ( props
                                                  .getProperty( "status" ) ) );
            }
            catch( Exception e )
            {
                e.printStackTrace();
                return result;
            }

            try
            {
                time = new SimpleDateFormat( "yyyy/MM/dd'T'HH:mm:ssZ" )
                               .parse( ( props.getProperty( "orderTime" ) ) );
            }
            catch( ParseException e )
            {
                e.printStackTrace();
            }
            result = new RequestMessage( uuid, productId, status, time );
            result.setName( ( props.getProperty( "productName" ) ) );
            result.setCode( ( props.getProperty( "itemId" ) ) );
            result.setDescription( ( props.getProperty( "itemName" ) ) );
            result.setSubject( ( props.getProperty( "deviceId" ) ) );
            result.setSender( ( props.getProperty( "viewerId" ) ) );
            result.setRecipient( ( props.getProperty( "cause" ) ) );
            result.setNote( ( props.getProperty( "licenseId" ) ) );
            try
            {
                String parentalRating = ( props.getProperty( "itemParentalRating" ) );
                if( ( parentalRating != null )
                    && ( !parentalRating.isEmpty() ) )
                {
                    result.setPriority( Integer.parseInt( parentalRating ) );
                }
            }
            catch( NumberFormatException e )
            {
                e.printStackTrace();
            }
        }
        else { Log.e( "TWINTV",
                      "A Purchase with a null/empty id or productId was retrieved from IM." ); }

        return result;
    }

    /**
     * Sends one request and parses the XML answer. The method is synchronized, so requests from
     * all threads are sent one at a time, and the lock is reentrant, so the login and retry below
     * run on the same thread without deadlock. An invalid-session error with recover set triggers
     * login() and one retry without recovery. Other HandlerExceptions pass through, and every
     * other exception is wrapped in one. A null response text gives an empty result.
     */
    @SneakyThrows
    synchronized ImResponse sendImRequest( String request,
                                           boolean addSession,
                                           boolean recover ) throws HandlerException
    {
        long start = System.currentTimeMillis();
        ImResponse result = new ImResponse();

        try
        {
            String url = request;

            if( ( addSession ) )
            {
                url = request + NetworkUtils.queryParam( "PLATFORM_SESSION", this.sessionId );
            }
            // Angle brackets, commas and pipes are removed from the whole URL, and spaces become
            // %20, so a value such as title,ASC|start,ASC is sent as titleASCstartASC.
            String s = NetworkUtils.readText( url.replace( "<", "" ).replace( ">", "" ).replace( ",", "" )
                                                 .replace( " ", "%20" ).replace( "|", "" ) );

            if( ( s != null ) )
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware( true );
                XmlPullParser parser = factory.newPullParser();
                parser.setInput( new StringReader( s ) );
                parser.getEventType();
                parser.next();
                // The root element must be ClientResponseHolder. Otherwise junit's assertion error
                // is thrown, which is an Error and so passes through the Exception catches below.
                Assert.assertTrue( parser.getName().equalsIgnoreCase( "ClientResponseHolder" ) );
                result.ttl = parser.getAttributeValue( null,
                                                             "cacheTime" );
                result.serverTime = parser.getAttributeValue( null,
                                                              "serverTime" );
                result.sessionId = parser.getAttributeValue( null, "sessionId" );
                int event;
                String name;
                // Collects the STRING value and each recognised item until the end of the document
                // or the root's end tag. Keyword and DynamicFieldsItem entries are read without
                // relations, and the listed entity types with them.
                do
                {
                    event = parser.next();
                    name = parser.getName();

                    if( ( ( event == XmlPullParser.START_TAG ) && "STRING".equals( name ) ) )
                    {
                        result.value = parser.nextText();
                    }

                    if( ( ( event == XmlPullParser.START_TAG ) && ( ( "Keyword".equals( name ) )
                                                                    || ( "DynamicFieldsItem".equals( name ) ) ) ) )
                    {
                        ImItem keyword = parseResponseItem( parser, false );
                        result.items.add( keyword );
                    }

                    if( ( ( event == XmlPullParser.START_TAG ) && ( ( "Household".equals( name ) )
                                                                    || ( "Device".equals( name ) )
                                                                    || ( "Community".equals( name ) )
                                                                    || ( "License".equals( name ) )
                                                                    || ( "Recording".equals( name ) )
                                                                    || ( "Bookmark".equals( name ) )
                                                                    || ( "PlaybackSession".equals( name ) )
                                                                    || ( "PlaybackURL".equals( name ) )
                                                                    || ( "Message".equals( name ) )
                                                                    || ( "Purchase".equals( name ) ) ) ) )
                    {
                        ImItem item = parseResponseItem( parser, true );
                        result.items.add( item );
                    }
                }
                while( ( event != XmlPullParser.END_DOCUMENT )
                       && ( ( event != XmlPullParser.END_TAG )
                            || ( !name.equals( "ClientResponseHolder" ) ) ) );
            }
            new StringBuilder( "IViewHandler.imSendRequest() request:" )
                               .append( request )
                               .append( "; response: " ).append( s );
        }
        catch( HandlerException e )
        {
            if( ( e.getErrorCode() != ErrorCode.SecurityServiceException_InvalidSession )
                || ( !recover ) )
            {
                throw e;
            }

            try
            {
                this.login();
                result = this.sendImRequest( request, addSession, false );
            }
            catch( Exception e2 )
            {
                e2.printStackTrace();
                throw new HandlerException( e2.getMessage() );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new HandlerException( e.getMessage() );
        }

        new StringBuilder( "<<<IViewHandler.iViewIMParsePull() STARTUP took " )
                           .append( System.currentTimeMillis() - start ).append( "" );

        return result;
    }

    /**
     * With bookmarks on, sends a recording position to the Recording handler with the full class
     * name, or an asset position to the Bookmark handler with the simple class name. It then
     * caches the position with 300000 as the cache expiry argument. Other item types are cached
     * without a request. Failures from sendSimpleRequest reach the caller.
     */
    @Override
    public void setBookmark( Item item,
                             int position )
    {
        if( ( this.bookmarksEnabled ) )
        {
            if( ( item instanceof Recording ) )
            {
                String type = item.getClass().getName();
                String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                          null ),
                                                     "Recording" );
                String url = ( operator +
                               "?ACTION=setBookmark" +
                               NetworkUtils.queryParam( "", item.getId() ) +
                               NetworkUtils.queryParam( "type", type ) +
                               "&bookmark=" + position + "&CONTENT_READ_KEY=" + readKey
                               + "&CONTENT_WRITE_KEY=" + writeKey );
                this.sendSimpleRequest( url );
            }

            if( ( item instanceof Asset ) )
            {
                String type = item.getClass().getSimpleName();
                String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http",
                                                                          null ),
                                                     "Bookmark" );
                String url = ( operator +
                               "?ACTION=setBookmark" +
                               NetworkUtils.queryParam( "itemId", item.getId() ) +
                               NetworkUtils.queryParam( "itemType", type ) +
                               "&position=" + position + "&CONTENT_READ_KEY=" + readKey
                               + "&CONTENT_WRITE_KEY=" + writeKey );
                this.sendSimpleRequest( url );
            }
            Position pos = new Position( position );
            this.bookmarkHandler.cache.put( item, pos, 300000L );
        }
        this.getBookmark( item );
    }

    // MessageMgmtInterface

    public void InitMessageMgmtInterface()
    {
        // Only the first licensing interface is asked. Without message entitlement no message task
        // is scheduled.
        if( ( ( HandlerRegistry.getInstance().getLicensingInterfaces() != null )
              && ( HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null )
              && ( HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( FeatureName.fMessages ) == EntitlementResult.ok ) ) )
        {
            this.messageRefreshFuture = ( this.scheduler.schedule( emergencyMessageTask,
                                                                   3L,
                                                                   TimeUnit.SECONDS ) );
        }
    }

    /**
     * Only the first message task is held in a field. The tasks scheduled later by fetchMessages
     * and loadMessages end with the scheduler shutdown in reset.
     */
    public void messageInterfaceShutdown()
    {
        if( ( this.messageRefreshFuture != null ) )
        {
            this.messageRefreshFuture.cancel( true );
        }
    }

    /**
     * Returns the messages valid at this moment, start inclusive and end exclusive, and only
     * unread ones when state=unread. It holds messagesLock, so it waits while loadMessages is
     * fetching.
     */
    public List getMessages( ContentReference reference )
    {
        new StringBuilder( "IViewHandler.getMessages(" ).append( reference.toString() ).append( ") " );
        synchronized( messagesLock )
        {
            boolean onlyUnread = ( ( reference.getQueryParams()
                                              .get( "state" ) != null )
                                   ? ( (String)reference.getQueryParams().get( "state" ) )
                                               .equals( "unread" ) : false );
            List result = new ArrayList();
            long date = System.currentTimeMillis();

            for( int ii = 0; ( ( messages != null )
                               && ( ii < messages.size() ) ); ii++ )
            {
                if( ( date >= ( (Reminder)messages.get( ii ) ).getStartTime() )
                    && ( date < ( (Reminder)messages.get( ii ) ).getEndTime() )
                    && ( ( !( onlyUnread ) ) || ( !( ( (Reminder)messages.get( ii ) ).isRead() ) ) ) )
                {
                    result.add( messages.get( ii ) );
                }
            }
            return result;
        }
    }

    /** Shows the given message in a dialog on the UI thread. */
    final void showMessage( Reminder message )
    {
        // Needs a current activity, which both posts the task and is handed to it.
        Activity activity = AndroidUtility.getCurrentActivity();
        activity.runOnUiThread( new ShowMessageDialogRunnable( this, activity, message ) );
    }

    /**
     * Lists the subscriber's messages and loads the body of each one still valid; messages without
     * validUntil or already expired are dropped. Emergency messages become non-deletable and
     * reschedule the emergency task 500 ms after their end. Messages deleted on this device are
     * removed, the stored read flags are applied, and the list is sorted. A failure keeps the
     * messages read so far.
     */
    private List fetchMessages()
    {
        List results = new ArrayList();
        String operator = getIMRootOperator( Settings2.getConfig( "iview.im_root_http", null ),
                                             "Message" );
        String url = ( operator +
                       "?ACTION=getMessagesOfSubscriber" +
                       NetworkUtils.queryParam( "DATE_FORMAT_PATTERN", "yyyy/MM/dd'T'HH:mm:ssZ" ) +
                       "&CONTENT_READ_KEY=" + readKey );
        try
        {
            ImResponse response = this.sendImRequest( url, true, true );
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd'T'HH:mm:ssZ" );
            long now = System.currentTimeMillis();
            emergencyMessage = null;

            for( int ii = 0; ( ii < response.items.size() ); ii++ )
            {
                ImItem irec = (ImItem)response.items.get( ii );
                String uuid = ( irec.properties.getProperty( "" ) );
                long validFromValue = ( irec.properties.getProperty( "validFrom" ) != null )
                                      ? sdf.parse( ( irec.properties.getProperty( "validFrom" ) ) )
                                              .getTime() : 0L;
                long validUntilValue = ( irec.properties.getProperty( "validUntil" ) != null )
                                       ? sdf.parse( ( irec.properties.getProperty( "validUntil" ) ) )
                                               .getTime() : 0L;
                long lastModified = ( irec.properties.getProperty( "lastModified" ) != null )
                                    ? sdf.parse( ( irec.properties.getProperty( "lastModified" ) ) )
                                            .getTime() : 0L;

                if( ( now < validUntilValue ) )
                {
                    Reminder message = loadWebMessage( uuid );

                    if( ( message != null ) )
                    {
                        message.setTimes( validFromValue, validUntilValue );
                        message.setCreatedAt( lastModified );
                        results.add( message );

                        if( ( message.getPriority() == Priority.emergency ) )
                        {
                            message.setDeletable( false );
                            this.emergencyMessage = message;

                            // A shut-down scheduler would reject the schedule call, so nothing is
                            // scheduled after reset.
                            if( ( ( !( this.scheduler.isShutdown() ) )
                                  && ( !( this.scheduler.isTerminated() ) ) ) )
                            {
                                this.scheduler.schedule( emergencyMessageTask,
                                                         ( message.getEndTime() - System.currentTimeMillis() + 500L ),
                                                         TimeUnit.MILLISECONDS );
                            }
                        }
                    }
                }
            }
        }
        catch( Exception e ) { e.printStackTrace(); }
        DeviceHandler deviceHandler = DeviceHandler.getInstance();
        String tmp = deviceHandler.get( "messages", "messageCatalog.messagesDeleted" );
        // Deleted ids are stored as one text joined with /%/, the form that deleteMessage writes.
        List deletedMessages = ( tmp != null )
                               ? new ArrayList( Arrays.asList( tmp.split( "/%/" ) ) ) : null;

        // Walks backwards, so removing an entry does not shift the entries still to be visited.
        for( int ii = ( results.size() - 1 ); ( ii >= 0 ); ii-- )
        {
            if( ( ( deletedMessages != null )
                  && ( deletedMessages.contains( ( (Reminder)results.get( ii ) ).getId() ) ) ) )
            {
                results.remove( ii );
            }
            else
            {
                tmp = deviceHandler.get( "messages", "messageCatalog." + ( (Reminder)results.get( ii ) ).getId() + ".messageRead" );

                if( ( tmp != null ) )
                {
                    ( (Reminder)results.get( ii ) ).setRead( Boolean
                                                                     .valueOf( tmp ).booleanValue() );
                }
            }
        }
        Collections.sort( results, messageComparator );
        return results;
    }

    /**
     * Reads one message document from the web messages root under its current version: from
     * smessages when a web key is present, from messages otherwise. Title and long description are
     * read for the profile language in upper case, so language en reads titleEN and
     * longDescriptionEN. The priority text is lowercased into a Priority constant. An image gets
     * focal points, -1 where they are missing. On failure, the message read so far is returned, or
     * null when it failed before the message was created.
     */
    private static Reminder loadWebMessage( String uuid )
    {
        Reminder message = null;
        String imageId = null;

        try
        {
            String messagesRoot = Settings2.getConfig( "iview.web_messages", null );
            String version = ( IViewXMLBackendService.readVersion( messagesRoot ) );
            String path = messagesRoot + File.separatorChar + version;
            InputStream input = NetworkUtils.openInput( path + File.separatorChar
                                                        + ( ( NetworkUtils.hasWebKey() )
                                                            ? "smessages" : "messages" ) + File.separatorChar + uuid + ".xml",
                                                        false,
                                                        NetworkUtils.hasWebKey() );
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware( true );
            XmlPullParser parser = factory.newPullParser();
            parser.setInput( input, null );
            int event = parser.getEventType();
            message = new Reminder( uuid, "" );
            String language = SessionData.getInstance().getProfile().getLanguage().toUpperCase();
            String focalX = null;
            String focalY = null;

            while( event != XmlPullParser.END_DOCUMENT )
            {
                if( ( event == XmlPullParser.START_TAG ) )
                {
                    String name = parser.getName();

                    if( ( ( name.equals( "property" ) )
                          && ( parser.getAttributeValue( null, "name" ).equals( "title" + language ) ) ) )
                    {
                        message.setName( parser.nextText() );
                    }
                    else if( ( ( name.equals( "property" ) )
                               && ( parser.getAttributeValue( null, "name" ).equals( "longDescription" + language ) ) ) )
                    {
                        message.setSubtitle( parser.nextText() );
                    }
                    else if( ( ( name.equals( "property" ) )
                               && ( parser.getAttributeValue( null, "name" ).equals( "priority" ) ) ) )
                    {
                        message.setPriority( Priority.valueOf( parser.nextText().toLowerCase() ) );
                    }
                    else if( ( ( name.equals( "property" ) )
                               && ( parser.getAttributeValue( null, "name" ).equals( "deletable" ) ) ) )
                    {
                        message.setDeletable( Boolean.valueOf( parser.nextText() ).booleanValue() );
                    }
                    else if( ( ( name.equals( "property" ) )
                               && ( parser.getAttributeValue( null, "name" ).equals( "image" ) ) ) )
                    {
                        imageId = parser.nextText();
                    }
                    else if( ( ( name.equals( "property" ) )
                               && ( parser.getAttributeValue( null, "name" ).equals( "focalX" ) ) ) )
                    {
                        focalX = parser.nextText();
                    }
                    else if( ( ( name.equals( "property" ) )
                               && ( parser.getAttributeValue( null, "name" ).equals( "focalY" ) ) ) )
                    {
                        focalY = parser.nextText();
                    }
                }
                event = parser.next();
            }
            input.close();

            if( ( imageId != null ) )
            {
                int focalXresult = ( ( focalX == null )
                                     ? -1 : Integer.parseInt( focalX ) );
                int focalYresult = ( ( focalY != null )
                                     ? Integer.parseInt( focalY ) : -1 );
                message.setImage( new Image( path, imageId, null,
                                             focalXresult, focalYresult ) );
            }
        }
        catch( Exception e ) { e.printStackTrace(); }
        return message;
    }

    /**
     * Persists the read flag under the message id, re-sorts the list and posts a change for the
     * message. messages must already be loaded.
     */
    @Override
    public void updateMessage( Reminder item )
    {
        synchronized( messagesLock )
        {
            DeviceHandler.getInstance().set( "messages",
                                             "messageCatalog." + item.getId() + ".messageRead",
                                             String.valueOf( item.isRead() ) );
            Collections.sort( messages, messageComparator );
            NotificationManager2.getInstance().post(
                                                     new KeyedNotification( NotificationType.NTF_MESSAGE_CHANGED,
                                                                            new Pair<>( NotificationKey.item,
                                                                                        item ) ) );
        }
    }

    /**
     * Appends the id and the /%/ separator to the stored list, so a then b gives a/%/b/%/; split
     * reads that back as a and b, since Java drops the trailing empty part. The message is then
     * removed from the list and a content change is posted.
     */
    @Override
    public void deleteMessage( Reminder item )
    {
        synchronized( messagesLock )
        {
            DeviceHandler messageManager = DeviceHandler.getInstance();
            String deletedIds = messageManager.get( "messages",
                                                    "messageCatalog.messagesDeleted", "" ) + item.getId() + "/%/";
            messageManager.set( "messages", "messageCatalog.messagesDeleted",
                                deletedIds );
            messages.remove( item );
            NotificationManager2.getInstance().post(
                                                     new ContentChangedNotification(
                                                                                     new ContentReference( "" ) ) );
        }
    }

    /**
     * Fetches messages while holding messagesLock and replaces the list. A content change is
     * posted on the first load, when the count changed, or when the comparison reports a
     * difference. Another load is always scheduled 5 seconds later while the scheduler is running.
     */
    public void loadMessages()
    {
        synchronized( messagesLock )
        {
            boolean emit = false;
            List results = this.fetchMessages();

            if( ( ( messages != null )
                  && ( messages.size() == results.size() ) ) )
            {
                List list = messages;
                boolean different = false;

                for( int ii = 0; ( ( ii < list.size() )
                                   && ( !( different ) ) ); ii++ )
                {
                    different = true;

                    for( int jj = 0; ( ( jj < results.size() )
                                       && ( different ) ); jj++ )
                    {
                        different = ( ( (Reminder)list.get( ii ) ).equals( (Reminder)results.get( ii ) ) )
                                    ? false : different;
                    }
                }

                if( ( different ) )
                {
                    emit = true;
                }
            }
            else
            {
                emit = true;
            }
            messages = results;

            if( ( emit ) )
            {
                NotificationManager2.getInstance().post( new ContentChangedNotification( new ContentReference( "" ) ) );
            }

            // A shut-down scheduler would reject the schedule call, which ends the reload chain
            // after reset.
            if( ( ( !( this.scheduler.isShutdown() ) )
                  && ( !( this.scheduler.isTerminated() ) ) ) )
            {
                this.scheduler.schedule( this.messagesLoadTask,
                                         5L,
                                         TimeUnit.SECONDS );
            }
        }
    }

    // DeviceDiscoveryInterface

    public void InitDeviceDiscoveryInterface()
    {
        // Starts MQTT device discovery only for a logged-in household that is entitled to remote
        // recording or remote control, has a configured broker, and has a non-empty subtitle,
        // which parseHousehold fills from thirdPartyToken. MqttHandler gets that subtitle, the
        // household id, and the id of the device that login attached through setChannel.
        if( ( ( this.household != null )
              && ( HandlerRegistry.getInstance().getLicensingInterfaces() != null )
              && ( HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null )
              && ( ( HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( FeatureName.fRemotePVR ) == EntitlementResult.ok )
                   || ( HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( FeatureName.fRemoteControl ) == EntitlementResult.ok ) )
              && ( SessionData.getInstance().getProfile().getMqttBrokerUrl() != null )
              && ( this.household.getSubtitle() != null )
              && ( this.household.getSubtitle().length() > 0 ) ) )
        {
            MqttHandler.createInstance( this.household.getId(),
                                        this.household.getChannel().getId(),
                                        this.household.getSubtitle() );
            MqttHandler.getInstance().init();
        }
    }
}
