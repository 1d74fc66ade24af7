/*
 * MediaItem that keeps the item it was built from. The constructor passes that item to MediaItem
 * and stores the same reference, which getWrappedItem returns.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

/**
 * A list entry standing for another media item; detail views show the wrapped item.
 */
public final class AssetListItem extends MediaItem {
	private final MediaItem wrappedItem;

	public AssetListItem( final MediaItem wrappedItem2 ) {
		super( wrappedItem2 );
		this.wrappedItem = wrappedItem2;
	}

	public final MediaItem getWrappedItem() {
		return this.wrappedItem;
	}
}
