/*
 * Holds one queue's recordings twice: in a list that list operations lock on, and in a
 * synchronized map keyed by event id for lookup by event. Add, update, remove and clear change
 * both; lookups by recording id scan the list while lookups by event use the map. Settings,
 * capacity, size limits, pending items and alternative schedules are kept alongside with no checks
 * against the list. The overridden Item getters all return null, and the int id stays in its
 * private field.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecordingQueue extends Item {
	private Map                                         recordingsById;
	private List                                        alternatives;
	private List                                        pending;
	private RecordingSettings                           settings;
	private java.util.List<Recording>                   recordings;
	private int                                         id;
	private CapacityLevel                               capacity;
	private int                                         count = 0;
	private int                                         maxSize;

	public RecordingQueue( int id2 ) {
		this.id = id2;
		this.recordings = new ArrayList<Recording>();
		this.pending = new ArrayList();
		this.alternatives = new ArrayList();
		this.recordingsById = Collections.synchronizedMap( new HashMap() );
	}

	/**
	 * Creates the settings on first call, then overwrites all five fields each time; the arrays
	 * are stored as given.
	 */
	public final void updateSettings( boolean enabled, boolean includeDuplicates, boolean recordSeries, int[] preferredChannels, int[] excludedChannels ) {
		if( this.settings == null ) {
			this.settings = new RecordingSettings( this );
		}
		this.settings.enabled = enabled;
		this.settings.allowDuplicates = includeDuplicates;
		this.settings.recordSeries = recordSeries;
		this.settings.preferredChannels = preferredChannels;
		this.settings.excludedChannels = excludedChannels;
	}

	public final RecordingSettings getSettings() {
		return this.settings;
	}

	public final CapacityLevel getCapacity() {
		return this.capacity;
	}

	/**
	 * An unknown name falls back to Normal; null is not caught, since Enum.valueOf throws
	 * NullPointerException for it. Before the first call capacity is null.
	 */
	public final void setCapacity( String capacity2 ) {
		try {
			this.capacity = CapacityLevel.valueOf( capacity2 );
		} catch( IllegalArgumentException e ) {
			this.capacity = CapacityLevel.Normal;
		}
	}

	public final void setMaxSize( int maxSize2 ) {
		this.maxSize = maxSize2;
	}

	public final int getMaxSize() {
		return this.maxSize;
	}

	public final void setCount( int count2 ) {
		this.count = count2;
	}

	public final int getCount() {
		return this.count;
	}

	@Override
	public final CharSequence getDisplayName() {
		return null;
	}

	@Override
	public final String getId() {
		return null;
	}

	@Override
	public final String getUrl() {
		return null;
	}

	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	protected final void copyFrom(Item f) {
	}

	/**
	 * Returns the live list, the same object the mutators lock on.
	 */
	public final java.util.List getRecordings() {
		return this.recordings;
	}

	/**
	 * Map key is the event id, so a second recording for the same event replaces the first in the
	 * map while the list keeps both.
	 */
	public final void addRecording( Recording recording ) {
		synchronized( this.recordings ) {
			this.recordings.add( recording );
		}
		this.recordingsById.put( recording.getEvent().getId(), recording );
	}

	/**
	 * Replaces every list entry whose id equals the given recording's; the map entry is written
	 * even when no list entry matched.
	 */
	public final void updateRecording( Recording recording2 ) {
		synchronized( this.recordings ) {
			int i = 0;
			while( this.recordings != null && i < this.recordings.size() ) {
				if( ( (Item) this.recordings.get( i ) ).getId().equals( recording2.getId() ) ) {
					this.recordings.set( i, recording2 );
				}
				i++;
			}
		}
		this.recordingsById.put( recording2.getEvent().getId(), recording2 );
	}

	public final void removeRecording( Recording recording ) {
		synchronized( this.recordings ) {
			for( int i = 0; i < this.recordings.size(); i++ ) {
				if( ( (Item) this.recordings.get( i ) ).getId().equals( recording.getId() ) ) {
					this.recordings.remove( i );
				}
			}
		}
		this.recordingsById.remove( recording.getEvent().getId() );
	}

	public final Recording findRecordingById( String id ) {
		synchronized( this.recordings ) {
			int i = 0;
			while( i < this.recordings.size() ) {
				if( ( (Item) this.recordings.get( i ) ).getId().equals( id ) ) {
					return (Recording) this.recordings.get( i );
				}
				i++;
			}
		}
		return null;
	}

	/**
	 * Returns null when no recording was stored for that event id.
	 */
	public final Recording findRecordingForEvent( Event event ) {
		return (Recording) this.recordingsById.get( event.getId() );
	}

	public final void clearRecordings() {
		synchronized( this.recordings ) {
			this.recordings.clear();
		}
		this.recordingsById.clear();
	}

	public final void setPending( List pending2 ) {
		this.pending = pending2;
	}

	public final List getPending() {
		return this.pending;
	}

	public final void setAlternatives( List alternatives2 ) {
		this.alternatives = alternatives2;
	}

	public final List getAlternatives() {
		return this.alternatives;
	}

	/**
	 * Matches by substring, not equality, and returns the first hit: asking for 12 matches a
	 * schedule id of A123.
	 */
	public final RecordingSchedule findAlternative( String alternativeId ) {
		for( int i = 0; i < this.alternatives.size(); i++ ) {
			if( ( (RecordingSchedule) this.alternatives.get( i ) ).id.contains( alternativeId ) ) {
				return (RecordingSchedule) this.alternatives.get( i );
			}
		}
		return null;
	}
}
