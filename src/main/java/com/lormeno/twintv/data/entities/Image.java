/*
 * Holds an image's location and focal point; the constructor encodes spaces in the path and id,
 * and getUrl joins the two.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;

/**
 * Just a holder for the data that makes up an image.
 */
public final class Image implements Serializable
{
	private String path;
	private String id;
	private String focalX;
	private int focalXValue;
	private int focalYValue;

	public Image(String path, String id, String focalX, int focalXValue, int focalYValue)
	{
		// Spaces become %20, so a path of "a b" and an id of "c" give the URL "a%20b/c"; setPath
		// stores its value as given, without this encoding.
		this.path = path == null ? null : path.replaceAll(" ", "%20").intern();
		this.id = id == null ? id : id.replaceAll(" ", "%20").intern();
		this.focalX = focalX;
		this.focalXValue = focalXValue;
		this.focalYValue = focalYValue;
	}


	public final void setPath(String path)
	{
		this.path = path;
	}


	/**
	 * With no path, the id alone is the URL.
	 */
	public final String getUrl()
	{
		return path == null ? id : path + "/" + id;
	}


	public final String getId()
	{
		return this.id;
	}


	public final int getFocalX()
	{
		return focalXValue;
	}


	public final int getFocalY()
	{
		return focalYValue;
	}
}
