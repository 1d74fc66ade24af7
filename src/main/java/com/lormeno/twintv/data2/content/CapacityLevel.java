/*
 * Storage fill levels for RecordingQueue, which maps unknown names to Normal.
 */
package com.lormeno.twintv.data2.content;

enum CapacityLevel {
	Normal, AlmostFull, Full
}
