package com.lormeno.twintv.data2.content;

/**
 * Stages returned by Recording.getProgressAt as time passes the event window.
 */
public enum RecordingProgress {
	Planned, Progress, Completed
}
