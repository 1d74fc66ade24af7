/*
 * Looks up saved playback positions for items from the IM bookmark services and keeps them in an
 * ExpiringCache keyed by item. getBookmark picks one of four strategies from
 * SwitchMapHolder.bookmarkModes by type: a bulk fetch of all bookmarks, a bulk fetch limited to
 * the item's class, a single-item fetch, or bulk for assets and single for recordings. After the
 * fetch it reads the position from the cache. Bulk fetches are throttled by lastFetchTime and
 * validity under lock, and setType creates the cache, so it must run before any lookup.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Position;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.async.ExpiringCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BookmarkHandler {
  private Long lastFetchTime;
  private Object lock;
  final IViewHandler viewHandler;
  ExpiringCache cache;
  private int type;
  private int validity;
  private int defaultValidity;
  
  public BookmarkHandler(IViewHandler handler) {
    this.viewHandler = handler;
    this.lock = new Object();
    this.lastFetchTime = Long.valueOf(0L);
    this.validity = 0;
    this.defaultValidity = 3600000;
  }

  /**
   * Static entry point for a bulk fetch limited to the given item types, or covering all types
   * when null.
   */
  static void refreshBookmarks(BookmarkHandler handler, String types) {
    handler.loadBookmarks(types);
  }
  
  /**
   * Replaces the cache, dropping every stored position, and zeroes the throttle so the next bulk
   * load goes to the server.
   */
  public final void setType(int type) {
    this.cache = new ExpiringCache();
    this.type = type;
    this.lastFetchTime = Long.valueOf(0L);
    this.validity = 0;
  }
  
  /**
   * Collects only the Asset keys now in the cache; recordings and other items are skipped.
   */
  public final List getAssets() {
    List assets = new ArrayList();
    for (Item item : (Set<Item>) this.cache.keys()) {
      if (item instanceof Asset) {
        assets.add(item);
      }
    }
    return assets;
  }
  
  public final void reset() {
    this.setType(this.type);
  }
  
  public final Position getBookmark(Item item) {
    Position position = null;
    this.viewHandler.updateHotWorld();
    // type is 1-based here; a mode with no case leaves position null.
    switch (SwitchMapHolder.bookmarkModes[this.type - 1]) {
      case 1:
        this.loadBookmarks((String) null);
        position = (Position) this.cache.get(item);
        break;
      case 2:
        this.loadBookmarks(item.getClass().getSimpleName());
        position = (Position) this.cache.get(item);
        break;
      case 3:
        this.loadBookmark(item);
        position = (Position) this.cache.get(item);
        break;
      case 4:
        if (item instanceof Asset) {
          this.loadBookmarks(item.getClass().getSimpleName());
        }
        if (item instanceof Recording) {
          this.loadBookmark(item);
        }
        position = (Position) this.cache.get(item);
        break;
      default:
        break;
    }
    return position;
  }
  
  private void loadBookmark(Item item) {
    try {
      // No request is sent while the cache holds a valid entry for the item's id. Recordings are
      // asked of the Recording operator with the full class name, and assets of the Bookmark
      // operator with the simple class name. Each reply is the position as integer text and is
      // cached for five minutes.
      if (!this.cache.containsValid(item.getId())) {
        if (item instanceof Recording) {
          String typeName = item.getClass().getName();
          String url = IViewHandler.appendHotWorldCatalogs(IViewHandler.getIMRootOperator(Settings2.getConfig("iview.im_root_http", null), "Recording") + "?ACTION=getBookmark" + NetworkUtils.queryParam("id", (CharSequence) item.getId()) + NetworkUtils.queryParam("type", (CharSequence) typeName) + "&CONTENT_READ_KEY=" + viewHandler.readKey + "&CONTENT_WRITE_KEY=" + viewHandler.writeKey);
          String response = viewHandler.sendSimpleRequest(url);
          if (response != null) {
            Position position = new Position(Integer.valueOf(response));
            this.cache.put(item, position, 300000L);
          }
        }

        if (item instanceof Asset) {
          String typeName = item.getClass().getSimpleName();
          String url = IViewHandler.appendHotWorldCatalogs(IViewHandler.getIMRootOperator(Settings2.getConfig("iview.im_root_http", null), "Bookmark") + "?ACTION=getBookmark" + NetworkUtils.queryParam("itemId", (CharSequence) item.getId()) + NetworkUtils.queryParam("itemType", (CharSequence) typeName) + "&CONTENT_READ_KEY=" + viewHandler.readKey + "&CONTENT_WRITE_KEY=" + viewHandler.writeKey);
          String response = viewHandler.sendSimpleRequest(url);
          if (response != null) {
            Position position = new Position(Integer.valueOf(response));
            this.cache.put(item, position, 300000L);
          }
        }
      }
    } catch (Exception e) {
      // A failed request or non-numeric reply is only logged and nothing is cached, so the next
      // call tries again.
      e.printStackTrace();
    }
  }

  private synchronized void loadBookmarks(String types) {
    synchronized (this.lock) {
      // Example: with validity 3600000 and the last fetch ten minutes ago the method returns at
      // once; with validity -1 the elapsed time is never at or below it, so every call fetches
      // again.
      if (System.currentTimeMillis() - this.lastFetchTime <= this.validity) {
        return;
      }

      // Stamping the time before the request makes concurrent callers skip while this fetch runs,
      // and a failed fetch still counts as recent.
      this.lastFetchTime = Long.valueOf(System.currentTimeMillis());
    }

    try {
      String imRootOperator = IViewHandler.getIMRootOperator(Settings2.getConfig("iview.im_root_http", null), "Bookmark");
      String url = IViewHandler.appendHotWorldCatalogs(imRootOperator + "?ACTION=getBookmarks" + (types == null ? "" : NetworkUtils.queryParam("itemTypes", (CharSequence) types)) + "&CONTENT_READ_KEY=" + viewHandler.readKey + "&CONTENT_WRITE_KEY=" + viewHandler.writeKey);
      ImResponse response = viewHandler.sendImRequest(url, true, true);
      int ttl = Integer.parseInt(response.ttl);
      if (ttl == 0) {
        ttl = this.defaultValidity;
      }

      // A server ttl of 0 falls back to one hour; without a household validity becomes -1, which
      // turns the throttle off.
      this.validity = viewHandler.household == null ? -1 : ttl;
      for (int i = 0; i < response.items.size(); ++i) {
        String itemRef = ((ImItem) response.items.get(i)).properties.getProperty("itemRef");
        int position = Integer.valueOf(((ImItem) response.items.get(i)).properties.getProperty("position"));
        Asset asset = new Asset(itemRef);
        Position bookmark = new Position(position);
        // Each entry's itemRef becomes a new Asset key holding its position for five minutes,
        // whatever the server ttl.
        this.cache.put(asset, bookmark, 300000L);
      }
    } catch (Exception e) {
      // After any failure the next bulk attempt waits the default hour.
      this.validity = this.defaultValidity;
      e.printStackTrace();
    }
  }
}
