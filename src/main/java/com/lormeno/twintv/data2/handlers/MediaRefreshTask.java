/*
 * Calls XRoadMediaHandler.sendRating for the item off the UI thread, passing the force flag, then
 * posts a ContentChangedNotification with an empty reference so listeners refresh. The
 * empty-string result only signals completion; onPostExecute ignores it.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class MediaRefreshTask extends BackgroundTask {

	final XRoadMediaHandler handler;
	final Item mediaItem;
	final boolean forceRefresh;

	MediaRefreshTask(XRoadMediaHandler xRoadMediaHandler, Item item, boolean forceRefresh) {
		handler = xRoadMediaHandler;
		mediaItem = item;
		this.forceRefresh = forceRefresh;
	}

	@Override
	protected Object doInBackground(Object[] params) {
				
		XRoadMediaHandler.sendRating(mediaItem, forceRefresh);
		
		return "";
	}

	@Override
	protected void onPostExecute(Object result) {
		//notify listeners that the content changed
		NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
	}
}
