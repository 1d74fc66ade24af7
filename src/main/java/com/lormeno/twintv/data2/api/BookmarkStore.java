package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Item;

/**
 * Saves and reads back a playback position for an item.
 */
public interface BookmarkStore {

	public void setBookmark(final Item item, final int position);

	public int getBookmark(final Item item);

}
