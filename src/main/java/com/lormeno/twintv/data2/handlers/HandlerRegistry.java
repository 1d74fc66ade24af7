package com.lormeno.twintv.data2.handlers;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.api.BookmarkStore;
import com.lormeno.twintv.data2.api.CastDeviceManager;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.Feature;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.api.KeyValueStore;
import com.lormeno.twintv.data2.api.Marker;
import com.lormeno.twintv.data2.api.MessageManager;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.api.PlaybackUrlProvider;
import com.lormeno.twintv.data2.api.RatingManager;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.api.ReminderManager;
import com.lormeno.twintv.data2.api.RemoteControlManager;
import com.lormeno.twintv.data2.api.SearchHistory;
import com.lormeno.twintv.data2.api.ServiceListManager;
import com.lormeno.twintv.data2.api.ShareManager;
import com.lormeno.twintv.data2.content.PowerState;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.async.ConfigResolver;

/**
 * Registry and dispatcher class for all handler interface implementations.
 * <p/>
 * <p/>
 * Applications can obtain an instance of one or more of the interfaces simply
 * by calling the <code>getXX</code> method.
 *
 */
public final class HandlerRegistry {
	/**
	 * The instance.
	 */
	static HandlerRegistry instance = null;

	/**
	 * Contains (simple) classnames of all handlers that were instantiated using
	 * reflection. The session reset iterates it on start-up's thread while the UI thread
	 * instantiates handlers (Splash's boot screen loader), so it is copied on write.
	 */
	static Set handlerNames = new CopyOnWriteArraySet();

	/**
	 * Instances of the different categories of implementers.
	 */
	private KeyValueStore[] persistentStorage;

	/**
	 * Instances of the different categories of implementers.
	 */
	private ServiceListManager[] serviceList;

	/**
	 * Instances of the different categories of implementers.
	 */
	private ActionLogger[] logging;

	/**
	 * Instances of the different categories of implementers.
	 */
	private PlaybackManager[] licensing;

	/**
	 * Instances of the different categories of implementers.
	 */
	private Marker[] devices;

	/**
	 * Instances of the different categories of implementers.
	 */
	private CastDeviceManager[] deviceDiscovery;

	/**
	 * Instances of the different categories of implementers.
	 */
	private RecordingManager[] recordingDevices;

	/**
	 * Instances of the different categories of implementers.
	 */
	private ReminderManager[] reminder;

	/**
	 * Instances of the different categories of implementers.
	 */
	private HouseholdManager[] household;

	/**
	 * Instances of the different categories of implementers.
	 */
	private SearchHistory[] recentSearch;

	/**
	 * Instances of the different categories of implementers.
	 */
	private MessageManager[] messages;

	/**
	 * Instances of the different categories of implementers.
	 */
	private ShareManager[] share;

	/**
	 * Instances of the different categories of implementers.
	 */
	private RatingManager[] recommendation;

	/**
	 * Instances of the different categories of implementers.
	 */
	private Feature[] speechSearch;

	/**
	 * Instances of the different categories of implementers.
	 */
	private RemoteControlManager[] rpc;

	/**
	 * Instances of the different categories of implementers.
	 */
	private PlaybackUrlProvider[] playback;

	/**
	 * CategoryFilter object currently active in primary mode.
	 */
	private CategoryFilter primaryState = null;

	/**
	 * CategoryFilter object currently active in secondary mode.
	 */
	private CategoryFilter secondaryState = null;

	/**
	 * The currently active mode.
	 */
	private int mode;

	/**
	 * Cache with old states.
	 */
	private HashMap stateCache = new HashMap();

	/**
	 * Flag A in state selection.
	 */
	public boolean toggleA = false;

	/**
	 * Flag B in state selection.
	 */
	public boolean toggleB = true;

	/**
	 * Resolves the handlers configured for media references.
	 */
	private ConfigResolver mediaInterface = new ConfigResolver(Settings2.getConfigWithPrefix("MediaInterface"));

	/**
	 * Resolves the handlers configured for bookmarks.
	 */
	private ConfigResolver bookmarkInterface = new ConfigResolver(Settings2.getConfigWithPrefix(
			"BookmarkMgmtInterface"));

	/**
	 * Returns the instance.
	 * 
	 * @return instance
	 */
	public static synchronized HandlerRegistry getInstance() {
		// The instance is created lazily under the class lock, so concurrent first calls all get
		// the same instance.
		if (instance == null) {
			instance = new HandlerRegistry();
		}
		return instance;
	}

	/**
	 * Returns the BookmarkStore interface defined in the configuration.
	 * 
	 * @param ref
	 *            ContentRef to a bookmark store source
	 * @return An array of BookmarkStore objects
	 */
	public BookmarkStore[] getBookmarkInterfaces(ContentReference ref) {
		new StringBuilder().append("getBookmarkMgmtInterface: generic contentref: ").append(ref.toUrlString());
		// Bookmark handlers are looked up from the reference's URL string on every call and never
		// cached, unlike the fixed interfaces below.
		Object[] instances = instantiateHandlers(bookmarkInterface.lookup(ref.toUrlString()));
		BookmarkStore[] bookmarkStore = new BookmarkStore[instances.length];
		System.arraycopy(instances, 0, bookmarkStore, 0, instances.length);
		return bookmarkStore;
	}

	/**
	 * Returns the content interface(s) defined in the configuration, to load
	 * the given <code>{@link ContentReference}</code>.
	 * 
	 * @param ref
	 *            the media reference that is going to be resolved
	 * @return array of Objects that implement the {@link ContentLoader}
	 *         interface
	 */
	public ContentLoader[] getContentInterfaces(ContentReference ref) {
		String[] configured = mediaInterface.lookup(ref.toUrlString());
		Object[] instances = null;

		if (ref.isZwContent() && ref.getQueryParams().get("source") != null) {
			instances = instantiateHandlersForSource(configured, ((String) ref.getQueryParams().get("source")));
		} else {
			instances = instantiateHandlers(configured);
		}

		// Every configured class must implement ContentLoader, or arraycopy throws
		// ArrayStoreException. Entries whose handler failed to load are copied as null.
		ContentLoader[] contentInterfaces = new ContentLoader[instances.length];
		System.arraycopy(instances, 0, contentInterfaces, 0, instances.length);
		return contentInterfaces;
	}

	/**
	 * Returns the MessageManager interface defined in the configuration.
	 * 
	 * @return MessageMgmtInterface
	 */
	public MessageManager[] getMessageInterfaces() {
		// The array is built once on the first call and then cached, including null entries for
		// handlers that failed. Later configuration changes are not seen. "IViewHandler" is used
		// when the key is absent.
		if (messages == null) {
			Object[] instances = instantiateHandlers(Settings2
					.getConfig("MessageMgmtInterface", "IViewHandler").split(
							","));
			messages = new MessageManager[instances.length];
			System.arraycopy(instances, 0, messages, 0, instances.length);
		}
		return messages;
	}

	/**
	 * Returns the ServiceListManager interface defined in the configuration.
	 * 
	 * @return ServiceListInterface
	 */
	public ServiceListManager[] getServiceListInterfaces() {
		// The same build-once caching applies here, with the same default handler.
		if (serviceList == null) {
			Object[] instances = instantiateHandlers(Settings2
					.getConfig("ServiceListMgmtInterface", "IViewHandler")
					.split(","));
			serviceList = new ServiceListManager[instances.length];
			System.arraycopy(instances, 0, serviceList, 0, instances.length);
		}
		return serviceList;
	}

	/**
	 * Returns the PersistentStorage interface defined in the configuration.
	 * 
	 * @return PersistentStorageInterface
	 */
	public KeyValueStore[] getPersistentStorageInterfaces() {
		// The same build-once caching applies here, with the same default handler.
		if (persistentStorage == null) {
			Object[] instances = instantiateHandlers(Settings2.getConfig(
					"PersistentStorageInterface", "IViewHandler").split(","));
			persistentStorage = new KeyValueStore[instances.length];
			System.arraycopy(instances, 0, persistentStorage, 0,
					instances.length);
		}
		return persistentStorage;
	}

	/**
	 * Returns the Logging interface defined in the configuration.
	 * 
	 * @return LoggingInterface
	 */
	public ActionLogger[] getLoggingInterfaces() {
		// The same build-once caching applies here, with the same default handler.
		if (logging == null) {
			Object[] instances = instantiateHandlers(Settings2.getConfig(
					"LoggingInterface", "IViewHandler").split(","));
			logging = new ActionLogger[instances.length];
			System.arraycopy(instances, 0, logging, 0, instances.length);
		}
		return logging;
	}

	/**
	 * Returns a PlayBackManager.
	 * 
	 * @return LicensingInterface
	 */
	public PlaybackManager[] getLicensingInterfaces() {
		// Unlike the plain null check in the other getters, this one rebuilds when the cached
		// array is empty or its first handler failed to load.
		if (licensing == null || licensing.length == 0 || licensing[0] == null) {
			Object[] instances = instantiateHandlers(((String) Settings2
					.getConfig("LicensingInterface", "IViewHandler"))
					.split(","));
			licensing = new PlaybackManager[instances.length];
			System.arraycopy(instances, 0, licensing, 0, instances.length);
		}
		return licensing;
	}

	/**
	 * Returns a list of all known devices that are not switched off.
	 * 
	 * @return a <code>Marker</code> list
	 */
	public Marker[] getDevices() {
		// The list is filtered on every call. Every stored entry must be a RemoteDevice, or the
		// cast throws ClassCastException. Devices whose state is off are left out.
		List devs = new ArrayList();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
				if (((RemoteDevice) devices[i]).getPowerState() != PowerState.off) {
					devs.add(devices[i]);
				}
			}
		}
		// The result is a fresh array, so callers cannot change the registry's own array through
		// it.
		return (Marker[]) devs.toArray(new Marker[devs.size()]);
	}

	/**
	 * Sets all known devices.
	 * 
	 * @param newDevices
	 *            a <code>Marker</code> array
	 */
	public void setDevices(Object[] newDevices) {
		// The elements are copied into a new array, so later changes to the caller's array do not
		// reach the registry. Every element must be a Marker, or arraycopy throws
		// ArrayStoreException.
		devices = new Marker[newDevices.length];
		System.arraycopy(newDevices, 0, devices, 0, newDevices.length);
	}

	/**
	 * Returns the DeviceDiscovery interface defined in the configuration.
	 * 
	 * @return DeviceDiscoveryInterface
	 */
	public CastDeviceManager[] getDeviceDiscoveryInterfaces() {
		// This rebuilds under the same conditions as getLicensingInterfaces.
		if (deviceDiscovery == null || deviceDiscovery.length == 0
				|| deviceDiscovery[0] == null) {
			// Discovery is only set up when the key is configured. Otherwise the previous value is
			// returned, which is null before the first build, so callers must handle null.
			if (Settings2.getConfig("DeviceDiscoveryInterface", null) != null) {
				Object[] instances = instantiateHandlers(((String) Settings2
						.getConfig("DeviceDiscoveryInterface",
								"IViewHandler")).split(","));
				deviceDiscovery = new CastDeviceManager[instances.length];
				System
						.arraycopy(instances, 0, deviceDiscovery, 0,
								instances.length);
			}
		}
		return deviceDiscovery;
	}

	/**
	 * Gets the RemoteControlManager.
	 * 
	 * @return array of RemoteControlManager objects
	 */
	public RemoteControlManager[] getRpcInterfaces() {
		// The default here is SnmpHandler, not IViewHandler.
		if (rpc == null || rpc.length == 0 || rpc[0] == null) {
			Object[] instances = instantiateHandlers((Settings2.getConfig(
					"RPCInterface", "SnmpHandler").split(",")));
			rpc = new RemoteControlManager[instances.length];
			System.arraycopy(instances, 0, rpc, 0, instances.length);
		}
		return rpc;
	}

	/**
	 * Returns a list of all known devices that have a recorder and are not
	 * switched off.
	 * 
	 * @return a <code>RecordingManager</code> list
	 */
	public RecordingManager[] getRecordingDevices() {
		// Only entries that have a recorder, are RemoteDevice instances and are not off are
		// returned. Entries of any other type are skipped rather than cast.
		List devs = new ArrayList();
		if (recordingDevices != null) {
			for (int i = 0; i < recordingDevices.length; i++) {
				if (recordingDevices[i].getRecordingDevice() != null
						&& recordingDevices[i].getRecordingDevice().getSettings() != null) {
					if (recordingDevices[i] instanceof RemoteDevice
							&& ((RemoteDevice) recordingDevices[i]).getPowerState() != PowerState.off) {
						devs.add(recordingDevices[i]);
					}
				}
			}
		}
		return (RecordingManager[]) devs.toArray(new RecordingManager[devs
				.size()]);
	}

	/**
	 * Returns the recording object for a certain device if available.
	 * 
	 * @param deviceName
	 *            a <code>String</code>
	 * @return a <code>RecordingManager</code> object
	 */
	public RecordingManager findRecordingDevice(String deviceName) {
		List devs = new ArrayList();
		if (recordingDevices != null) {
			for (int i = 0; i < recordingDevices.length; i++) {
				if (recordingDevices[i].getRecordingDevice() != null
						&& recordingDevices[i].getRecordingDevice().getSettings() != null) {
					// The first powered device whose name equals deviceName wins. Null is returned
					// when none matches.
					if (recordingDevices[i] instanceof RemoteDevice
							&& ((RemoteDevice) recordingDevices[i]).getDisplayName().equals(
									deviceName)
							&& ((RemoteDevice) recordingDevices[i])
									.getPowerState() != PowerState.off) {
						return recordingDevices[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Updates the array of devices that have the recording function.
	 * 
	 * @param newDevice
	 *            the <code>RecordingManager</code> that have to be added or
	 *            updated in the array
	 */
	public void setRecordingDevice(RecordingManager newDevice) {
		if (recordingDevices == null) {
			recordingDevices = new RecordingManager[0];
		}
		// Devices are matched by name. A match is replaced in place; otherwise the array grows by
		// one. For example, [A, B] plus B' gives [A, B'], and then plus C gives [A, B', C]. Both
		// the stored entries and newDevice must be RemoteDevice instances.
		int i = 0;
		for (; i < recordingDevices.length; i++) {
			if (((RemoteDevice) recordingDevices[i]).getDisplayName().equals(
					((RemoteDevice) newDevice).getDisplayName())) {
				break;
			}
		}
		if (i < recordingDevices.length) {
			recordingDevices[i] = newDevice;
		} else {
			RecordingManager[] newInstances = new RecordingManager[recordingDevices.length + 1];
			System.arraycopy(recordingDevices, 0, newInstances, 0,
					recordingDevices.length);
			newInstances[recordingDevices.length] = newDevice;
			recordingDevices = newInstances;
		}
	}

	/**
	 * Returns the ReminderManager interface defined in the configuration.
	 * 
	 * @return ReminderInterface
	 */
	public ReminderManager[] getReminderInterfaces() {
		// The same build-once caching applies here, with the same default handler.
		if (reminder == null) {
			Object[] instances = instantiateHandlers(Settings2.getConfig(
					"ReminderMgmtInterface", "IViewHandler").split(","));
			reminder = new ReminderManager[instances.length];
			System.arraycopy(instances, 0, reminder, 0, instances.length);
		}
		return reminder;
	}

	/**
	 * Returns The HouseHoldInterface defined in the configuration.
	 * 
	 * @return HouseholdInterface
	 */
	public HouseholdManager[] getHouseholdInterfaces() {
		// The same build-once caching applies here, with the same default handler.
		if (household == null) {
			Object[] instances = instantiateHandlers(Settings2.getConfig(
					"HouseholdInterface", "IViewHandler").split(","));
			household = new HouseholdManager[instances.length];
			System.arraycopy(instances, 0, household, 0, instances.length);
		}
		return household;
	}

	/**
	 * return recentSearchInterface.
	 * 
	 * @return SearchHistory[]
	 */
	public SearchHistory[] getRecentSearchInterfaces() {
		// The same build-once caching applies here, with the same default handler.
		if (recentSearch == null) {
			Object[] instances = instantiateHandlers(Settings2.getConfig(
					"RecentSearchMgmtInterface", "IViewHandler").split(","));
			recentSearch = new SearchHistory[instances.length];
			System.arraycopy(instances, 0, recentSearch, 0, instances.length);
		}
		return recentSearch;
	}

	/**
	 * Returns the ShareInterface Defined in the configuration.
	 * 
	 * @return ShareInterface
	 */
	public ShareManager[] getShareInterfaces() {
		// The array is built only when ShareInterface is configured; otherwise every call returns
		// null. Slots follow the order of sharingChoices, not the order of the handlers. For
		// example, "Twitter,Other" gives [TwitterHandler, SocialHandler] whatever order
		// ShareInterface lists them in. An unknown choice, or one without a loaded handler, leaves
		// its slot null. If several instances match, the last one wins.
		if (share == null && Settings2.getConfig("ShareInterface", null) != null) {
			String possibleShareHandlers = (String) Settings2.getConfig("ShareInterface", null);
			String sharingChoices = Settings2.getConfig("socialmedia.sharingChoices", "Other");
			String[] possibleShareHandlersInstances = possibleShareHandlers.split(",");
			String[] sharingChoicesInstances = sharingChoices.split(",");
			Object[] instances = instantiateHandlers(possibleShareHandlersInstances);
			share = new ShareManager[sharingChoicesInstances.length];
			for (int i = 0; i < sharingChoicesInstances.length; i++) {
				if ("Facebook".equals(sharingChoicesInstances[i])) {
					for (Object instance : instances) {
						if (instance instanceof FacebookHandler) {
							share[i] = (ShareManager) instance;
						}
					}
				} else if ("Twitter".equals(sharingChoicesInstances[i])) {
					for (Object instance : instances) {
						if (instance instanceof TwitterHandler) {
							share[i] = (ShareManager) instance;
						}
					}
				} else if ("Other".equals(sharingChoicesInstances[i])) {
					for (Object instance : instances) {
						if (instance instanceof SocialHandler) {
							share[i] = (ShareManager) instance;
						}
					}
				}

			}
		}
		return share;
	}

	/**
	 * Returns the RatingManager interface defined in the configuration.
	 * 
	 * @return RecommendationInterface
	 */
	public RatingManager[] getRecommendationInterfaces() {
		if (recommendation == null) {
			Object[] instances = instantiateHandlers(Settings2.getConfig(
					"RecommendationInterface", "IViewHandler").split(","));
			recommendation = new RatingManager[instances.length];
			System.arraycopy(instances, 0, recommendation, 0, instances.length);
		}
		return recommendation;
	}

	/**
	 * Returns the Feature interface defined in the configuration.
	 * 
	 * @return SpeechSearchInterface
	 */
	public Feature[] getSpeechSearchInterfaces() {
		// An absent key gives an empty array. That empty array is cached, so the key is not read
		// again.
		if (speechSearch == null) {
			String prop = Settings2.getConfig("SpeechSearchInterface", null);
			Object[] instances = instantiateHandlers(prop == null ? new String[0] : prop.split(","));
			speechSearch = new Feature[instances.length];
			System.arraycopy(instances, 0, speechSearch, 0, instances.length);
		}
		return speechSearch;
	}

	/**
	 * Returns the PlaybackUrlProvider interface defined in the configuration.
	 * 
	 * @return PlaybackUrlProvider
	 */
	public PlaybackUrlProvider[] getPlaybackInterfaces() {
		// An absent key gives an empty, cached array here too.
		if (playback == null) {
			String prop = Settings2.getConfig("PlaybackInterface", null);
			Object[] instances = instantiateHandlers(prop == null ? new String[0] : prop.split(","));
			playback = new PlaybackUrlProvider[instances.length];
			System.arraycopy(instances, 0, playback, 0, instances.length);
		}
		return playback;
	}

	/**
	 * For each of these handler names obtains an instance by calling the
	 * static <code>getInstance</code> method of the handler class through
	 * reflection, and records the name.
	 * 
	 * @param names
	 *            Class names of all implementers that need to be instantiated
	 * @return the instances; an entry stays null if its handler could not be
	 *         obtained
	 */
	private static Object[] instantiateHandlers(String[] names) {
		// Names resolve inside this package, so configuration entries are simple class names. They
		// are not trimmed, so "A, B" looks for a class named " B". Each class needs a public
		// static getInstance() that takes no arguments. Each name is recorded before the attempt,
		// even if loading fails.
		Object[] instances = new Object[names.length];
		for (int i = 0; i < instances.length; i++) {
			try {
				handlerNames.add(names[i]);
				// The caught failures are printed and leave a null at that index, so the result
				// length always equals names.length. Other runtime exceptions, such as a
				// NullPointerException when getInstance is not static, propagate to the caller.
				instances[i] = Class.forName(
						"com.lormeno.twintv.data2.handlers." + names[i])
						.getMethod("getInstance").invoke(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return instances;
	}

	/**
	 * Instantiates Handlers for a source.
	 * 
	 * @param names
	 *            all implementers that need to be instantiated
	 * @param source
	 *            source for the handlers
	 * @return ContentLoader[]
	 */
	private static Object[] instantiateHandlersForSource(String[] names, String source) {
		Object[] instances = new Object[names.length];
		for (int i = 0; i < instances.length; i++) {
			try {
				handlerNames.add(names[i]);
				if ("GuideCompilerHandler".equals(names[i])) {
					instances[i] = Class.forName("com.lormeno.twintv.data2.handlers." + names[i])
							.getMethod("getInstanceForSource", new String().getClass()).invoke(null, source);
				} else {
					instances[i] = Class.forName("com.lormeno.twintv.data2.handlers." + names[i]).getMethod(
							"getInstance").invoke(null);
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return instances;
	}

	/**
	 * Runs the session reset task, either on a new thread or on the calling
	 * thread.
	 * 
	 * @param asynchronous
	 *            flag indicating if asynchronous loading is allowed
	 */
	public static void startLoading(boolean asynchronous) {
		Runnable runnable = new SessionResetRunnable();
		// Each asynchronous call starts its own new thread. Otherwise the task runs to completion
		// on the calling thread.
		if (asynchronous) {
			new Thread(runnable).start();
		} else {
			runnable.run();
		}
	}

	/**
	 * Activates the filter state of the given catalog in the indicated mode.
	 * A cached state for the catalog is reused when present; otherwise the
	 * catalog's children are loaded and a new state is created. Activating a
	 * state in primary mode clears the secondary state.
	 * 
	 * @param catalog
	 *            catalog to select
	 * @param newMode
	 *            mode to select the new context for
	 * @return the state that is active for the new mode
	 */
	public CategoryFilter selectState(Catalog catalog, int newMode) {

		synchronized (this) {
			// A new state is chosen when the requested mode has none yet, or when the catalog id
			// does not match the active state's name. The null tests must stay ahead of the
			// getName calls so that getName is never called on a null state.
			if ((primaryState == null && newMode == FilterMode.CHANNELS)
					|| (secondaryState == null && newMode == FilterMode.CONTENT)
					|| (newMode == FilterMode.CHANNELS && catalog.getId() != primaryState
							.getName())
					|| (newMode == FilterMode.CONTENT && catalog.getId() != secondaryState
							.getName())) {
				CategoryFilter state = (CategoryFilter) stateCache.get(catalog
						.getId());
				// On a cache miss, the children are loaded synchronously while the registry lock
				// is held. A cached state is not reloaded; it gets the current flags and is marked
				// changed.
				if (state == null) {
					catalog.loadChildren();
					final List children = catalog.getFilteredChildren();
					state = new CategoryFilter(catalog.getId(), children);
				} else {
					state.setFlags(toggleA, toggleB);
					state.markChanged();
				}
				state.mode = newMode;
				// Selecting primary drops the secondary state. Selecting secondary leaves the
				// primary state in place.
				if (newMode == FilterMode.CHANNELS) {
					primaryState = state;
					secondaryState = null;
				} else {
					secondaryState = state;
				}
				// The cache is keyed by catalog id and is never evicted; reset() does not clear it
				// either.
				stateCache.put(catalog.getId(), state);
			}
			// The mode switches even when the state for it was kept.
			mode = newMode;
			return (mode == FilterMode.CHANNELS) ? primaryState : secondaryState;
		}
	}

	/**
	 * Clears all filter references from this registry.
	 */
	public void reset() {
		synchronized (this) {
			// The state cache survives a reset, so later selections reuse the cached states.
			primaryState = null;
			secondaryState = null;
			mode = 0;
		}
	}

	/**
	 * Returns the focus state for current mode.
	 * 
	 * @return state (root of any levels)
	 */
	public CategoryFilter getCurrentState() {
		synchronized (this) {
			return mode == FilterMode.CHANNELS ? primaryState : secondaryState;
		}
	}

	/**
	 * Returns the focus state for indicated mode.
	 * 
	 * @param forMode
	 *            mode to return state for
	 * @return state (root of any levels)
	 */
	public CategoryFilter getStateFor(int forMode) {
		synchronized (this) {
			return forMode == FilterMode.CHANNELS ? primaryState : secondaryState;
		}
	}

	/**
	 * Toggles flag A and marks the active states as changed.
	 */
	public void toggleFlagA() {
		toggleA = !toggleA;
		// Only the active states are marked changed. Cached inactive states receive the new flags
		// through setFlags when they are selected again.
		if (primaryState != null)
			primaryState.markChanged();
		if (secondaryState != null)
			secondaryState.markChanged();
	}

	/**
	 * Toggles flag B and marks the active states as changed.
	 */
	public void toggleFlagB() {
		toggleB = !toggleB;
		// Only the active states are marked changed. Cached inactive states receive the new flags
		// through setFlags when they are selected again.
		if (primaryState != null)
			primaryState.markChanged();
		if (secondaryState != null)
			secondaryState.markChanged();
	}
}
