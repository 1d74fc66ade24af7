/*
 * Contract for recordings: creating one for a channel and time span, looking one up by event,
 * stopping and removing recordings or schedules, and reading free disk space and the recording
 * queue.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingQueue;
import com.lormeno.twintv.data2.content.RecordingSchedule;

public interface RecordingManager {

	/**
	 * Needs only a channel and two int times, whereas getRecording looks a recording up by Event.
	 */
	public Recording createRecording(final Channel channel, final int startTime, final int endTime);
	public Recording getRecording(final Event event);
	public void stop(final Recording recording) throws HandlerException;
	/**
	 * Overloaded: this form removes a whole RecordingSchedule, the next a single Recording.
	 */
	public void remove(final RecordingSchedule recording) throws HandlerException;
	public void remove(final Recording recording) throws HandlerException;
	public int getFreeDiskSpace();
	public RecordingQueue getRecordingDevice();
}
