/*
 * Models one guide entry: start and end times in epoch seconds, a name, a bit set of flags and an
 * optional §-separated extra-data record, on top of the lazily loaded MediaItem fields. The time
 * checks compare these seconds with the system clock to report airing state and progress. They
 * also decide whether catch-up or restart playback applies, which depends on flag bits, the
 * channel and the profile's catch-up window. The description and ratings are parsed from the extra
 * data once start-time data is present, either when that data is set or on the first
 * getDescription call.
 */
package com.lormeno.twintv.data.entities;

import android.text.format.Time;

import com.lormeno.twintv.data2.api.ContentType;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.Arrays;

public class Event extends MediaItem
{
	/**
	 * Start and end are epoch seconds held as int; the Time-based constructors divide milliseconds
	 * by 1000 to get them.
	 */
	private int startTime;
	private int endTime;

	private String title;
	private String genre;
	private String description;
	private String subtitle2;
	private String playbackUrl;
	private byte[] extraData;
	private byte[] imageData;
	/**
	 * When set, this text marks a prefix that parseDescription(true) strips from the description,
	 * and equals and hashCode both depend on it.
	 */
	private byte[] startTimeData;
	private byte[] nameBytes;
	/** Id of the series the event belongs to. */
	private byte[] seriesId;

	private int parentalRating;

	private int rating;

	private int flags;

	/**
	 * The byte arrays of the original are shared, not copied. The description, ratings, playback
	 * URL, image name and source name are not carried over, so they start empty.
	 */
	public Event(Event original)
	{
		super(original);

		this.title = original.title;
		this.startTimeData = original.startTimeData;
		this.genre = original.genre;
		this.endTime = original.endTime;		
		this.imageData = original.imageData;		
		this.flags = original.flags;		
		this.subtitle2 = original.subtitle2;		
		this.extraData = original.extraData;		
		this.startTime = original.startTime;		
		this.nameBytes = original.nameBytes;
		this.seriesId = original.seriesId;
	}


	public Event(byte[] data, byte[] nameBytes, int startTime, int endTime, String subTitle, int position, int flags, byte[] imageData, byte[] extraData)
	{
		// The first array becomes the id bytes and no URL is set, so load() has nothing to fetch
		// for such an event.
		super(data, null);

		setPosition(position);
		setText(subTitle);
		this.startTime = startTime;
		this.endTime = endTime;
		this.nameBytes = nameBytes;
		this.flags = flags;
		// Extra data of length 0 or 1 is dropped and stays null, so hasExtraData() reports false
		// and no description can be parsed from it.
		if (extraData != null && extraData.length > 1)
		{
			this.extraData = extraData;
		}
		this.imageData = imageData; 
	}


	public Event(int startTime, int endTime)
	{
		super((byte[]) null, (String) null);
		this.startTime = startTime;
		this.endTime = endTime;
	}


	@Override
	public final CharSequence getDisplayName()
	{
		return getName();
	}


	public final String getName()
	{
		// The name bytes are decoded with the platform charset. A missing name becomes the empty
		// string, which is upper-cased when the current profile asks for it.
		String name = bytesToString(this.nameBytes);
		if (name == null)
		{
			name = "";
		}
		if (SessionData.getInstance().getProfile().useUpperCaseNames())
		{
			return name.toUpperCase();
		}
		return name;
	}


	@Override
	public final void setName(CharSequence name)
	{
		nameBytes = name.toString().getBytes();
	}


	@Override
	public String getTitle2()
	{
		return null;
	}


	public Event(String data, String nameBytes, Time startTime, Time endTime)
	{
		super(data, null);
		setPosition(0);
		setText("0:0".intern());
		// Time.normalize(false) returns epoch milliseconds, which are divided down to seconds; a
		// null time gives 0.
		this.startTime = startTime == null ? 0 : (int) (startTime.normalize(false) / 1000);
		this.endTime = endTime == null ? 0 : (int) (endTime.normalize(false) / 1000);
		this.nameBytes = toBytes(nameBytes);
		this.flags = 0;
		this.extraData = null;
		this.startTimeData = null;
	}


	public Event(String data, String nameBytes, Time startTime, Time endTime, String start, int i)
	{
		super(data, null);
		setPosition(0);
		setText("0:0".intern());
		// Unlike the four-argument form, this constructor does not check for null, so a null time
		// throws NullPointerException.
		this.startTime = (int) (startTime.normalize(false) / 1000);
		this.endTime = (int) (endTime.normalize(false) / 1000);
		this.nameBytes = toBytes(nameBytes);
		this.flags = i;
		this.extraData = null;
		// Start-time data is present, but the extra data is null, so getDescription can parse
		// nothing until setExtraData supplies it.
		this.startTimeData = toBytes(start);
	}


	@Override
	public final void load()
	{
		// Without a URL, super.load() is skipped entirely, so loaded stays false and a URL set
		// later can still trigger loading.
		if (getUrl() != null)
		{
			super.load();
		}
	}


	public final int getStartTime()
	{
		return startTime;
	}


	public final int getEndTime()
	{
		return endTime;
	}


	public final int getDuration()
	{
		// Length in seconds; for example, a start of 72000 and an end of 75600 give 3600.
		return endTime - startTime;
	}


	public final String getTitle()
	{
		// load() runs first because a content loader may fill in the title, genre and subtitle2;
		// after setInfo it does nothing.
		load();
		return title;
	}


	public final String getGenre()
	{
		load();
		return genre;
	}


	public final String getSubtitle2()
	{
		load();
		return subtitle2;
	}


	public final String getDescription()
	{
		if (description != null)
		{
		}
		else
		{
			// Both parts are required: the extra data holds the text, and parseDescription sets a
			// description only when start-time data exists. Here the start prefix is kept, unlike
			// the parse started from setStartTimeData.
			if (this.extraData != null
					&& startTimeData != null)
			{
				// We're going to try the detailed description method
				parseDescription(false);
			}
		}

		return description;
	}


	public final int getRating()
	{
		return rating;
	}


	public final int getParentalRating()
	{
		return parentalRating;
	}


	public final String getExtraData()
	{
		return bytesToString(this.extraData);
	}


	@Override
	protected final boolean canLoad()
	{
		// Always false, so MediaItem.getImageUrl marks an event's ImageUrl as unavailable.
		return false;
	}


	public final void setExtraData(byte[] extraData)
	{
		this.extraData = extraData;
	}


	public final void setSeriesId(byte[] seriesId)
	{
		this.seriesId = seriesId;
	}


	public final String getSeriesId()
	{
		return bytesToString(this.seriesId);
	}


	public final void setRatings(int parentalRating, int rating)
	{
		this.parentalRating = parentalRating;
		this.rating = rating;
	}


	public final void setTitle(String title)
	{
		this.title = title;
	}


	public final void setGenre(String genre)
	{
		this.genre = genre;
	}


	/**
	 * Splits the extra data on § into fields: field 0 is the description, field 3 the rating and
	 * field 4 the parental rating. For "20:00News§a§b§7§12" with start data "20:00", stripStart
	 * true gives "News", rating 7 and parental rating 12, while false keeps "20:00News".
	 */
	private void parseDescription(boolean stripStart)
	{
		if (extraData != null)
		{
			String[] info = bytesToString(extraData).split("§");

			if (startTimeData!=null) {
				String startStr = bytesToString(this.startTimeData);
				// The prefix is removed only when field 0 really begins with it; otherwise field 0
				// is taken whole.
				if (stripStart && info[0].startsWith(startStr))
				{
					this.description = info[0].substring(startStr.length());
				}
				else
				{
					this.description = info[0];
				}
			}

			try
			{
				// A missing field, an empty one, the literal text "null" or a non-number all give
				// -1; field 4 below follows the same rules.
				rating = info.length > 3 && info[3] != null && info[3].length() > 0 && !info[3].equals("null") ? Integer.parseInt(info[3]) : -1;
			}
			catch (NumberFormatException nfe)
			{
				rating = -1;
			}
			try
			{
				parentalRating = info.length > 4 && info[4] != null && info[4].length() > 0 && !info[4].equals("null") ? Integer.parseInt(info[4]) : -1;
			}
			catch (NumberFormatException nfe)
			{
				parentalRating = -1;
			}

		}
	}


	public final void setInfo(String title, String genre, String shortDescription, String description)
	{
		// The short description goes to the MediaItem subtitle, and the long one becomes
		// subtitle2.
		setSubtitle(shortDescription);
		this.title = title;
		this.genre = genre;
		this.subtitle2 = description;
		this.loaded = true;  // Mark as loaded - avoid re-reading data
	}


	public final void setEndTime(int endTime)
	{
		this.endTime = endTime;
	}


	public final void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}


	public final float getProgress()
	{
		// Elapsed share of the event, computed in float: a start of 1000, an end of 1600 and a
		// current time of 1300 give 300 / 600 = 0.5.
		float progress = 1.0F * (((int) (System.currentTimeMillis() / 1000)) - startTime) / (endTime - startTime);

		if (progress < 0)
		{
			progress = 0;
		}

		if (progress > 1)
		{
			progress = 1;
		}

		// Clamp the value to the range 0 to 1.

		return progress;
	}


	public final String getImageData()
	{
		return bytesToString(this.imageData);
	}


	/** Name of the event's overview image in the EPG image folder. */
	private String imageName;

	/**
	 * Only the image name is stored; the imageData bytes that getImageData decodes are not
	 * changed.
	 */
	public final void setImageData(String imageName)
	{
		this.imageName = imageName;
	}


	public final String getImageName()
	{
		return imageName;
	}


	/** The EPG source the event was listed under. */
	private String sourceName;

	public final void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}

	public final void setStartTimeData(String startTimeData)
	{
		this.startTimeData = toBytes(startTimeData);
		// This parse strips the start-time prefix and runs only while no description exists.
		// Without extra data it does nothing, and getDescription tries again later without
		// stripping.
		if (this.description == null && startTimeData != null)
		{
			// We're going to try the detailed description method
			parseDescription(true);
		}
	}


	public final String getStartTimeData()
	{
		return bytesToString(this.startTimeData);
	}


	public final boolean isOnAir()
	{
		int end = endTime;
		int start = startTime;
		int now = (int) (System.currentTimeMillis() / 1000L);
		// Airing means start < now ≤ end, so at the exact start second the event is not yet on
		// air, while at the end second it still is.
		return start < now && now <= end;
	}


	public final boolean hasStarted()
	{
		return startTime < (int) (System.currentTimeMillis() / 1000);
	}


	public final boolean hasEnded()
	{
		// Strictly past the end second, so when now equals the end, hasEnded is false while
		// isOnAir is true.
		return endTime < (int) (System.currentTimeMillis() / 1000);
	}


	public final Time getStartTimeAsTime()
	{
		Time d = new Time();
		// The cast to long comes before the multiplication; any start beyond 2,147,483 seconds
		// would overflow an int once turned into milliseconds.
		d.set((long) startTime * 1000);
		return d;
	}


	public final Time getEndTimeAsTime()
	{
		Time d = new Time();
		d.set((long) endTime * 1000);
		return d;
	}

	// ---------------------

	public final boolean isFlagOne()
	{
		// Each isFlag method tests one bit of flags, and a bit counts as set when the masked value
		// is positive.
		if ((flags & 1) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlagTwo()
	{
		if ((flags & 2) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlagEight()
	{
		if ((flags & 8) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag10()
	{
		if ((flags & 0x10) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag20()
	{
		if ((flags & 0x20) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag800()
	{
		if ((flags & 0x800) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag1000()
	{
		if ((flags & 0x1000) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag100()
	{
		if ((flags & 0x100) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag400()
	{
		if ((flags & 0x400) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag80000()
	{
		if ((flags & 0x80000) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag200000()
	{
		if ((flags & 0x200000) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag400000()
	{
		if ((flags & 0x400000) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag40000()
	{
		if ((flags & 0x40000) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag800000()
	{
		if ((flags & 0x800000) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean isFlag100000()
	{
		if ((flags & 0x100000) > 0)
		{
			return true;
		}
		return false;
	}


	private boolean isFlag40()
	{
		// Bit 0x40 is the catch-up condition that isAvailableOn and isPlayable check.
		if ((flags & 0x40) > 0)
		{
			return true;
		}
		return false;
	}


	private boolean isFlag200()
	{
		// Bit 0x200 is the restart condition that the same two checks use.
		if ((flags & 0x200) > 0)
		{
			return true;
		}
		return false;
	}


	public final boolean hasExtraData()
	{
		return extraData != null;
	}


	private boolean isWithinCatchupWindow()
	{
		long nowSecs = System.currentTimeMillis() / 1000L;
		// The window reaches back getCutvMinutesPast minutes from now. With 180 minutes, an event
		// must have started less than 10800 seconds ago, and one that started exactly at the
		// boundary is outside.
		long windowStart = nowSecs - (SessionData.getInstance().getProfile().getCutvMinutesPast() * 60);

		if ((long) this.startTime <= windowStart)
		{
			return false;
		}

		return true;
	}


	@Override
	public String toString()
	{
		// Multiplying by 1000L widens to long, so the millisecond value does not overflow int.
		return getName() + "[" + new java.util.Date(startTime * 1000L) + "/" + new java.util.Date(endTime * 1000L) + "]";
	}


	@Override
	public final ContentType getLogType(Object extra)
	{
		// Events that are running or have not yet started are logged as SOTV; only ended ones
		// count as CUTV.
		if (hasEnded())
		{
			return ContentType.CUTV;
		}
		else
		{
			return ContentType.SOTV;
		}
	}


	// Event On Channel Specific Information
	/**
	 * Determines whether or not this Event is available on the specified Channel.
	 * It needs to have catchup or restart available, depending on the
	 * appropriate flags set on the event.
	 *
	 * @param channel the specified Channel
	 *
	 * @return true, if the Event is available on the channel, false if not
	 */
	public final boolean isAvailableOn(Channel channel)
	{
		if (channel != null)
		{
			// Catch-up needs the channel to offer it, bit 0x40, an ended event and a start inside
			// the window. Restart needs the channel to offer it, bit 0x200, the event on air and
			// the same window. A null channel makes the event unavailable.
			boolean catchup = channel.isCatchupAvailable() && isFlag40() && hasEnded() && isWithinCatchupWindow();
			boolean restart = channel.isRestartAvailable() && isFlag200() && isOnAir() && isWithinCatchupWindow();
			return catchup || restart;
		}
		return false;
	}


	/**
	 * Determines whether or not this Event is playable.
	 * This does not take the Channel into account (use isAvailableOn(Channel) instead).
	 * 
	 * Playability as defined by the event flags:
	 * <ul>
	 * <li>A programme is playable if it has ended and catch up is available.</li>
	 * <li>A programme is playable if it is on air and restart is available.</li>
	 * </ul>
	 *
	 * @return true, if is playable
	 */
	public final boolean isPlayable()
	{
		// Same rules as isAvailableOn, without the channel checks.
		boolean catchup = isFlag40() && hasEnded() && isWithinCatchupWindow();
		
		boolean restart = isFlag200() && isOnAir() && isWithinCatchupWindow();
		
		return catchup || restart;
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// Combines Item's id hash with the content hash of the start-time data, the two fields
		// that equals compares, so equal events hash alike.
		result = prime * result + Arrays.hashCode(startTimeData);
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof Event))
		{
			return false;
		}
		Event other = (Event) obj;
		// Arrays.equals compares contents and treats two null arrays as equal, so two entries with
		// the same id but different start-time data are unequal.
		if (!Arrays.equals(startTimeData, other.startTimeData))
		{
			return false;
		}
		if (!getId().equals(other.getId()))
		{
			return false;
		}
		return true;
	}


	@Override
	public final String getPlaybackUrl(boolean evenIfStub)
	{
		// A stored URL takes precedence; only when evenIfStub is set and none is stored is the
		// first registered playback interface asked. A HandlerException is printed, and the stored
		// value, null or empty, is returned.
		if (evenIfStub && (playbackUrl == null || playbackUrl.length() == 0))
		{
			try
			{
				if (HandlerRegistry.getInstance().getPlaybackInterfaces() != null && HandlerRegistry.getInstance().getPlaybackInterfaces().length > 0)
				{
					return HandlerRegistry.getInstance().getPlaybackInterfaces()[0].getPlaybackUrl(this);
				}
			}
			catch (HandlerException e)
			{
				e.printStackTrace();
			}
		}
		return playbackUrl;
	}
}
