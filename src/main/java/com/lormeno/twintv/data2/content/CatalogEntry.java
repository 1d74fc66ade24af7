/*
 * Media item for a catalog entry that keeps its own display name in name2, passing null as the
 * base name, and carries an optional community group and parameter map set after construction;
 * isVisible always reports false.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

import java.util.Map;

public final class CatalogEntry extends MediaItem {

  private CommunityGroup item;
  private Map parameters;
  private String name2;

  public CatalogEntry(String uri, String name) {
    super(uri, null);
    this.name2 = name;
  }

  public final void setParameters(Map parameters2) {
    this.parameters = parameters2;
  }

  public final void setItem(CommunityGroup item2) {
    this.item = item2;
  }

  public final CommunityGroup getItem() {
    return this.item;
  }

  @Override
  public final String getName() {
    return name2;
  }

  @Override
  protected final boolean isVisible() {
    return false;
  }
}
