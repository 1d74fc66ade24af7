/*
 * Whether a schedule starts from an event or a fixed time, looked up by exact name.
 */
package com.lormeno.twintv.data2.content;

public enum StartMode {
  Event,
  Time
}
