/*
 * Display settings that stay as constructed, except for the filter popup catalog. That catalog is
 * set separately and stays null until setFilterPopupCatalog runs. The getters expose the XML flags
 * under other names: isQuotaEnabled, isFilterable and isCatalogMode return showFreeDiskSpace,
 * showFilterIcon and showTopCatalogInHeader.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Catalog;

import java.io.Serializable;

/**
 * Display settings of a screen, read from the ScreenConfiguration element of the operator XML.
 */
public final class ScreenConfiguration implements Serializable {
  private String id;
  private TitleBarStyle titleBarStyle;
  private boolean showFreeDiskSpace;
  private boolean showFilterIcon;
  private boolean showTopCatalogInHeader;
  /**
   * Serializing this object also writes this catalog when it is set, and the title bar style. Both
   * types must be serializable, or writeObject throws NotSerializableException.
   */
  private Catalog filterPopupCatalog;

  public ScreenConfiguration(String id, TitleBarStyle titleBarStyle, boolean showFreeDiskSpace,
      boolean showFilterIcon, boolean showTopCatalogInHeader) {
    this.id = id;
    this.titleBarStyle = titleBarStyle;
    this.showFreeDiskSpace = showFreeDiskSpace;
    this.showFilterIcon = showFilterIcon;
    this.showTopCatalogInHeader = showTopCatalogInHeader;
  }

  public final String getId() {
    return id;
  }

  public final TitleBarStyle getTitleBarStyle() {
    return titleBarStyle;
  }

  /** Whether the free disk space (recording quota) is shown. */
  public final boolean isQuotaEnabled() {
    return showFreeDiskSpace;
  }

  /** Whether the filter icon is shown. */
  public final boolean isFilterable() {
    return showFilterIcon;
  }

  /** Whether the top catalog is shown in the header (as a spinner or toggle). */
  public final boolean isCatalogMode() {
    return showTopCatalogInHeader;
  }

  public final void setFilterPopupCatalog(Catalog catalog) {
    this.filterPopupCatalog = catalog;
  }

  /** The catalog whose children are the filter categories of the screen. */
  public final Catalog getStateCatalog() {
    return filterPopupCatalog;
  }
}
