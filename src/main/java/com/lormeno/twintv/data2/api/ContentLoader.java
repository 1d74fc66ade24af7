/*
 * Contract for fetching content: images per item and orientation, item lists for a
 * ContentReference, lazy loading of item details, keyword suggestions, cache clearing, background
 * preloading and cursor loaders over a time range.
 */
package com.lormeno.twintv.data2.api;

import android.text.format.Time;

import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerException;

import java.util.ArrayList;
import java.util.List;

public interface ContentLoader {

	public Image getImage(final Item content, final boolean portrait);
	public List getItems(final ContentReference reference);
	public void lazyLoad(final Item item) throws HandlerException;
	/**
	 * Takes a BackgroundTask and a reference string with a start Time, and hands back a
	 * BackgroundTask the caller can keep.
	 */
	public BackgroundTask preload(final BackgroundTask task, final String reference, final Time from);
	public void clearCache();
	public List getKeywordSuggestions(final ContentReference context) throws HandlerException;
	/**
	 * Builds a support-library CursorLoader for a type between startTime and endTime; projection
	 * and filters are raw ArrayLists.
	 */
	public android.support.v4.content.CursorLoader getCursorLoader(final String type, final long startTime, final long endTime, final ArrayList projection, final ArrayList filters);
}
