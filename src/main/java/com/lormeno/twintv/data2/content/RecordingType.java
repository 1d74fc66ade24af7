/*
 * Recording kinds, set on Recording by constant name.
 */
package com.lormeno.twintv.data2.content;

public enum RecordingType {
	Event, Time
}
