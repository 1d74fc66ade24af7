/*
 * Int constants 1 to 5 naming which image of an item is asked for; none of them is 0.
 */
package com.lormeno.twintv.data.entities;

/** Image kinds asked of MediaItem.getImageFor and getImageUrl. */
public final class ItemImageType {
  /** The main image, served by the image server in the requested size. */
  public static final int primary = 1;
  public static final int secondary = 2;
  public static final int promo = 3;
  public static final int icon = 4;
  public static final int detail = 5;
}
