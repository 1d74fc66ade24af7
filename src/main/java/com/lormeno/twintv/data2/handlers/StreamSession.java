/*
 * Record of one stream session: a trigger, a content catalog, two items, a start time built from
 * epoch milliseconds, and an end time left at 0 ms until something sets it.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Trigger;

import java.util.Date;

final class StreamSession {
	Trigger trigger;
	ContentCatalog screen;
	Item item;
	Item item2;
	Date startDate;
	Date endDate;

	public StreamSession(Trigger session, ContentCatalog subscription, Item fromChannel, Item toChannel, long startTime) {
		this.trigger = session;
		this.screen = subscription;
		this.item = fromChannel;
		this.item2 = toChannel;
		this.startDate = new Date(startTime);
		this.endDate = new Date(0);
	}
}
