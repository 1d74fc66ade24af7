/*
 * Non-loadable media item that adds a URL given at construction; its title is always null.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

public final class Resource extends MediaItem {
	private String url;

	public Resource( final String id, final String name, final String url ) {
		super( id, name );
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}

	protected final boolean canLoad() {
		return false;
	}

	@Override
	public final String getTitle() {
		return null;
	}
}
