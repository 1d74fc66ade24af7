package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;

/**
 * Item whose details are loaded lazily through the registered content loaders.
 */
public abstract class MediaItem extends Item
{
	static long counter = 0;

	////////////////////////////////////
	// Actually serializable data here....
	////////////////////////////////////
	private byte[] bytes;
	private byte[] data;

	private CharSequence name;

	private String subtitle;
	private String text;

	private Image image;
	////////////////////////////////////

	private int position = -1;

	private int state;

	/**
	 * Cleared by subclasses whose content cannot be shown; isAvailable() reports it.
	 */
	protected boolean available = true;

	/**
	 * Once true, load() does nothing. Subclasses set it to skip the content loaders.
	 */
	public boolean loaded = false;

	/** Only the items that an operator Promotion element makes are promotions. */
	public boolean isPromotion()
	{
		return false;
	}

	/** A promotion's image is a landscape one, and its detail is a promotion's. */
	public boolean isLandscapeImage()
	{
		return isPromotion();
	}

	public boolean isScheduled()
	{
		return false;
	}

	/** Only catalogs hold children. */
	public boolean hasChildren()
	{
		return false;
	}

	public String getTitle2()
	{
		return null;
	}

	public String getSubtitle3()
	{
		return null;
	}

	public String getGenre2()
	{
		return null;
	}

	public Image getImage2()
	{
		return null;
	}

	protected MediaItem(byte[] bytes, String name)
	{
		this.bytes = bytes;
		this.name = name;
	}

	public MediaItem(MediaItem mediaItem)
	{
		this.data = mediaItem.data;
		this.text = mediaItem.text;
		this.image = mediaItem.image;
		this.loaded = mediaItem.loaded;
		this.subtitle = mediaItem.subtitle;
		this.position = mediaItem.position;
		this.name = mediaItem.name;
		this.bytes = mediaItem.bytes;
	}


	/**
	 * Runs at most once per instance and is synchronized so concurrent getters don't start the
	 * loaders twice.
	 */
	public synchronized void load()
	{
		// Load the url root by calling any of the registered content refresh handlers
		if (!loaded)
		{
			String url = this.getUrl();
			if (url != null)
			{
				// Catalog URLs may carry variables that must be resolved before loaders are
				// matched to the URL.
				if (this instanceof Catalog)
				{
					// Fill in any known variable values
					String newUrl = VariableParser.resolveVariables(url, (Catalog) this);
					url = newUrl;    // can now use resolved url
				}

				ContentReference ref = new ContentReference(url);
				ContentLoader[] loaders = HandlerRegistry.getInstance().getContentInterfaces(ref);
				for (int i = 0; i < loaders.length; i++)
				{
					try
					{
						// Every matching loader gets a chance to fill the item, and one failure is
						// logged without stopping the rest.
						loaders[i].lazyLoad(this);
					}
					catch (HandlerException e)
					{
						// Log error - continue
						e.printStackTrace();
					}
				}
			}
			// Set even when the URL is null or every loader failed, so a failed load is never
			// retried.
			loaded = true;
		}
	}


	protected MediaItem(String bytes, String name)
	{
		this(toBytes(bytes), name);
	}


	protected MediaItem(String bytes, String name, String subTitle, int position)
	{
		this(toBytes(bytes), name);

		this.subtitle = subTitle;
		this.text = null;
		this.position = position;
		this.loaded = true;  // since already loaded....
	}


	@Override
	public String getId()
	{
		// bytes is the id when set; otherwise the id falls back to data, which is also the URL.
		return bytes != null ? bytesToString(bytes) : bytesToString(data);
	}

	@Override
	public String getUrl()
	{
		return bytesToString(data);

	}

	public void setUrl(String data)
	{
		this.data = toBytes(data);
	}


	public final void setBytes(String bytes)
	{
		this.bytes = toBytes(bytes);
	}


	public final void setData(byte[] data)
	{
		this.data = data;
	}

	public void setName(CharSequence name)
	{
		this.name = name;

	}

	@Override
	public CharSequence getDisplayName()
	{
		return name != null ? name : "";
	}


	public String getSubtitle()
	{
		this.load();  // first as that load may set the subtitle
		return subtitle != null ? subtitle : "";
	}

	public final void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}


	public final int getPosition()
	{
		// -1 means the position is unknown and triggers a load; it is also the field's default.
		if (position == -1)
		{
			load();
		}
		return position;
	}


	public final void setPosition(int position)
	{
		this.position = position;
	}


	public final String getTextValue()
	{
		return text;
	}


	public final void setText(String text)
	{
		this.text = text;
	}


	protected boolean canLoad()
	{
		return true;
	}


	@Override
	public String getTitle()
	{
		return null;
	}


	public String getDescription()
	{
		return null;
	}


	public Action getAction()
	{
		return null;
	}


	public boolean isSelectable()
	{
		return false;
	}


	public boolean isFocusable()
	{
		return false;
	}


	protected boolean isClickable()
	{
		return false;
	}


	protected boolean isCacheable()
	{
		return true;
	}


	protected boolean isVisible()
	{
		return true;
	}


	public boolean isRestricted()
	{
		return false;
	}


	public boolean isAvailable()
	{
		return available;
	}


	public int getState()
	{
		return state;
	}


	public void setState(int state)
	{
		this.state = state;
	}


	public boolean isStateExempt()
	{
		return false;
	}


	public final void setImage(Image image)
	{
		this.image = image;
	}


	public Image getImage()
	{
		return image;
	}


	public Image getMetadata()
	{
		return getImage();
	}


	public String getImageUrl()
	{
		return image != null ? image.getUrl() : null;
	}


	public String getPosterUrl()
	{
		return getImageUrl();
	}


	/**
	 * For primary images of scheduled items, the scheduled image wins. Otherwise the cached image
	 * is used, fetched from the first content loader. A null answer leaves the cache empty, so it
	 * is asked again next time.
	 */
	public final Image getImageFor(int itemImageType, boolean business)
	{
		Image image4 = null;

		if (itemImageType == ItemImageType.primary && isScheduled())
		{
			image4 = getImage2();
		}

		if (image4 == null)
		{
			if (this.image == null)
			{
				String url = this.getUrl();
				if (url != null)
				{
					if (this instanceof Catalog)
					{
						// Fill in any known variable values as soon as we have them
						String newUrl = VariableParser.resolveVariables(url, (Catalog) this);
						url = newUrl;    // can now use resolved url
					}

					ContentReference ref = new ContentReference(url);
					ContentLoader[] loaders = HandlerRegistry.getInstance().getContentInterfaces(ref);
					if (loaders.length > 0)
					{
						image = loaders[0].getImage(this, business);  // Just grab info from one - not all content loader types respond to getImage
					}
				}
			}
			image4 = image;
		}

		return image4;
	}


	@Override
	protected void copyFrom(Item other)
	{
		// Copies only bytes, data and name, leaving subtitle, text, image and position unchanged.
		// Sources that are not a MediaItem are ignored.
		if (other instanceof MediaItem)
		{
			MediaItem item = (MediaItem) other;
			this.bytes = item.bytes;
			this.data = item.data;
			this.name = item.name;
		}
	}


	public final ImageUrl getImageUrl(int itemImageType, int width, int height)
	{
		ImageUrl u = null;
		try
		{
			Image i = getImageFor(itemImageType, false);
			String url = null;
			if (i != null)
			{
				// Primary images and MediaItem2 items get an image-server URL for the requested
				// size and focal point; others use the image's own URL.
				if (itemImageType == ItemImageType.primary || (this instanceof MediaItem2))
				{
					// Primary images are requested from the image server
					String host = IViewHandler.getIMRootOperator(
							Settings2.getConfig("iview.im_image_http",
									Settings2.getConfig("iview.im_root_http", null)), "Image");

					url = host + "?ACTION=getImage&transformation=scaleAndCrop&imageId=" + i.getId() + "&width=" + width
							+ "&height=" + height + "&focalX=" + i.getFocalX() + "&focalY=" + i.getFocalY()
							+ "&PLATFORM_SESSION=" + IViewHandler.getInstance().getSessionId();
				}
				else
				{
					url = i.getUrl();
				}
			}
			// available comes from canLoad(), not from whether an image was found, so url may be
			// null.
			boolean canPlay = canLoad();
			u = new ImageUrl(url, canPlay);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		return u;
	}
}
