/*
 * Options of a recording queue, held in public fields that RecordingQueue.updateSettings
 * overwrites, with a link back to that queue.
 */
package com.lormeno.twintv.data2.content;

public final class RecordingSettings {
	final RecordingQueue queue;
	public boolean       enabled;
	public boolean       allowDuplicates;
	public boolean       recordSeries;
	public int[]         preferredChannels;
	public int[]         excludedChannels;

	public RecordingSettings( final RecordingQueue queue2 ) {
		this.queue = queue2;
	}
}
