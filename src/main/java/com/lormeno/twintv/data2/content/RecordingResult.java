/*
 * Outcomes of a recording; Recording starts at OK and parses the rest by name.
 */
package com.lormeno.twintv.data2.content;

public enum RecordingResult {
	OK, Stopped, Failed, Conflict
}
