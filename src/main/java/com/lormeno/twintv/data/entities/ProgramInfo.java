/*
 * Serializable record for a program. Name, id, alias, type and code come from the constructor,
 * while URL parts, the enable flag, tags and images are set afterwards.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;
import java.util.List;

public final class ProgramInfo implements Serializable
{
	private boolean enabled;
	private String name;
	private String code;
	private String urlSuffix;
	private String urlPrefix;
	private String id;
	private String alias;

	private List tags;
	private List images;

	private String type;

	public ProgramInfo(String name, String id, String alias, String type, String code)
	{
		this.name = name;
		this.id = id;
		this.alias = alias;
		this.type = type;
		this.code = code;
	}


	public final String getName()
	{
		return name;
	}


	public final String getCode()
	{
		return code;
	}


	public final String getId()
	{
		return id;
	}


	public final void setImages(List images)
	{
		this.images = images;
	}


	public final List getImages()
	{
		return images;
	}


	/**
	 * The enable flag and both URL parts are always replaced together.
	 */
	public final void setUrlInfo(boolean enabled, String urlPrefix, String urlSuffix)
	{
		this.enabled = enabled;
		this.urlPrefix = urlPrefix;
		this.urlSuffix = urlSuffix;
	}


	public final void setTags(List tags)
	{
		this.tags = tags;
	}


	public final boolean isEnabled()
	{
		return enabled;
	}


	public final String getUrlPrefix()
	{
		return urlPrefix;
	}


	public final String getUrlSuffix()
	{
		return urlSuffix;
	}


	public final String getAliasOrName()
	{
		// A null or empty alias falls back to the id, not to the name.
		return alias != null && alias.length() > 0 ? alias : id;
	}


	public final Image getFirstTag()
	{
		// The first tag is cast to Image, so a list holding another type throws
		// ClassCastException; a null or empty list gives null.
		return tags != null && tags.size() > 0 ? (Image) tags.get(0) : null;
	}
}
