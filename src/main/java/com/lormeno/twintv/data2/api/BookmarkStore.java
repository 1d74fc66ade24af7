/*
 * Saves and reads a playback position per item; reading may fail with HandlerException, while
 * saving declares no checked exception.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.handlers.HandlerException;

public interface BookmarkStore {

	public void setBookmark(final Item item, final int position);

	public int getBookmark(final Item item) throws HandlerException;

}
