/*
 * Record of one program with descriptive data, ratings, community restrictions and two parsed
 * states, tracking changes with a dirty flag. Only setName, setState and setSecondaryState mark it
 * dirty, and each only when its input passes its guard; setDirty sets or clears the flag directly.
 * Community entries are read as ProgramInfo by hasRestrictedCommunity.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.ProgramInfo;

import java.util.List;

public final class Program {
	/**
	 * Both states start as Undefined and stay so until a setter parses a name.
	 */
	private TriState           state           = TriState.Undefined;
	private TriState           secondaryState  = TriState.Undefined;
	private int                stateIndex      = 0;
	private String             id;
	private String             name;
	private String             description;
	private String             synopsis;
	private List               genres;
	private String             imageUrl;
	private boolean            locked;
	private int                season;
	private int                episode;
	private String             subtitle;
	private int                rating;
	private int                duration;
	private boolean            dirty           = false;
	private boolean            adult;
	private Device             channel;
	private String             title;
	private List               communities;

	/**
	 * Season, episode, subtitle, genres, communities, channel and lock state are not set here and
	 * start at defaults until their setters run.
	 */
	public Program( final String id2, final String title2, final String description2, final String synopsis2, final String name2, final boolean adult2, final String imageUrl3, final int rating2, final int duration2 ) {
		this.id = id2;
		this.title = title2;
		this.description = description2;
		this.synopsis = synopsis2;
		this.name = name2;
		this.adult = adult2;
		this.imageUrl = imageUrl3;
		this.rating = rating2;
		this.duration = duration2;
	}

	public final int getRating() {
		return this.rating;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Null or an unchanged name is ignored, so the dirty flag rises only on a real change.
	 */
	public final void setName( final String name2 ) {
		if( name2 != null && !name2.equals( this.name ) ) {
			this.name = name2;
			this.dirty = true;
		}
	}

	public final String getId() {
		return this.id;
	}

	public final String getSynopsis() {
		return this.synopsis;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setCommunities( final List communities2 ) {
		this.communities = communities2;
	}

	public final List getCommunities() {
		return this.communities;
	}

	public final boolean isAdult() {
		return this.adult;
	}

	public final String getImageUrl() {
		return this.imageUrl;
	}

	public final void setDirty( final boolean v ) {
		this.dirty = v;
	}

	public final boolean isDirty() {
		return this.dirty;
	}

	public final void setDuration( final int duration ) {
		this.duration = duration;
	}

	public final int getDuration() {
		return this.duration;
	}

	public final void setLocked( final boolean locked2 ) {
		this.locked = locked2;
	}

	public final void setEpisode( final int episode2 ) {
		this.episode = episode2;
	}

	public final void setSeason( final int season2 ) {
		this.season = season2;
	}

	/**
	 * The household data has no setting that asks for the PIN instead of the no-rights popup.
	 */
	public final boolean isPincodeRequired() {
		return false;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	/**
	 * True at the first entry that is non-null and enabled; a null or empty list, or one with only
	 * null or disabled entries, gives false. Entries must be ProgramInfo or the cast throws.
	 */
	public final boolean hasRestrictedCommunity() {
		boolean restrictedCommunityFound = false;
		for( int i = 0; this.communities != null && i < this.communities.size(); i++ ) {
			if( this.communities.get( i ) != null && ( (ProgramInfo) this.communities.get( i ) ).isEnabled() ) {
				restrictedCommunityFound = true;
				break;
			}
		}
		return restrictedCommunityFound;
	}

	public final int getSeason() {
		return this.season;
	}

	public final int getEpisode() {
		return this.episode;
	}

	public final void setSubtitle( final String subtitle2 ) {
		this.subtitle = subtitle2;
	}

	public final String getSubtitle() {
		return this.subtitle;
	}

	public final void setChannel( final Device channel2 ) {
		this.channel = channel2;
	}

	public final Device getChannel() {
		return this.channel;
	}

	public final void setGenres( final List zGenres ) {
		this.genres = zGenres;
	}

	public final List getGenres() {
		return this.genres;
	}

	/**
	 * A null or empty name leaves state, index and flag untouched. An unknown name such as Foo
	 * with index 3 still stores index 3 and sets dirty, with state falling back to Undefined.
	 */
	public final void setState( final String state2, final int stateIndex2 ) {
		if( state2 != null && state2.length() > 0 ) {
			try {
				this.state = TriState.valueOf( state2 );
			} catch( IllegalArgumentException e ) {
				this.state = TriState.Undefined;
			}
			this.stateIndex = stateIndex2;
			this.dirty = true;
		}
	}

	public final TriState getState() {
		return this.state;
	}

	public final int getStateIndex() {
		return this.stateIndex;
	}

	/**
	 * Unlike setState, an unknown or empty name is not caught: valueOf throws
	 * IllegalArgumentException before the field or the dirty flag changes; only null is skipped.
	 */
	public final void setSecondaryState( final String secondaryState2 ) {
		if( secondaryState2 != null ) {
			this.secondaryState = TriState.valueOf( secondaryState2 );
			this.dirty = true;
		}
	}

	public final TriState getSecondaryState() {
		return this.secondaryState;
	}
}
