/*
 * Named group of communities, each held in a blocked list and an allowed list that are created
 * empty on first read unless a setter has supplied one. Both lists are expected to hold
 * ProgramInfo entries, since toString casts every element to it.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.ProgramInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CommunityGroup implements Serializable {
	private String id;
	private String name;
	private List blockedCommunities;
	private List allowedCommunities;

	public CommunityGroup( String id, String name ) {
		this.id = id;
		this.name = name;
	}

	public final String getId() {
		return id;
	}

	/**
	 * Never returns null: a missing list is replaced by a new empty one that is kept, so items
	 * added to the result stay in the group.
	 */
	public final List getBlockedCommunities() {
		if( blockedCommunities == null ) {
			blockedCommunities = new ArrayList();
		}
		return blockedCommunities;
	}

	public final void setBlockedCommunities( List blockedCommunities ) {
		this.blockedCommunities = blockedCommunities;
	}

	public final List getAllowedCommunities() {
		if( allowedCommunities == null ) {
			allowedCommunities = new ArrayList();
		}
		return allowedCommunities;
	}

	public final void setAllowedCommunities( List allowedCommunities ) {
		this.allowedCommunities = allowedCommunities;
	}

	/**
	 * A null list prints as null rather than empty brackets, since this reads the fields and not
	 * the lazy getters; any element that is not a ProgramInfo raises ClassCastException.
	 */
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append( "Name: " + name + " " );
		sb.append( "BlockedCommunities[ " );
		if( blockedCommunities != null ) {
			for( Iterator i = blockedCommunities.iterator(); i.hasNext(); ) {
				ProgramInfo info = (ProgramInfo) i.next();
				sb.append( "[Name: " + info.getAliasOrName() + "], " );
			}
		} else {
			sb.append( "null" );
		}
		sb.append( "] " );
		sb.append( "AllowedCommunities[ " );
		if( allowedCommunities != null ) {
			for( Iterator i = allowedCommunities.iterator(); i.hasNext(); ) {
				ProgramInfo info = (ProgramInfo) i.next();
				sb.append( "[Name: " + info.getAliasOrName() + "], " );
			}
		} else {
			sb.append( "null" );
		}
		sb.append( "] " );
		return sb.toString();
	}
}
