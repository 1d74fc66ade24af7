/*
 * Power states of a remote device; anything except off triggers a handler load.
 */
package com.lormeno.twintv.data2.content;

public enum PowerState {
  on,
  off,
  standby
}
