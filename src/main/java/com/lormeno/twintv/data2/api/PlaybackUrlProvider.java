/*
 * Resolves the playback URL for an Item, which may fail with HandlerException, and maps a redirect
 * URL string with no checked exception.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.handlers.HandlerException;

public interface PlaybackUrlProvider {

	public String getPlaybackUrl(final Item content) throws HandlerException;
	public String getPlaybackRedirectUrl(final String redirectUrl);

}
