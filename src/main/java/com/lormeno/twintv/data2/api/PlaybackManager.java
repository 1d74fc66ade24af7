/*
 * Contract for checking entitlement and for starting, stopping and pausing playback of an Item.
 * isEntitled takes any Object rather than an Item and answers with an EntitlementResult.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.handlers.HandlerException;

/**
 * Only isEntitled declares no HandlerException.
 */
public interface PlaybackManager {

	public EntitlementResult isEntitled(final Object content);
	public void startPlayback(final Item content) throws HandlerException;
	/**
	 * Stop and pause both carry an error message string along with the item.
	 */
	public void stopPlayback(final Item content, final String errorMessage) throws HandlerException;
	public void pausePlayback(final Item content, final String errorMessage) throws HandlerException;
}
