/*
 * Keeps device-local state in one Properties object per named component, each loaded from and
 * written back to a file of that name in the current activity's files directory, and serves
 * several interfaces from it: favourite channel lists, bookmarks, recent searches, reminders, a
 * locally built household and fixed entitlements. Content requests reach getItems, which calls the
 * get method named after the reference's first path segment. Every write rewrites that component's
 * whole file. Reminders start after the initialize notification; checkReminders and
 * scheduleNextCheck then re-arm each other through a single-thread scheduler, sharing the
 * reminders list under reminderLock, and upcoming reminders also become system alarms.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.BookmarkStore;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.api.KeyValueStore;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.api.ReminderManager;
import com.lormeno.twintv.data2.api.SearchHistory;
import com.lormeno.twintv.data2.api.ServiceListManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.ReminderStatus;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;
import com.lormeno.twintv.ui2.popups.PopupDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Storage, bookmarks, household, playback, content, key-value, search history, reminders and
 * service lists are all served by this one object, so every one of those interfaces reads and
 * writes the same components map and the same reminder list.
 */
public class DeviceHandler implements NotificationListener, BookmarkStore, HouseholdManager, PlaybackManager, ContentLoader, KeyValueStore, SearchHistory,
        ReminderManager, ServiceListManager {
    /**
     * Created lazily by getInstance and cleared by reset, so the next getInstance builds a fresh
     * object that reloads every component file and subscribes again.
     */
    private static DeviceHandler instance = null;

    /**
     * Maps each component name listed in loadComponents to the Properties read from, and written
     * back to, the file of the same name. Names outside that list have no entry here.
     */
    private HashMap<String, Properties> components = new HashMap<String, Properties>();
    private int counter = 0;

    /**
     * Filled only by the no-argument login and handed out by getHousehold; null until login has
     * run.
     */
    private Program household = null;

    /**
     * Lazily filled by loadRecentSearches, newest first and at most 20 entries.
     * clearRecentSearches sets it back to null so the next read reloads from storage.
     */
    private List<String> recentSearchList = null;

    /**
     * Reminders in memory, kept sorted with reminderComparator. Null until loadReminders runs, and
     * while it is null add and remove store nothing. Every read and write happens while holding
     * reminderLock.
     */
    private List reminders;
    private Object reminderLock = new Object();
    /**
     * Pending timed call to checkReminders; scheduleNextCheck cancels and replaces it each time it
     * runs.
     */
    ScheduledFuture changeFuture;
    /**
     * The one-off initial loadReminders queued five seconds after initialization.
     */
    private ScheduledFuture reminderFuture;
    /**
     * Created only in initReminderMgmtInterface. Both scheduled tasks run on its single thread, so
     * a queued load and a timed check never run at the same time as each other.
     */
    ScheduledExecutorService reminderExecutor;

    PopupDialog uiScreen = null;
    Timer timer = null;
    /**
     * The order matters: scheduleNextCheck takes its first candidate time from the reminder at
     * index 0.
     */
    Comparator reminderComparator = new ProgramOrderComparator(this);

    /**
     * Loading every component here means get and set can look up any listed component as soon as
     * the instance exists.
     */
    private DeviceHandler() {
        loadComponents();
    }

    /**
     * Synchronized so two threads cannot build two instances. The first call also subscribes to
     * the initialize notification, which is what starts reminder handling in onNotification.
     */
    public static synchronized DeviceHandler getInstance() {
        if (instance == null) {
            instance = new DeviceHandler();
            NotificationManager2.getInstance().addListener(NotificationType.NTF_INITIALIZE, instance);
        }

        return instance;
    }

    /**
     * Stops the reminder tasks and the scheduler and unsubscribes before dropping the instance, so
     * no timed check keeps running against an object nobody can reach.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.reminderMgmtInterfaceShutdown();
            NotificationManager2.getInstance().removeListener(NotificationType.NTF_INITIALIZE, instance);
        }
        instance = null;
    }

    @Override
    public String get(String component, String key) {
        return get(component, key, null);
    }

    @Override
    public String get(String component, String key, String defaultValue) {
        new StringBuilder("PersistentStorageInterface.get component: ").append(component).append(" key: ").append(key).append(" default: ").append(defaultValue);

        // Reads only the in-memory Properties, never the file; the default comes back when the key
        // is absent.
        Properties p = components.get(component);

        return p.getProperty(key, defaultValue);
    }

    /**
     * A null value removes the key instead of storing it. Either way the whole component is then
     * written to its file, replacing the previous contents. An IOException is printed and
     * swallowed, and the in-memory change stays even when the write did not happen.
     */
    @Override
    public void set(String component, String key, String value) {
        FileOutputStream fos = null;

        new StringBuilder("PersistentStorageInterface.set component: ").append(component).append(" key: ").append(key).append(" value: ").append(value);

        try {
            Properties p = components.get(component);

            if (value != null) {
                p.setProperty(key, value);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("PersitentStorge.set: removing key: [");
                sb.append(key);
                sb.append("]");
                p.remove(key);
            }
            // Same path that loadComponents reads: the files directory of the current activity
            // plus the component name.
            fos = new FileOutputStream(AndroidUtility.getCurrentActivity().getFilesDir().getAbsolutePath() + "/" + component);
            p.store(fos, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes the value with Java serialization and stores it as a Base64 string, which
     * deserialize turns back into an object; the reminder events are saved this way. A literal
     * null argument binds to the String overload, not this one, because String is itself
     * Serializable.
     */
    public void set(String component, String key, Serializable value) {
        FileOutputStream fos = null;

        new StringBuilder("PersistentStorageInterface.set component: ").append(component).append(" key: ").append(key).append(" value: ").append(value);

        try {
            Properties p = components.get(component);

            if (value != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(value);
                objectOutputStream.close();
                // Base64.DEFAULT may insert line breaks; Properties escapes them when storing and
                // restores them on load, and decoding with DEFAULT accepts them.
                p.setProperty(key, new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)));
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("PersitentStorge.set: removing key: [");
                sb.append(key);
                sb.append("]");
                p.remove(key);
            }
            fos = new FileOutputStream(AndroidUtility.getCurrentActivity().getFilesDir().getAbsolutePath() + "/" + component);
            p.store(fos, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns null for a missing key; otherwise reverses the Serializable overload of set. Static,
     * so it needs no instance.
     */
    static Object deserialize(String s) throws IOException, ClassNotFoundException {
        if (s == null) {
            return null;
        } else {
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o = in.readObject();
            in.close();
            return o;
        }
    }

    /**
     * A missing file is first created empty, so on a fresh install each component still gets an
     * empty Properties entry. When opening or loading fails, the error is printed and that
     * component is left out of the map.
     */
    private void loadComponents() {
        // The fixed set of component names; get and set can only work with these.
        String[] files = { "recentSearches", "serviceLists", "logging", "bookmarks", "remoteControl", "reminders", "messages", "epgDataVersion", "epgDataLoaded",
                "remotePlay", "bootScreen", "playerLicense", "images" };
        for (String c : files) {
            FileInputStream fis = null;

            try {
                File f = new File(AndroidUtility.getCurrentActivity().getFilesDir().getAbsolutePath() + "/" + c);
                if (!f.exists())
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        Log.e("TWINTV", "file cannot be created: " + f.getAbsolutePath());
                        e.printStackTrace();
                    }
                fis = new FileInputStream(f);

                Properties p = new Properties();
                p.load(fis);

                components.put(c, p);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The target name is "get" plus the first path segment, compared without regard to case
     * against the methods declared in this class, and the first match is invoked with the
     * reference as its only argument. For example a first segment of "channelcatalogs" reaches
     * getChannelCatalogs and "reminders" reaches getReminders. When nothing matches, or the call
     * fails, the error is logged and an empty list is returned.
     */
    @Override
    public List getItems(ContentReference cr) {
        // dispatches to the "get<collection>" method of this class
        String name = "get" + cr.getPath().getFirst();
        new StringBuilder("DeviceHandler.getItems cr: ").append(cr.toString()).append(" gives method: ").append(name);
        List<Item> list = new ArrayList<Item>();
        try {
            // Only methods declared in this class itself are searched, private ones included;
            // inherited methods are not.
            Method[] allMethods = this.getClass().getDeclaredMethods();
            boolean found = false;
            for (Method m : allMethods) {
                if (m.getName().equalsIgnoreCase(name)) {
                    found = true;

                    // Unchecked cast: whatever list the target returns is passed back as it is.
                    return (List<Item>) m.invoke(this, cr);
                }
            }
            if (!found) {
                Log.e("TWINTV", "The following method [" + name + "] could not be resolved for: " + cr.toString() + " in DeviceHandler");
            }
        } catch (IllegalArgumentException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr + " in DeviceHandler");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr + " in DeviceHandler");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr + " in DeviceHandler");
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public List getKeywordSuggestions(ContentReference keywordSuggestions) {
        return null;
    }

    @Override
    public void lazyLoad(Item item) {

    }

    ///////////////////////////////////////////////////////////
    /// Methods for Service lists requests
    ///////////////////////////////////////////////////////////
    public List getChannelCatalogs(ContentReference cr) {
        new StringBuilder("DeviceHandler.getServiceLists: ").append(cr.toString());
        // Serves channel-catalog requests. With no list index stored the result is empty. A second
        // path segment selects one list, and a third segment asks for that list's channels
        // instead; without a second segment every list named in the index is built, provided the
        // request type is absent or "subscriber".
        List l = new ArrayList<Catalog>();

        // This key is the index of all lists: their ids, each followed by the separator "/%/", so
        // lists a and b are stored as a/%/b/%/.
        if (this.get("serviceLists", "favoritecatalog.items") != null) {
            // Fetches every channel through the first content interface; each item is cast to
            // Channel, so that loader must return channels only.
            List<Item> items = HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(""))[0].getItems(new ContentReference(""));
            List<Channel> channels = new ArrayList<Channel>(items.size());

            for (Item item : items) {
                channels.add((Channel) item);
            }

            if (cr.getPath().getSecond() != null) {
                Catalog result = buildServiceList(cr.getPath().getSecond(), channels);
                // A third segment, as in the url that buildServiceList sets, asks for the list's
                // filtered channels rather than the list object.
                if (cr.getPath().getThird() != null && result != null) {
                    result.loadChildren();
                    l = result.getFilteredChildren();
                } else if (result != null)
                    l.add(result);
            } else {
                // Any other type value throws IllegalArgumentException rather than giving an empty
                // list.
                if (cr.getQueryParams().get("type") != null
                        && !"subscriber".equals(cr.getQueryParams().get("type"))) {
                    throw new IllegalArgumentException("ContentReference: [" + cr.toString() + "] cannot be resolved in: DeviceHandler.getServiceLists");
                }
                // split drops the trailing empty piece after the last separator, so a/%/b/%/
                // yields exactly a and b.
                String[] catalogs = this.get("serviceLists", "favoritecatalog.items").split("/%/");
                for (int i = 0; i < catalogs.length; i++) {
                    String uiid = catalogs[i];
                    // Lists whose items key is missing are skipped here; buildServiceList also
                    // requires a title before building one.
                    if (this.get("serviceLists", "favoritecatalog." + uiid + ".items") != null) {
                        Catalog cat = buildServiceList(uiid, channels);
                        if (cat != null) {
                            l.add(cat);
                        }
                    }
                }
            }
            // The reference's fragment parameters are applied to the result by
            // HandlerUtilities.postProcess.
            l = HandlerUtilities.postProcess(cr.getFragmentParams(), l);
        }

        return l;
    }

    /**
     * Builds one catalog from its stored title and id list. Channels keep the stored order, and
     * each id takes the first channel with that id. Returns null, with a warning, when either key
     * is missing.
     */
    private Catalog buildServiceList(String id, List<Channel> channels) {
        Catalog c = null;
        if (this.get("serviceLists", "favoritecatalog." + id + ".title") != null && this.get("serviceLists", "favoritecatalog." + id + ".items") != null) {
            String title = this.get("serviceLists", "favoritecatalog." + id + ".title");
            String[] idItems = this.get("serviceLists", "favoritecatalog." + id + ".items").split("/%/");

            List<Item> list = new ArrayList<Item>(idItems.length);

            for (String idItem : idItems) {
                for (Channel channel : channels) {
                    if (channel.getId().equals(idItem)) {
                        list.add(channel);
                        break;
                    }
                }
            }

            // check removal of channel here and clean up if necessary
            if (list.size() != idItems.length) {
                // Stored ids that no longer match any channel are pruned by rewriting the key with
                // only the matched ids: stored a/%/b/%/c/%/ with channel b gone becomes a/%/c/%/.
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < list.size(); i++) {
                    sb.append(list.get(i).getId() + "/%/");
                }
                this.set("serviceLists", "favoritecatalog." + id + ".items", sb.toString());
            }

            c = new Catalog(id, title, "ChannelCatalog");
            // This url holds the list id as second segment plus a third segment, so following it
            // leads back into the single-list branch of getChannelCatalogs, which returns the
            // channels.
            c.setUrl("zw:channelcatalogs/" + id + "/channels?type=subscriber");
            c.setChildren(list);
        } else {
            Log.w("TWINTV", "No servicelist for id: [" + id + "] in DeviceHandler");
        }

        return c;
    }

    public List getReminders(ContentReference cr) {
        // A second path segment looks up one reminder by id and returns it alone, whatever its
        // status. Otherwise, or when no id matches, only UPCOMING reminders are returned,
        // optionally limited to a time window.
        List<Reminder> resultList = new ArrayList<Reminder>();

        synchronized (reminderLock) {
            String remId = cr.getPath().getSecond();

            if (remId != null && reminders != null) {
                for (int i = 0; i < reminders.size(); i++) {
                    if (((Reminder) reminders.get(i)).getId().equals(remId)) {
                        resultList.add((Reminder) reminders.get(i));
                        return resultList;
                    }
                }
            }

            // optional time range: '[' and ']' include the bounding day, '{' and '}' exclude it
            String timeString = (String) cr.getQueryParams().get("time");
            // Both bounds stay 0 unless parsing succeeds, and a parse error sets them to -1.
            // Either way the window test below fails and every upcoming reminder is returned.
            long start = 0, end = 0;
            if (timeString != null && timeString.length() > 0 && timeString.contains("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("");

                boolean includeStart = false;
                // The first character marks the start bracket and the last the end bracket; the
                // text between them is cut out by dropping both characters.
                if (timeString.charAt(0) == '[') {
                    includeStart = true;
                } else if (timeString.charAt(0) == '{') {
                    includeStart = false;
                }

                boolean includeEnd = false;
                if (timeString.charAt(timeString.length() - 1) == ']') {
                    includeEnd = true;
                } else if (timeString.charAt(timeString.length() - 1) == '}') {
                    includeEnd = false;
                }

                String tmp = timeString.substring(1, timeString.length() - 1);
                String[] parts = tmp.split("");
                if (parts.length == 2) {
                    try {
                        start = sdf.parse(parts[0] + "").getTime();
                        if (!includeStart) {
                            // An excluded start day moves the start forward one day. 1000 * 3600 *
                            // 24 is 86,400,000 ms, which still fits in an int.
                            start += 1000 * 3600 * 24;
                        }

                        end = sdf.parse(parts[1] + "").getTime();
                        if (includeEnd) {
                            // An included end day moves the end forward one day, so the half-open
                            // test below covers that whole day: with bounds d1 and d2, square
                            // brackets give [d1, d2 + 1 day) and curly ones give [d1 + 1 day, d2).
                            end += 1000 * 3600 * 24;
                        }
                    } catch (ParseException e) {
                        end = -1;
                        start = -1;
                    }
                }
            }
            if (start > 0 && end > 0) {
                for (int i = 0; reminders != null && i < reminders.size(); i++) {
                    // Programme start times are in seconds; multiplying by 1000L as a long gives
                    // milliseconds for comparison with the bounds.
                    long startTime = ((Reminder) reminders.get(i)).getProgramme().getStartTime() * 1000L;
                    if (startTime >= start && startTime < end && ((Reminder) reminders.get(i)).getStatus() == ReminderStatus.UPCOMING) {
                        resultList.add(((Reminder) reminders.get(i)));
                    }
                }
            } else {
                for (int i = 0; reminders != null && i < reminders.size(); i++) {
                    if (((Reminder) reminders.get(i)).getStatus() == ReminderStatus.UPCOMING) {
                        resultList.add(((Reminder) reminders.get(i)));
                    }
                }
            }
            return resultList;
        }
    }

    /**
     * Creates a list under a fresh random UUID, stores its title and its channel ids, and appends
     * the id to the index so a later getChannelCatalogs includes it. Each set rewrites the
     * serviceLists file, so this writes it three times.
     */
    @Override
    public Catalog createServiceList(String title, List channels) {
        Catalog result = null;

        String id = UUID.randomUUID().toString();
        result = new Catalog(id, title, title, "ChannelCatalog");
        result.setUrl("zw:channelcatalogs/" + id + "/channels?type=subscriber");

        result.setChildren(new ArrayList<Item>(channels));

        StringBuilder sb = new StringBuilder();

        // Each id gets a trailing separator: channel ids 5 and 9 are stored as 5/%/9/%/.
        for (int i = 0; i < channels.size(); i++) {
            sb.append(((Channel) channels.get(i)).getId() + "/%/");
        }

        this.set("serviceLists", "favoritecatalog." + result.getId() + ".title", result.getTitle().toString());
        this.set("serviceLists", "favoritecatalog." + result.getId() + ".items", sb.toString());
        // Defaulting to an empty string lets the very first list create the index.
        String values = this.get("serviceLists", "favoritecatalog.items", "");
        values += result.getId() + "/%/";
        this.set("serviceLists", "favoritecatalog.items", values);

        new StringBuilder("DeviceHander.createServiceList saving uiid: [").append(result.getId()).append("] title: [").append((Object) result.getTitle()).append("], items: [")
                .append(result.getId()).append("] items: [").append((Object) sb).append("]");

        return result;
    }

    @Override
    public void updateServiceList(Catalog servicelist) {
        new StringBuilder("DeviceHander.updateServiceList: title: ").append((Object) servicelist.getTitle()).append("").append(servicelist.getId());

        this.set("serviceLists", "favoritecatalog." + servicelist.getId() + ".title", servicelist.getTitle().toString());

        StringBuilder sb = new StringBuilder();
        servicelist.loadChildren();
        int nrItems = servicelist.getFilteredChildren().size();
        if (nrItems > 0) {
            for (int i = 0; i < servicelist.getFilteredChildren().size(); i++) {
                sb.append(((Item) servicelist.getFilteredChildren().get(i)).getId() + "/%/");
            }

            this.set("serviceLists", "favoritecatalog." + servicelist.getId() + ".items", sb.toString());
        } else
            throw new IllegalStateException("This should not happen");
    }

    @Override
    public void deleteServiceList(Catalog servicelist) {
        new StringBuilder("DeviceHander.updateServiceList: title: ").append((Object) servicelist.getTitle()).append("").append(servicelist.getId());

        this.set("serviceLists", "favoritecatalog." + servicelist.getId() + ".title", null);
        this.set("serviceLists", "favoritecatalog." + servicelist.getId() + ".items", null);

        List<String> list = new ArrayList<String>(Arrays.asList(this.get("serviceLists", "favoritecatalog.items").split("/%/")));
        list.remove(servicelist.getId());

        StringBuilder sb = new StringBuilder();

        for (String id : list) {
            sb.append(id + "/%/");
        }

        this.set("serviceLists", "favoritecatalog.items", sb.toString());
    }

    @Override
    public void updateServiceListsOrder(Catalog servicelist) {
        StringBuilder sb = new StringBuilder();

        servicelist.loadChildren();
        for (Object child : servicelist.getFilteredChildren()) {
            sb.append(((Item) child).getId() + "/%/");
        }
        this.set("serviceLists", "favoritecatalog.items", sb.toString());
    }

    @Override
    public String getActiveServiceList() {
        // The id of the active list as stored, or null when none has been set.
        return this.get("serviceLists", "favoritecatalog.active");
    }

    @Override
    public void setActiveServiceList(Catalog list) {
        this.set("serviceLists", "favoritecatalog.active", list.getId());
    }
    ///////////////////////////////////////////////////////////
    /// End of Methods for Service lists request
    ///////////////////////////////////////////////////////////

    @Override
    public void setBookmark(Item item, int pos) {
        // Only assets and recordings get bookmarks; any other item is ignored. The bookmarks
        // component keeps one key per item id holding its position, plus a "bookmarks" key listing
        // ids with the most recent first.
        if (item instanceof Asset || item instanceof Recording) {
            new StringBuilder("DeviceHandler.setBookmark: ").append(item.getId()).append(" with position: ").append(pos);

            // Goes through the first registered storage interface rather than calling this
            // object's set directly.
            KeyValueStore p = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0];

            String keys = p.get("bookmarks", "bookmarks");
            List<String> keylist = null;
            if (keys == null) {
                keylist = new ArrayList<String>();
            } else {
                keylist = new ArrayList<String>(Arrays.asList(keys.split("/%/")));
            }

            String bookmarkKey = "" + item.getId();
            // Removing first means a re-bookmarked item moves to the front instead of appearing
            // twice.
            if (keylist.contains(bookmarkKey)) {
                keylist.remove(bookmarkKey);
            }

            // A position of zero or less clears the bookmark: its key is removed and the id stays
            // out of the list.
            if (pos > 0) {
                keylist.add(0, bookmarkKey);
                p.set("bookmarks", bookmarkKey, Integer.toString(pos));
            } else {
                p.set("bookmarks", bookmarkKey, null);
            }

            // Caps the list at 99 ids: when an insert brings it to 100, the oldest id at the end
            // loses both its key and its place. With 99 ids stored, adding a new one makes 100 and
            // the last one is evicted.
            if (keylist.size() >= 100 && pos > 0) {
                p.set("bookmarks", keylist.get(keylist.size() - 1), null);
                keylist.remove(keylist.size() - 1);
            }
            // The capacity passed here is only a size hint for the builder.
            StringBuilder sb = new StringBuilder((bookmarkKey.length() + 3) * keylist.size());
            for (String s : keylist) {
                sb.append(s + "/%/");
            }
            p.set("bookmarks", "bookmarks", sb.toString());
        }
    }

    @Override
    public int getBookmark(Item item) {
        // Returns -1 when the item has no bookmark or the stored text is not a number. Any
        // exception, including one from the registry lookup, is printed and also gives -1.
        int pos = -1;

        try {
            KeyValueStore p = HandlerRegistry.getInstance().getPersistentStorageInterfaces()[0];
            String posString = p.get("bookmarks", "" + item.getId(), "-1");
            pos = Integer.parseInt(posString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pos;
    }

    @Override
    public EntitlementResult isEntitled(Object feature) {
        EntitlementResult result = EntitlementResult.ok;
        if (feature instanceof FeatureName) {
            FeatureName fn = (FeatureName) feature;

            if (fn == FeatureName.none)
                result = EntitlementResult.ok;
            if (fn == FeatureName.fSearch)
                result = EntitlementResult.noLicense;
            if (fn == FeatureName.fRemoteControl)
                result = EntitlementResult.noLicense;
        }
        return result;
    }

    @Override
    public void startPlayback(Item item) {

    }

    @Override
    public void pausePlayback(Item item, String s) {

    }

    @Override
    public void stopPlayback(Item item, String s) {

    }

    @Override
    public Program getHousehold() {
        return household;
    }

    @Override
    public Program login() {
        String id = UUID.randomUUID().toString();
        int minAge = Integer.parseInt(Settings2.getConfig("options.agerating.default", "18"));
        this.household = new Program(id, "Example", "Example", "Example", "1234", false, null, 0, minAge);

        String profileId = UUID.randomUUID().toString();
        ProgramInfo profile = new ProgramInfo(profileId, "HH_Example", null, "", "");
        List<ProgramInfo> list = new ArrayList<ProgramInfo>();
        list.add(profile);
        this.household.setCommunities(list);

        return this.household;
    }

    @Override
    public Program login(String userName, String hashCode) {
        return null;
    }

    @Override
    public Program login(String ssoToken) {
        return null;
    }

    @Override
    public boolean termsAndConditionsApprovalNeeded() {
        return false;
    }

    @Override
    public boolean termsAndConditionsUpdated() {
        return false;
    }

    @Override
    public boolean diagnosticsAndAnalyticsApprovalNeeded() {
        return false;
    }

    @Override
    public void approveTermsAndConditions(Boolean approved) {

    }

    @Override
    public void approveDiagnosticsAndAnalytics(Boolean approved) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void resetAccount(boolean resetPin) {

    }

    @Override
    public void updateHousehold(Program household, HouseholdSetting setting) {

    }

    @Override
    public void unregisterDevice(Program unregisterTarget, Device device) {

    }

    @Override
    public boolean isSupported(HouseholdSetting setting) {
        return setting == HouseholdSetting.MASTERPIN ? true : false;
    }

    @Override
    public void addRecentSearch(String s) {
        this.loadRecentSearches();

        //filter search list
        int index = -1;
        for (int i = 0; i < recentSearchList.size(); i++) {
            if (recentSearchList.get(i).equalsIgnoreCase(s)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            recentSearchList.remove(index);
        }

        // When 20 entries remain after removing duplicates, the oldest is dropped so the insert
        // keeps the count at 20.
        if (recentSearchList.size() >= 20) {
            recentSearchList.remove(recentSearchList.size() - 1);
        }
        recentSearchList.add(0, s);

        // Writes every entry to every storage interface under recentSearch0, recentSearch1 and so
        // on, index 0 being the newest.
        if (recentSearchList != null && recentSearchList.size() > 0) {
            for (int i = 0; i < recentSearchList.size(); i++) {

                KeyValueStore[] stores = HandlerRegistry.getInstance().getPersistentStorageInterfaces();
                for (KeyValueStore p : stores) {
                    p.set("recentSearches", "recentSearch" + i, recentSearchList.get(i));
                }
            }
        }
    }

    @Override
    public List getRecentSearches() {
        this.loadRecentSearches();
        return recentSearchList;
    }

    /**
     * Loads only once: reads recentSearch0 upward, taking the first non-null value among the
     * storage interfaces in their order, and stops at the first index none of them has, so a gap
     * ends the list.
     */
    private void loadRecentSearches() {
        if (recentSearchList == null) {
            recentSearchList = new ArrayList<String>(20);

            for (int i = 0; i < 20; i++) {
                String data = null;
                KeyValueStore[] stores = HandlerRegistry.getInstance().getPersistentStorageInterfaces();
                for (KeyValueStore p : stores) {
                    if (data != null) {
                        break;
                    }
                    data = p.get("recentSearches", "recentSearch" + i);
                }
                if (data == null) {
                    break;
                }
                recentSearchList.add(data);
            }
        }
    }

    @Override
    public void clearRecentSearches() {
        if (recentSearchList != null) {
            recentSearchList = null;
            for (int i = 0; i < 20; i++) {
                KeyValueStore[] stores = HandlerRegistry.getInstance().getPersistentStorageInterfaces();
                for (KeyValueStore p : stores) {
                    p.set("recentSearches", "recentSearch" + i, null);
                }
            }

        }
    }

    @Override
    public Image getImage(Item item, boolean large) {
        return null;
    }

    @Override
    public BackgroundTask preload(BackgroundTask backgroundTask, String s, Time time) {
        return null;
    }

    @Override
    public android.support.v4.content.CursorLoader getCursorLoader(String s, long l, long l1, ArrayList arrayList, ArrayList arrayList1) {
        return null;
    }

    /**
     * Runs on the initialize notification. Only when the first licensing interface grants
     * fReminders does it create the scheduler and queue loadReminders after five seconds;
     * otherwise no reminder work is ever scheduled.
     */
    public void initReminderMgmtInterface() {
        if (HandlerRegistry.getInstance().getLicensingInterfaces() != null && HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null) {
            if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fReminders) == EntitlementResult.ok) {
                this.reminderExecutor = Executors.newSingleThreadScheduledExecutor();
                this.reminderFuture = this.reminderExecutor.schedule(reminderCheckTask, 5, TimeUnit.SECONDS);
            }
        }
    }

    public void loadReminders() {
        // Replaces the in-memory list from storage and announces a content change while holding
        // the lock, then runs a check, which sets alarms and re-arms the timer. checkReminders
        // takes the lock again on its own.
        synchronized (reminderLock) {
            reminders = this.listReminders();
            NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
        }
        this.checkReminders();
    }

    /**
     * Cancels both pending tasks, interrupting them if running, and shuts the scheduler down;
     * reset calls this.
     */
    public void reminderMgmtInterfaceShutdown() {
        if (this.changeFuture != null) {
            this.changeFuture.cancel(true);
        }
        if (this.reminderFuture != null) {
            this.reminderFuture.cancel(true);
        }
        if (this.reminderExecutor != null) {
            this.reminderExecutor.shutdown();
        }

    }

    @Override
    public Reminder createReminder(ChannelEvent channelEvent, int startOffset, int endOffset) {
        return new Reminder(channelEvent, startOffset, endOffset);
    }

    @Override
    public Reminder getReminder(Event event) {
        // Matches the programme id against the event id; null when nothing matches or reminders
        // have not been loaded.
        synchronized (reminderLock) {
            for (int i = 0; reminders != null && i < reminders.size(); i++) {
                if (((Reminder) reminders.get(i)).getProgramme().getId().equals(event.getId())) {
                    return (Reminder) reminders.get(i);
                }
            }
            return null;
        }
    }

    @Override
    public void add(Reminder reminder) {
        new StringBuilder("DeviceHander.add(Reminder) saving id: [").append(reminder.getId()).append("]");
        synchronized (reminderLock) {
            if (reminders != null) {
                // listReminders later parses this uri: its second path segment must match a
                // channel, and its fourth is set back on the event.
                this.set("reminders", "remindercatalog." + reminder.getId(), reminder.getChannelEventUri());
                this.set("reminders", "remindercatalog." + reminder.getId() + ".beforeTime", "" + reminder.getStartOffset());
                this.set("reminders", "remindercatalog." + reminder.getId() + ".afterTime", "" + reminder.getEndOffset());
                // Uses the Serializable overload of set; listReminders reads it back through
                // deserialize.
                this.set("reminders", "remindercatalog." + reminder.getId() + ".event", new Event(reminder.getProgramme()));

                String values = this.get("reminders", "remindercatalog.list", "");
                values += reminder.getId() + "/%/";
                this.set("reminders", "remindercatalog.list", values);
                reminders.add(reminder);

                NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
            }
        }
        this.checkReminders();
    }

    @Override
    public void remove(Reminder reminder) {
        if (reminder != null) {
            new StringBuilder("DeviceHander.remove(Reminder): ").append(reminder.getId());
            synchronized (reminderLock) {
                if (reminders != null) {
                    this.set("reminders", "remindercatalog." + reminder.getId(), null);
                    this.set("reminders", "remindercatalog." + reminder.getId() + ".beforeTime", null);
                    this.set("reminders", "remindercatalog." + reminder.getId() + ".afterTime", null);
                    this.set("reminders", "remindercatalog." + reminder.getId() + ".event", null);

                    this.removeFromReminderList(reminder.getId());

                    // Removes the first element equal to the given reminder.
                    reminders.remove(reminder);

                    Context appContext = AndroidUtility.getAppContext();
                    Intent intent = new Intent(appContext, TwinTVBroadcastReceiver.class);
                    intent.setData(Uri.parse("reminder://" + reminder.getId()));
                    intent.putExtra("title", Application.getString(UiString.popupReminderTitle));

                    // The extras mirror those set in checkReminders; only the receiver class, the
                    // data uri and request code 0 decide which pending alarm is matched, since
                    // extras take no part in PendingIntent matching.
                    intent.putExtra("body", reminder.getProgramme().getStartTimeAsTime().format("") + " - " + reminder.getProgramme().getEndTimeAsTime().format("") + " "
                            + reminder.getProgramme().getName() + " @ " + reminder.getProgramme().getChannel().getTitle());
                    intent.putExtra("eventStart", reminder.getProgramme().getStartTime() * 1000L);
                    intent.putExtra("reminderEnd", Math.min(reminder.getProgramme().getStartTime() + reminder.getEndOffset(), reminder.getProgramme().getEndTime()) * 1000L);

                    PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                    // Cancelling an alarm that was never set has no effect.
                    alarmManager.cancel(sender);

                    NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
                }
            }
        }
    }

    /**
     * Rebuilds remindercatalog.list without the first occurrence of the id, keeping the trailing
     * separator after each remaining id.
     */
    private void removeFromReminderList(String remId) {
        List<String> list = new ArrayList<String>(Arrays.asList(this.get("reminders", "remindercatalog.list").split("/%/")));
        list.remove(remId);

        StringBuilder sb = new StringBuilder();

        for (String id : list) {
            sb.append(id + "/%/");
        }

        this.set("reminders", "remindercatalog.list", sb.toString());
    }

    /**
     * Rebuilds Reminder objects from storage. Each listed id needs its uri, its serialized event
     * and a channel whose url has the same second path segment as the uri. Ids lacking the event
     * or the channel are pruned from the stored list; ids with no uri are skipped but stay listed.
     * The result is sorted with reminderComparator.
     */
    public List listReminders() {
        List<Reminder> list = new ArrayList<Reminder>();

        String reminderList = this.get("reminders", "remindercatalog.list");
        if (reminderList != null) {
            String[] reminderIds = reminderList.split("/%/");

            ContentReference cr = new ContentReference("");

            // Channels come from the first content interface; only Channel items take part in the
            // match.
            ContentLoader loader = HandlerRegistry.getInstance().getContentInterfaces(cr)[0];
            List<Item> items = loader.getItems(cr);
            // offsets keep the previous entry's value when an entry has none stored
            int startOffset = 0, endOffset = 0;
            for (int i = 0; i < reminderIds.length; i++) {
                String eventData = this.get("reminders", "remindercatalog." + reminderIds[i]);
                if (eventData != null) {
                    ContentReference eventCr = new ContentReference(eventData);

                    String startOffsetStr = this.get("reminders", "remindercatalog." + reminderIds[i] + ".beforeTime");
                    if (startOffsetStr != null) {
                        startOffset = Integer.parseInt(startOffsetStr);
                    }
                    String endOffsetStr = this.get("reminders", "remindercatalog." + reminderIds[i] + ".afterTime");
                    if (endOffsetStr != null) {
                        endOffset = Integer.parseInt(endOffsetStr);
                    }

                    List<Event> eventList = null;
                    try {
                        Event e = (Event) deserialize(this.get("reminders", "remindercatalog." + reminderIds[i] + ".event"));
                        eventList = new ArrayList<Event>();
                        eventList.add(e);
                    } catch (Exception e1) {
                        // eventList stays null, the entry is dropped below
                    }
                    String channelId = eventCr.getPath().getSecond();
                    Channel channel = null;
                    // Stops at the first channel whose url matches.
                    for (int j = 0; j < items.size() && channel == null; j++) {
                        if (items.get(j) instanceof Channel) {
                            ContentReference catRef = new ContentReference(((Channel) items.get(j)).getUrl());
                            if (catRef.getPath().getSecond().equals(channelId)) {
                                channel = (Channel) items.get(j);
                            }
                        }
                    }
                    // Pruning rewrites the stored list, but the loop keeps using the ids array
                    // read before it started, so its iteration is unaffected.
                    if (eventList == null || eventList.size() != 1 || channel == null) {
                        this.removeFromReminderList(reminderIds[i]);
                    } else {
                        Event event = eventList.get(0);
                        event.setBytes(eventCr.getPath().getFourth());

                        // Offsets are those read for this entry, or carried over from an earlier
                        // entry as noted above.
                        Reminder rem = new Reminder(new ChannelEvent(event, channel, 0), startOffset, endOffset);
                        rem.setBytes(reminderIds[i]);

                        list.add(rem);
                    }
                }
            }

            Collections.sort(list, reminderComparator);
        }
        return list;
    }

    /**
     * One pass over the loaded reminders: ACTIVE ones get a popup on the UI thread, EXPIRED ones
     * are removed, UPCOMING ones get a wake-up alarm. Then the list is re-sorted and the next
     * check scheduled, all while holding reminderLock; remove takes the same lock again, which
     * Java allows because monitors are reentrant.
     */
    final void checkReminders() {
        boolean useAsyncNotify = false;
        synchronized (reminderLock) {
            long now = System.currentTimeMillis();
            if (this.reminders != null) {
                Reminder r = null;
                for (int i = 0; i < this.reminders.size(); i++) {
                    r = (Reminder) this.reminders.get(i);
                    if (r.getStatus() == ReminderStatus.ACTIVE) {
                        // Once any reminder is active, per-reminder change notifications stop for
                        // the rest of the pass, and a single content-changed notification is
                        // posted after the loop instead.
                        AndroidUtility.getCurrentActivity().runOnUiThread(new PlaybackReminderRunnable(this, r));
                        useAsyncNotify = true;
                    } else if (r.getStatus() == ReminderStatus.EXPIRED) {
                        this.remove(r);
                        // the next reminder has moved into this index
                        i--;
                    } else if (r.getStatus() == ReminderStatus.UPCOMING) {
                        Context appContext = AndroidUtility.getAppContext();

                        Intent intent = new Intent(appContext, TwinTVBroadcastReceiver.class);
                        intent.setData(Uri.parse("reminder://" + r.getId()));
                        intent.putExtra("title", Application.getString(UiString.popupReminderTitle));

                        intent.putExtra("body", r.getProgramme().getStartTimeAsTime().format("") + " - " + r.getProgramme().getEndTimeAsTime().format("") + " " + r.getProgramme().getName()
                                + " @ " + r.getProgramme().getChannel().getTitle());
                        intent.putExtra("eventStart", r.getProgramme().getStartTime() * 1000L);
                        // The window ends at start plus end offset, capped at the programme end:
                        // start 1000 s, offset 600 s and end 1300 s give 1,300,000 ms.
                        intent.putExtra("reminderEnd", Math.min(r.getProgramme().getStartTime() + r.getEndOffset(), r.getProgramme().getEndTime()) * 1000L);

                        // FLAG_UPDATE_CURRENT keeps one PendingIntent per reminder uri and
                        // refreshes its extras, and setting an alarm for a matching PendingIntent
                        // replaces the earlier one, so repeated checks do not stack alarms.
                        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        // From API 19 plain set may be deferred by the system, so setExact is used
                        // to fire on time; earlier versions deliver set at the requested time.
                        if (Build.VERSION.SDK_INT >= 19) {
                            // Fires at programme start minus the start offset, converted to ms:
                            // start 10,000 s with offset 300 s fires at 9,700,000 ms.
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, (r.getProgramme().getStartTime() - r.getStartOffset()) * 1000L, sender);
                        } else
                            alarmManager.set(AlarmManager.RTC_WAKEUP, (r.getProgramme().getStartTime() - r.getStartOffset()) * 1000L, sender);
                    }
                    if (useAsyncNotify == false) {
                        // post a changed notification
                        NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_REMINDER_CHANGED, new Pair(NotificationKey.item, r)));
                    }
                }
                // Statuses may have changed during the pass, and scheduleNextCheck reads index 0
                // first.
                Collections.sort(this.reminders, reminderComparator);
            }
            if (useAsyncNotify) {
                NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
            }

            this.scheduleNextCheck();
        }
    }

    /**
     * Works in epoch seconds. The first reminder gives the candidate, its end plus end offset if
     * active or its start minus start offset otherwise; then the first later reminder that is
     * upcoming or active may only move it earlier, and the scan stops there. Now 1000, first
     * active ending 1500 with offset 60, next upcoming at 1300 with offset 120: 1560, then 1180,
     * so the check runs in 180 s.
     */
    private void scheduleNextCheck() {
        synchronized (reminderLock) {
            long nextTs = System.currentTimeMillis() / 1000;
            long oldTime = nextTs;
            if (reminders != null && reminders.size() > 0) {
                if (((Reminder) reminders.get(0)).getStatus() == ReminderStatus.ACTIVE) {
                    nextTs = ((Reminder) reminders.get(0)).getProgramme().getEndTime() + ((Reminder) reminders.get(0)).getEndOffset();
                } else {
                    nextTs = ((Reminder) reminders.get(0)).getProgramme().getStartTime() - ((Reminder) reminders.get(0)).getStartOffset();
                }
                for (int i = 1; i < reminders.size(); i++) {
                    if (((Reminder) reminders.get(i)).getStatus() == ReminderStatus.UPCOMING) {
                        if (((Reminder) reminders.get(i)).getProgramme().getStartTime() - ((Reminder) reminders.get(i)).getStartOffset() < nextTs) {
                            nextTs = ((Reminder) reminders.get(i)).getProgramme().getStartTime() - ((Reminder) reminders.get(i)).getStartOffset();
                        }
                        break;
                    } else if (((Reminder) reminders.get(i)).getStatus() == ReminderStatus.ACTIVE) {
                        if (((Reminder) reminders.get(i)).getProgramme().getEndTime() + ((Reminder) reminders.get(i)).getEndOffset() < nextTs) {
                            nextTs = ((Reminder) reminders.get(i)).getProgramme().getEndTime() + ((Reminder) reminders.get(i)).getEndOffset();
                        }
                        break;
                    }
                }
            }

            // Cancelled without interrupting, because this method may be running inside that very
            // task.
            if (changeFuture != null) {
                changeFuture.cancel(false);
            }
            // With no reminders, or a target exactly equal to now, nothing is scheduled until
            // something else calls checkReminders. A target already past is moved to one second
            // ahead, so an overdue reminder is checked again in 1 s.
            if (oldTime != nextTs) {
                if (nextTs <= oldTime) {
                    nextTs = oldTime + 1;
                }
                Log.i("TWINTV", "IViewHandler.updateReminderChangeTimeout: next update in seconds: " + (nextTs - oldTime));

                changeFuture = reminderExecutor.schedule(changeCheckTask, nextTs - oldTime, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * The initial load, queued once by initReminderMgmtInterface.
     */
    Runnable reminderCheckTask = new Runnable() {
        @Override
        public void run() {
            loadReminders();
        }
    };

    /**
     * The timed re-check queued by scheduleNextCheck; each run schedules the next one in turn.
     */
    Runnable changeCheckTask = new Runnable() {
        @Override
        public void run() {
            checkReminders();
        }
    };

    @Override
    public boolean onNotification(Notification notification) {
        // Reacts only to the initialize notification that getInstance subscribes to, and returns
        // false in every case.
        if (notification.getType() == NotificationType.NTF_INITIALIZE) {
            this.initReminderMgmtInterface();
        }

        return false;
    }
}
