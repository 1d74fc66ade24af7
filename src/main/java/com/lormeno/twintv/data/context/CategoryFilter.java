/*
 * Decides which catalog items to show by applying three tests in turn: an optional state limit
 * taken from the first household, an optional entitlement check through the first licensing
 * interface, and the user's choice of categories. The constructors add an "other" catalog (not in
 * LOCAL mode), create the selection array with everything selected, and index each catalog's
 * section items into keyMap. isAvailable then uses that index and the selection to accept or
 * reject each item. The two switches are local fields in LOCAL mode and shared HandlerRegistry
 * flags otherwise, and each toggle raises changeCount.
 */
package com.lormeno.twintv.data.context;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.Section;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategoryFilter {

  private String name;

  /**
   * This is the caller's own list, extended in place, so the caller sees the added "other" entry
   * too; isAvailable treats its last element as the "other" category.
   */
  List categories;

  /**
   * Holds one flag per catalog, parallel to categories; it is null when the filter was built with
   * a null or empty list.
   */
  boolean[] selected;

  /**
   * Raised by every toggle and by markChanged, so callers can detect a change by comparing counts.
   */
  int changeCount = 0;

  public int mode = FilterMode.DEFAULT;

  /**
   * Each key is a catalog id joined directly to a section item string, e.g. "c1" and "drama" give
   * "c1drama"; the values are unused and only membership matters.
   */
  Map keyMap;

  /**
   * Local switch for the state limit, read only in LOCAL mode.
   */
  boolean primaryEnabled = true;

  /**
   * Local switch for the entitlement check, read only in LOCAL mode.
   */
  boolean secondaryEnabled = false;

  public CategoryFilter(String name, List categories) {
    this.name = name;

    if (categories != null && categories.size() > 0) {
      this.categories = categories;
      // The "other" catalog is appended only if it is not already last, so passing in a list that
      // already ends with it adds no duplicate.
      if (!((Catalog) categories.get(categories.size()-1)).getId().equals("otherCategory")) {
        Catalog catalog = new Catalog("otherCategory", Application.getString(UiString.filterPopupOther), "CategoryCatalog");
        this.categories.add(catalog);
      }
      selected = new boolean[this.categories.size()];
      selectAll();
      buildKeyIndex();
    }
  }

  public CategoryFilter(String name, List categories, int mode) {
    this.name = name;
    this.mode = mode;

    if (categories != null && categories.size() > 0) {
      this.categories = categories;
      // In LOCAL mode the list is kept as given, yet isAvailable still treats its last entry as
      // "other".
      if (mode != FilterMode.LOCAL && !((Catalog) categories.get(categories.size()-1)).getId().equals("otherCategory")) {
        Catalog catalog = new Catalog("otherCategory", Application.getString(UiString.filterPopupOther), "CategoryCatalog");
        this.categories.add(catalog);
      }
      selected = new boolean[this.categories.size()];
      selectAll();
      buildKeyIndex();
    }
  }

  public final void selectAll() {
    if (selected != null) {
      Arrays.fill(selected, true);
    }
  }

  public final boolean isAvailable(Item item) {
    boolean result = true;

    // Java groups this as (LOCAL and primaryEnabled) or toggleB, so the global flag also turns the
    // limit on for a LOCAL filter.
    if (mode == FilterMode.LOCAL && primaryEnabled || HandlerRegistry.getInstance().toggleB) {
      // Events and assets that are not exempt are judged by their own state; recordings, in the
      // else branch, are judged by their event's state.
      if (item instanceof MediaItem && (item instanceof Event || item instanceof Asset) && !((MediaItem) item).isStateExempt()) {
        // A negative household duration disables the limit; otherwise an item whose state reaches
        // it is rejected, e.g. duration 12 rejects states 12 and above.
        if (HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDuration() >= 0 && ((MediaItem) item).getState() >= HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDuration()) {
          result = false;
        }
      } else if (item instanceof MediaItem && item instanceof Recording && HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDuration() >= 0 && ((Recording) item).getEvent().getState() >= HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDuration()) {
        result = false;
      }
    }
    if(result){
      result =isEntitled2(item);
    }
    // The category test is skipped when everything is selected, because every item would pass it
    // anyway.
    if (result && !allSelected()) {
      if (categories != null && categories.size() > 0) {
        if (item instanceof MediaItem && (item instanceof Event || item instanceof Asset || item instanceof MediaItem2 || item instanceof Channel)) {
          boolean anyMatch = false;
          boolean selectedMatch = false;
          // the last category is the "other" category and is not matched directly
          for (int i = 0, len = categories.size()-1; i <  len; i++) {
            boolean match = false;
            if (item instanceof Event || item instanceof Asset) {
              String category = ((MediaItem) item).getTextValue();
              // Events and assets match catalog i when keyMap holds that catalog's id followed by
              // the item's text value.
              if (keyMap != null && keyMap.containsKey(((Item) categories.get(i)).getId() + category)) {
                match = true;
              }
            } else if (item instanceof MediaItem2 || item instanceof Channel) {
              List linearChannelGroups;
              if (item instanceof MediaItem2) {
                linearChannelGroups = ((MediaItem2) item).getGroups();
              } else {
                linearChannelGroups = ((Channel) item).getExtraList();
              }
              // Channels and MediaItem2 items match when any of their groups is a child of catalog
              // i.
              match = matchesAny(i, linearChannelGroups);
            }
            if (anyMatch || match) {
              anyMatch = true;
            }
            if (selected[i]) {
              if (selectedMatch || match) {
                selectedMatch = true;
              }
            }
          }
          // Example: with categories [A, B, other] and selection [on, off, on], an item matching
          // only B sets anyMatch but not selectedMatch and is rejected; an item matching nothing
          // falls to the selected "other" and is kept.
          if (!selectedMatch) {
            if (anyMatch) {
              result = false;
            } else if (!selected[categories.size()-1]) {
              // items matching no category belong to the "other" category
              result = false;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Only channels, assets, MediaItem2 items, channel events and products are checked, and only
   * while the entitlement switch is on; any result other than EntitlementResult.ok rejects the
   * item, and every other item type passes.
   */
  public final boolean isEntitled2(Item item) {
    boolean result = true;

    if (((mode == FilterMode.LOCAL && secondaryEnabled) || HandlerRegistry.getInstance().toggleA)
        && (item instanceof Channel || item instanceof Asset || item instanceof MediaItem2 || item instanceof ChannelEvent
             || item instanceof Product)) {
      EntitlementResult itemRight = HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item);
      result = itemRight == EntitlementResult.ok;
    }
    return result;
  }


  /**
   * Returns true once any entry of channelGroups appears among the filtered children of catalog
   * categoryOffset; a null keyMap or a null group list counts as no match.
   */
  private boolean matchesAny(int categoryOffset, List channelGroups) {
    boolean result = false;

    if (keyMap != null && channelGroups != null) {
      for (int i = 0, len = channelGroups.size(); i < len; i++) {
        if (!result) {
          List sub = ((Catalog) categories.get(categoryOffset)).getFilteredChildren();
          if (sub.contains(channelGroups.get(i))) {
            result = true;
          }
        }
      }
    }
    return result;
  }

  /**
   * Visits every section of every catalog, including the appended "other", and stores one key per
   * section item, skipping sections whose item list is null. The casts assume each filtered child
   * is a Section and each item is a String.
   */
  private void buildKeyIndex() {
    keyMap = new HashMap();
    for (int i = 0, len = categories.size(); i < len; i++) {
      for (int j = 0, lenj = ((Catalog) categories.get(i)).getFilteredChildren().size(); j < lenj; j++) {
        for (int k = 0, lenk = ((Section) ((Catalog) categories.get(i)).getFilteredChildren().get(j)).getItems() != null ? ((Section) ((Catalog) categories.get(i)).getFilteredChildren().get(j)).getItems().size() : 0; k < lenk; k++) {
          keyMap.put(((Item) categories.get(i)).getId() + (String) ((Section) ((Catalog) categories.get(i)).getFilteredChildren().get(j)).getItems().get(k), 0);
        }
      }
    }
  }

  public final int getChangeCount() {
    return changeCount;
  }

  public final String getName() {
    return name;
  }

  /**
   * In LOCAL mode only this filter's switch flips; otherwise the HandlerRegistry flag flips, and
   * every filter that reads it is affected.
   */
  public final void togglePrimary() {
    if (mode == FilterMode.LOCAL) {
      primaryEnabled = !primaryEnabled;
    } else {
      HandlerRegistry.getInstance().toggleFlagB();
    }
    changeCount++;
  }

  public final void toggleSecondary() {
    if (mode == FilterMode.LOCAL) {
      secondaryEnabled = !secondaryEnabled;
    } else {
      HandlerRegistry.getInstance().toggleFlagA();
    }
    changeCount++;
  }

  /**
   * The filter must have been built with a non-empty list, and the index must lie within it;
   * otherwise selected is null or too short and the access throws.
   */
  public final void toggleCategory(int categoryIndex) {
    selected[categoryIndex] = !selected[categoryIndex];
    changeCount++;
  }

  public final boolean isCategorySelected(int categoryIndex) {
    return selected[categoryIndex];
  }

  public final boolean isSecondaryEnabled() {
    return mode == FilterMode.LOCAL ? secondaryEnabled : HandlerRegistry.getInstance().toggleA;
  }

  public final boolean isPrimaryEnabled() {
    return mode == FilterMode.LOCAL ? primaryEnabled : HandlerRegistry.getInstance().toggleB;
  }

  /**
   * With no categories (selected is null) this returns true, so isAvailable skips the category
   * test.
   */
  public final boolean allSelected() {
    boolean result = true;

    for (int i = 0; selected != null && i < selected.length; i++) {
      if (!selected[i]) {
        result = false;
        break;
      }
    }
    return result;
  }

  /**
   * Unlike allSelected, this returns false when the selection is null.
   */
  public final boolean noneSelected() {
    boolean result = true;

    for (int i = 0; selected != null && i < selected.length; i++) {
      if (selected[i]) {
        result = false;
        break;
      }
    }
    if (selected == null) {
      result = false;
    }
    return result;
  }

  public final List getCategories() {
    return categories;
  }

  public final void markChanged() {
    changeCount++;
  }

  /**
   * Only the local switches are set and changeCount is left unchanged, so anyone watching the
   * count sees no change.
   */
  public final void setFlags(boolean secondary, boolean primary) {
    secondaryEnabled = secondary;
    primaryEnabled = primary;
  }
}
