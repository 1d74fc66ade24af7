package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.reference.ContentReference;

public class ChannelEvent extends Event {
	private Channel channel;
	private long   timestamp;
	private int    seasonNumber;
	private int    episodeNumber;
	/** An item linked to the event, whose description stands in for the series'. */
	private MediaItem linkedItem;

	/**
	 * Copies the event, then replaces its start-time data with the channel's id (from its content
	 * reference). With a null channel, the copied value stays.
	 */
	public ChannelEvent( final Event e, final Channel channel2, final long timestamp2 ) {
		super( e );
		this.channel = channel2;
		if( channel2 != null ) {
			this.setStartTimeData( channel2.getContentReference().getPath().getSecond() );
		}
		this.timestamp = timestamp2;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final Channel getChannel() {
		return this.channel;
	}

	public final void setChannel( final Channel channel2 ) {
		this.channel = channel2;
	}

	public final void setSeasonAndEpisode( final int season, final int episode ) {
		this.seasonNumber = season;
		this.episodeNumber = episode;
	}

	public final int getSeasonNumber() {
		return this.seasonNumber;
	}

	public final int getEpisodeNumber() {
		return this.episodeNumber;
	}

	public final MediaItem getLinkedItem() {
		return this.linkedItem;
	}

}
