/*
 * Recording of a ChannelEvent, holding its scheduling data: margins, priority, retries, type,
 * progress and result. Both constructors pass the current time in milliseconds, as a decimal
 * string, as the first MediaItem argument and the event name as the second, so recordings made in
 * the same millisecond get the same first argument. Recordings sort by name, then by event start,
 * and getProgressAt derives progress from the event times and margins.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.api.ContentType;

public final class Recording extends MediaItem {
	public RecordingSchedule alternative;
	private RecordingType	   recordingType;
	private RecordingProgress  progress;
	private RecordingResult    result  = RecordingResult.OK;
	private ChannelEvent					 event;
	private int				   priority;
	private int				   retryCount;
	public boolean			   selected;
	public String			   recordingId;
	/** Id of the device that holds the recording. */
	public String			   deviceId;
	private int				   marginAfter;
	private int				   marginBefore;
	private int                recordedDuration;

	@Override
	public final int compareTo( final Object o ) {
		return this.compareItems( (Item) o );
	}

	/**
	 * Progress starts as Planned and result as OK; margins, priority and retry count start at
	 * zero.
	 */
	public Recording( final ChannelEvent thisEpg ) {
		super( System.currentTimeMillis() + "", thisEpg.getName() );
		this.event = thisEpg;
		this.progress = RecordingProgress.Planned;
	}

	/**
	 * Copies the event, margins, progress, result, recording id, alternative, priority and retry
	 * count; type, device id, selection and recorded duration start at defaults, and the
	 * clock-based argument is taken anew.
	 */
	public Recording( final Recording r ) {
		super( System.currentTimeMillis() + "", r.event.getName() );
		this.event = r.event;
		this.marginBefore = r.marginBefore;
		this.marginAfter = r.marginAfter;
		this.progress = r.progress;
		this.result = r.result;
		this.recordingId = r.recordingId;
		this.alternative = r.alternative;
		this.priority = r.priority;
		this.retryCount = r.retryCount;
	}

	/**
	 * Names that differ by equals compare case-insensitively, so News and news give 0; equal names
	 * compare start times, later start first: this at 100 and value at 200 gives 100, placing this
	 * after. Value must then be a Recording.
	 */
	public final int compareItems( final Item value ) {
		int comp = 0;
		if( !this.getName().equals( value.getName() ) ) {
			comp = this.getName().toString().toLowerCase().compareTo( value.getName().toString().toLowerCase() );
		} else {
			Recording v = (Recording) value;
			comp = v.event.getStartTime() - this.event.getStartTime();
		}
		return comp;
	}

	protected final boolean canLoad() {
		return false;
	}

	public final String getTitle() {
		return null;
	}

	public final String getUri() {
		return this.getId() != null ? "zw:recordings/" + this.getId() : null;
	}

	/**
	 * Takes the enum constant name; an unknown name throws IllegalArgumentException and null
	 * throws NullPointerException.
	 */
	public final void setRecordingType( final String recordingType2 ) {
		this.recordingType = RecordingType.valueOf( recordingType2 );
	}

	public final RecordingType getRecordingType() {
		return this.recordingType;
	}

	public final RecordingResult getResult() {
		return this.result;
	}

	/**
	 * Null or empty keeps the previous result; an unknown name throws.
	 */
	public final void setResult( final String result2 ) {
		if( result2 != null && result2.length() > 0 ) {
			this.result = RecordingResult.valueOf( result2 );
		}
	}

	public final void setProgress( final String progress2 ) {
		if( progress2 != null ) {
			this.progress = RecordingProgress.valueOf( progress2 );
		}
	}

	public final void setProgress( final RecordingProgress progress2 ) {
		this.progress = progress2;
	}

	public final RecordingProgress getProgress() {
		return this.progress;
	}

	public final ChannelEvent getEvent() {
		return this.event;
	}

	public final int getMarginBefore() {
		return this.marginBefore;
	}

	public final int getMarginAfter() {
		return this.marginAfter;
	}

	public final void setMarginBefore( final int marginBefore ) {
		this.marginBefore = marginBefore;
	}

	public final void setMarginAfter( final int marginAfter ) {
		this.marginAfter = marginAfter;
	}

	public final void setPriority( final int priority ) {
		this.priority = priority;
	}

	public final int getPriority() {
		return this.priority;
	}

	public final void setRetryCount( final int retryCount ) {
		this.retryCount = retryCount;
	}

	/**
	 * Uses the same units as the event times. With start 1000, end 2000, marginBefore 60 and
	 * marginAfter 120, 939 gives Planned, 940 to 2119 give Progress and 2120 gives Completed.
	 */
	public final RecordingProgress getProgressAt( final long timestamp ) {
		if( timestamp < (long) ( this.event.getStartTime() - this.marginBefore ) ) {
			return RecordingProgress.Planned;
		}
		if( timestamp < this.event.getEndTime() + (long) this.marginAfter ) {
			return RecordingProgress.Progress;
		}
		return RecordingProgress.Completed;
	}

	public final void setRecordedDuration( final int duration ) {
		this.recordedDuration = duration;
	}

	public final int getRecordedDuration() {
		return this.recordedDuration;
	}

	public final int getChannelNumber() {
		return this.event.getDuration();
	}

	public final ContentType getLogType( final Object catalog ) {
		return ContentType.REC;
	}
}
