/*
 * Maps keys to values that expire a given number of milliseconds after being stored, wrapping each
 * value in a CacheEntry stamped at insertion. Expired entries are dropped lazily, only when get or
 * containsValid looks them up.
 */
package com.lormeno.twintv.data2.async;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ExpiringCache {

  public ExpiringCache() {
  }

  Map entries = new HashMap();

  public final void put(Object key, Object value, long durationMillis) {
    // Null values are ignored, so an existing entry for the key stays as it was.
    if(value!=null) {
      entries.put(key, new CacheEntry(this, value, durationMillis));
    }
  }

  public final Object get(Object key) {
    CacheEntry entry = (CacheEntry)entries.get(key);
    // A ttl of Long.MAX_VALUE means never expire; e.g. stored at 1000 with ttl 500, the entry
    // counts as stale once the clock passes 1500.
    if(entry!=null && (entry.ttl!=Long.MAX_VALUE && (entry.timestamp+entry.ttl)<System.currentTimeMillis())) {
      entry = null;
    }
    if(entry!=null) {
      return entry.value;
    }
    else {
      entries.remove(key);
      return null;
    }
  }

  public final Set keys() {
    return entries.keySet();
  }

  public final long getDuration(Object key) {
    CacheEntry entry = (CacheEntry)entries.get(key);
    return entry!=null?entry.ttl:-1;
  }

  public final boolean containsValid(Object key) {
    if(entries.containsKey(key)) {
      CacheEntry entry = (CacheEntry)entries.get(key);
      if(entry!=null && (entry.ttl!=Long.MAX_VALUE && (entry.timestamp+entry.ttl)<System.currentTimeMillis())) {
        entry = null;
      }
      if(entry!=null) {
        return true;
      }
      entries.remove(key);
    }
    return false;
  }

  public final void clear() {
    entries.clear();
  }
}
