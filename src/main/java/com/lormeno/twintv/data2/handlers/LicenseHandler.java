/*
 * Decides whether the subscriber may use a product, asset, media item, channel, feature or request
 * message, from licenses fetched from the IM License operator and cached as a Boolean per id in an
 * ExpiringCache. resolveLicense picks a strategy from SwitchMapHolder.licenseModes by mode: always
 * ok, a subscriber-wide fetch, per-item lookups, or a per-content-type mix; evaluateLicense then
 * reads the cache. With load false only cached data is used and null means the answer is unknown,
 * in which case checkLicense resolves again with load true on a LicenseTask and waits. setMode
 * creates the cache and must run before any lookup.
 */
package com.lormeno.twintv.data2.handlers;

import android.annotation.SuppressLint;
import android.util.Log;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.RequestMessage;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.content.Feature;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.async.ExpiringCache;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public final class LicenseHandler {
  /**
   * lastLicenseFetch and licenseValidity throttle the subscriber-wide fetch, lastItemFetch and
   * itemValidity the community-wide one; retryDelay is the one-minute wait after community-wide
   * fetches.
   */
  private int mode;
  private Long lastItemFetch;
  private Long lastLicenseFetch;
  private long licenseValidity;
  private Object lock;
  final IViewHandler viewHandler;
  private ExpiringCache cache;
  private long defaultValidity;
  private long itemValidity;
  private long retryDelay;
  
  public LicenseHandler(IViewHandler handler) {
    this.viewHandler = handler;
    this.lock = new Object();
    this.lastLicenseFetch = Long.valueOf(0L);
    this.licenseValidity = 0L;
    this.defaultValidity = 3600000L;
    this.lastItemFetch = Long.valueOf(0L);
    this.itemValidity = 0L;
    this.retryDelay = 60000L;
  }

  static EntitlementResult getLicense(LicenseHandler handler, Object item, ContentType2 type) {
    return handler.checkLicense(item, type);
  }

  static EntitlementResult loadLicense(LicenseHandler handler, Object item, ContentType2 type) {
    return handler.resolveLicense(item, type, true);
  }
  
  /**
   * Runs a throttled subscriber-wide fetch first; the returned keys may include ids cached as
   * unlicensed.
   */
  public final Set getCachedLicenses() {
    this.fetchLicenses(true);
    return this.cache.keys();
  }
  
  private EntitlementResult checkLicense(Object item, ContentType2 type) {
    EntitlementResult result = this.resolveLicense(item, type, false);
    if (result == null) {
      result = EntitlementResult.noLicense;

      try {
        // not cached: resolve on a background task that may query the IM, and wait for it
        result = (EntitlementResult) new LicenseTask(this, item, type).execute(null).getResult();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      }
    }

    return result;
  }
  
  private EntitlementResult resolveLicense(Object item, ContentType2 type, boolean load) {
    this.viewHandler.updateHotWorld();
    EntitlementResult result;
    // mode is 1-based and modes 2 and 3 share one path. Without load fetchLicenses returns false,
    // so these modes never answer from the cache alone and always go through the background task.
    switch (SwitchMapHolder.licenseModes[this.mode - 1]) {
      case 1:
        result = EntitlementResult.ok;
        break;
      case 2:
        result = this.fetchLicenses(load) ? this.evaluateLicense(item, type) : null;
        break;
      case 3:
        result = this.fetchLicenses(load) ? this.evaluateLicense(item, type) : null;
        break;
      case 4:
        result = this.hasCachedRights(item, type, load) ? this.evaluateLicense(item, type) : null;
        break;
      case 5: {
        boolean allowed;
        // The casts show what each branch expects: 3 a MediaItem2, 4 a Channel, 5 a Feature, 6 a
        // RequestMessage; 1 and 2 use the subscriber-wide fetch.
        switch (SwitchMapHolder.contentTypes[type.ordinal()]) {
          case 1:
          case 2:
            allowed = this.fetchLicenses(load);
            break;
          case 3:
            allowed = true;
            // allowed stays true only while every product has cached rights; after one fails, the
            // && short-circuit skips hasCachedRights, so later products are neither checked nor
            // fetched.
            for (Product product : (List<Product>) ((MediaItem2) item).getResources()) {
              allowed = allowed && this.hasCachedRights(product, ContentType2.Product, load);
            }
            break;
          case 4:
            allowed = true;
            for (Product product : (List<Product>) ((Channel) item).getProducts()) {
              allowed = allowed && this.hasCachedRights(product, ContentType2.Product, load);
            }
            break;
          case 5: {
            Iterator iterator = ((Feature) item).getSubFeatures().iterator();
            allowed = true;
            while (iterator.hasNext()) {
              // Same rule across the products of every sub-feature: one product without rights
              // blocks evaluation, and products after it are not fetched.
              for (Product product : (List<Product>) ((Feature) iterator.next()).getProducts()) {
                if (allowed && this.hasCachedRights(product, ContentType2.Product, load)) {
                  allowed = true;
                } else {
                  allowed = false;
                }
              }
            }
            break;
          }
          case 6:
            // Request messages are checked by their code against the community-wide license list
            // fetched for Asset.
            allowed = this.checkRights(((RequestMessage) item).getCode(), ContentType2.Asset, load);
            break;
          default:
            // A content type with no branch here throws instead of returning a result.
            throw new RuntimeException();
        }

        result = allowed ? this.evaluateLicense(item, type) : null;
        break;
      }
      default:
        result = null;
        break;
    }

    return result;
  }
  
  /**
   * Replaces the cache and forces the next subscriber-wide fetch; lastItemFetch and itemValidity
   * are kept.
   */
  public final void setMode(int mode) {
    this.cache = new ExpiringCache();
    this.mode = mode;
    this.lastLicenseFetch = Long.valueOf(0L);
  }
  
  public final void reset() {
    this.setMode(this.mode);
  }
  
  /**
   * Tells whether evaluation may go ahead. Objects that are neither Item nor Feature give a null
   * id. With load, a missing entry triggers fetchItemLicense and the result is true whatever it
   * finds, because every path of that method stores a true or false entry for the id; without
   * load, a missing entry gives false.
   */
  private synchronized boolean hasCachedRights(Object object, ContentType2 type, boolean load) {
    String id = null;
    if (object instanceof Item) {
        id = ((Item) object).getId();
    }

    if (object instanceof Feature) {
        id = ((Feature) object).getId();
    }

    boolean result = false;
    if (!this.cache.containsValid(id)) {
      if (load) {
          this.fetchItemLicense(id, type);
          result = true;
      }
    } else {
        result = true;
    }

    return result;
  }
  
  private EntitlementResult evaluateLicense(Object item, ContentType2 type) {
    EntitlementResult result;
    // A product needs its own id cached as true and a request message its code; an asset needs its
    // own id or any of its items; media items and channels need any of their products; a feature
    // needs any product of any sub-feature. An id with no entry counts as unlicensed.
    switch (SwitchMapHolder.contentTypes[type.ordinal()]) {
    case 1: {
      Boolean licensed = (Boolean) this.cache.get(((Product) item).getId());
      result = licensed != null && licensed.booleanValue() ? EntitlementResult.ok : EntitlementResult.noLicense;
      break;
    }
    case 2: {
      Boolean licensed = (Boolean) this.cache.get(((Asset) item).getId());
      result = (licensed != null && licensed.booleanValue()) || this.anyLicensed(((Asset) item).getItems())
              ? EntitlementResult.ok : EntitlementResult.noLicense;
      break;
    }
    case 3:
      result = this.anyLicensed(((MediaItem2) item).getResources()) ? EntitlementResult.ok : EntitlementResult.noLicense;
      break;
    case 4:
      result = this.anyLicensed(((Channel) item).getProducts()) ? EntitlementResult.ok : EntitlementResult.noLicense;
      break;
    case 5: {
      boolean licensed = false;
      for (Feature feature : (List<Feature>) ((Feature) item).getSubFeatures()) {
        licensed = this.anyLicensed(feature.getProducts());
        if (licensed) {
          break;
        }
      }

      result = licensed ? EntitlementResult.ok : EntitlementResult.noLicense;
      break;
    }
    case 6: {
      Boolean licensed = (Boolean) this.cache.get(((RequestMessage) item).getCode());
      result = licensed != null && licensed.booleanValue() ? EntitlementResult.ok : EntitlementResult.noLicense;
      break;
    }
    default:
      result = EntitlementResult.noLicense;
      break;
    }

    return result;
  }
  
  /**
   * Becomes true at the first non-null product cached as true and stays true; null products are
   * skipped and an empty list gives false. Example: [A cached false, null, B cached true] gives
   * true.
   */
  private boolean anyLicensed(List products) {
    boolean licensed = false;
    for (Product product : (List<Product>) products) {
      if (product != null) {
        if (!licensed) {
          Boolean cached = (Boolean) this.cache.get(product.getId());
          if (!(cached != null && cached.booleanValue())) {
            licensed = false;
            continue;
          }
        }

        licensed = true;
      }
    }

    return licensed;
  }

  @SuppressLint("NewApi")
  private synchronized boolean fetchLicenses(boolean load) {
    boolean result = false;
    synchronized (this.lock) {
      // With load false nothing is fetched and false is returned; with load true the result is
      // true even when the throttle skips the fetch or it fails.
      if (load) {
        if (System.currentTimeMillis() - this.lastLicenseFetch > this.licenseValidity) {
          // Stamped before the request so a failing server is not queried again before
          // licenseValidity runs out.
          this.lastLicenseFetch = Long.valueOf(System.currentTimeMillis());

          try {
            String imRootOperator = IViewHandler.getIMRootOperator(Settings2.getConfig("iview.im_root_http", null), "License");
            String connectionType;
            // Ethernet is sent as Web, then WiFi, else Mobile; this and the client IP are sent
            // only when geo blocking is on.
            if (AndroidUtility.isEthernetConnected()) {
              connectionType = "Web";
            } else if (AndroidUtility.isWifiConnected()) {
              connectionType = "WiFi";
            } else {
              connectionType = "Mobile";
            }

            String url = IViewHandler.appendHotWorldCatalogs(imRootOperator +
                    "?ACTION=getLicensesOfSubscriber" +
                    (viewHandler.geoBlockingEnabled && viewHandler.clientIpAddress != null ? "&currentLocationIpAddress=" + viewHandler.clientIpAddress : "") +
                    (viewHandler.geoBlockingEnabled ? "&currentLocationConnectionType=" + connectionType : "") +
                    "&CONTENT_READ_KEY=" + viewHandler.readKey);
            ImResponse response = viewHandler.sendImRequest(url, true, true);
            // A ttl of 0 means the one-hour default. Without a household ttl is -1, which also
            // makes licenseValidity -1, so the elapsed-time check always passes and every loading
            // call fetches again.
            long ttl = Long.parseLong(response.ttl);
            if (ttl == 0L) {
              ttl = this.defaultValidity;
            }

            if (viewHandler.household == null) {
              ttl = -1L;
            }

            this.licenseValidity = ttl;
            for (int i = 0; i < response.items.size(); i++) {
              ImItem imItem = (ImItem) response.items.get(i);
              String productId = imItem.properties.getProperty("productId");
              // Each license grants its trimmed productId, or its trimmed id when productId is
              // blank; a missing id makes trim throw, which ends the loop in the catch.
              if (productId != null && productId.trim().length() > 0) {
                this.cache.put(productId.trim(), Boolean.valueOf(true), ttl);
              } else {
                String id = imItem.properties.getProperty("id");
                this.cache.put(id.trim(), Boolean.valueOf(true), ttl);
              }
            }
          } catch (Exception e) {
            // After a failure the next subscriber-wide fetch waits the default hour.
            this.licenseValidity = this.defaultValidity;
            e.printStackTrace();
          }
        }

        result = true;
      }

      return result;
    }
  }

  private boolean fetchItemLicense(String id, ContentType2 type) {
    boolean found = false;
    try {
      String imRootOperator = IViewHandler.getIMRootOperator(Settings2.getConfig("iview.im_root_http", null), "License");
      // Products are queried by productId, everything else by itemId; itemType is the enum
      // constant's name.
      String idParam = type == ContentType2.Product ? "productId" : "itemId";
      String connectionType;
      if (AndroidUtility.isEthernetConnected())
      {
        connectionType = "Web";
      } else
      if (AndroidUtility.isWifiConnected())
      {
        connectionType = "WiFi";
      } else
      {
        connectionType = "Mobile";
      }
      String url = IViewHandler.appendHotWorldCatalogs((new StringBuilder()).append(imRootOperator).append("?ACTION=getLicensesForItem&").append(idParam).append("=").append(id).append("&itemType=").append(type).append(viewHandler.geoBlockingEnabled && viewHandler.clientIpAddress != null ? "&currentLocationIpAddress=" + viewHandler.clientIpAddress : "").append(viewHandler.geoBlockingEnabled ? "&currentLocationConnectionType=" + connectionType : "").append("&CONTENT_READ_KEY=").append(viewHandler.readKey).toString());
      ImResponse response = viewHandler.sendImRequest(url, true, true);
      long ttl = Long.parseLong(response.ttl);
      if (ttl == 0L)
      {
        ttl = defaultValidity;
      }
      if (viewHandler.household == null)
      {
        ttl = -1L;
      }
      found = false;
      // Any returned license grants the id. An empty reply caches it as unlicensed for the same
      // ttl, so it is not asked again until that expires; found is true only when licenses came
      // back.
      for (int i = 0; i < response.items.size(); i++)
      {
        found = true;
        ((ImItem) response.items.get(i)).properties.getProperty("productId");
        cache.put(id, Boolean.valueOf(true), ttl);
        found = true;
      }
      if (response.items.size() == 0)
      {
        cache.put(id, Boolean.valueOf(false), ttl);
      }
    } catch (HandlerException e) {
      // item unknown to the IM: cache "no rights" and back off step by step
      long duration = cache.getDuration(id);
      // HandlerException means the IM doesn't know the item. For a household with communities,
      // each failure lengthens the stored duration: -1 becomes one minute, then five, ten and
      // thirty minutes, where it stays. Example: an entry stored at 60000 is replaced by 300000.
      // Without communities the duration is -1.
      if (viewHandler.household != null && viewHandler.household.getCommunities() != null)
      {
        if (duration == -1L)
          duration = 60000L;
        else
        if (duration < 300000L)
          duration = 300000L;
        else
        if (duration < 600000L)
          duration = 600000L;
        else
        if (duration < 1800000L)
          duration = 1800000L;
      } else
      {
        duration = -1L;
      }
      cache.put(id, Boolean.valueOf(false), duration);
      Log.w("TWINTV", "Item doesn't exist in IM --> caching no rights for [" + id + "] for [" + duration + "] milliseconds");
      e.printStackTrace();
    } catch (Exception exception) {
      // Any other failure caches no rights for five minutes with a household, or -1 without one.
      cache.put(id, Boolean.valueOf(false), viewHandler.household != null ? 300000L : -1L);
      exception.printStackTrace();
    }
    return found;
  }

  @SuppressLint("NewApi")
  private synchronized boolean checkRights(String item, ContentType2 type, boolean load) {
    synchronized (lock) {
      boolean result;
      if (load) {
        long now = System.currentTimeMillis();
        if (now - lastItemFetch > itemValidity) {
          lastItemFetch = System.currentTimeMillis();
          fetchContentLicenses(type);
        }

        result = true;
      } else {
        result = cache.containsValid(item);
      }

      return result;
    }
  }

  private boolean fetchContentLicenses(ContentType2 type) {
    try {
      String imRootOperator = IViewHandler.getIMRootOperator(Settings2.getConfig("iview.im_root_http", null), "License");
      String connectionType;

      if (AndroidUtility.isEthernetConnected()) {
        connectionType = "Web";
      } else if (AndroidUtility.isWifiConnected()) {
        connectionType = "WiFi";
      } else {
        connectionType = "Mobile";
      }

      // Joins with "|" the names of the household's communities, then the names of the view
      // handler's communities.
      StringBuilder communityIds = new StringBuilder();
      if (viewHandler.household != null) {
        List householdCommunities = viewHandler.household.getCommunities();
        if (householdCommunities != null && householdCommunities.size() > 0) {
          communityIds.append(((ProgramInfo) householdCommunities.get(0)).getName());

          for (int i = 1; i < householdCommunities.size(); ++i) {
            communityIds.append("|");
            communityIds.append(((ProgramInfo) householdCommunities.get(i)).getName());
          }
        }
      }

      if (viewHandler.communities != null && viewHandler.communities.size() > 0) {
        communityIds.append(((ProgramInfo) viewHandler.communities.get(0)).getName());

        for (int i = 1; i < viewHandler.communities.size(); ++i) {
          communityIds.append("|");
          communityIds.append(((ProgramInfo) viewHandler.communities.get(i)).getName());
        }
      }

      // Dates in the reply are requested in the same pattern that format parses below.
      String url = IViewHandler.appendHotWorldCatalogs(imRootOperator + "?ACTION=getLicenses&communityIds=" + communityIds.toString() + "&contentTypes=" + type + (viewHandler.geoBlockingEnabled && viewHandler.clientIpAddress != null ? "&currentLocationIpAddress=" + viewHandler.clientIpAddress : "") + (viewHandler.geoBlockingEnabled ? "&currentLocationConnectionType=" + connectionType : "") + NetworkUtils.queryParam("DATE_FORMAT_PATTERN", (CharSequence) "yyyy/MM/dd\'T\'HH:mm:ssZ") + "&CONTENT_READ_KEY=" + viewHandler.readKey);
      ImResponse response = viewHandler.sendImRequest(url, true, true);
      SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd\'T\'HH:mm:ssZ");
      long ttl = Integer.parseInt(response.ttl);
      if (ttl == 0L) {
        ttl = this.defaultValidity;
      }

      if (viewHandler.household == null) {
        ttl = -1L;
      }

      // With a household the next community-wide fetch waits retryDelay; with ttl -1 itemValidity
      // is left as it was.
      if (ttl >= 0L) {
        this.itemValidity = retryDelay;
      }

      for (int i = 0; i < response.items.size(); ++i) {
        ImItem imItem = (ImItem) response.items.get(i);
        String itemId = imItem.properties.getProperty("itemId");
        boolean valid;
        // A time-restricted license counts only while now lies strictly between validFrom and
        // validUntil; a missing bound parses as 0, so a missing validUntil never counts.
        if (imItem.properties.getProperty("timeRestricted", "false").equals("true")) {
          long now = System.currentTimeMillis();
          long validFrom = imItem.properties.getProperty("validFrom") != null ? format.parse(imItem.properties.getProperty("validFrom")).getTime() : 0L;
          long validUntil = imItem.properties.getProperty("validUntil") != null ? format.parse(imItem.properties.getProperty("validUntil")).getTime() : 0L;
          if (now > validFrom && now < validUntil) {
            valid = true;
            // never cache longer than the license stays valid
            if (validUntil - now < ttl) {
              // ttl is shared by the whole loop, so the shortened value also applies to every
              // later item. Example: ttl 3600000 and validUntil 600000 ms away give 600000 for
              // this item and all after it.
              ttl = validUntil - now;
            }
          } else {
            valid = false;
          }
        } else {
          valid = true;
        }

        // Licenses that are not valid leave no entry, so checkRights without load reports false
        // for them.
        if (valid) {
          this.cache.put(itemId, Boolean.valueOf(true), ttl);
        }
      }

    } catch (HandlerException e) {
      // Failures only set the one-minute retry wait; the method still returns true.
      this.itemValidity = retryDelay;
      e.printStackTrace();
    } catch (Exception e) {
      this.itemValidity = retryDelay;
      e.printStackTrace();
    }

    return true;
  }

}
