/*
 * Empty interface with no methods; it only groups implementing types.
 */
package com.lormeno.twintv.data2.api;

public interface Feature {

}
