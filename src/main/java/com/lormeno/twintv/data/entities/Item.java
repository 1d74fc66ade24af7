/*
 * Base of the content entities. Subclasses supply the id, display name, URL and title, and
 * ordering, equality and hashing are derived from them. Equality and hashing use only the id,
 * ordering uses the lower-cased display name, and a content-change notification is matched through
 * a reference built from the URL.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.api.ContentType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;

import java.io.Serializable;

public abstract class Item implements Serializable, Comparable
{
	/**
	 * Default ordering is by case-insensitive name.
	 */
	@Override
	public int compareTo(Object another)
	{
		// The cast throws ClassCastException for anything that is not an Item.
		return compareByName((Item)another);
	}


	protected static byte[] toBytes(String txt)
	{
		// Uses the platform default charset, and null passes through as null; bytesToString
		// mirrors this.
		return txt != null ? txt.getBytes() : null;

	}


	protected static String bytesToString(byte[] bytes)
	{
		return bytes != null ? new String(bytes) : null;

	}


	@Override
	public int hashCode()
	{
		// Only the id feeds the hash, which keeps it consistent with equals.
		return (getId() == null ? 0 : getId().hashCode()) * 31;
	}


	public int compareByName(Item another)
	{

		return this.getDisplayName().toString().toLowerCase().compareTo(another.getDisplayName().toString().toLowerCase());

	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (obj == null)
		{
			return false;
		}
		else if (getClass() != obj.getClass())
		{
			return false;
		}
		else if ((this.getId() == null) || !this.getId().equals(((Item) obj).getId()))
		{
			return false;
		}
		return true;
	}

	
	public abstract String getId();


	public abstract CharSequence getDisplayName();


	public abstract String getUrl();


	public abstract String getTitle();


	public CharSequence getName()
	{
		return getDisplayName();
	}


	public String getPlaybackUrl(boolean evenIfStub)
	{
		return null;
	}


	protected abstract void copyFrom(Item item);


	public boolean handleContentChange(ContentChangedNotification parentalRatingNotification)
	{
		if (this.getUrl() != null)
		{
			ContentReference ref = this.getContentReference();
			// True only when the item has a URL and its reference matches the one the notification
			// carries.
			if (ref != null && ref.matches(parentalRatingNotification.getReference()))
			{
				return true;
			}
		}
		return false;
	}


	public ContentReference getContentReference()
	{
		return new ContentReference(getUrl());
	}


	public ContentType getLogType(Object extraData)
	{
		return ContentType.MEDIAV;
	}
}
