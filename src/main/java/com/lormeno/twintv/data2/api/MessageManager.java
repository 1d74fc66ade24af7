package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Reminder;

/**
 * Deletes or updates a message, where a message is the data package's Reminder entity.
 */
public interface MessageManager {

	public void deleteMessage(final Reminder message);
	public void updateMessage(final Reminder message);
}
