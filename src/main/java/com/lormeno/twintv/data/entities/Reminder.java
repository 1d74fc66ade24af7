/*
 * Notification item with read, repeat, notify and deletable flags, a priority, a creation moment
 * and start and end times, all adjustable after construction.
 */
package com.lormeno.twintv.data.entities;

public final class Reminder extends MediaItem
{
	public Reminder(String ajsonUrl, String eventName)
	{
		// The first argument becomes the id that getId returns. No URL is set, so load() finds
		// nothing to fetch.
		super(ajsonUrl, eventName);
	}

	/**
	 * Defaults to the construction moment in epoch milliseconds until setCreatedAt overrides it.
	 */
	private long createdAt = System.currentTimeMillis();
	private long startTime;
	private long endTime;


	@Override
	public final String getTitle2()
	{
		return null;
	}


	@Override
	protected final boolean canLoad()
	{
		// Returns false, so MediaItem.getImageUrl reports the reminder's image as unavailable.
		return false;
	}

	private Priority priority = Priority.normal;
	private boolean repeat = false;
	private boolean notify = false;
	private boolean read = false;
	private boolean deletable = false;

	public final boolean isRead()
	{
		return read;
	}


	public final void setRead(boolean read)
	{
		this.read = read;
	}


	public final boolean isDeletable()
	{
		return deletable;
	}


	public final void setDeletable(boolean deletable)
	{
		this.deletable = deletable;
	}


	public final void setPriority(Priority p)
	{
		priority = p;
	}


	public final boolean isRepeat()
	{
		return repeat;
	}


	public final void setRepeat(boolean repeat)
	{
		this.repeat = repeat;
	}


	public final boolean isNotify()
	{
		return notify;
	}


	public final void setNotify(boolean notify)
	{
		this.notify = notify;
	}


	public final void setCreatedAt(long createdAt)
	{
		this.createdAt = createdAt;
	}


	public final long getCreatedAt()
	{
		return createdAt;
	}


	public final long getStartTime()
	{
		return startTime;
	}


	public final long getEndTime()
	{
		return endTime;
	}


	public final Priority getPriority()
	{
		return priority;
	}


	public final void setTimes(long startTime, long endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
