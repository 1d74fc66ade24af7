package com.lormeno.twintv.data.entities;

/**
 * The title and metadata given here replace those of the wrapped asset; the other two are the
 * promotion's title and text (getSubtitle3, getGenre2), which its detail shows as promotion text.
 * Everything else comes from the Asset copy constructor. isAvailable() always reports true.
 */
public final class AssetItem extends Asset
{

  public AssetItem(String title, String imageUrl, String posterUrl, Image metadata, Asset asset)
  {
    super(asset);
    this.title = title;
    this.imageUrl = imageUrl;
    this.posterUrl = posterUrl;
    this.metadata = metadata;
  }

  @Override
  public final boolean isPromotion() {
    return true;
  }

  @Override
  public final String getTitle() {
    return title;
  }

  @Override
  public final String getSubtitle3()
  {
    return imageUrl;
  }


  @Override
  public final String getGenre2()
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

  String title;
  String imageUrl;
  String posterUrl;
  Image metadata;
}
