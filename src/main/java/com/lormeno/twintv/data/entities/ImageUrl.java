/*
 * Pairs an image URL, which may be null, with an availability flag, and compares instances by
 * both.
 */
package com.lormeno.twintv.data.entities;

/**
 * Holder for image url info
 */
public final class ImageUrl
{
	public ImageUrl(String url2, boolean canPlay)
	{
		this.url = url2;
		this.available = canPlay;
	}


	public String url;
	public boolean available;


	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (url == null ? 0 : url.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (available ? 1231 : 1237);
		return result;
	}


	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageUrl other = (ImageUrl) obj;
		// Two null URLs count as equal.
		if (url == null)
		{
			if (other.url != null)
				return false;
		}
		else if (!url.equals(other.url))
			return false;
		if (available != other.available)
			return false;
		return true;
	}
}
