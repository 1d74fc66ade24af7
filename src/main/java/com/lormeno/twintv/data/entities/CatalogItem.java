/*
 * Wraps a MediaItem2 as a promotion entry: the copy constructor takes the rest from the wrapped
 * item, and the title, image URL, poster URL and metadata are replaced by the given values. It
 * always reports itself as a promotion and as available.
 */
package com.lormeno.twintv.data.entities;

public final class CatalogItem extends MediaItem2 {

  public CatalogItem(String title, String imageUrl, String posterUrl, Image metadata,
      MediaItem2 item)
  {
    super(item);
    this.title = title;
    this.imageUrl = imageUrl;
    this.posterUrl = posterUrl;
    this.metadata = metadata;
  }

  @Override
  public final boolean isPromotion()
  {
    return true;
  }

  @Override
  public final String getTitle()
  {
    return title;
  }

  @Override
  public final String getImageUrl()
  {
    return imageUrl;
  }

  @Override
  public final String getPosterUrl()
  {
    return posterUrl;
  }

  @Override
  public final Image getMetadata()
  {
    return metadata;
  }

  @Override
  public final boolean isAvailable()
  {
    return true;
  }

  /**
   * These are separate from MediaItem2's private title, and only the overrides above read them.
   */
  String title;
  String imageUrl;
  String posterUrl;
  Image metadata;
}
