package com.lormeno.twintv.data2.api;

/**
 * Empty interface with no methods; it only tags implementing types.
 */
public interface Marker {
      
}
