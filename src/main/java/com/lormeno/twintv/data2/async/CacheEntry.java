/*
 * Holds one cached value, its owning cache, creation time in milliseconds and time-to-live for
 * expiry.
 */
package com.lormeno.twintv.data2.async;

final class CacheEntry {
  final ExpiringCache owner;
  Object value;
  long timestamp, ttl;

  public CacheEntry(ExpiringCache owner, Object value, long ttl) {
    this.owner = owner;
    this.value = value;
    this.timestamp = System.currentTimeMillis();
    this.ttl = ttl;
  }
}
