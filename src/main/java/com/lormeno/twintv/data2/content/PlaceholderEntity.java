/*
 * Non-loadable media item with a null title, built from a single id string passed as the second
 * MediaItem argument.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

public final class PlaceholderEntity extends MediaItem {
	public PlaceholderEntity( final String id ) {
		super( (String) null, id );
	}

	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	protected final boolean canLoad() {
		return false;
	}
}
