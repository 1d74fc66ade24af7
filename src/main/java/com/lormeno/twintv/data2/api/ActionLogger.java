/*
 * Contract for logging user actions, playback start and stop, and screen open and close, each
 * tagged with a Trigger. Two setters switch transaction logging and general logging on or off
 * separately.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Trigger;

public interface ActionLogger {

	public void logAction(final Trigger trigger,  final String type, final String[] callParts);
	public void logPlayStart(final Trigger trigger, final Item content, final int sourceId);
	public void logPlayStop(final Trigger trigger, final Item content);
	public void logScreenOpen(final Trigger trigger, final ContentCatalog catalog, final Item content, final Item sourceContent);
	public void logScreenClose(final Trigger trigger, final ContentCatalog catalog);

	public void setTransactionLoggingEnabled(boolean value);
	public void setLoggingEnabled(boolean value);
}
