/*
 * Implements household login, entitlement checks, playback leases, playback URL lookup and content
 * search against two HTTP JSON services: one driven by cmd parameters on the espial.root URL and
 * one REST service under tele2.root plus tele2.ottservice. A single instance holds the session
 * state: an auth token with its expiry, the household Program, the subscribed channel map, the VOD
 * URL map, and expiring caches of purchases, purchased assets and prices. Command requests go
 * through sendRequestWithRetry, which parses the JSON into maps and lists and turns nonzero
 * statuses into HandlerException; for statuses 101 and 9110 it logs in again and retries once. A
 * login fills the household and channels and starts polling tasks on the shared handler; these
 * refresh the purchase and asset caches that isEntitled and getPlaybackUrl read. startPlayback
 * stores one playback lease on the device and schedules its renewal shortly before expiry, and
 * stopping or resetting cancels it.
 */
package com.lormeno.twintv.data2.handlers;

import static com.lormeno.twintv.data.context.NetworkUtils.queryParam;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UnrestrictedItem;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.DeviceUtils;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.api.PlaybackUrlProvider;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Feature;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.TriState;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.data2.async.ExpiringCache;
import com.lormeno.twintv.ui.util.DisplayUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EspialHandler
    implements HouseholdManager, PlaybackManager, ContentLoader, PlaybackUrlProvider {

  /**
   * Singleton created on the first getInstance call and dropped by reset, which first cancels any
   * stored playback lease.
   */
  private static   EspialHandler        instance = null;
  /**
   * Shared handler that receives the lease renewal and the purchase and asset polling runnables
   * through postDelayed, and from which cancelLease removes the renewal.
   */
  static Handler handler  = AndroidUtility.getMainHandler();

  /**
   * Milliseconds taken off a lease's remaining lifetime, so the renewal runs before the server
   * lets the lease lapse.
   */
  static  int      renewMarginMs = 10000;
  /**
   * Channel subscription states keyed by the channel id string from the channel list. It is null
   * until loadChannels runs, and resetAccount or a failed stored-credential login set it back to
   * null, which makes the next loadChannels fetch again.
   */
  private Map      subscribedChannels = null;
  /**
   * Per-event VOD play URLs. getVodPlayUrl creates the map on first use, and entries are kept for
   * the life of the instance.
   */
  private Map      vodUrls       = null;
  /**
   * Device list that fetchDevices fills only while login handles the maximum-devices failure. It
   * is handed to the household and then set back to null.
   */
  private List     devices       = null;

  private Map cache = new HashMap();
  /**
   * An active account purchase: its identifier and the millisecond window, with one minute cut
   * from the end, during which loadPurchases keeps it cached.
   */
  private static class EspialTimerState {

    String url;
    long   startTime;
    long   endTime;
  }
  /**
   * Per-channel record: the channel id, whether the account is subscribed, and the live playback
   * URL once getPlaybackUrl has fetched it.
   */
  private static class EspialCallState {
    String url;
    boolean subscribed;
    String playbackUrl;
  }
  /**
   * A purchased, priced VOD asset as stored in assetCache. It holds the purchase id, a window from
   * purchase time to license end minus one minute, the cancel window, the price and the resolved
   * Asset.
   */
  private static class EspialAssetState {

    String name;
    long   startTime;
    long   endTime;
    long   duration;
    Float  score;
    Asset  asset;
  }
  /**
   * Active purchases keyed by purchase identifier, each living for its remaining window.
   * purchaseCacheExpiry is the earliest time loadPurchases may fetch again, and 0 forces the next
   * call to fetch.
   */
  private ExpiringCache purchaseCache     = new ExpiringCache();
  private long          purchaseCacheExpiry = 0;
  /**
   * Purchased priced assets keyed by asset id. assetCacheExpiry plays the same role for
   * getCachedAssets, with a one-minute refresh interval.
   */
  private ExpiringCache assetCache        = new ExpiringCache();
  private long          assetCacheExpiry    = 0;
  /**
   * Parsed media prices keyed by media id, each kept five minutes; fetchMediaPrice and fetchPrices
   * both use it.
   */
  private ExpiringCache priceCache = new ExpiringCache();

  /**
   * Command-service auth token and its expiry, compared with System.currentTimeMillis. The initial
   * 0 makes the first getAuthToken call fetch a token.
   */
  private String  authToken       = null;
  private long    authTokenExpiry = 0;
  /**
   * Current household, or null when nobody is logged in. fetchAccountProperties,
   * updateAccountProperties, fetchDevices and diagnosticsAndAnalyticsApprovalNeeded read it
   * without a null check, so they need a logged-in household.
   */
  Program household     = null;
  /**
   * Last pincode and age rating known to be stored on the server. updateHousehold compares against
   * them to skip requests for unchanged values.
   */
  private String  pincode         = null;
  private String  parconRating    = null;

  /**
   * Purchase poll: runs loadPurchases and re-posts itself one second later. loadPurchases returns
   * at once until purchaseCacheExpiry, so the network fetch happens about every 30 minutes, or on
   * the next tick after a failure has reset the expiry to 0.
   */
  private class EspialPollRunnable implements Runnable {
    public void run() {
      loadPurchases();
      handler.postDelayed(refreshTask, 1000);
    }
  }
  /**
   * Asset poll with the same pattern around getCachedAssets, so the purchased media fetch repeats
   * about once a minute while the posts keep running.
   */
  private class EspialRetryRunnable implements Runnable {
    public void run() {
      getCachedAssets();
      handler.postDelayed(syncTask, 1000);
    }
  }
  /**
   * Lease renewal: renews the stored lease if there is one. renewLease then posts this task again,
   * so renewals chain until cancelLease removes the pending callback; a failure is only printed,
   * which ends the chain.
   */
  private class AccountFetchRunnable implements Runnable {
    public void run() {
      try {
        TypedReference lease = getStoredLease();
        if (lease != null) {
          renewLease(lease);
        }
      } catch (HandlerException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each runnable exists once per instance, so removeCallbacks can find the exact object that
   * postDelayed queued.
   */
  Runnable refreshTask     = new EspialPollRunnable();
  Runnable syncTask        = new EspialRetryRunnable();
  Runnable leaseRenewTask  = new AccountFetchRunnable();

  /**
   * Renews the lease with the channel or VOD renew command chosen by its type. It stores the lease
   * value the server returns and schedules the next renewal from the server's expiry and current
   * time.
   */
  void renewLease(TypedReference lease)
      throws HandlerException {
    String root = Settings2.getConfig("espial.root", null);
    String url = root + (lease.type == ContentType.channel ?
        "?cmd=tv_play_lease_renew" : "?cmd=vod_play_lease_renew") +
        queryParam("lease", lease.value);

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }

    Map result = sendRequest(url, null, headers);
    Map lh = (Map) result.get("mediaPlayLease");

    // The lease value is overwritten and stored before scheduling, so the next renewal and any
    // cancel use the value the server just returned.
    lease.value = (String) lh.get("");
    storeLease(lease);

    long expiry = ((Long) lh.get("expiry")).longValue();
    long servertime = ((Long) result.get("")).longValue();

    // Both times come from the server reply, so the device clock does not affect the delay. For
    // example, expiry 1,000,600,000 and server time 1,000,000,000 give 600,000 − 10,000 = 590,000
    // ms.
    handler.postDelayed(leaseRenewTask, expiry - servertime - renewMarginMs);
  }

  /**
   * Private, so getInstance is the only way to obtain the handler.
   */
  private EspialHandler() {
  }

  public static EspialHandler getInstance() {
    if (instance == null) {
      instance = new EspialHandler();
    }

    return instance;
  }

  /**
   * Cancels the current playback lease before dropping the singleton. A failing cancel is printed,
   * and the instance is dropped anyway.
   */
  public static void reset() {
    try {
      if (instance != null) {
        instance.cancelPlaybackLease();
      }
    } catch (HandlerException e) {
      e.printStackTrace();
    }
    instance = null;
  }

  /**
   * Decides entitlement by testing the item's runtime type in turn; each matching test may set the
   * result, which starts at noLicense. Any exception, for example a null household during the
   * asset test, is printed and the result reached so far is returned.
   */
  @Override
  public EntitlementResult isEntitled(Object item) {
    EntitlementResult result = EntitlementResult.noLicense;
    try {
      // A feature name is entitled when it is FeatureName.none, or when the session option list
      // holds a feature with that name and the feature is enabled. A name not found in the list
      // stays noLicense.
      if ( item instanceof FeatureName) {
        if (item != FeatureName.none) {
          Feature feature = null;
          for (Feature e : (List<Feature>) SessionData.getInstance().getOptionList()) {
            if (((FeatureName) item).equals(e.getFeatureName())) {
              feature = e;
              break;
            }
          }
          result = EntitlementResult.ok;
          if (feature == null || !feature.isEnabled()) {
            result = EntitlementResult.noLicense;
          }
        } else {
          result = EntitlementResult.ok;
        }
      }
      if (item instanceof UnrestrictedItem) {
        result = EntitlementResult.ok;
      }
      if ( item instanceof Event) {
        result = EntitlementResult.ok;
      }
      // A channel is entitled only after loadChannels has filled the map and the entry for the
      // reference's second path segment is flagged subscribed.
      if ( item instanceof Channel) {
        if (subscribedChannels != null) {
          Channel c = (Channel) item;
          String cid = c.getContentReference().getPath().getSecond();
          EspialCallState cs = (EspialCallState) subscribedChannels.get(cid);
          if (cs != null && cs.subscribed) {
            result = EntitlementResult.ok;
          }
        }
      }
      // A product is entitled when purchaseCache returns an entry for the second path segment of
      // the product URL, as filled by loadPurchases.
      if ( item instanceof Product) {
        Product p    = (Product) item;
        String  pid  = new ContentReference(p.getUrl()).getPath().getSecond();
        EspialTimerState ts = (EspialTimerState) purchaseCache.get(pid);
        if (ts != null) {
          result = EntitlementResult.ok;
        }
      }
      // An asset passes if it was bought on its own (assetCache), is covered by a purchased
      // product (purchaseCache), or carries the free product while the household has no restricted
      // community. The last test dereferences household.
      if ( item instanceof Asset) {
        Asset asset = (Asset) item;
        if (isAssetPurchased(asset)) {
          result = EntitlementResult.ok;
        } else if (hasPurchasedProduct(asset)) {
          result = EntitlementResult.ok;
        } else if (isFvod(asset) && !household.hasRestrictedCommunity()) {
          result = EntitlementResult.ok;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Replaces any stored lease with a new one for the item. Channels and channel events get a
   * channel lease; playable events and assets get a VOD lease for the configured vendor. Items of
   * other types only lose their previous lease.
   */
  @Override
  public void startPlayback(Item mediaItem)
      throws HandlerException {
    try {
      TypedReference lease = getStoredLease();

      // Cancelling first keeps at most one stored lease and one pending renewal at a time.
      if (lease != null) {
        cancelLease(lease);
      }

      if (mediaItem instanceof Channel) {
        startChannelLease((Channel) mediaItem);
      } else if (mediaItem instanceof Event && ((Event) mediaItem).isPlayable()) {
        startVodLease(mediaItem.getId(),
            Settings2.getConfig("espial.vendorId", null));
      } else if ( mediaItem instanceof Asset) {
        startVodLease(mediaItem.getId(),
            Settings2.getConfig("espial.vendorId", null));
      } else if (mediaItem instanceof ChannelEvent) {
        startChannelLease(((ChannelEvent) mediaItem).getChannel());
      }
    } catch (final HandlerException e) {
      // A failure whose message starts with 4005 is shown as a long toast on the UI thread. Every
      // HandlerException is rethrown to the caller.
      if (e.getMessage().startsWith("4005")) {
        AndroidUtility.getCurrentActivity().runOnUiThread(new Runnable() {
          public void run() {
            Toast toast = Toast.makeText(AndroidUtility.getCurrentActivity(),
                e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
          }
        });
      } else {
        if (e.getMessage().startsWith("1316")) {
        }
      }
      throw e;
    }
  }

  @Override
  public void pausePlayback(Item arg0,
      String urlToDownload) {}

  /**
   * Stopping cancels the stored lease, if there is one.
   */
  @Override
  public void stopPlayback(Item mediaItem,
      String urlToDownload)
      throws HandlerException {
    cancelPlaybackLease();
  }

  public void cancelPlaybackLease()
      throws HandlerException {
    TypedReference lease = getStoredLease();

    if (lease != null) {
      cancelLease(lease);
    }
  }

  /**
   * Reads the lease stored under playerLicense / espial.playbackLease through DeviceHandler. Any
   * exception while reading or deserializing is printed and gives null, which callers treat as no
   * lease.
   */
  static TypedReference getStoredLease() {
    TypedReference result = null;
    try {
      result = (TypedReference) DeviceHandler
          .deserialize(DeviceHandler.getInstance().get("playerLicense", "espial.playbackLease"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Persists the lease through DeviceHandler; cancelLease passes null to clear it.
   */
  private static void storeLease(TypedReference lease) {
    DeviceHandler.getInstance().set("playerLicense", "espial.playbackLease", lease);
  }

  @Override
  public Program getHousehold() {
    return household;
  }

  /**
   * Restores a session from the persisted credentials without user input; with no stored
   * credentials it does nothing and returns the current household. sendRequestWithRetry also calls
   * it after a status 101 or 9110, before retrying the request.
   */
  @Override
  public Program login()
      throws HandlerException {

    String userName = Settings2.getPersistent("espial.userName", null);
    String password = Settings2.getPersistent("espial.password", null);

    if (userName != null && password != null) {

      ProgramInfo account = null;
      for (ProgramInfo e : (List<ProgramInfo>) SessionData.getInstance().getActiveItems()) {
        if (e.isEnabled() && e.getUrlPrefix().equals(userName) && e.getUrlSuffix().equals(password)) {
          account = e;
          break;
        }
      }

      // A guest profile whose stored credentials match an enabled active item gets a local
      // placeholder household holding only that item. No server request is made, and channels and
      // polling are not set up.
      if (SessionData.getInstance().getProfile().isGuestMode() && account != null) {
        int ageRating = Integer.parseInt(
            Settings2.getConfig("options.agerating.default", "18"));
        household = new Program("fakeGuestHH", "fake","fake",
            "guest", "1111", false, null, 0, ageRating);

        List acli = new ArrayList();
        acli.add(account);
        household.setCommunities(acli);
        household.setSecondaryState("False");

      } else {
        // requestLogin ignores status 100, so such a reply still arrives here and is judged only
        // by deviceAuthorized, which counts as false when absent.
        Map result = requestLogin(userName, password);

        household = null;
        Boolean authd = (result.get("deviceAuthorized") == null ? false :
            (Boolean) result.get("deviceAuthorized"));
        // Program fields carry the account data: name holds the pincode, duration holds the
        // parental age rating (the configured default, 18 if unset, when the server has none), and
        // channel holds the server's record of this device.
        if (authd) {
          createHousehold(userName, password);

          Map values = fetchAccountProperties();
          pincode = (String) values.get("pincode");
          parconRating = (String) values.get("parconRating");

          household.setName(pincode);
          if (parconRating == null) {
            parconRating = Settings2.getConfig("options.agerating.default", "18");
          }
          household
              .setDuration(Integer.parseInt(parconRating));

          Device deviceInfo = fetchDeviceInfo();
          household.setChannel(deviceInfo);

          // The server's device record is rewritten with the current name and model when it does
          // not match the running environment.
          if (deviceInfo != null && !deviceInfo.matchesEnvironment(false, false, false)) {
            updateDeviceInfo();
          }
        } else {
          // An unauthorized device loses its stored credentials and its cached account state, so
          // the next session needs an interactive login.
          Settings2.setPersistent("espial.userName", (String) null);
          Settings2.setPersistent("espial.password", (String) null);
          household = null;
          subscribedChannels = null;
          devices = null;
        }

        // Data usage consent becomes the secondary state True, False or Undefined. A known value
        // also switches general and transaction logging on the first logging interface.
        if (household != null) {
          Boolean dua = fetchDataUsageSetting(userName);
          String duas =
              (dua == null ? "Undefined" : (dua.booleanValue() ? "True" : "False"));
          household.setSecondaryState(duas);
          household.setDirty(false);
          if (dua != null) {
            HandlerRegistry.getInstance().getLoggingInterfaces()[0]
                .setLoggingEnabled(dua.booleanValue());
            HandlerRegistry.getInstance().getLoggingInterfaces()[0]
                .setTransactionLoggingEnabled(dua.booleanValue());
          }

          if (Settings2.getConfig("", "false").equals("true")) {
            setAgeRating("18");
          }
        }
        // Channels and polling are set up after either branch, even when the household was
        // cleared; scheduleRefresh itself skips a null or restricted household.
        loadChannels();
        scheduleRefresh();
      }
    }
    return household;
  }

  /**
   * Builds a fresh household whose description is a random UUID and whose name is the user name
   * without a leading vendor id and backslash. Its communities are a copy of the session items
   * with every enabled entry removed.
   */
  private void createHousehold(String userName, String password) {
    String description = UUID.randomUUID().toString();
    String name = userName;

    String envPrefix = Settings2.getConfig("espial.vendorId", null);
    if (envPrefix != null && userName.startsWith(envPrefix + "\\")) {
      name = userName.substring(envPrefix.length() + 1);
    }

    int ageRating = Integer.parseInt(
        Settings2.getConfig("options.agerating.default", "18"));
    household = new Program(description, name, name,
        password, null, false, null, 0, ageRating);
    List acli = new ArrayList(SessionData.getInstance().getItems());
    for (Iterator itr = acli.iterator(); itr.hasNext(); ) {
      ProgramInfo e = (ProgramInfo) itr.next();
      if (e.isEnabled()) {
        itr.remove();
      }
    }
    household.setCommunities(acli);
  }

  /**
   * Interactive login. A guest match gets the placeholder household, and its description and
   * synopsis are persisted as credentials. Any other user is authenticated against the
   * tele2.authroot service, and the returned pair is persisted and used for the command-service
   * login.
   */
  @Override
  public Program login(String userName,
      String password)
      throws HandlerException {

    ProgramInfo account = null;
    for (ProgramInfo e : (List<ProgramInfo>) SessionData.getInstance().getActiveItems()) {
      if (e.isEnabled() && e.getUrlPrefix().equals(userName) && e.getUrlSuffix().equals(password)) {
        account = e;
        break;
      }
    }

    if (SessionData.getInstance().getProfile().isGuestMode() && account != null) {
      int ageRating = Integer.parseInt(
          Settings2.getConfig("options.agerating.default", "18"));
      household = new Program("fakeGuestHH","fake","fake",
          "guest", "1111", false, null, 0, ageRating);

      List acli = new ArrayList();
      acli.add(account);
      household.setCommunities(acli);
      household.setSecondaryState("False");

      Settings2.setPersistent("espial.userName", household.getDescription());
      Settings2.setPersistent("espial.password", household.getSynopsis());

    } else {
      // authenticate throws with the service status, or with -1 when the reply is missing or
      // unparsable, so a rejected login leaves the persisted credentials untouched.
      String[] up = authenticate(userName, password);

      Settings2.setPersistent("espial.userName", up[0]);
      Settings2.setPersistent("espial.password", up[1]);

      Map result = requestLogin(up[0], up[1]);

      Boolean authd = (result.get("deviceAuthorized") == null ? false :
          (Boolean) result.get("deviceAuthorized"));
      // An unauthorized device is registered with a request that ignores status 1913. Status 1912
      // instead makes the method load the account's device list into the household's genres and
      // then fail with the maximum-devices error. Any other failure is rethrown.
      if (!authd) {
        try {
          sendRequest(
              Settings2.getConfig("espial.root", null) + "" +
                  queryParam("device", DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity())) +
                  queryParam("devname", AndroidUtility.getDeviceName()) +
                  queryParam("devmdlost", "GOOGLE_ANDROID") +
                  queryParam("devosver", Build.VERSION.RELEASE) +
                  queryParam("", Build.MODEL) +
                  queryParam("", DisplayUtils.isTablet() ? "TABLET" : "SMART_PHONE") +
                  queryParam("", "UNKNOWN") +
                  queryParam("cadrm", ""), new long[]{1913}, null);
        } catch (HandlerException e) {
          e.printStackTrace();
          if (e.getMessage() != null && e.getMessage().equals("1912")) {

            createHousehold(userName, password);

            try {
              fetchDevices();
              household.setGenres(devices);
            } catch (HandlerException e2) {
              e2.printStackTrace();
              household.setGenres((List) null);
              throw new HandlerException(ErrorCode.undefined.getText());
            } finally {
              // devices is reset in every outcome, so it holds data only while this failure is
              // handled.
              devices = null;
            }

            throw new HandlerException(
                ErrorCode.OperatorModuleException_MaxNumberOfDevicesRegistered.getText());
          }
          throw e;
        }
      }

      // From here the flow matches the stored-credential login: household, account properties,
      // device record, data usage consent, channels and polling.
      createHousehold(userName, password);

      Map values = fetchAccountProperties();
      pincode = (String) values.get("pincode");
      parconRating = (String) values.get("parconRating");

      household.setName(pincode);
      if (parconRating == null) {
        parconRating = Settings2.getConfig("options.agerating.default", "18");
      }
      household
          .setDuration(Integer.parseInt(parconRating));

      Device deviceInfo = fetchDeviceInfo();
      household.setChannel(deviceInfo);

      if (deviceInfo != null && !deviceInfo.matchesEnvironment(false, false, false))
        updateDeviceInfo();

      Boolean dua = fetchDataUsageSetting(household.getDescription());
      String duas = (dua == null ? "Undefined" : (dua ? "True" : "False"));
      household.setSecondaryState(duas);

      if (dua != null) {
        HandlerRegistry.getInstance().getLoggingInterfaces()[0]
            .setLoggingEnabled(dua);
        HandlerRegistry.getInstance().getLoggingInterfaces()[0]
            .setTransactionLoggingEnabled(dua);
      }

      if (Settings2.getConfig("", "false").equals("true")) {
        setAgeRating("18");
      }
      loadChannels();
      scheduleRefresh();
    }
    return household;
  }

  @Override
  public Program login(String arg0) {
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

  /**
   * Approval is needed when the profile enables diagnostics and the household has no recorded
   * choice yet; household must not be null.
   */
  @Override
  public boolean diagnosticsAndAnalyticsApprovalNeeded() {
    Boolean b = SessionData.getInstance().getProfile().isDiagnosticsAndAnalyticsEnabled() &&
        household.getSecondaryState() == TriState.Undefined;
    return b;
  }

  @Override
  public void approveTermsAndConditions(Boolean approve) {}

  @Override
  public void approveDiagnosticsAndAnalytics(Boolean approve)
      throws HandlerException {
    String da = (approve == null ? "Undefined" : (approve ? "True" : "False"));
    household.setSecondaryState(da);
    // A restricted household keeps the choice only in the persisted espial.diagAndAna setting. Any
    // other household sends it through updateHousehold, which sends only when the household is
    // marked dirty.
    if (household.hasRestrictedCommunity()) {
      Settings2.setPersistent("espial.diagAndAna", da);
    } else {
      updateHousehold(household, HouseholdSetting.DIAGNOSTICSANDANALYTICS);
    }

    if (approve != null) {
      HandlerRegistry.getInstance().getLoggingInterfaces()[0]
          .setLoggingEnabled(approve.booleanValue());
      HandlerRegistry.getInstance().getLoggingInterfaces()[0]
          .setTransactionLoggingEnabled(approve.booleanValue());
    }
  }

  /**
   * Fetches the subscribed channel list once per session. A non-null map returns at once, so
   * resetAccount or a failed login must set it to null before a refresh happens.
   */
  private void loadChannels()
      throws HandlerException {

      if (subscribedChannels == null) {
        String url =
            Settings2.getConfig("espial.root", null) + "?cmd=tv_get_channels" +
                queryParam("type", "SUBSCRIBED");
        HashMap headers = new HashMap();
        if (getAuthToken() != null) {
          headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
        }
        Map result = sendRequest(url, null, headers);

        subscribedChannels = new HashMap();
        // Each entry starts unsubscribed and becomes subscribed when any string in its subscribed
        // list matches the compared value, ignoring case. An entry without that list stays
        // unsubscribed.
        for (Map e : ((List<Map>) result.get("channels"))) {
          EspialCallState cs = new EspialCallState();
          cs.url = (String) e.get("");
          cs.subscribed = false;
          if (e.get("subscribed") != null) {
            for (String ss : (List<String>) e.get("subscribed")) {
              if ("".equalsIgnoreCase(ss)) {
                cs.subscribed = true;
              }
            }
          }
          subscribedChannels.put(cs.url, cs);
        }
      }
  }

  /**
   * Starts the purchase poll after one second and the asset poll after two, only for a logged-in
   * household without a restricted community.
   */
  private void scheduleRefresh() {
    if (household != null && !household.hasRestrictedCommunity()) {
      handler.postDelayed(refreshTask, 1000);
      handler.postDelayed(syncTask, 2000);
    }
  }

  /**
   * Returns the cached token and fetches a new one once the stored expiry has passed. A reply
   * without an auth object throws EAGA_tokenMissing and keeps the old token and expiry, so the
   * next call tries again.
   */
  final String getAuthToken()
      throws HandlerException {
    if (System.currentTimeMillis() >= authTokenExpiry) {
      String authUrl = Settings2.getConfig("espial.root", null) + "?cmd=auth_token" +
          queryParam("", Settings2.getConfig("tele2.authservice", ""));
      // With the empty ignore list, any nonzero status throws, except 101 and 9110, which first
      // trigger the login retry.
      Map result = sendRequest(authUrl, new long[0], null);

      HashMap auth = (HashMap) result.get("auth");
      if (auth != null) {
        String token = (String) auth.get("token");
        long expiry  = (Long) auth.get("expiry");
        authToken = token;
        authTokenExpiry = expiry;
      } else {
        throw new HandlerException("EAGA_tokenMissing");
      }
    }
    return authToken;
  }

  @Override
  public void logout()
      throws HandlerException {
    String url = Settings2.getConfig("espial.root", null) + "?cmd=logout";
    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    // Retry is off, so a 101 or 9110 status makes logout fail instead of logging in again first.
    sendRequestWithRetry(url, null, headers, false);
    //we do not clear the household here. if client wants it they should call resetAccount()
  }

  /**
   * Deregisters this device on the server unless the stored credentials belong to a guest item. It
   * then clears the persisted credentials, the diagnostics choice and the cached account state.
   * With forced set, a failing deregistration is ignored so the local cleanup still happens.
   */
  @Override
  public void resetAccount(boolean forced)
      throws HandlerException {

    String userName = Settings2.getPersistent("espial.userName", null);
    String password = Settings2.getPersistent("espial.password", null);

    if (userName != null && password != null && userName.length() > 0 && password.length() > 0) {
      ProgramInfo account = null;
      for (ProgramInfo e : (List<ProgramInfo>) SessionData.getInstance().getActiveItems()) {
        if (e.isEnabled() && e.getUrlPrefix().equals(userName) &&
            e.getUrlSuffix().equals(password)) {
          account = e;
          break;
        }
      }

      if (!SessionData.getInstance().getProfile().isGuestMode() || account == null) {
        // guest users should never unregister their device when calling resetAccount !
        try {
          deregisterDevice(null);
        } catch (HandlerException e) {
          if (!forced) { // login should try to continue with removing all local values.
            throw e;
          }
        }
      }
    }

    Settings2.setPersistent("espial.userName", (String) null);
    Settings2.setPersistent("espial.password", (String) null);
    Settings2.setPersistent("espial.diagAndAna", (String) null);
    household = null;
    subscribedChannels = null;
    devices = null;
  }

  /**
   * Pushes one changed setting to the server when the household is dirty, then clears the dirty
   * flag whatever the setting was, including settings that fall to default.
   */
  @Override
  public void updateHousehold(Program household,
      HouseholdSetting setting)
      throws HandlerException {
    if (household.isDirty()) {
      switch (setting) {
        case MASTERPIN:
          String newpc = household.getName();
          // The request is skipped when the new pincode equals the cached one, and the cache is
          // updated only after updateAccountProperties returns.
          if (pincode == null || !pincode.equals(newpc)) {
            updateAccountProperties(newpc, null);
            pincode = newpc;
          }
          break;
        case AGETHRESHOLD:
          // The age threshold is sent as decimal text, so duration 15 becomes "15", and it is
          // compared with the cached rating as text.
          String newpr = "" + household.getDuration();
          if (parconRating == null || !parconRating.equals(newpr)) {
            updateAccountProperties(null, newpr);
            parconRating = newpr;
          }
          break;
        case DIAGNOSTICSANDANALYTICS:
          // Only TriState.True sends allowDataUsage true; False and Undefined both send false.
          // Posting errors are printed, and the dirty flag is cleared anyway.
          boolean dua = household.getSecondaryState() == TriState.True;
          String userName = Settings2.getPersistent("espial.userName", null);
          String tabletRoot =
              Settings2.getConfig("tele2.root", null) +
                  Settings2.getConfig("tele2.ottservice", null);
          String usersUrl = tabletRoot + "" + urlEncode(userName) + "/";

          HashMap headers = new HashMap();
          headers.put("Content-Type", "text/json");
          if (getAuthToken() != null) {
            headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
          }

          try {
            JSONObject json = new JSONObject();
            json.put("allowDataUsage", dua);
            NetworkUtils.post(usersUrl, json.toString(), headers);
          } catch (JSONException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        default:
          break;
      }
      household.setDirty(false);
    }
  }

  @Override
  public void unregisterDevice(Program household,
      Device device)
      throws HandlerException {
    deregisterDevice(device.getId());
  }

  /**
   * Reports only the master pin and the age threshold as supported.
   */
  @Override
  public boolean isSupported(HouseholdSetting setting) {
    return setting == HouseholdSetting.MASTERPIN ||
        setting == HouseholdSetting.AGETHRESHOLD ;
  }

  /**
   * Dispatches by reflection. The first path segment is prefixed with get and matched
   * case-insensitively against this class's declared methods, so the segment channels calls
   * getChannels(reference). An unmatched name or a failed call is logged and gives an empty list;
   * a HandlerException thrown by the target arrives wrapped in InvocationTargetException.
   */
  @Override
  public List getItems(ContentReference reference) {
    String methodName = "get" + reference.getPath().getFirst();
    try {
      for (Method mi : getClass().getDeclaredMethods()) {
        if (mi.getName().equalsIgnoreCase(methodName)) {
          List result = (List) mi.invoke(this, reference);
          return result;
        }
      }
      Log.e("TWINTV", "The following method [" + methodName +
          "] could not be resolved for: " + reference + " in EspialHandler");
    } catch (IllegalArgumentException e) {
      Log
          .e("TWINTV", "Something went wrong when trying to resolved contentreference: " +
              reference + " in EspialHandler");
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      Log
          .e("TWINTV", "Something went wrong when trying to resolved contentreference: " +
              reference + " in EspialHandler");
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      Log
          .e("TWINTV", "Something went wrong when trying to resolved contentreference: " +
              reference + " in EspialHandler");
      if (e.getCause() != null) {
        e.getCause().printStackTrace();
      } else {
        e.printStackTrace();
      }
    }
    return new ArrayList();
  }

  /**
   * Empties every cache and resets both expiry times to 0, so the loadPurchases and
   * getCachedAssets calls that follow fetch at once instead of returning early.
   */
  @Override
  public void clearCache() {
    if (cache != null) {
      cache.clear();
    }
    if (purchaseCache != null) {
      purchaseCache.clear();
    }
    if (assetCache != null) {
      assetCache.clear();
    }
    if (priceCache != null) {
      priceCache.clear();
    }
    purchaseCacheExpiry = 0;
    assetCacheExpiry = 0;

    loadPurchases();
    getCachedAssets();
  }

  /**
   * Only the keywords query parameter is used; without it the result is an empty list.
   */
  public List getEvents(ContentReference reference)
      throws HandlerException {

    List _return = new ArrayList();

    String value;

    value = (String) reference.getQueryParams().get("keywords");
    if (value != null) {
      _return.addAll(searchEvents(value));
    }

    return _return;
  }

  public List getAssets(ContentReference reference) {

    ArrayList _return = new ArrayList();

    String value = (String) reference.getQueryParams().get("keywords");
    if (value != null) {
    }

    return _return;
  }

  /**
   * Runs an EspialUpdateTask and waits on getResult; interruption or failure is printed and the
   * method continues. Only references containing the entitled TVOD filter then run an
   * EspialListFetchTask, which fills the returned list; otherwise the list stays empty.
   */
  public List getAssetCatalogs(ContentReference reference) {
    try {

      EspialUpdateTask et = new EspialUpdateTask(this);
      et.execute(new String[0]).getResult();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    ArrayList _return = new ArrayList();

    // The match is a substring test on the whole reference text, so the two parameters must appear
    // in exactly this order and spelling.
    if (reference.toString().contains("status=entitled&productType=tvod")) {
      try {
        EspialListFetchTask ft = new EspialListFetchTask(this, _return);
        ft.execute(new String[0]).getResult();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      }
    }

    return _return;
  }

  public List getApps(ContentReference reference) {
    new StringBuilder("IViewHandler.getApps: ").append(reference.toString());

    ArrayList _return = new ArrayList();

    String value = (String) reference.getQueryParams().get("keywords");
    if (value != null) {
    }

    return _return;
  }

  /**
   * Tries static channels from IViewHandler first and uses them if the list is not empty. Next it
   * looks for a filtered child of a ChannelCatalog in the recent catalogs whose id equals the
   * second path segment or whose URL equals the whole reference. Otherwise it returns whatever
   * IViewHandler gave, possibly null or empty.
   */
  public List getChannels(ContentReference reference) {
    // check if we have some static channels first
    List _return = IViewHandler.getStaticChannels(reference);
    if (_return != null && _return.size() > 0) {
      return _return;
    }

    // try to resolve live channel
    List catalogs = SessionData.getInstance().getRecent();
    if (reference.getPath().getSecond() != null) {
      String ch = reference.getPath().getSecond();
      for (Catalog catalog : (List<Catalog>) catalogs) {
        if (catalog.getCatalogType().equals("ChannelCatalog")) {
          for (MediaItem child : (List<MediaItem>) catalog
              .getFilteredChildren()) {
            if (ch.equals(child.getId()) ||
                reference.toString().equals(child.getUrl())) {
              _return = new ArrayList(1);
              _return.add(child);
              return _return;
            }
          }
        }
      }
    }
    return _return;
  }

  @Override
  public List getKeywordSuggestions(ContentReference reference)
      throws HandlerException {

    List _return = new ArrayList();

    String value = (String) reference.getQueryParams().get("keywords");
    if (value != null) {
      _return.addAll(searchEventTitles(value));
    }
    return _return;
  }

  @Override
  public void lazyLoad(Item flyweight) {}

  /**
   * Returns a stream URL by item type, or null for other types. Channel URLs come from the
   * subscription map and are cached in the channel's entry. Event and asset URLs require a zero
   * price (or, for assets, an existing purchase) and call purchaseMedia before the VOD URL lookup.
   */
  @Override
  public String getPlaybackUrl(Item mediaObject)
      throws HandlerException {
    if (mediaObject instanceof Channel && ((Channel) mediaObject).isPlayable()) {
      Channel c    = (Channel) mediaObject;
      String  cid  = c.getContentReference().getPath().getSecond();
      String  url  = null;
      // Needs loadChannels to have run; an unknown channel id throws with the id as the message.
      EspialCallState cs = (EspialCallState) subscribedChannels.get(cid);
      if (cs == null) {
        throw new HandlerException("" + cid);
      }

      if (cs.playbackUrl == null) {
        url = Settings2.getConfig("espial.root", null) + "?cmd=tv_get_channel_url" +
            queryParam("", cid);

        HashMap headers = new HashMap();
        if (getAuthToken() != null) {
          headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
        }

        Map result = sendRequest(url, null, headers);

        // The reply must hold a non-empty list whose first element has a string url. Anything else
        // throws with the channel id and leaves playbackUrl unset, so the next call asks again.
        if (result.get("") == null ||
            ((List<Map>) result.get("")).size() <= 0 ||
            !(((List<Map>) result.get("")).get(0).get("url") instanceof String)) {
          throw new HandlerException("" + cid);
        }
        cs.playbackUrl = (String) ((((List<Map>) result.get("")).get(0))).get("url");
      }
      url = cs.playbackUrl;
      return url;

    } else if (mediaObject instanceof Event && ((Event) mediaObject).isPlayable()) {
      String eventID   = ((Event) mediaObject).getId();
      String url       = null;
      String vendorId  = Settings2.getConfig("espial.vendorId", null);

      // An event with a positive price is refused with NM_priceNotZero. purchaseMedia then records
      // or reuses the purchase before the URL is fetched.
      if (fetchMediaPrice(eventID, vendorId) > 0) {
        throw new HandlerException(NoticeMessage.NM_priceNotZero.name());
      }
      purchaseMedia(eventID, vendorId);

      url = getVodPlayUrl(eventID);
      return url;

    } else if ( mediaObject instanceof Asset) {
      Asset asset = (Asset) mediaObject;
      String eventId  = mediaObject.getId();
      String vendorId = Settings2.getConfig(
          "espial.vendorId", null);

      // A free or product-covered asset must still cost nothing for this id. Any other asset needs
      // its own purchase in assetCache, or NM_assetNotPurchased is thrown; an individually
      // purchased asset skips the price check.
      if (isFvod(asset) || hasPurchasedProduct(asset)) {
        if (fetchMediaPrice(eventId, vendorId) > 0) {
          throw new HandlerException(NoticeMessage.NM_priceNotZero.name());
        }
      } else if (!isAssetPurchased(asset)) {
        throw new HandlerException(NoticeMessage.NM_assetNotPurchased.name());
      }

      purchaseMedia(eventId, vendorId);
      return getVodPlayUrl(eventId);
    }

    return null;
  }

  @Override
  public String getPlaybackRedirectUrl(String url) {
    return url;
  }

  @Override
  public Image getImage(Item asset,
      boolean forcedefault) {
    return null;
  }

  @Override
  public android.support.v4.content.CursorLoader getCursorLoader(String userName,
      long channelId, long timeMs, ArrayList cursorColumns, ArrayList columnTypes) {
    return null;
  }

  // overrides for preloader
  @Override
  public BackgroundTask preload(BackgroundTask task,
      String path, Time startTime) {
    return null;
  }

  // non-contract methods

  private Map requestLogin(String userName,
      String password)
      throws HandlerException {
    // Command-service login for the device's unique id. Status 100 is ignored and returned to the
    // caller as a normal reply.
    String url = Settings2.getConfig("espial.root", null);
    String dsn = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity());
    url +=
        "?cmd=login" +
            queryParam("uid", userName) +
            queryParam("", password) +
            queryParam("device", dsn) +
            queryParam("devosver", "6.1");
    return sendRequest(url, new long[]{100}, null);
  }

  /**
   * Verifies the stored credentials first; on failure it clears the credentials and the household
   * and rethrows. Otherwise it sends the rating as the user's maximum parental rating.
   */
  private void setAgeRating(String rating)
      throws HandlerException {
    try {
      verifyAccount();
    } catch (HandlerException e) {
      Settings2.setPersistent("espial.userName", (String) null);
      Settings2.setPersistent("espial.password", (String) null);
      household = null;
      throw e;
    }

    String userName = Settings2.getPersistent("espial.userName", null);

    String url =
        Settings2.getConfig("espial.root", null) + "?cmd=act_adm_set_user_settings" +
            queryParam("uid", userName);
    url += queryParam("set_maxpcrtg", rating);
    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    sendRequest(url, new long[]{}, headers);
  }

  /**
   * Deregisters the given device id, or this device's unique id when the argument is null, after
   * the same credential check as setAgeRating. Status 1909 is ignored.
   */
  private void deregisterDevice(String deviceId)
      throws HandlerException {

    try {
      verifyAccount();
    } catch (HandlerException e) {
      Settings2.setPersistent("espial.userName", (String) null);
      Settings2.setPersistent("espial.password", (String) null);
      household = null;
      throw e;
    }

    String url =
        Settings2.getConfig("espial.root", null) + "" +
            queryParam("device", deviceId == null ?
                DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity()) : deviceId);

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    sendRequest(url, new long[]{1909}, headers);
  }

  /**
   * Sends the stored credentials to the verify command. Success is simply the absence of an
   * exception, since sendRequestWithRetry throws on nonzero statuses.
   */
  private void verifyAccount()
      throws HandlerException {
    String root = Settings2.getConfig("espial.root", null);
    String userName = Settings2.getPersistent("espial.userName", null);
    String password = Settings2.getPersistent("espial.password", null);
    String url = root + "?cmd=act_adm_verify_enter" +
        queryParam("uid", userName) +
        queryParam("", password) + "";

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    sendRequest(url, null, headers);
  }

  /**
   * Returns the VOD URL for an event and asks the server only the first time per event id, caching
   * the first url of the nested list. A missing URL throws EAGM_ followed by the event id and
   * caches nothing.
   */
  private String getVodPlayUrl(String eventID)
      throws HandlerException {

    if (vodUrls == null) {
      vodUrls = new HashMap();
    }
    String url = (String) vodUrls.get(eventID);
    if (url == null) {
      String root = Settings2.getConfig("espial.root", null);
      String vendorId = Settings2.getConfig("espial.vendorId", null);
      String requestUrl = root + "?cmd=vod_play_url" + queryParam("", eventID) +
          queryParam("", vendorId);

      HashMap headers = new HashMap();
      if (getAuthToken() != null) {
        headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
      }

      Map result = sendRequest(requestUrl, null, headers);
      if (result.get("vodMedia") != null) { // strangely encoded list in map in list.
        List list;
        HashMap map = (HashMap) result.get("vodMedia");
        if (map.get("") != null && (list = (List) map.get("")).size() > 0) {
          url = (String) ((Map) list.get(0)).get("url");
          vodUrls.put(eventID, url);
        }
      }
    }
    if (url == null) {
      throw new HandlerException("EAGM_" + eventID);
    }
    return url;
  }

  /**
   * Opens a live channel lease for the channel's id on this device, stores it as a channel-typed
   * reference, and schedules renewal with the same server-time arithmetic as renewLease.
   */
  private void startChannelLease(Channel channel)
      throws HandlerException {
    String root = Settings2.getConfig("espial.root", null);
    String cid = channel.getContentReference().getPath().getSecond();
    String dsn = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity());
    String url = root + "?cmd=tv_play_lease_new" + queryParam("", cid) +
        queryParam("device", dsn);

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }

    Map result = sendRequest(url, null, headers);
    Map lh = (Map) result.get("mediaPlayLease");

    TypedReference lease = new TypedReference((String) lh.get(""),
        ContentType.channel);
    storeLease(lease);

    long expiry = ((Long) lh.get("expiry")).longValue();
    long servertime = ((Long) result.get("")).longValue();

    handler.postDelayed(leaseRenewTask, expiry - servertime - renewMarginMs);
    new StringBuilder("Espial playback lease created: type: ")
        .append(lease.type).append("").append(lease.value);
  }

  /**
   * Gets a purchase id from purchaseMedia first, because the VOD lease request carries it. It then
   * opens a media-typed lease, stores it and schedules its renewal.
   */
  private void startVodLease(String eventId, String vendorId)
      throws HandlerException {

    String root = Settings2.getConfig("espial.root", null);
    String dsn = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity());
    String purchaseId = purchaseMedia(eventId, vendorId);
    String url = root + "?cmd=vod_play_lease_new" + queryParam("", eventId) +
        queryParam("device", dsn) +
        queryParam("", vendorId) +
        queryParam("purch", purchaseId);

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }

    Map result = sendRequest(url, null, headers);
    Map lh = (Map) result.get("mediaPlayLease");

    TypedReference lease = new TypedReference((String) lh.get(""),
        ContentType.media);
    storeLease(lease);

    long expiry = ((Long) lh.get("expiry")).longValue();
    long servertime = ((Long) result.get("")).longValue();

    handler.postDelayed(leaseRenewTask, expiry - servertime - renewMarginMs);
    new StringBuilder("Espial playback lease created: type: ")
        .append(lease.type).append("").append(lease.value);
  }

  /**
   * Removes the pending renewal before the cancel request, so the renewal cannot run for a lease
   * being cancelled. A failed cancel is only printed, and the finally block clears the stored
   * lease whether or not the request succeeded.
   */
  private void cancelLease(TypedReference lease)
      throws HandlerException {

    handler.removeCallbacks(leaseRenewTask);
    String root = Settings2.getConfig("espial.root", null);
    String url = root + (lease.type == ContentType.channel ?
        "?cmd=tv_play_lease_cancel" : "?cmd=vod_play_lease_cancel") +
        queryParam("lease", lease.value);

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    try {
      sendRequest(url, null, headers);
    } catch (HandlerException e) {
      e.printStackTrace();
    } finally {
      storeLease(null);
    }
    new StringBuilder("Espial playback lease canceled: type: ")
        .append(lease.type).append("").append(lease.value);
  }

  /**
   * Requests a purchase of the media for the stored user, ignoring status 1316. The returned id is
   * existVodPurchase when present, otherwise the vodPurchase of the first vodMedia entry.
   */
  private String purchaseMedia(String eventId, String vendorId)
      throws HandlerException {
    String root = Settings2.getConfig("espial.root", null);
    String userName = Settings2.getPersistent("espial.userName", null);
    String password = Settings2.getPersistent("espial.password", null);
    String url = root + "?cmd=vod_purchase_media" +
        queryParam("uid", userName) +
        queryParam("", password) +
        queryParam("", eventId) +
        queryParam("", vendorId);

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }

    // an existing purchase is reported instead of a new one
    Map result = sendRequest(url, new long[]{1316}, headers);
    return result.get("existVodPurchase") != null ? (String) result.get("existVodPurchase") :
        (String) ((Map) ((List) result.get("vodMedia")).get(0)).get("vodPurchase");
  }

  /**
   * Searches up to 200 events by title within the profile's EPG window. Each event whose channel
   * getChannels can resolve becomes an Event.
   */
  private List searchEvents(String eventTitle)
      throws HandlerException {

    List events   = new ArrayList();
    String root = Settings2.getConfig("espial.root", null);
    String dsn  = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity());
    int rangeDays = SessionData.getInstance().getProfile().getEpgWindowDays();
    int offsetDays = SessionData.getInstance().getProfile().getEpgPastOffset();

    // The window is in epoch seconds: today's start, shifted by the past offset, then extended by
    // the window length. For example, offset -2 and range 9 run from two days before today's
    // midnight to seven days after it.
    int sod = DateUtils.startOfDayEpoch(
        (int) (System.currentTimeMillis() / 1000),  0, TimeZone.getDefault());
    int sodPlusOffset = DateUtils.addDays(sod, offsetDays, TimeZone.getDefault());
    int sodPlusOffsetPlusRange = DateUtils.addDays(sodPlusOffset, rangeDays, TimeZone.getDefault());

    // The cast to long comes before the multiplication, so seconds near 1.7 billion become
    // milliseconds without int overflow.
    String authUrl = root + "?cmd=tv_search_events" + queryParam("", eventTitle) +
        queryParam("nmax", "200") +
        queryParam("from", "" + ((long) sodPlusOffset * 1000)) +
        queryParam("", "" + ((long) sodPlusOffsetPlusRange * 1000)) +
        queryParam("", "");

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }

    Map result = sendRequest(authUrl, null, headers);

    for (Map e : (List<Map>) result.get("events")) {
      String id = (String) e.get("");
      String title = (String) e.get("title");

      String channelId = (String) e.get("channelID");

      // Only a null result drops the event; an empty list from getChannels still lets it through.
      // Start and end are epoch milliseconds, which is what Time.set takes.
      if (getChannels(
          new ContentReference("" + channelId)) != null) {
        long start = ((Long) e.get("startDateTime")).longValue();
        long stop = ((Long) e.get("endDateTime")).longValue();
        Time s = new Time();
        s.set(start);
        Time t = new Time();
        t.set(stop);

        Event event = new Event(id, title, s, t, channelId, 0);
        Object shortDesc = e.get("shortDesc");
        event.setInfo("",  "",
            (String) (shortDesc instanceof String ? shortDesc : ""), "");
        event.setPosition(0);
        event.setImageData(null);
        events.add(event);
      }
    }
    return events;
  }

  /**
   * Runs the same search with one extra parameter and reduces it to the distinct titles of events
   * on resolvable channels.
   */
  private List searchEventTitles(String eventTitle)
      throws HandlerException {

    List elist = new ArrayList();
    String root = Settings2.getConfig("espial.root", null);
    String dsn  = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity());
    int rangeDays = SessionData.getInstance().getProfile().getEpgWindowDays();
    int offsetDays = SessionData.getInstance().getProfile().getEpgPastOffset();

    int sod = DateUtils.startOfDayEpoch(
        (int) (System.currentTimeMillis() / 1000), 0, TimeZone.getDefault());
    int sodPlusOffset = DateUtils.addDays(sod, offsetDays, TimeZone.getDefault());
    int sodPlusOffsetPlusRange = DateUtils.addDays(sodPlusOffset, rangeDays, TimeZone.getDefault());

    String authUrl = root + "?cmd=tv_search_events" + queryParam("", eventTitle) +
        queryParam("", "1") +
        queryParam("nmax", "200") +
        queryParam("from", "" + ((long) sodPlusOffset * 1000)) +
        queryParam("", "" + ((long) sodPlusOffsetPlusRange * 1000)) +
        queryParam("", "");

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }

    Map result = sendRequest(authUrl, null, headers);

    for (Map e : (List<Map>) result.get("events")) {
      String channelId = (String) e.get("channelID");
      if (getChannels(
          new ContentReference("" + channelId)) != null) {
        String ename = (String) e.get("title");
        // contains keeps the first occurrence of each title. The later sort uses case-sensitive
        // natural order, so Zoo comes before apple.
        if (!elist.contains(ename)) {
          elist.add(ename);
        }
      }
    }
    Collections.sort(elist); // better sort alphabetically.
    return elist;
  }

  /**
   * Default request path, with the re-login retry enabled. ignoredStatusmessages lists nonzero
   * statuses that are returned as normal replies.
   */
  final Map sendRequest(String url, long[] ignoredStatusmessages, HashMap headers)
      throws HandlerException {
    return sendRequestWithRetry(url, ignoredStatusmessages, headers, true);
  }

  /**
   * Synchronized so that requests, and the login they may trigger, run one at a time; the lock is
   * reentrant, so login calling sendRequest on the same thread does not deadlock. A null response
   * throws EASR, and any other exception becomes EASR plus its message.
   */
  private synchronized Map sendRequestWithRetry(String url, long[] ignoredStatusmessages,
      HashMap headers, boolean retry)
      throws HandlerException {
    Map result = null;

    try {
      String response = NetworkUtils.readWithHeaders(url, headers);

      if (response != null) {
        result = parseJson(response);
      } else
        throw new HandlerException("EASR");
    } catch (HandlerException e) {
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new HandlerException("EASR" + e.getMessage());
    }

    // Every reply must carry a numeric status, which jsonToMap has already turned into a Long.
    long status = ((Long) result.get("status")).longValue();

    if (status != 0L) {
      boolean _ok = false;
      if (ignoredStatusmessages != null) {
        for (long _r : ignoredStatusmessages) {
          if (status == _r) {
            _ok = true;
          }
        }
      }
      if (!_ok) {
        // A status of 101 or 9110 that is not ignored, with retry on, runs login() and repeats the
        // request once with retry off, so a second failure throws instead of looping. The repeat
        // reuses the original headers.
        if (retry && (status == 101L || status == 9110L)) {
          login();
          result = sendRequestWithRetry(url, ignoredStatusmessages, headers, false);
        } else {
          new StringBuilder("EspialHandler.espSendRequest() ").append(url)
              .append(" failed:").append(result.get("message")).append("(")
              .append(result.get("status")).append(")");
          // The exception message is the bare status number, which callers such as startPlayback
          // and login test with startsWith or equals.
          throw new HandlerException(String.valueOf(status));
        }
      }
    }
    return result;
  }

  /**
   * Any malformed JSON becomes a HandlerException.
   */
  private Map parseJson(String response)
      throws HandlerException {
    try {
      return jsonToMap(new JSONObject(response));
    } catch (JSONException e) {
      e.printStackTrace();
      throw new HandlerException("");
    }
  }

  /**
   * Converts a JSON object recursively: objects become HashMaps, and arrays become ArrayLists
   * whose object elements are converted too. An array nested directly in an array stays a
   * JSONArray.
   */
  private Map jsonToMap(JSONObject jo)
      throws JSONException {
    Map map = new HashMap();
    Iterator it = jo.keys();
    while (it.hasNext()) {
      String key = (String) it.next();
      Object to = jo.get(key);
      if (to instanceof JSONObject) {
        map.put(key, jsonToMap((JSONObject) to));
      } else if (to instanceof JSONArray) {
        JSONArray jarray = (JSONArray) to;
        List list = new ArrayList();
        map.put(key, list);
        for (int i = 0; i < jarray.length(); i++) {
          Object jv = jarray.get(i);
          if (jv instanceof JSONObject) {
            list.add(jsonToMap((JSONObject) jv));
          } else {
            list.add(jv);
          }
        }
      } else {
        // Without this, small numbers such as a status of 0 would fail the (Long) casts used
        // throughout this class.
        if (to instanceof Integer) { // we rather work with longs so we normalize this here
          to = Long.valueOf(((Integer) to).longValue());
        }
        map.put(key, to);
      }
    }
    return map;
  }

  /**
   * Authenticates against tele2.authroot and returns the uid together with a second reply field.
   * The status starts at -1, so a missing or unparsable reply throws HandlerException("-1"), and a
   * nonzero status throws with that status.
   */
  private static String[] authenticate(String userName,
      String password)
      throws HandlerException {
    String tabletRoot = Settings2.getConfig("tele2.authroot", null);
    String usersUrl = tabletRoot +
        "AuthenticationService/Authenticate?" + queryParam("username", userName) +
        queryParam("password", password);
    String result = NetworkUtils.readText(usersUrl);
    String value = null;
    int status = -1;

    if (result != null) {
      try {
        JSONObject json = new JSONObject(result);
        status = json.getInt("status");
        if (status == 0L) {
          value = json.getString("uid");
          String description = json.getString("");
          return new String[]{value, description};
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    throw new HandlerException(String.valueOf(status));
  }

  /**
   * Reads the allowDataUsage flag for the named user. A missing reply, a nonzero status, a JSON
   * error or an auth failure gives null, which callers store as Undefined.
   */
  private Boolean fetchDataUsageSetting(String name) {
    Boolean result = null;
    String tabletRoot = Settings2.getConfig("tele2.root", null) +
        Settings2.getConfig("tele2.ottservice", null);
    // The name is percent-encoded before it becomes a path segment, with spaces written as %20.
    String usersUrl = tabletRoot + "" + urlEncode(name) + "/";
    try {
      HashMap headers = new HashMap();
      headers.put("Accept", "text/json");
      if (getAuthToken() != null) {
        headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
      }
      String response = NetworkUtils.readWithHeaders(usersUrl, headers);
      if (response != null) {
        try {
          JSONObject json = new JSONObject(response);
          int tstatus = json.getInt("status");
          if (tstatus == 0L) {
            json = json.getJSONObject("settings");
            result = json.getBoolean("allowDataUsage");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } catch (HandlerException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns pincode and parconRating only when they hold usable text. optString gives an empty
   * string for missing keys and a JSON null can come back as the text null, so both are filtered
   * out. A failing status or parse gives an empty map, and callers then fall back to a null
   * pincode and the default age rating.
   */
  private Map fetchAccountProperties()
      throws HandlerException {
    String tabletRoot = Settings2.getConfig("tele2.root", null) +
        Settings2.getConfig("tele2.ottservice", null);
    String usersUrl = tabletRoot + "/users/" + household.getDescription() + "/account/properties";
    Map result = new HashMap();
    HashMap headers = new HashMap();
    headers.put("Accept", "text/json");
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    String response = NetworkUtils.readWithHeaders(usersUrl, headers);
    if (response != null) {
      try {
        JSONObject json = new JSONObject(response);
        int tstatus = json.getInt("status");
        if (tstatus == 0L) {
          json = json.getJSONObject("properties");
          String pincode = json.optString("pincode");
          if (pincode != null && !pincode.isEmpty() &&  !pincode.equals("null")) {
            result.put("pincode", pincode);
          }
          String parconRating = json.optString("parconRating");
          if (parconRating != null && !parconRating.isEmpty() && !parconRating.equals("null")) {
            result.put("parconRating", parconRating);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Posts only the non-null fields as JSON. JSON errors are printed; I/O errors become EASR plus
   * their message.
   */
  private void updateAccountProperties(String _pincode, String _parconRating)
      throws HandlerException {
    String tabletRoot = Settings2.getConfig("tele2.root", null) +
        Settings2.getConfig("tele2.ottservice", null);
    String usersUrl = tabletRoot + "/users/" + household.getDescription() + "/account/properties";
    HashMap headers = new HashMap();
    headers.put("Content-Type", "application/json");
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    try {
      JSONObject json = new JSONObject();
      if (_pincode != null) {
        json.put("pincode", _pincode);
      }
      if (_parconRating != null) {
        json.put("parconRating", _parconRating);
      }
      NetworkUtils.post(usersUrl, json.toString(), headers);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      throw new HandlerException("EASR" + e.getMessage());
    }
  }

  /**
   * Returns this device's stored record, or null on any failure. Any type other than TABLET,
   * including a missing one, is treated as SMART_PHONE.
   */
  private Device fetchDeviceInfo() {
    Device result = null;
    String tabletRoot = Settings2.getConfig("tele2.root", null) +
        Settings2.getConfig("tele2.ottservice", null);
    String dsn = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity());
    String usersUrl = tabletRoot + "/devices/" + dsn + "/properties";

    try {
      HashMap headers = new HashMap();
      headers.put("Accept", "text/json");
      if (getAuthToken() != null) {
        headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
      }
      String response = NetworkUtils.readWithHeaders(usersUrl, headers);
      if (response != null) {
        try {
          JSONObject json = new JSONObject(response);
          int tstatus = json.getInt("status");
          if (tstatus == 0L) {
            json = json.getJSONObject("properties");

            result = new Device(json.optString(""));
            result.setDeviceName(json.optString("name"));
            result.setModel(json.optString("model"));
            String type = json.optString("type");
            result.setDeviceType(("TABLET".equals(type) ? DeviceType.TABLET :
                DeviceType.SMART_PHONE).name());
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } catch (HandlerException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Overwrites this device's stored name and model with the running device's values; errors are
   * only printed.
   */
  private void updateDeviceInfo()
      throws HandlerException {
    String tabletRoot = Settings2.getConfig("tele2.root", null) +
        Settings2.getConfig("tele2.ottservice", null);
    String dsn = DeviceUtils.getUniqueId( AndroidUtility.getCurrentActivity());
    String usersUrl = tabletRoot + "/devices/" + dsn + "/properties";
    HashMap headers = new HashMap();
    headers.put("Content-Type", "application/json");
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    try {
      JSONObject json = new JSONObject();
      json.put("name", AndroidUtility.getDeviceName());
      json.put("model", Build.MODEL);
      NetworkUtils.post(usersUrl, json.toString(), headers);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces devices with the account's registered devices, including for each the time after
   * which it may be deregistered. The list is created before the request, so it is empty after a
   * failed request, and a JSON error partway through keeps the devices parsed so far.
   */
  private void fetchDevices()
      throws HandlerException {
    String tabletRoot = Settings2.getConfig("tele2.root", null) +
        Settings2.getConfig("tele2.ottservice", null);
    String usersUrl =
        tabletRoot + "/users/" + household.getDescription() + "/devices/properties";
    devices = new ArrayList();
    HashMap headers = new HashMap();
    headers.put("Accept", "text/json");
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    String response = NetworkUtils.readWithHeaders(usersUrl, headers);
    if (response != null) {
      try {
        JSONObject json = new JSONObject(response);
        int tstatus = json.getInt("status");
        if (tstatus == 0L) {
          JSONArray jarray = json.getJSONArray("properties");
          for (int i = 0; i < jarray.length(); i++) {
            JSONObject jv = jarray.getJSONObject(i);
            Device device = new Device();
            device.setId(jv.getString(""));
            device.setDeviceName(jv.getString("name"));
            device.setModel(jv.getString("model"));
            String type = jv.optString("type");
            device.setDeviceType(("TABLET".equals(type) ? DeviceType.TABLET :
                DeviceType.SMART_PHONE).name());
            device.setExpiresAt(jv.getLong("canDeregisterAfter"));
            devices.add(device);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Refreshes purchaseCache when a non-restricted household is logged in and the expiry of the
   * previous fetch has passed. The cache is cleared before the request, so a failed fetch leaves
   * it empty until the next attempt.
   */
  final synchronized void loadPurchases() {
    long now    = System.currentTimeMillis();
    if (household == null || household.hasRestrictedCommunity() || now < purchaseCacheExpiry) {
      return;
    }
    try {
      purchaseCache.clear();
      // retrieve an updated list of purchases entitled for this account
      String tabletRoot = Settings2.getConfig("tele2.root", null) +
          Settings2.getConfig("tele2.ottservice", null);
      String usersUrl = tabletRoot + "/users/" + household.getDescription() + "/account/purchases";
      HashMap headers = new HashMap();
      headers.put("Accept", "text/json");
      if (getAuthToken() != null) {
        headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
      }
      String response = NetworkUtils.readWithHeaders(usersUrl, headers);
      if (response != null) {
        try {
          JSONObject json = new JSONObject(response);
          int tstatus = json.getInt("status");
          if (tstatus == 0L) {
            JSONArray jarray = json.getJSONArray("purchases");
            now = System.currentTimeMillis();
            for (int i = 0; i < jarray.length(); i++) {
              JSONObject jv = jarray.getJSONObject(i);
              EspialTimerState ts = new EspialTimerState();
              ts.url = jv.getString("");
              ts.startTime = jv.getLong("activateDateTime");
              // Each purchase ends one minute before its server expiry, and only purchases active
              // now are cached, each for its remaining window. For example, an expiry 5,000,000 ms
              // after now keeps the entry for 4,940,000 ms.
              ts.endTime = jv.getLong("expiryDateTime") - 60000;
              if (now < ts.startTime || now > ts.endTime) {
                continue;
              }
              purchaseCache.put(ts.url, ts, ts.endTime - now);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // A completed request, even one with a nonzero status or no reply, delays the next fetch by
      // 30 minutes. Only a HandlerException resets the expiry to 0, so the next poll tries again.
      purchaseCacheExpiry = System.currentTimeMillis() + (30 * 60000); // 30 min
    } catch (HandlerException e) {
      e.printStackTrace();
      purchaseCacheExpiry = 0;
    }
  }

  /**
   * Refreshes assetCache at most once a minute by fetching the purchased media of every vendor,
   * then returns the assets currently cached, whether or not a refresh happened. A missing or
   * restricted household skips the refresh and gets the cached entries.
   */
  final synchronized List getCachedAssets() {
    long now    = System.currentTimeMillis();
    List assets = new ArrayList();
    if (household != null && !household.hasRestrictedCommunity() && now >= assetCacheExpiry) {
      try {
        assetCache.clear();
        for (String vendorId : ((List<String>) fetchVendors())) {
          fetchPurchasedMedia(vendorId);
        }
        assetCacheExpiry = System.currentTimeMillis() + (60000); // 1 min
      } catch (HandlerException e) {
        e.printStackTrace();
        assetCacheExpiry = 0;
      }
    }
    for (String eventId : (Set<String>) assetCache.keys()) {
      assets.add(((EspialAssetState) assetCache.get(eventId)).asset);
    }
    return assets;
  }

  /**
   * Lists the vendor ids from vendor_list, skipping entries without an id.
   */
  private List fetchVendors()
      throws HandlerException {

    List vendors = new ArrayList();
    String root = Settings2.getConfig("espial.root", null);
    String url  = root + "?cmd=vod_vendors";
    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    Map result = sendRequest(url, null, headers);

    if (result.get("vendor_list") != null) {
      List list = (List) result.get("vendor_list");
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          if (((Map) list.get(i)).get("") != null) {
            vendors.add((String) ((Map) list.get(i)).get(""));
          }
        }
      }
    }
    return vendors;
  }

  /**
   * Loads up to 1000 active purchases of one vendor, looks up their prices and caches only the
   * priced ones. Each id is resolved through the first registered content interface and kept only
   * if exactly one Asset comes back. Returns the newly cached assets.
   */
  private List fetchPurchasedMedia(String vendorId)
      throws HandlerException {

    List assets = new ArrayList();
    String root = Settings2.getConfig("espial.root", null);
    String url  = root + "?cmd=vod_purchased_media" +
        queryParam("filt", "ACTIVE") + queryParam("max", "1000") +
        queryParam("sort", "DESC") + queryParam("", vendorId);
    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    Map result = sendRequest(url, null, headers);

    if (result.get("vodMedia") != null) {
      List  list  = (List) result.get("vodMedia");
      if (list != null && list.size() > 0) {
        Map prices = fetchPrices(list, vendorId);
        long now   = System.currentTimeMillis();
        for (Map ma : (List<Map>) list) {
          Float price = (Float) prices.get(ma.get(""));
          if (price > 0) {
            String eid  = (String) ma.get("");
            ContentReference ref =
                new ContentReference(
                    "" + eid);
            List al = HandlerRegistry.getInstance()
                .getContentInterfaces(ref)[0].getItems(ref);
            if (al != null && al.size() == 1 && al.get(0) instanceof Asset) {
              Asset asset = (Asset) al.get(0);
              Map pma  = (HashMap) ma.get("purchased");
              EspialAssetState as = new EspialAssetState();
              as.name = (String) pma.get("purchaseID");
              as.startTime = (Long) pma.get("when");
              // licenseWindow is in seconds, so it is scaled to milliseconds and the end is moved
              // one minute earlier. For example, a purchase at 1,000,000 ms with a 7,200 s window
              // ends at 1,000,000 + 7,200,000 − 60,000 = 8,140,000 ms.
              as.endTime = as.startTime + (1000 * ((Long) pma.get("licenseWindow"))) - 60000;
              as.duration = (Long) pma.get("cancelWindow");
              as.score = price;
              as.asset = asset;
              if (now < as.startTime || now > as.endTime) {
                continue;
              }
              assetCache.put(asset.getId(), as, as.endTime - now);
              assets.add(asset);
            }
          }
        }
      }
    }
    return assets;
  }

  /**
   * Fetches the price of one media item from the first entry of the vodMediaPrices map. A comma
   * decimal separator is accepted, so " 12,50" parses as 12.5. Parsed prices are cached for five
   * minutes; unparsable text gives -1 and is not cached.
   */
  private float fetchMediaPrice(String id, String vendorId)
      throws HandlerException {
    Float result = null;

    String root = Settings2.getConfig("espial.root", null);
    String url  = root + "?cmd=vod_media_prices" + queryParam("", id) +
        queryParam("", vendorId);

    HashMap headers = new HashMap();
    if (getAuthToken() != null) {
      headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
    }
    Map results = sendRequest(url, null, headers);

    if (results.get("vodMediaPrices") != null) {
      Map pa  = (Map) results.get("vodMediaPrices");
      if (pa != null && pa.values().toArray().length > 0) {
        Map prices = (Map) pa.values().toArray()[0];
        if (prices != null) {
          try {
            String eprice = (String) prices.get("price");
            eprice = eprice.trim().replace(",", ".");
            result = Float.parseFloat(eprice);
            priceCache.put(id, result, 5 * 60000); // 5 minutes
          } catch (NumberFormatException e) {
            result = Float.valueOf(-1);
            e.printStackTrace();
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns prices for the listed media, using priceCache where possible and asking for all
   * remaining ids in one request. Unparsable prices are printed and left out of the result.
   */
  private Map fetchPrices(List list, String vendorId)
      throws HandlerException {
    Map result = new HashMap();

    String idurl = "";
    for (Map ma : (List<Map>) list) {
      String eid   = (String) ma.get("");
      Float price = (Float) priceCache.get(eid);
      if (price == null) {
        idurl += queryParam("", eid);
      } else {
        result.put(eid, price);
      }
    }
    if (!idurl.isEmpty()) {
      String root = Settings2.getConfig("espial.root", null);
      String url  = root + "?cmd=vod_media_prices" + idurl +
          queryParam("", vendorId);

      HashMap headers = new HashMap();
      if (getAuthToken() != null) {
        headers.put("Authorization", "MSP-AUTH-TOKEN " + getAuthToken());
      }
      Map results = sendRequest(url, null, headers);

      if (results.get("vodMediaPrices") != null) {
        Map pa  = (Map) results.get("vodMediaPrices");
        if (pa != null && pa.values().toArray().length > 0) {
          // Keys and values are paired by index from keySet() and values() of the same unmodified
          // HashMap, whose iteration orders match.
          for (int i = 0; i < pa.values().toArray().length; i++) {
            Map prices = (Map) pa.values().toArray()[i];
            if (prices != null) {
              try {
                String eid   = (String) pa.keySet().toArray()[i];
                String eprice = (String) prices.get("price");
                float pr = Float.parseFloat(eprice.trim().replace(",", "."));
                result.put(eid, pr);
                priceCache.put(eid, Float.valueOf(pr), 5 * 60000); // 5 minutes
              } catch (NumberFormatException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * A free asset is one that has a product with the id FVOD_PRODUCT.
   */
  private static boolean isFvod(Asset asset) {
    boolean result = false;
    for (Product p : (List<Product>) asset.getItems()) {
      if (p.getId().equals("FVOD_PRODUCT")) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * True when any product of the asset has a valid purchaseCache entry.
   */
  private boolean hasPurchasedProduct(Asset asset) {
    boolean result = false;
    for (Product p : (List<Product>) asset.getItems()) {
      if (purchaseCache.containsValid(p.getId())) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * True when assetCache holds a valid entry for the asset id, as filled by fetchPurchasedMedia.
   */
  private boolean isAssetPurchased(Asset asset) {
    return assetCache.containsValid(asset.getId());
  }

  /**
   * URLEncoder writes spaces as + and a literal plus as %2B, so replacing + afterwards changes
   * only spaces: a b+c becomes a%20b%2Bc. If UTF-8 were unsupported, the text would be returned
   * unencoded.
   */
  private static CharSequence urlEncode(CharSequence path) {
    CharSequence _return = path;
    try {
      _return = URLEncoder.encode(path.toString(), "utf-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return _return;
  }
}
