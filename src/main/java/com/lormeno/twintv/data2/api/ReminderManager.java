/*
 * Contract for reminders: creating one for a ChannelEvent with offsets before and after it,
 * looking one up by data Event, and adding or removing it.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Reminder;

public interface ReminderManager {

	public Reminder createReminder(final ChannelEvent event, final int secondsBeforeOffset, final int secondsAfterOffset);
	public Reminder getReminder(final Event event);
	public void add(final Reminder reminder);
	public void remove(final Reminder reminder);
}
