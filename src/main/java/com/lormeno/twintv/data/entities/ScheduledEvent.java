/*
 * Copy of an Event that adds promotion text fields and a separate image.
 */
package com.lormeno.twintv.data.entities;

public final class ScheduledEvent extends Event
{
	public ScheduledEvent(String name, String title, String description, Image image, Event e)
	{
		super(e);
		this.title2 = name;
		this.subtitle3 = title;
		this.genre2 = description;
		this.image2 = image;
	}

	String title2;
	String subtitle3;
	String genre2;
	Image image2;
	
	@Override
	public final boolean isPromotion()
	{
		// Being a promotion also makes isLandscapeImage return true.
		return true;
	}

	@Override
	public final String getTitle2()
	{
		return title2;
	}

	@Override
	public final String getSubtitle3()
	{
		return subtitle3;
	}

	@Override
	public final String getGenre2()
	{
		return genre2;
	}


	@Override
	public final Image getImage2()
	{
		return image2;
	}


	@Override
	public final boolean isScheduled()
	{
		// Being scheduled makes MediaItem.getImageFor use image2 for primary images, falling back
		// to the usual image when image2 is null.
		return true;
	}	
}
