/*
 * Serves programme guide events and video-on-demand content to the app. Guide events come from a
 * per-source SQLite database filled from downloaded zip archives, while VOD products, catalogs and
 * assets are read as text row lists from a versioned remote root and kept in expiring caches.
 * Handlers are kept per source name in the static instances map; each one reads its roots from
 * configuration, restores which archives were loaded before, schedules its refresh timers,
 * computes a day-aligned guide window and loads the channel table before checking whether stored
 * guide data can be reused. Callers reach content through getItems, which picks a get method by
 * the first path segment of a content reference. Archives are fetched through preload and
 * loadEventData, with paths chosen by providerMode; loadEventData records each load in
 * loadedEvents and persists it so that isLoaded can skip that archive later.
 */
package com.lormeno.twintv.data2.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.data2.async.ExpiringCache;
import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.data2.content.CommunityGroup;
import com.lormeno.twintv.data2.content.HandlerEntry;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.ProductType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.ui.util.DisplayUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads EPG and VOD data from the configured iView roots and exposes it as content.
 */
public class GuideCompilerHandler implements ContentLoader {

	/**
	 * Handlers keyed by source name, with "default" for the main guide root. It stays null until
	 * getInstance or getInstanceForSource creates it, and reset sets it back to null so the next
	 * lookup builds new handlers.
	 */
	static HashMap instances;
	/**
	 * Keys are archive names without any leading channel folder, cut by the same rule in
	 * loadEventData and isLoaded. Values are "loaded" or a "failed_" marker followed by a
	 * millisecond time. saveLoadedState persists the map and restoreLoadedState reads it back in
	 * both constructors.
	 */
	HashMap loadedEvents;//Contains all the event archives that have been loaded so far.
	/**
	 * Read from the profile in scheduleTasks, per source; it serves as both the first delay and
	 * the period of serviceTask.
	 */
	private int refreshIntervalSeconds;
	/**
	 * Period of vodCacheTask, and the lifetime in milliseconds (times 1000) given to each
	 * productCache and nodeCache entry.
	 */
	private int cacheTtlSeconds;
	/**
	 * Only getInstance and getInstanceForSource clear it, and only reset sets it.
	 */
	static boolean needsReload=true;

	/**
	 * Each handler has its own timer, and a java.util.Timer runs all its tasks on one background
	 * thread, so a slow task delays the others.
	 */
	private Timer timer = new Timer();
	/**
	 * Product objects by product id for getProducts; scheduleTasks creates this only when
	 * sourceName is "default".
	 */
	private ExpiringCache productCache;
	/**
	 * Child item lists by catalog id for getAssetCatalogs; created under the same rule as
	 * productCache.
	 */
	private ExpiringCache nodeCache;
	/**
	 * Last cache access time for expireCachesIfStale. Zero means the clock has not started, and
	 * clearCache sets it back to zero so the next check starts a fresh five-minute period.
	 */
	private long lastAccessMillis = 0;

	/**
	 * Projection for getChannels and the cursor loaders; aliasing rowid to _id gives the cursor
	 * the _id column that Android cursor adapters require.
	 */
	private final String[] eventColumns = { "rowid AS _id", "title",
			"eventId", "assetId", "", "start",
			"duration", "overviewImage", "genre", "rating", "flags", "seriesInfo" };
	/**
	 * Byte form of the prefix that buildEventKey puts in front of each event image key.
	 */
	private static final byte[] eventPrefixBytes = "zw:events?i=".getBytes();

	/**
	 * Epoch seconds at the start of the first guide day, set in scheduleTasks; preload ignores
	 * times before it, and stubEvents and rebuildDatabase use it as the window start.
	 */
	private int startTime;
	/**
	 * Epoch seconds at the start of the day after the last guide day; rebuildDatabase treats it as
	 * exclusive, while preload accepts a time equal to it.
	 */
	private int endTime;
	/**
	 * Channel table from loadOffsetTable. findChannelIndex matches channel names against its three
	 * columns, and the matching row number is the csi value stored in the epg table.
	 */
	StringTable offsetTable = null;
	StringTable secondaryTable = null;
	ArrayList pendingItems = null;
	ArrayList pendingQueue = null;
	String errorMessage = null;

	/**
	 * The constructors set this to false before scheduleTasks sets it to true. getChannels,
	 * getCurrentEvent, findChannelIndex and loadExtendedEventInfo call ensureInitialized while it
	 * is false.
	 */
	private boolean initialized = false;

	/**
	 * Read once from version.txt by getEpgVersion and kept until a failed read sets it back to
	 * null.
	 */
	String epgVersion = null;
	/**
	 * Version put in place of "${version}" in VOD urls. The first fetch stores it, clearCache
	 * replaces it with vodVersionPending, and expireCachesIfStale clears it.
	 */
	String vodVersion = null;
	/**
	 * When this and vodVersion are both set and differ, clearCache empties both caches and adopts
	 * this value.
	 */
	String vodVersionPending=null;
	/**
	 * Keys this handler in instances and is appended to its settings keys, its persisted keys and
	 * the database it opens.
	 */
	String sourceName;
	

	/**
	 * Base of the guide data; version.txt sits directly under it, and archives sit under it
	 * followed by the version and "/bin/".
	 */
	private String epgRoot;
	/**
	 * Must contain "/${version}"; most VOD urls replace that marker with the VOD version, while
	 * getVodVersion and getImage cut the root just before it.
	 */
	private String vodRoot;
	/**
	 * Optional date text that formatDateStub moves forward or back by whole days in place of the
	 * plain formatted date.
	 */
	private String epgDateStub;

	/**
	 * These tasks get this handler. scheduleTasks puts the first three on the timer, and
	 * ensureInitialized starts preloadListener; a TimerTask can be scheduled only once, so
	 * scheduleTasks must run just once per handler.
	 */
	TimerTask serviceTask = new EpgDataRefreshTask(this);
	TimerTask vodCacheTask = new VodDataRefreshTask(this);
	TimerTask dateStubTask = new ImagesRefreshTask(this);
	BackgroundTask preloadListener = new GuideRefreshTask(this);
	int counter = 0;
	/**
	 * Posted at the end of each loadEventData run, whether or not the archive loaded, so listeners
	 * can refresh.
	 */
	ContentChangedNotification epgLoadRequest = new ContentChangedNotification(new ContentReference(""));

	/**
	 * Shared by all handlers. It is one-based, since every use reads
	 * GuideModeMap.cases[providerMode - 1], and the case it selects decides how guide archives are
	 * split and imported.
	 */
	public static int providerMode = GuideState.DEFAULT_MODE;
	/**
	 * Static, so rebuildDatabase holds one lock across all sources.
	 */
	public static Object dbLock = new Object();
	/**
	 * formatDateStub aligns days in GMT so the day difference does not depend on the device time
	 * zone.
	 */
	private static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
	

	/**
	 * Creates the handler for the default EPG source.
	 */
	public GuideCompilerHandler() {

		// The default source uses the roots without a source suffix.
		sourceName = "default";
		this.epgRoot = Settings2.getConfig("iview.epg_root", null);
		this.vodRoot = Settings2.getConfig("iview.vod_root", null);
		this.epgDateStub = Settings2.getConfig("epg.date.stub", null);
		// Must run before scheduleTasks: checkEpgVersion synchronizes on loadedEvents and clears
		// it, so the map must already be set.
		restoreLoadedState();
		initialized = false;
		scheduleTasks();
	}

	/**
	 * Creates a handler for a named EPG source with its own EPG root.
	 */
	public GuideCompilerHandler(String sourceName) {
		this.sourceName = sourceName;
		this.epgRoot = Settings2.getConfig("iview.epg_root",	null);
		this.vodRoot = Settings2.getConfig("iview.vod_root",	null);
		// A named source gets its guide root from "iview.epg_root_" plus its name, but keeps the
		// shared VOD root.
		if(sourceName != null && sourceName.length()>0){
			this.epgRoot = Settings2.getConfig("iview.epg_root_"+sourceName,null);
		}
		this.epgDateStub = Settings2.getConfig("epg.date.stub",	null);
		restoreLoadedState();
		initialized = false;
		scheduleTasks();
	}

	private synchronized void scheduleTasks() {
		// The default source uses the profile-wide window, past offset and refresh interval; other
		// sources use the per-source values stored under their name.
		int windowDays = ("default".equals(sourceName)?(SessionData.getInstance().getProfile().getEpgWindowDays()):SessionData.getInstance().getProfile().getChannelEpgWindowDays(sourceName));
		int pastOffset = ("default".equals(sourceName)?(SessionData.getInstance().getProfile().getEpgPastOffset()):SessionData.getInstance().getProfile().getChannelEpgPastOffset(sourceName));
		refreshIntervalSeconds = ("default".equals(sourceName)?(SessionData.getInstance().getProfile().getEpgRefreshInterval()):SessionData.getInstance().getProfile().getChannelEpgRefreshInterval(sourceName));
		cacheTtlSeconds = ApplicationSettings.getVodRefreshInterval();
		// The first run comes after one full interval, not at once. Timer.schedule rejects a
		// period of zero or less, so the interval must be positive.
		timer.schedule(serviceTask, refreshIntervalSeconds * 1000L, refreshIntervalSeconds * 1000L);
		// Only the default handler owns VOD caches and their refresh task.
		if ("default".equals(sourceName)) {
			nodeCache = new ExpiringCache();
			productCache = new ExpiringCache();
			timer.schedule(vodCacheTask, cacheTtlSeconds * 1000L, cacheTtlSeconds * 1000L);
		}
		long imagesRefreshInterval = ApplicationSettings.getImagesRefreshInterval();
		// The images task runs at once and then on its interval, and only when that interval is
		// positive.
		if (imagesRefreshInterval > 0) {
			timer.schedule(dateStubTask, 0, imagesRefreshInterval * 1000L);
		}
		// The EPG window runs from the start of the first day to the start of the day after the last one
		int iToday = (int) (System.currentTimeMillis() / 1000);
		// Takes now to the start of its day, moves it by pastOffset days and takes the start of
		// that day again; endTime lies windowDays after that, also cut to a day start. For
		// example, with pastOffset -1 and windowDays 3, a call at noon gives the start of
		// yesterday and the start of the day after tomorrow.
		startTime = DateUtils.startOfDayEpoch(iToday, 0, TimeZone.getDefault());
		startTime = DateUtils.addDays(startTime, pastOffset, TimeZone.getDefault());
		startTime = DateUtils.startOfDayEpoch(startTime, 0, TimeZone.getDefault());
		endTime = DateUtils.startOfDayEpoch(DateUtils.addDays(startTime, windowDays, TimeZone.getDefault()), 0, TimeZone.getDefault());
		try {
			// If loadOffsetTable throws, offsetTable stays null, findChannelIndex then returns -1,
			// and guide lookups fall back to stubEvents; checkEpgVersion is skipped for that
			// handler.
			initialized = true;
			loadOffsetTable();
			checkEpgVersion();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if the version of our data is still ok to reuse. If not, the
	 * loaded state is cleared and the data is loaded again.
	 */
	final void checkEpgVersion() {
		try {
			// the version, the date stub offset and the language must all match
			String loadedEdv = DeviceHandler.getInstance().get("epgDataVersion", "epgDataVersion"+sourceName);
			String newEdv = getEpgVersion();
			boolean changedVersion=true;
			long lastSyncEpoch = SessionData.getInstance().getProfile().getLastSync();
			String loadedLang = DeviceHandler.getInstance().get("epgDataVersion", "epgDataLanguage");
			String newLang = SessionData.getInstance().getProfile().getLanguage();
			new StringBuilder(">GuideCompilerHandler.init2post() EDV=").append(loadedEdv).append(", new version=").append(newEdv)
				.append(", dateStubOffset=").append(lastSyncEpoch).append(", loadedLanguage=").append(loadedLang)
				.append(", currentLanguage=").append(newLang);
			// Stored data is reused only when the version matches, the profile has no last-sync
			// offset and the language is unchanged. saveLoadedState appends "-stubbed" and the
			// offset when one is set, so for example version "42" with offset 1000 is stored as
			// "42-stubbed1000".
			if(newEdv.equals(loadedEdv) && lastSyncEpoch==0 && newLang.equals(loadedLang)){
				changedVersion=false;
			}

			// Case 1 covers the single-archive layout: it drops the loaded markers and preloads
			// the archive for now. Cases 2 to 4 drop the markers and run a download task with
			// "overwrite", which makes the database tables get recreated.
			switch (GuideModeMap.cases[providerMode - 1]) {
			case 1:
				if (changedVersion) {
					// Force the cached events to be ignored
					// since the epg may be reloaded now
					synchronized (this.loadedEvents) {
						this.loadedEvents.clear();
					}
				}
				Time now = new Time();
				now.setToNow();
				// In the single-archive layout buildEventPath ignores the channel, so an empty
				// channel still names the right archive; preload does nothing if it is already
				// loaded or now lies outside the window.
				preload(null, "", now);
				break;
			case 2:
			case 3:
			case 4:
				if (changedVersion) {
					// Force the loading of a new epg unzip
					// since the epg may be reloaded now
					synchronized (this.loadedEvents) {
						this.loadedEvents.clear();
					}
					// The catch clauses below handle the InterruptedException and
					// ExecutionException that getResult can throw.
					new DownloadAndExtractTask(this).execute(new String[] { null, null, "overwrite" }).getResult();
				}
				break;
			default:
				break;
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}  catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	private void ensureInitialized() {
		// Set before the task starts, so later calls see the handler as initialized and do not
		// start preloadListener again.
		initialized = true;
		preloadListener.execute();
	}

	final synchronized void loadOffsetTable() throws IOException {
		String lang = SessionData.getInstance().getProfile().getLanguage().toString();
		// The table is read from the root, the version and "/bin/service_" plus the language, for
		// example "<root>7/bin/service_en.txt" for version "7" and language "en".
		String prefix = epgRoot + "" + getEpgVersion();
		int lineMode = IndexMode.LINE;
		int fileMode = ContentMode.BINARY;
		String key = sourceName + "service_" + lang + ".txt";
		StringTable table = null;
		String path = prefix + "/bin/service_" + lang + ".txt";
		// Passes through normalizeUrl so spaces or other illegal characters in the root or
		// language are percent-encoded.
		path = normalizeUrl(path);
		long start = System.currentTimeMillis();
		long readEnd = 0;
		InputStream input = NetworkUtils.openStream(path);
		// When no stream opens, table stays null and the assignment at the end clears any table
		// loaded before.
		if (input != null) {
			readEnd = System.currentTimeMillis();
			if (key != null) {
				table = new OffsetTable(input, lineMode, fileMode, key);
			} else {
				table = new StringTableReader(input, lineMode, fileMode);
			}
			input.close();
		}
		new StringBuilder("<GuideCompilerHandler.getOffsetTable() took ").append(System.currentTimeMillis() - start).append("(")
			.append((readEnd - start)).append("/").append((System.currentTimeMillis() - readEnd)).append("").append(path);
		offsetTable = table;
	}

	final String getEpgVersion() throws IOException {
		// Do not generate IO exceptions
		String result = "";
		try {
			// Fetched once per handler; later calls return the cached value without network
			// access.
			if (epgVersion == null) {
				String endPoint = epgRoot + "epg/version.txt";
				InputStream input = NetworkUtils.openStream(endPoint);
				Properties props = new Properties();
				props.load(input);
				epgVersion = props.getProperty("version");
				input.close();
			}
			result = epgVersion;
		} catch (Exception e) {
			e.printStackTrace();
			epgVersion = null;
		}
		return result;
	}

	String getVodVersion(boolean isVersionCheck) {
		String result;
		try {
			// A version check always reads the file again, but only the first value read is
			// stored; newer values are just returned, and vodVersion changes only through
			// clearCache or expireCachesIfStale.
			if (vodVersion == null || isVersionCheck) {
				// version.txt sits just before the "/${version}" marker, so
				// "<base>/${version}/data" gives "<base>/version.txt". Without the marker,
				// substring gets a negative end and throws, which returns an empty string.
				String vodRootRight = vodRoot.substring(0, vodRoot.indexOf("/${version}"));
				String endPoint = vodRootRight + "/version.txt";
				InputStream input = NetworkUtils.openStream(endPoint);
				Properties props = new Properties();
				props.load(input);
				result = props.getProperty("version");
				input.close();
				if(vodVersion==null){
					vodVersion = result;
				}
			} else {
				result = vodVersion;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	private String formatDateStub(Calendar dateStub) {
		// Without a configured stub, the result is the given date formatted by DateUtils.
		String result = DateUtils.format((int) (dateStub.getTime().getTime() / 1000), "");
		if (epgDateStub != null) {
			SimpleDateFormat format = new SimpleDateFormat();
			format.applyPattern("");
			try {
				// With a stub, its text is parsed and moved by the day difference between the
				// given date and today. Both are aligned by startOfDayEpoch with the same offset
				// so the difference is a whole number of days, which integer division then counts.
				Date date = format.parse(epgDateStub);
				int today = (int) (System.currentTimeMillis() / 1000);
				today = DateUtils.startOfDayEpoch(today, 21600, gmtZone);
				int epoch = (int) (dateStub.getTime().getTime() / 1000);
				epoch = DateUtils.startOfDayEpoch(epoch, 21600, gmtZone);
				int delta = (epoch - today) / 60 / 60 / 24;
				// Date.setDate is lenient, so going past the month end rolls into the next month;
				// for example, a stub on day 30 with a difference of 3 gives day 2 of the
				// following month.
				date.setDate(delta + date.getDate());
				result = format.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the handler of the default source and creates handlers for
	 * all configured sources.
	 */
	public static synchronized GuideCompilerHandler getInstance() {
		// Creates the default handler first, then one handler for each "iview.epg_root_" setting
		// that has no handler yet.
		needsReload=false;
		if(instances==null){
			instances = new HashMap();
		}
		if (instances.get("default") == null ) {
			instances.put("default", new GuideCompilerHandler());
		}
		
		//try to init any sources from the setting
		HashMap sourcesAndRoots = Settings2.getConfigWithPrefix("iview.epg_root_");
		if(!sourcesAndRoots.isEmpty()){
			for(Object key : sourcesAndRoots.keySet()){
				// Cuts off the 15 characters of "iview.epg_root_", so "iview.epg_root_sat" gives
				// "sat".
				String keyString = ((String) key).substring(15);
				if(instances.get(keyString)==null){
					instances.put(keyString, new GuideCompilerHandler(keyString));
				}
			}
		}
		
		// Returns the default handler; named handlers are reached through getInstanceForSource or
		// instances.
		return (GuideCompilerHandler) instances.get("default");
	}

	public static synchronized GuideCompilerHandler getInstanceForSource(String sourceName) {
		needsReload=false;
		if(instances==null){
			instances = new HashMap();
		}
		// Any name is accepted and gets a handler built with the named constructor on first use.
		if(instances.get(sourceName)==null){
			instances.put(sourceName, new GuideCompilerHandler(sourceName));
		}
		return (GuideCompilerHandler) instances.get(sourceName);
	}
	
	/** The notification that the events of the given channel were loaded. */
	static ContentChangedNotification parseNotification(String channelId) {
		// Builds a "zw:channels/" reference, the same path form that getChannels serves.
		return new ContentChangedNotification(new ContentReference("zw:channels/" + channelId));
	}

	public static void reset(){
		// Drops every handler, so the next lookup builds new ones that read configuration again
		// and restore persisted state.
		needsReload = true;
		instances = null;
	}

	public ItemListParser getResponse(String endPoint, String filename) {
		ItemListParser result = null;

		long s = System.currentTimeMillis();

		String content = null;
		String proxyUrl = endPoint;
		// Read failures are printed and give a null result, and callers check for null.
		proxyUrl = normalizeUrl(proxyUrl);
		try {
			content = NetworkUtils.readText(proxyUrl);
		} catch (HandlerException e1) {
			e1.printStackTrace();
		}

		new StringBuilder("GuideCompiler.getResponse STARTUP ").append(endPoint).append("; took ").append(System.currentTimeMillis() - s);

		if (content != null) {
			result = new ItemListParser(content);
		}

		return result;
	}

	
	/**
	 * Rebuilding the URL through the multi-argument URI constructor percent-encodes illegal
	 * characters, so a path "a b.txt" becomes "a%20b.txt". A string that does not parse is
	 * returned unchanged.
	 */
	private static String normalizeUrl(String rawUrl) {
		String result = rawUrl;
		try {
			URL url = new URL(rawUrl);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef());
			result = uri.toURL().toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List getItems(ContentReference ref) {
		// The name is "get" plus the first path segment, matched without regard to case; a
		// reference whose first segment is "channels" reaches getChannels and one with
		// "assetcatalogs" reaches getAssetCatalogs.
		String methodName = (new StringBuilder("get")).append(ref.getPath().getFirst()).toString();

		try {
			Method methods[] = getClass().getDeclaredMethods();
			Method aclassMethod[];
			int k = (aclassMethod = methods).length;
			for (int l = 0; l < k; l++) {
				// The first declared method with that name wins, private ones included.
				// getDeclaredMethods has no set order, and a match whose parameters do not fit one
				// ContentReference makes invoke throw IllegalArgumentException, caught below.
				Method method = aclassMethod[l];
				if (method.getName().equalsIgnoreCase(methodName)) {
					return (List) method.invoke(this, new Object[] { ref });
				}
			}

			Log.e("TWINTV","The following method ["+methodName+"] could not be resolved for: "+ref.toString()+" in GuideCompilerHandler");

		} catch (IllegalArgumentException e) {
			Log.e("TWINTV","Something went wrong when trying to resolved contentreference: "+ref+" in GuideCompilerHandler");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("TWINTV","Something went wrong when trying to resolved contentreference: "+ref+" in GuideCompilerHandler");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e("TWINTV","Something went wrong when trying to resolved contentreference: "+ref+" in GuideCompilerHandler");
			if (e.getCause() != null) {
				e.getCause().printStackTrace();
			} else {
				e.printStackTrace();
			}
		}
		// Failures give an empty list, but a null returned by the invoked method is passed
		// straight through.
		return new ArrayList();
	}

	@Override
	public void clearCache() {
		// Replaces the caches only when both versions are known and differ; while either is null,
		// nothing changes.
		if(vodVersion!=null && vodVersionPending!=null && !vodVersion.equals(vodVersionPending)){
			if(nodeCache!=null){
				nodeCache.clear();
			}
			if(productCache!=null){
				productCache.clear();
			}
			lastAccessMillis = 0;
			vodVersion=vodVersionPending;
		}
	}
	
	
	@Override
	public List getKeywordSuggestions(ContentReference reference) {
		return null;
	}

	public List getProducts(ContentReference request) {

		new StringBuilder("GuideCompilerHandler.getProducts: ").append(request.toString());
		// Synchronizes on this handler, the same monitor lazyLoad, scheduleTasks and
		// loadOffsetTable use.
		synchronized (this) {

			List result = new ArrayList();

			// A request without a product id gives an empty list.
			if (request.getPath().getSecond() != null) {

				String id = request.getPath().getSecond();
				
				// invalidate cache if needed
				this.expireCachesIfStale(true);
				// look in the cache first
				Product product = (Product) productCache.get(id);
			
				if (product == null) {

					String proxyURL = vodRoot.replace("${version}", getVodVersion(false)!=null?getVodVersion(false):"");
					// The product file is "/vodproduct_" plus the id and the profile language,
					// under the root with its version filled in.
					String endPoint = proxyURL + "/vodproduct_" + id + "_"
							+ SessionData.getInstance().getProfile().getLanguage() + ".txt";
					ItemListParser response = getResponse(endPoint, id);
					if (response != null) {
						product = parseProduct(id, response);

						// cache it
						productCache.put(id, product, cacheTtlSeconds * 1000);
					}
				}

				/*
				 * the list can be restricted to a single item of the product.
				 */
				if (product != null) {
					// With no third segment the product itself is returned. With "items" and a
					// fourth segment, only the child with that id is returned, and any other third
					// segment returns all children.
					String type = request.getPath().getThird();

					if (type == null) {
						result.add(product);
					} else {
						String params = request.getPath().getFourth();
						if (type.equals("items") && params != null) {
							for (Item o : (List<Item>) product.getChildren()) {

								if (o.getId().equals(params)) {
									result.add(o);
								}
							}
						} else {
							result.addAll(product.getChildren());
						}

						// Only the returned list is filtered; the cached product keeps its
						// unavailable assets.
						Iterator iter = result.iterator();
						while (iter.hasNext()) {
							Item obj = (Item) iter.next();
							if (obj instanceof Asset) {
								if (!((Asset) obj).isAvailable()) {
									iter.remove();
								}
							}
						}

					}

				}

			}
			return result;
		}
	}

	/**
	 * zw:assets
	 */
	public List getAssets(ContentReference request) {
		new StringBuilder("GuideCompilerHandler.getAssets: ").append(request.toString());
		List result = new ArrayList();
		if (request.getPath().getSecond() != null) {
			// just delegate to getProducts
			String ref = request.toUrlString();
			ref.replace("zw:assets", "zw:products");
			result = getProducts(new ContentReference(ref));
		}
		return result;
	}

	/**
	 * zw:assetcatalogs
	 * 
	 * @param request
	 * @return the child catalogs, or null if they could not be loaded
	 */
	public List getAssetCatalogs(ContentReference request) {
		new StringBuilder("GuideCompilerHandler.getAssetCatalogs: ").append(request.toString());
		List result = new ArrayList();

		// Only "children" requests are served; any other request gets an empty list.
		if ("children".equals(request.getPath().getThird())) {
			String id = request.getPath().getSecond();

			// invalidate cache if needed
			this.expireCachesIfStale(true);
			// look in the cache first
			result = (List) nodeCache.get(id);

			if (result == null) {

				// if the version is null fetch it
				if (vodVersion == null) {
					// After a stale clear the version is null, so it is fetched before building
					// the url.
					this.getVodVersion(true);
				}

				String proxyURL = vodRoot.replace("${version}", getVodVersion(false)!=null?getVodVersion(false):"");
				String endPoint = proxyURL + "/vodnode_" + id + "_"
						+ SessionData.getInstance().getProfile().getLanguage() + ".txt";
				ItemListParser response = getResponse(endPoint, id);
				// A failed fetch yields null, which is returned as such and not cached.
				result = response == null ? null : response.toItemList();
			}
			if (result != null) {
				// cache it
				nodeCache.put(id, result, cacheTtlSeconds * 1000);

				// This filters the list object that was just put in nodeCache, so removed assets
				// stay gone for later cache hits.
				Iterator iter = result.iterator();
				while (iter.hasNext()) {
					Item obj = (Item) iter.next();
					if (obj instanceof Asset) {
						if (!((Asset) obj).isAvailable()) {
							iter.remove();
						}
					}
				}
			}
		}
		return result;
	}

	private Product parseProduct(String id, ItemListParser response) {

		// The first row is the product header: column 0 title, column 1 subtitle, column 2 the
		// ProductType ordinal, column 5 the image name.
		String[][] items = response.rows;

		String title = items[0][0];

		String subtitle = items[0][1];
		ProductType pType = ProductType.unknown;
		try {
			// A non-numeric or out-of-range ordinal keeps ProductType.unknown.
			pType = ProductType.values()[Integer.parseInt(items[0][2])];
		} catch (Exception e) {
			e.printStackTrace();
		}

		String imageUrl = items[0][5];

		Product product = new Product(id, title, subtitle, pType);
		product.setImage(new Image(getImageBaseUrl(), Uri.encode(imageUrl, "utf-8"), null, -1, -1));
		// All rows, header row included, go through toItemList to become the children.
		product.setChildren(response.toItemList());
		return product;
	}

	private String getImageBaseUrl() {
		String densityBucket = DisplayUtils.getDensityBucket();
		String vodVersion = getVodVersion(false)!=null?getVodVersion(false):"";
		// For example, version "9" on a tablet in density bucket "xhdpi" gives
		// "<base>/9/images/tablet/images_xhdpi/", where <base> is vodRoot before "/${version}".
		String imageUrl = (vodRoot.replace("${version}", vodVersion))
				+ "/images/" + (DisplayUtils.isTablet() ? "tablet" : "phone") + "/images_"
				+ densityBucket + "/";
		return imageUrl;
	}

	/*
	 * zw:channels
	 */
	public List getChannels(ContentReference request) {
		if (!initialized)
			ensureInitialized();

		List events = new ArrayList();
		if ("events".equals(request.getPath().getThird())) {
			String channel = request.getPath().getSecond();
			// An unknown channel, or a missing channel table, gives one placeholder event spanning
			// the guide window.
			short index = findChannelIndex(channel);
			if (index < 0) {
				events = stubEvents();
			} else {
				SQLiteDatabase reader = EpgDatabaseHelper.getInstance(AndroidUtility.getAppContext(), sourceName).getReadableDatabase();
				if (reader != null) {
					events = new ArrayList();
					// The channel's row index is bound as the only selection argument.
					Cursor cursor =  reader.query("", //the table to query
												eventColumns, 		//the columns to return
	            "", 	//the columns for the where clause
	            new String[] { String.valueOf(index) }, //the values for the where clause
	            null,    			//don't group the rows
	            null,     			//don't filter by row groups
	            null);    			//The sort order
					// On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not
					// run and the list stays empty.
					cursor.moveToFirst();
					Calendar calendar = new GregorianCalendar();
					while (!cursor.isAfterLast()) {
						calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
						Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("start")) * 1000);
						calendar.setTime(date);
						String dateStub = formatDateStub(calendar);
						// The key is "zw:events?i=" plus the date stub, the row's cursor position,
						// "#" and the overview image, so getImage can find the image name after
						// "#".
						String imageName = buildEventKey(dateStub, (short) cursor.getPosition(),
									cursor.getString(cursor.getColumnIndexOrThrow("overviewImage")));
						Event g = new Event(
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("eventId"))),
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("title"))),
								cursor.getInt(cursor.getColumnIndexOrThrow("start")),
								//start time
								cursor.getInt(cursor.getColumnIndexOrThrow("start"))+(cursor.getInt(cursor.getColumnIndexOrThrow("duration"))*60),
								//end time
								cursor.getString(cursor.getColumnIndexOrThrow("genre")),
								cursor.getInt(cursor.getColumnIndexOrThrow("rating"))+3,
								cursor.getInt(cursor.getColumnIndexOrThrow("flags")),
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("assetId"))),
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("seriesInfo"))));
						g.setImageData(imageName);
						// loadExtendedEventInfo uses this channel value as the folder of the
						// event's XML file.
						g.setStartTimeData(channel); // weird hack
						events.add(g);
						cursor.moveToNext();
					}
					cursor.close();
				} else {
					events = stubEvents();
				}
			}
		}

		return events;
	}

	public Item getCurrentEvent(ContentReference request, boolean fluent) {
		if (!initialized)
			ensureInitialized();

		Item event = null;
		if ("events".equals(request.getPath().getThird())) {
			String channel = request.getPath().getSecond();
			short index = findChannelIndex(channel);
			if (index < 0) {
				event = (Item) stubEvents().get(0);
			} else {

				// Adds an end column computed from start and duration in minutes, which the
				// selection below compares with now.
				String[] cols = {"rowId as _id",
						"start+ 60*duration as end",
						"title", "eventId", "assetId", "", "start",
						"duration", "overviewImage", "genre", "rating", "flags", "seriesInfo"};
				long now = (new Date().getTime())/1000;
				SQLiteDatabase reader = EpgDatabaseHelper.getInstance(AndroidUtility.getAppContext(), sourceName).getReadableDatabase();
				if (reader != null) {
					
					// Selects rows that started at or before now and end after now; only the first
					// such row is used.
					Cursor cursor = reader.query("", //the table to query
												cols, 		//the columns to return
									"" + (int) index + " AND start <= " + now + " AND end > " + now,//the columns for the where clause
									null, //the values for the where clause
									null,    //don't group the rows
									null,     //don't filter by row groups
									null);    //The sort order
										
					cursor.moveToFirst();
					Calendar calendar = new GregorianCalendar();
					calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
					if (!cursor.isAfterLast()) {
						long start = cursor.getLong(cursor.getColumnIndexOrThrow("start"));
						Date date = new Date(start * 1000);
						calendar.setTime(date);
						String dateStub = formatDateStub(calendar);
						// The current event is the first row, so its image key uses position 0,
						// unlike the per-row positions in getChannels.
						String imageName = buildEventKey(dateStub, (short) cursor.getPosition(),
								cursor.getString(cursor.getColumnIndexOrThrow("overviewImage")));
						Event g = new Event(
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("eventId"))),
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("title"))),
								cursor.getInt(cursor.getColumnIndexOrThrow("start")),
								//start time
								cursor.getInt(cursor.getColumnIndexOrThrow("start"))+(cursor.getInt(cursor.getColumnIndexOrThrow("duration"))*60),
								//end time
								cursor.getString(cursor.getColumnIndexOrThrow("genre")),
								cursor.getInt(cursor.getColumnIndexOrThrow("rating"))+3,
								cursor.getInt(cursor.getColumnIndexOrThrow("flags")),
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("assetId"))),
								NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("seriesInfo"))));
						event = g;
						g.setImageData(imageName);

						// A fluent call also downloads the archive for now on this thread and
						// loads the extended event info.
						if (fluent) {
							loadEventInfo(g, channel);
						}
					}
					cursor.close();
				} 
				// If there is no database or no current row, the first placeholder event is
				// returned.
				if(event==null){
					event = (Event) stubEvents().get(0);
				}
			}
		}
		return event;
	}

	public void loadEventInfo(Event g, String channel) {
		Time visibleTime = new Time();
		visibleTime.setToNow();
		// Runs the archive download and import on the calling thread, then sets the channel so
		// lazyLoad can find the extended info XML.
		loadEventData(channel, visibleTime);
		g.setStartTimeData(channel); // weird hack
		lazyLoad(g);
	}

	/**
	 * check if the cache contents must be expired.
	 * */
	boolean expireCachesIfStale(boolean touch) {
		// init the access after first create
		if (lastAccessMillis == 0) {
			// The first call only starts the clock.
			lastAccessMillis = System.currentTimeMillis();
		}
		boolean result = false;
		// 5 min
		if (System.currentTimeMillis() >= lastAccessMillis + 300000) {
			// Caches expire after five minutes without a touching call: a touch at minute 4 moves
			// the limit to minute 9, and a call at minute 9 then clears both caches and both VOD
			// versions.
			lastAccessMillis = System.currentTimeMillis();
			if (nodeCache != null) {
				nodeCache.clear();
			}
			if (productCache != null) {
				productCache.clear();
			}
			vodVersion=null;
			vodVersionPending=null;
			result = true;
		} else if (touch) {
			lastAccessMillis = System.currentTimeMillis();
		}
		return result;
	}

	private List stubEvents() {
		List events = new ArrayList();
		Time t1 = new Time();
		t1.set(startTime * 1000L);
		Time t2 = new Time();
		t2.set(endTime * 1000L);
		// One event with null id and title covers the whole guide window, so callers get a
		// non-empty list.
		events.add(new Event(null, null, t1, t2));
		return events;
	}

	private short findChannelIndex(String channel) {
		if (!initialized)
			ensureInitialized();
		// Slot 0 holds a match in column 2, which ends the scan; slots 1 and 2 keep the first
		// match in columns 0 and 1. Slots are tried in that order, so if column 0 matches row 3
		// and column 2 matches row 7, the result is 7.
		short[] i = { -1, -1, -1 };
		if (offsetTable != null) {
			for (short row = 0; row < offsetTable.getRowCount(); row++) {
				String names = offsetTable.getString(row, 0);
				String names2 = offsetTable.getString(row, 1);
				String bytecode = offsetTable.getString(row, 2);

				if (bytecode != null && bytecode.equals(channel)) {
					i[0] = row;
					break;
				}
				if (i[1] == -1 && names != null && names.equals(channel)) {
					i[1] = row;
				}
				if (i[2] == -1 && names2 != null && names2.equals(channel)) {
					i[2] = row;
				}
			}
		}

		int result = -1;
		for (int t = 0; t < 3; t++) {
			if (i[t]!=-1) {
				result = i[t];
				break;
			} 
		}

		// Returns -1 when nothing matches or no table is loaded.
		return (short) result;
	}

	@Override
	public synchronized void lazyLoad(Item item) {
		try {
			if (item instanceof Asset) {
				Asset asset = (Asset) item;
				String ref = asset.getUrl();
				if (ref != null) {

					ContentReference request = new ContentReference(ref);
					// The second path segment of the asset's url is the item id.
					String id = request.getPath().getSecond();

					String proxyURL = vodRoot.replace("${version}", getVodVersion(false)!=null?getVodVersion(false):"");

					String endPoint = proxyURL + "/voditem_" + id + "_"
							+ SessionData.getInstance().getProfile().getLanguage() + ".txt";

					ItemListParser response = getResponse(endPoint, id);
					if (response == null) {
						throw new IOException();
					}
					// Row 0 holds the asset fields by column: 0 title, 1 type, 2 image, 3 to 9 the
					// text, code, grade, info, sort, override device and stream fields, 10 related
					// ids, 12 device id, 13 group, 14 target group.
					String[][] data = response.rows;
					String title = data[0][0];
					int type = Integer.parseInt(data[0][1]);
					String imageUrl = data[0][2];
					String textue = data[0][3];
					String code = data[0][4];
					String grade = data[0][5];
					String info = data[0][6];
					int sort = Integer.parseInt(data[0][7]);
					String overrideDeviceId = data[0][8];
					String velocity = data[0][9].trim();
					String linkid = data[0][10];
					String[] related = null;
					// Related ids are split on ";"; an empty column leaves related null.
					if (linkid.length() > 0) {
						related = linkid.split(";");
					}
					String deviceId = data[0][12].trim();
					String group = data[0][13].trim();
					String targetgroup = data[0][14].trim();
					// Columns 15, 16 and 19 are optional; shorter rows keep -1 for the dates and 0
					// for flags.
					long fromDate = -1;
					if (data[0].length > 15)
						fromDate = Long.parseLong(data[0][15]);
					long toDate = -1;
					if (data[0].length > 16)
						toDate = Long.parseLong(data[0][16]);
					int flags = 0;
					if (data[0].length > 19)
						flags = Integer.parseInt(data[0][19]);
					// When the guide root is a local file and the stream url is http, the stream
					// is redirected to a local file named after the second-to-last path segment;
					// segments "s", "abc123", "index.m3u8" give "abc123".
					if (velocity != null && velocity.startsWith("http") && epgRoot.startsWith("file")) {
						List<String> tokens = Uri.parse(velocity).getPathSegments();
						String streamId = tokens.get(tokens.size() - 2);
						velocity = "file:///sdcard/TwinTV/streams/" + streamId + "";
					}
						
					asset.setName((CharSequence) title);
					// The url becomes the id, "?#" and the image name, which extractImageName
					// later reads back for getImage.
					asset.setUrl(createAssetCr(asset.getId(), imageUrl));
					asset.setAssetFields(code, grade, info, textue, sort,
							overrideDeviceId, velocity, type, related, deviceId, group);
					// Validity is set only when both dates are present.
					if (fromDate > -1 && toDate > -1) {
						asset.setValidity(fromDate, toDate);
					}
					if (flags > 0) {
						asset.setFlags(flags);
					}
					// The asset type is the device entry's attribute for the target group, or the
					// entry's handler when no target group is given; without an entry nothing is
					// set.
					HandlerEntry entry = (HandlerEntry) SessionData.getInstance().getDevices().get(deviceId);
					if (entry != null) {
						if (targetgroup.length() > 0) {
							CommunityGroup assetGroup = (CommunityGroup) entry.getAttributes().get(targetgroup);
							asset.setAssetType(assetGroup);
						} else {
							// if no group is found; then use the general.
							asset.setAssetType(entry.getHandler());

						}
					}
				}
			} else if (item instanceof Event) {
				Event event = (Event) item;
				loadExtendedEventInfo(event);
			} else if (item instanceof Product) {
				Product product = (Product) item;
				String ref = product.getUrl();
				if (ref != null) {

					ContentReference request = new ContentReference(ref);
					String id = request.getPath().getSecond();

					// Refreshes the product from the same header row layout as parseProduct.
					String proxyURL = vodRoot.replace("${version}", getVodVersion(false)!=null?getVodVersion(false):"");

					String endPoint = proxyURL + "/vodproduct_" + id + "_"
							+ SessionData.getInstance().getProfile().getLanguage() + ".txt";
					ItemListParser response = getResponse(endPoint, id);
					if (response == null) {
						throw new IOException();
					}

					String[][] items = response.rows;

					String title = items[0][0];
					String subtitle = items[0][1];
					ProductType pType = ProductType.unknown;
					try {
						pType = ProductType.values()[Integer.parseInt(items[0][2])];
					} catch (Exception e) {
						e.printStackTrace();
					}

					String imageUrl = items[0][5];

					product.update(title, subtitle, pType);
					product.setImage(new Image(getImageBaseUrl(), Uri.encode(imageUrl, "utf-8"), null, -1, -1));

					product.setChildren(response.toItemList());
				}
			} else if (item instanceof Catalog) {

				Catalog catalog = (Catalog) item;
				String ref = catalog.getUrl();
				if (ref != null) {

					ContentReference request = new ContentReference(ref);
					String id = request.getPath().getSecond();

					String proxyURL = vodRoot.replace("${version}", getVodVersion(false)!=null?getVodVersion(false):"");

					// A catalog row holds title, sort position, image, label and an active flag in
					// columns 0 to 4.
					String endPoint = proxyURL + "/vodnode_" + id + "_"
							+ SessionData.getInstance().getProfile().getLanguage() + ".txt";
					ItemListParser response = getResponse(endPoint, id);
					if (response == null) {
						throw new IOException();
					}

					String[][] items = response.rows;

					String title = items[0][0];
					int sort = Integer.parseInt(items[0][1]);
					String imageUrl = items[0][2];
					String label = items[0][3];
					// Boolean.parseBoolean gives true only for "true" in any case, so other text
					// marks the catalog inactive.
					boolean active = Boolean.parseBoolean(items[0][4]);

					catalog.setTitle((CharSequence) title);
					catalog.setPosition(sort);
					// Image names of one character or less are ignored.
					if (imageUrl != null && imageUrl.length() > 1) {
						catalog.setImage(new Image(getImageBaseUrl(), Uri.encode(imageUrl, "utf-8"), null, -1, -1));
					}

					catalog.setSubtitle(label);
					catalog.setActive(active);

				}
			}
		} catch (Exception e) {
			// items that cannot be loaded are left unchanged
		}
	}
	
	/**
	 * Loads the extended event info XML of the given event.
	 * 
	 * @param event
	 * @throws IOException
	 */
	private void loadExtendedEventInfo(Event event) throws IOException {
		if (!initialized)
			ensureInitialized();
		// Needs the channel stored in the event; without it nothing is loaded.
		if (event.getStartTimeData() != null) {
			String lang = SessionData.getInstance().getProfile().getLanguage().toString();
			String prefix = epgRoot + "";
			// Slashes in the event id become underscores so the id can form one file name.
			String xmlFilename = "exteventinfo_" + event.getId().trim().replace("/", "_") + ".xml";
			// The file is read from "<root><version>/bin/<channel>/exteventinfo_<id>.xml".
			String xmlRef = prefix + getEpgVersion() + "/bin/" + event.getStartTimeData() + "/" + xmlFilename;
			synchronized (this) {
				InputStream in = null;
				try {
					// A failed open is tried once more; a second failure goes to the outer catch
					// and the event is left unchanged.
					try {
						in = NetworkUtils.openInput(xmlRef, false, false);
					} catch (Exception e2) {
						// try again
						in = NetworkUtils.openInput(xmlRef, false, false);
					}

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(in, null);
					int eventType = parser.getEventType();

					String desc = null;
					String creators = null;
					String actors = null;
					String productionInfo =null;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String tag = null;
						switch (eventType) {
						case XmlPullParser.START_TAG:
							tag = parser.getName();
							// Only the description whose lang attribute matches the profile
							// language is kept; the other tags are taken in any language.
							if ("DESCRIPTION".equals(tag)) {
								String value = parser.getAttributeValue(null, "lang");
								if (lang.equals(value)) {
									// Section sign characters in the text are turned into line
									// breaks.
									desc = parser.nextText().replace('\u00a7', '\n');
								} 
							}
							if ("ACTORS".equals(tag)) {
								actors = parser.nextText().replace('\u00a7', '\n');
							}
							if ("DIRECTORS".equals(tag)) {
								creators = parser.nextText().replace('\u00a7', '\n');
							}
							if("AUDIO_LANGUAGES".equals(tag)){
								// The audio language text is read only to move the parser past it.
								parser.nextText();
							}
							if("PRODUCTIONINFO".equals(tag)){
								productionInfo = parser.nextText().replace('\u00a7', '\n');
							}
							break;
						}
						// After nextText the parser sits on the end tag, so next moves on to the
						// following element.
						eventType = parser.next();
					}

					in.close();

					// Info is set only after the whole document is parsed; any parse error skips
					// this.
					event.setInfo(actors, creators, desc,productionInfo);
				} catch (Exception e) {
				} finally {
					if (in != null) {
						// Closes the stream when parsing stopped early; on success it is closed a
						// second time here.
						in.close();
					}
				}
			}
		}
	}

	/**
	 * For example, id "A1" with image "pic.jpg" gives "A1?#pic.jpg".
	 */
	public static String createAssetCr(String id, String group) {
		// Asset.setUrl adds the zw:assets/ prefix
		return id + "?#" + group;
	}

	public static String createCatalogCr(String id, String group) {
		// Catalog.setUrl adds the zw:assetcatalogs/ prefix
		return id + "?#" + group;
	}

	private static String extractImageName(String imageLink) {
		// get the image name
		String imageName = null;
		// Only text after a "#" that is not at the very start is used; without one the result is
		// null.
		int cutpoint = imageLink.indexOf("#");
		String rem = null;
		if (cutpoint > 0) {
			rem = imageLink.substring(cutpoint + 1);
		}
		if (rem != null && rem.length() > 1) {
			// With several ";"-separated parts the first is the image name, so "A1?#pic.jpg;x"
			// gives "pic.jpg".
			StringTokenizer t = new StringTokenizer(rem, ";");
			if (t.countTokens() == 1) {
				imageName = t.nextToken();
			} else {
				if (t.countTokens() > 0) {
					imageName = t.nextToken();
				}
				if (t.countTokens() > 0) {
					t.nextToken();
				}
			}
		} else {
			// A remainder of one character, or none, is returned as it is.
			imageName = rem;
		}

		return imageName;
	}

	private static String buildEventKey(String datestub, short csi, String path) {
		StringBuffer result = new StringBuffer();

		// For example, stub "S", index 4 and path "p.png" give "zw:events?i=S4#p.png".
		result.append("zw:events?i=").append(datestub).append(csi).append("#").append(path);
				
		return trim(result);
	}

	public static String trim(StringBuffer sb) {
		// Copies the whole buffer into a String; nothing is trimmed.
		String result = sb.substring(0);
		return result;
	}

	@Override
	public Image getImage(Item item, boolean makeLarge) {
		Image result = null;
		if (item instanceof Asset) {
			Asset asset = (Asset) item;
			String vodRoot_ = this.vodRoot;
			// Asset images sit under the root before "/${version}", without the version, unlike
			// getImageBaseUrl.
			String rootLeft = vodRoot_.contains("/${version}") ? vodRoot_.substring(0, vodRoot_.indexOf("/${version}"))
					: vodRoot_;
			String densityBucket = DisplayUtils.getDensityBucket();

			String typeBucket = DisplayUtils.isTablet() ? "tablet" : "phone";

			String imageLink = asset.getUrl();

			String imageName = extractImageName(imageLink);

			// With no image in the asset url, column 2 of the item file is used.
			if (imageName == null) {
				// fetch the default information.
				String id = asset.getId();
				
				String proxyURL = vodRoot.replace("${version}", getVodVersion(false)!=null?getVodVersion(false):"");
				
				String endPoint = proxyURL + "/voditem_" + id + "_"
						+ SessionData.getInstance().getProfile().getLanguage() + ".txt";

				ItemListParser response = getResponse(endPoint, id);
				if (response != null) {
					String[][] data = response.rows;
					int idx = 2;
					imageName = data[0][idx++];
				}
			}

			// A blank name gives a null image.
			if (imageName != null && imageName.trim().length() > 0) {
				result = new Image(rootLeft + "/images/" + typeBucket + "/images_" + densityBucket + "/", imageName,
						null, -1, -1);
			}

		} else if (item instanceof Event) {
			Event event = (Event) item;
			String rootLeft = epgRoot + "";
			String densityBucket = DisplayUtils.getDensityBucket();

			String typeBucket = DisplayUtils.isTablet() ? "tablet" : "phone";

			String imageName = event.getImageName();
			// The image name is the part of the key that buildEventKey put after "#".
			imageName = extractImageName(imageName);
			if (imageName != null && imageName.length() > 1) {
				// A ".png" name is requested as ".jpg", so "show.PNG" becomes "show.jpg".
				if(imageName.toLowerCase().endsWith(".png")){
					imageName = imageName.substring(0,imageName.length()-4)+".jpg";
				}
			
				// Large images always come from the tablet 480dpi folder, whatever the device.
				if(makeLarge==true){
					result = new Image(rootLeft + "/images/tablet/images_480dpi/", imageName, null, -1, -1);
				} else {
					result = new Image(rootLeft + "/images/" + typeBucket + "/images_" + densityBucket + "/", imageName,
							null, -1, -1);
				}
			}

		} else if (item instanceof Catalog) {
			Catalog node = (Catalog) item;
			// compose the url
			String vodRoot_ = this.vodRoot;
			String rootLeft = vodRoot_.contains("/${version}") ? vodRoot_.substring(0, vodRoot_.indexOf("/${version}"))
					: vodRoot_;

			String densityBucket = DisplayUtils.getDensityBucket();
			String typeBucket = DisplayUtils.isTablet() ? "tablet" : "phone";

			String imageLink = node.getUrl();

			String imageName = extractImageName(imageLink);

			// Catalog images need only a non-null name, with no length check.
			if (imageName != null) {
				result = new Image(rootLeft + "/images/" + typeBucket + "/images_" + densityBucket + "/", imageName,
						null, -1, -1);
			}

		} else {
			// Item types other than asset, event and catalog are rejected.
			throw new RuntimeException();
		}
		return result;
	}

	/**
	 * Downloads and imports the EPG archive that covers the given channel and
	 * time. Which archive that is depends on the provider mode.
	 */
	private void loadEventData(String channel, Time visibleTime) {
		OutputStream outputStream = null;
		InputStream in = null;
		String downloadURL = null;
		// The archive path depends on providerMode, as in buildEventPath.
		String eventPath = buildEventPath(channel, visibleTime);
		// now compile the full path
		try {
			downloadURL = epgRoot + "" + getEpgVersion() + "/bin/" + eventPath + ".zip";
		} catch (Exception e) {
			downloadURL = epgRoot + "" + eventPath + ".zip";
		}

		// Drops a leading channel folder so the local file and the loadedEvents key use only the
		// archive name; "5/twintv_id5_X_en" becomes "twintv_id5_X_en".
		int p5 = eventPath.indexOf('/');
		if (p5 > 0) {
			eventPath = eventPath.substring(p5 + 1);
		}

		// The zip and its extracted folder go in the current activity's cache directory.
		String destinationFolder = AndroidUtility.getCurrentActivity().getCacheDir().getAbsolutePath();
		String destinationPath = destinationFolder + "/" + eventPath + ".zip";
		String extractedPath = destinationFolder + "/" + eventPath;
		
		long lastSyncEpoch = SessionData.getInstance().getProfile().getLastSync();
		try {
			if (downloadURL != null) {
				URL url = new URL(downloadURL);
				URLConnection connection = url.openConnection();

				connection.connect();
				connection.getContentLength();

				// download the file
				in = new BufferedInputStream(url.openStream());
				outputStream = new FileOutputStream(destinationPath);

				// The download is copied in 1 KB chunks until read returns -1.
				byte data[] = new byte[1024];
				int count;
				while ((count = in.read(data)) != -1) {
					outputStream.write(data, 0, count);
				}

				outputStream.flush();
				outputStream.close();
				in.close();

				// The archive is unpacked into a folder named after it.
				NetworkUtils.unzip(destinationPath, extractedPath);
			}
			EpgDatabaseHelper dbHelper = EpgDatabaseHelper.getInstance(AndroidUtility.getAppContext().getApplicationContext(), sourceName);

			boolean loaded = true;
			String dropMode = "";
			// if there is a new epg revision, recreate the database tables.
			if(dbHelper.isEpgStale()){
				clearEpgDataLoaded();
				dropMode = "overwrite";
				dbHelper.markFresh();
			}
			
			// Case 1 copies a ready database from the archive and shifts its start times by the
			// last-sync offset when one is set. Cases 2 to 4 recreate the table on overwrite and
			// import rows, and the import result decides whether the archive counts as loaded.
			switch (GuideModeMap.cases[providerMode - 1]) {
			case 1:
				if (eventPath != null) {
					dbHelper.copyDatabaseFrom(extractedPath);
					if(lastSyncEpoch!=0){
						dbHelper.shiftEpgStart(lastSyncEpoch);
					}
				}
				break;
				case 2:
				case 3:
				case 4:
					if ("overwrite".equals(dropMode)) {
						dbHelper.dropEpgTable();
						rebuildDatabase();
					}
					if (eventPath != null) {
						loaded = dbHelper.importEpgFrom(extractedPath, lastSyncEpoch);
					}
					break;
				default:
					break;
			}

			// A failed import adds no marker, so isLoaded reports the archive as not loaded.
			if (loaded) {
				// register we have loaded the section
				if (eventPath != null) {
					loadedEvents.put(eventPath, "loaded");
				} else {
					String dummyKey = "failed_" + System.currentTimeMillis();
					loadedEvents.put(eventPath, dummyKey);
				}
				new StringBuilder("GuideCompilerHandler.loadEventDataSync: ").append(eventPath).append(" was ")
						.append((String) loadedEvents.get(eventPath));
			}
			
			// State is saved and listeners are notified even when the import failed.
			saveLoadedState();
			NotificationManager2.getInstance().post(this.epgLoadRequest);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the streams when the download failed before they were closed above.
			try {
				if (outputStream != null)
					outputStream.close();
				if(in != null)
					in.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void restoreLoadedState() {
		// Restore the archives that have been loaded before.
		DeviceHandler dh = DeviceHandler.getInstance();
		try {
			// Loaded markers are stored per source.
			String o = dh.get("epgDataLoaded", "epgDataLoaded"+sourceName);
			// Any failure to read or deserialize, an empty value included, falls back to an empty
			// map.
			this.loadedEvents = (HashMap) DeviceHandler.deserialize(o);
			
			//the loadedEvents can contain 'failed' markers. These represent an event that may be attempted to load, next time
			//Also remove any loading markers as they may not exist anymore
			Iterator it = loadedEvents.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				// Entries with a null value are kept.
				if(loadedEvents.get(key)!=null){
					if(((String)loadedEvents.get(key)).startsWith("failed_") || ((String)loadedEvents.get(key)).startsWith("loading_")){
						it.remove();
					}
				}
			}
			
		} catch (Exception e) {
			this.loadedEvents = new HashMap();
		}

	}

	public void clearEpgDataLoaded() {
		// Clears the markers in memory and the persisted markers, and resets the stored version
		// and language. A stored language of "" no longer matches a non-empty profile language in
		// checkEpgVersion.
		synchronized (this.loadedEvents) {
			this.loadedEvents.clear();
			DeviceHandler dh = DeviceHandler.getInstance();
			try {
				// clear the epg version data
				dh.set("epgDataLoaded", "epgDataLoaded"+sourceName, "");
				dh.set("epgDataVersion", "epgDataVersion"+sourceName, Integer.valueOf(-1));
				dh.set("epgDataVersion", "epgDataLanguage", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void saveLoadedState() {
		synchronized (this.loadedEvents) {
			// we want to cache the list of loaded events
			DeviceHandler dh = DeviceHandler.getInstance();
			try {
				// also store the version we have now - if it changes we need
				// to clear the loaded state
				String version = getEpgVersion();
				// Keep the current version plus the dateStub data
				long lastSyncEpoch = SessionData.getInstance().getProfile().getLastSync();
				if(lastSyncEpoch != 0){
					version+="-stubbed"+lastSyncEpoch;
				}
				// Keep track of language too
				String language = SessionData.getInstance().getProfile().getLanguage();
				
				dh.set("epgDataLoaded", "epgDataLoaded"+sourceName, loadedEvents);
				dh.set("epgDataVersion", "epgDataVersion"+sourceName, version);
				dh.set("epgDataVersion", "epgDataLanguage", language);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void rebuildDatabase() {
		// The static lock keeps all sources from rebuilding at the same time.
		synchronized (dbLock) {
			SQLiteDatabase writer = EpgDatabaseHelper.getInstance(AndroidUtility.getAppContext(), sourceName).getWritableDatabase();
			// CREATE TABLE has no IF NOT EXISTS, so the table must be dropped first, as
			// loadEventData does before calling this.
			writer.execSQL("CREATE TABLE epg (title TEXT, start INTEGER, duration INTEGER, genre TEXT, rating INTEGER, csi INTEGER, eventId TEXT, flags INTEGER, seriesInfo TEXT, assetId TEXT, overviewImage TEXT)");
			//write the dummy data
			writer.rawQuery("PRAGMA synchronous=OFF", null);
			writer.rawQuery("PRAGMA journal_mode=OFF", null);
			writer.rawQuery("PRAGMA count_changes=OFF", null);
			
			// INSERT OR REPLACE together with the unique (csi, start) index lets later imports
			// replace a placeholder row with the same start.
			SQLiteStatement s = writer.compileStatement("INSERT OR REPLACE INTO epg(csi,start,duration,eventId) VALUES (?,?,?,?)");
			try {
				writer.beginTransaction();
				//for each csi, and in 12hr chunks insert dummy data
				if(offsetTable!=null){
					for(short x=0;x<offsetTable.getRowCount();x++){
						// Each channel row gets a placeholder every 43200 seconds across the
						// window, with a duration of 720 minutes and eventId "DUMMY_" plus its
						// start; a two-day window gives four rows per channel.
						for(int y=startTime;y<endTime;y+=43200){
							//insert
							s.bindString(1,String.valueOf(x));
							s.bindString(2,String.valueOf(y));
							s.bindString(3,"720");
							s.bindString(4,"DUMMY_"+y);
							s.execute();
							s.clearBindings();
						}
					}
					// The transaction is marked successful only when a channel table exists;
					// endTransaction commits only in that case.
					writer.setTransactionSuccessful();
				}
				writer.execSQL("CREATE UNIQUE INDEX csi_index ON epg (csi,start)");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writer.endTransaction();
			}
		}
	}
	 	 
	@Override
	public android.support.v4.content.CursorLoader getCursorLoader(String channelLabel, long startMillis,
			long endMillis, ArrayList positiveGenres,
			ArrayList negativeGenres)
	{

		android.support.v4.content.CursorLoader cl = null;
		ArrayList whereArgs = new ArrayList();
		// The index can be -1 when the channel is unknown, which then matches no csi.
		short index = findChannelIndex(channelLabel);
		String whereClause;
		String[] cols = null;
		
		// When both genre lists are empty, the query selects the channel's rows with start before
		// the bound value "0", and no preload is started.
		if(positiveGenres!= null && positiveGenres.size()==0 && negativeGenres!=null && negativeGenres.size()==0){
			
			whereArgs.add(String.valueOf(index));
			whereArgs.add("0");

			String[] argsArray = (String[]) whereArgs.toArray(new String[whereArgs.size()]);

			whereClause = "csi=? AND start < ?";
			cl = new android.support.v4.content.CursorLoader(AndroidUtility.getCurrentActivity(), 
									Uri.parse(SqlDbProvider.contentUri.toString()+"/"+sourceName), 
									eventColumns, 
									whereClause, 
									argsArray, null);

		
		} else {
			//preload the data at the end of the time window
			Time middleEpgTime = new Time();
			// endMillis is used as epoch seconds here: Time.set gets it times 1000, and it is
			// compared with start, which is stored in seconds.
			middleEpgTime.set(endMillis*1000);
			preload(null, channelLabel, middleEpgTime);
			// A positive start selects rows strictly between start and end and adds a computed
			// rownumber column; otherwise all rows before end are selected.
			if (startMillis > 0 ) {
				
				whereArgs.add(String.valueOf(index));
				whereArgs.add(String.valueOf(startMillis));
				whereArgs.add(String.valueOf(endMillis));

				cols = new String[eventColumns.length+1];
				int t=0;
				do{
					cols[t] = eventColumns[t];
					t++;
				}while(t<eventColumns.length);
				cols[eventColumns.length]= "(SELECT COUNT(*) FROM epg WHERE start <= " + startMillis + ""+index+") AS rownumber";				
			
				whereClause = "csi=? AND start > ? AND start < ?";
			
			} else {

				whereArgs.add(String.valueOf(index));
				whereArgs.add(String.valueOf(endMillis));

				whereClause = "csi=? AND start<?";

			}
			
					
			
			// Placeholders and arguments are added in the same order. Positive [a, b] and negative
			// [c] give "csi=? AND start<? AND (genre IN (?,?) OR genre NOT IN (?))", while only
			// negative [c] gives "... AND genre NOT IN (?)".
			if(positiveGenres!=null && positiveGenres.size()>0){
				whereClause += " AND (genre IN (";
				int t=0;
				do{
					whereClause+="?";
					if(t<positiveGenres.size()-1){
						whereClause+=",";
					}
					t++;
				} while(t<positiveGenres.size());
				whereClause+=")";
				whereArgs.addAll(positiveGenres);
			}
				
			if(negativeGenres!=null && negativeGenres.size()>0){
				if(positiveGenres!=null && positiveGenres.size()>0){
					whereClause += " OR genre NOT IN (";
				} else {
					whereClause += " AND genre NOT IN (";
				}
				int t=0;
				do{
					whereClause+="?";
					if(t<negativeGenres.size()-1){
						whereClause+=",";
					}
					t++;
				} while(t<negativeGenres.size());
				whereClause+=")";
				whereArgs.addAll(negativeGenres);
			}
			if(positiveGenres!=null && positiveGenres.size()>0){
				whereClause+=")";
			}

			String[] argsArray = (String[]) whereArgs.toArray(new String[whereArgs.size()]);

			cl = new android.support.v4.content.CursorLoader(AndroidUtility.getCurrentActivity(), 
					Uri.parse(SqlDbProvider.contentUri.toString()+"/"+sourceName),
					(cols != null) ? cols : eventColumns, 
					whereClause, 
					argsArray, null);
			
		
		}
				
		return cl;
	}

	/**
	 * Starts loading the data for the given channel and time, if it is not
	 * loaded yet and lies within the EPG window.
	 */
	@Override
	public BackgroundTask preload(BackgroundTask preloadListener, String channel, Time visibleTime) {
		BackgroundTask result = null;
		// toMillis(true) ignores daylight saving time when converting.
		long ms = visibleTime.toMillis(true);
		int visibleTimeEpoch = (int) (ms / 1000);
		// Returns null when the archive is already loaded or the time lies outside the window,
		// both ends included.
		if (!isLoaded(channel,visibleTime) && visibleTimeEpoch >= startTime && visibleTimeEpoch <= endTime) {
			// The caller's earlier task is cancelled before the new download starts.
			if(preloadListener!=null){
				preloadListener.cancel(false);
			}
			result = preloadEvents(channel, visibleTime);
		}
		return result;
	}

	private BackgroundTask preloadEvents(String channel, Time visibleTime) {
		BackgroundTask result = null;
		try {
			String channelID = null;
			String eventPath = buildEventPath(channel, visibleTime);
			// now compile the full path
			String downloadURL = epgRoot + "" + getEpgVersion() + "/bin/" + eventPath + ".zip";
			
			// The task gets the archive name without the channel folder; layouts without a folder
			// pass the whole path.
			int p5 = eventPath.indexOf('/');
			if (p5 > 0) {
				channelID = eventPath.substring(p5 + 1);
			} else {
				channelID = eventPath;
			}

			// The empty third argument leaves the tables in place, unlike the "overwrite" run in
			// checkEpgVersion.
			result = new DownloadAndExtractTask(this).execute(new String[] { downloadURL, channelID, "" });

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String buildEventPath(String channel, Time visibleTime) {
		String result = "";
		String visibleTimeStub = visibleTime.format("");
		String language = SessionData.getInstance().getProfile().getLanguage().toString();
		
		// For channel "5" and language "en": case 1 gives "twintv_en", case 2
		// "5/twintv_id5_<stub>_en", case 3 "twintv_<stub>_en" and case 4 "5/twintv_id5_en". Any
		// other case gives an empty path.
		switch (GuideModeMap.cases[providerMode - 1]) {
		case 1:
			// just one file
			result = "twintv_" + language;
			break;

		case 2:
			// one file per channel per day
			result = channel + "/" + "twintv_id" + channel + "_" + visibleTimeStub + "_" + language;
			
			break;
		case 3:
			// one file per day
			result = "twintv_" + visibleTimeStub + "_" + language;
			break;

		case 4:
			// one file per channel
			result = channel + "/" + "twintv_id" + channel + "_" + language;
			break;
		default:
			break;
		}
		return result;
	}
	
	// checks if a channel has been loaded for the specified visible time.
	private boolean isLoaded(String channel,Time visibleTime) {
		synchronized (this.loadedEvents) {
			// The key is cut the same way as in loadEventData, so both use the same map entry.
			String key = buildEventPath(channel, visibleTime);
			int p5 = key.indexOf('/');
			if (p5 > 0) {
				key = key.substring(p5 + 1);
			}

			String result = (String) loadedEvents.get(key);
			boolean someError = result != null && result.startsWith("failed_");
			if (someError) {
				// may only load again if this 'mark' is at least 5 minutes old
				long date = Long.parseLong(result.substring(result.indexOf("_") + 1));
				// Markers five minutes old or older are removed so the archive can be tried again;
				// a younger marker still counts as loaded, so preload skips it. A marker
				// "failed_1000" is removed from time 301000 on.
				if (System.currentTimeMillis() >= (date + 300000l)) { // 5min
					loadedEvents.remove(key);
					result = null;
				}
			}
			return loadedEvents.containsKey(key);
		}
	}
}
