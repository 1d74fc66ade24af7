/*
 * Shows a filtered view of a catalog's children as list rows. It loads the container's filtered
 * children once and caches them in sourceItems. It then keeps visibleIndices, the source indices
 * of the rows that pass its visibility rules. Each row position maps through that list to a source
 * item. Each row view comes from the view factory, with a browse path ending in that source index.
 * notifyDataSetChanged drops the cache and rebuilds the index list before telling listeners, so
 * changes to the data must go through it.
 */
package com.lormeno.twintv.ui2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import java.util.ArrayList;
import java.util.List;

public final class MediaListAdapter extends EntityAdapter {
  protected Catalog container;
  protected BrowsePath viewConfig;
  protected CatalogItemViewFactory itemViewFactory;
  protected CatalogLevel itemHolder;
  /**
   * Cached filtered children of container. Null means not loaded yet, and both
   * rebuildVisibleIndices and getEntityAt then load them on demand.
   */
  private List sourceItems;
  /**
   * Source indices of the shown rows, in source order. Row n shows
   * sourceItems.get(visibleIndices.get(n)).
   */
  protected List visibleIndices;
  /**
   * The constructor sets this to true. When it is false, only non-catalog items and channels are
   * listed.
   */
  protected boolean showAll;
  protected Context context;
  protected View.OnClickListener itemClickListener;

  public MediaListAdapter(Context context, CatalogItemViewFactory viewFactory, BrowsePath viewConfig, Catalog container, CatalogLevel itemHolder, View.OnClickListener itemClickListener) {
    this.context = context;
    this.itemViewFactory = viewFactory;
    this.viewConfig = viewConfig;
    this.container = container;
    this.itemHolder = itemHolder;
    this.showAll = true;
    this.itemClickListener = itemClickListener;

    rebuildVisibleIndices();
  }

  /**
   * Always starts from a fresh empty list. With a null container the list stays empty, so getCount
   * returns 0.
   */
  private void rebuildVisibleIndices() {
    visibleIndices = new ArrayList();
    if (container != null) {
      if (sourceItems == null) {
        container.loadChildren();
        sourceItems = container.getFilteredChildren();
      }

      int blockedIndex = -1;
      if (!showAll) {

        for (int i = 0; i < sourceItems.size(); i++) {
          Item item = (Item) sourceItems.get(i);

          if (!(item instanceof Catalog) || (item instanceof Channel)) {
            visibleIndices.add(Integer.valueOf(i));
          }
        }
      } else {
        for (int i = 0; i < sourceItems.size(); i++) {
          Item item = (Item) sourceItems.get(i);

          // Nested non-channel catalogs load their children here, so the filtered child counts
          // read in the test below are current.
          if ((item instanceof Catalog) && !(item instanceof Channel)) {
            ((Catalog) item).loadChildren();
          }

          // The last clause needs an empty filtered child list, so this branch only matches empty
          // catalogs that are visible or filter-enabled and also pass the channel and content
          // filter checks. Such catalogs are skipped.
          if (((item instanceof Catalog) && (((Catalog) item).isVisible() || ((Catalog) item).isFilterEnabled()))
              && (!((Catalog) item).isVisible() || ((Catalog) item).getFilteredChildren().size() <= 0)
              && (!((Catalog) item).isFilterEnabled() || !(item instanceof Channel) || (HandlerRegistry.getInstance().getStateFor(FilterMode.CHANNELS) != null && !HandlerRegistry
                  .getInstance().getStateFor(FilterMode.CHANNELS).isAvailable(item)))
              && ((item instanceof Channel) || (HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT) != null && !HandlerRegistry.getInstance()
                  .getStateFor(FilterMode.CONTENT).isAvailable(item)) || ((Catalog) item).getFilteredChildren().size() <= 0)
              && ((Catalog) item).getFilteredChildren().size() <= 0) {
            // if the item is an empty catalog, we don't care if the
            // channelfilter has nothing to say, just don't show the empty
            // catalog
            // if we only have to disregard because of channelfilter,
            // take the top catalog as an option
            // *later* only as 'emergency' solution if no other option
            // is possible
            if (((Catalog) item).getFilteredChildren().size() <= 0) {
              continue;
            }
          } else if ((blockedIndex == -1) && (item instanceof Catalog) && ((Catalog) item).isVisible() && (((Catalog) item).getFilteredChildren().size() > 0)
              && (((Catalog) item).getFilteredChildren().get(0) instanceof PlaceholderEntity)) {
            // The first visible catalog whose first filtered child is a PlaceholderEntity is held
            // back instead of listed. Later catalogs like it fall through and are added. Example:
            // sources [placeholder catalog, item] give [1], and a lone placeholder catalog gives
            // [0] through the fallback below.
            blockedIndex = i;
            continue;
          }

          visibleIndices.add(Integer.valueOf(i));
        }
        // if nothing else is visible, add the blocked catalog so the
        // user knows that there is a problem
        if ((visibleIndices.size() == 0) && (blockedIndex != -1)) {
          visibleIndices.add(Integer.valueOf(blockedIndex));
        }
      }
    }
  }

  @Override
  public int getCount() {
    // Counts only visible rows, not all source items.
    return visibleIndices.size();
  }

  @Override
  protected Item getEntityAt(int position) {
    // Loads the cache here too, so a row can be read before any rebuild has filled it.
    if (sourceItems == null) {
      container.loadChildren();
      sourceItems = container.getFilteredChildren();
    }
    // An out-of-range position gets -1 from getSourceIndex and yields null instead of throwing.
    return ((getSourceIndex(position) >= 0) && (getSourceIndex(position) < sourceItems.size())) ? (Item) sourceItems.get(getSourceIndex(position)) : null;
  }

  /**
   * Maps a row position to its index in sourceItems. Returns -1 outside 0..count-1.
   */
  public int getSourceIndex(int visibleIndex) {
    if ((visibleIndex < 0) || (visibleIndex >= visibleIndices.size())) {
      return -1;
    } else {
      return ((Integer) visibleIndices.get(visibleIndex)).intValue();
    }
  }

  /**
   * Linear search, the reverse of getSourceIndex. With visibleIndices [1, 3], source 3 gives 1 and
   * source 0 gives -1 because it is hidden.
   */
  public int getVisibleIndex(int sourceIndex) {
    int visibleIndex = 0;
    for (Integer index : (List<Integer>) visibleIndices) {
      if (index.intValue() == sourceIndex) {
        return visibleIndex;
      }
      visibleIndex++;
    }
    return -1;
  }

  @Override
  public Object getItem(int position) {
    return getEntityAt(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Item item = getEntityAt(position);
    // Builds a new path from viewConfig and pushes the source index, not the row position, so the
    // path addresses the item in the full child list.
    BrowsePath path = new BrowsePath(viewConfig, true);
    path.push(getSourceIndex(position));
    View itemView = itemViewFactory.createView(convertView, path, item, itemHolder, null, parent);

    // route clicks on the whole item view to the given listener
    if ((itemClickListener != null) && (itemView instanceof AbstractMediaItemView)) {
      ((AbstractMediaItemView) itemView).initialized = true;
      // Only applies when a listener was given and the factory returned an AbstractMediaItemView.
      // The view is marked initialized and the listener is attached to the whole row.
      itemView.setFocusable(false);
      itemView.setClickable(false);
      itemView.setOnClickListener(itemClickListener);
    }
    return itemView;
  }

  /**
   * The cache must be cleared before the rebuild, or the rebuild would reuse the old children
   * list.
   */
  @Override
  public void notifyDataSetChanged() {
    // invalidate the cached source items
    sourceItems = null;
    // and build the internal list
    rebuildVisibleIndices();
    // notify everyone still listening
    super.notifyDataSetChanged();
  }
}
