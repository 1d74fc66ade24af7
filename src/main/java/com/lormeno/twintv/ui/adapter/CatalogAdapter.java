/*
 * Presents the filtered children of a Catalog as adapter rows, showing only the ones
 * updateVisibleItems picks. That method fills items from catalog.getFilteredChildren() and
 * visibleIndices with the child indices to show. It runs inside a BackgroundTask that each
 * constructor and notifyDataSetChanged start and then call getResult on. An adapter position is an
 * index into visibleIndices: getVisibleIndex and getEntityAt turn a position into a child, and
 * positionOfIndex goes back. With a null catalog no task runs, so visibleIndices stays null and
 * getCount reports 0.
 */
package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class CatalogAdapter extends EntityAdapter {
    Catalog catalog;
    boolean showEmpty;
    List items;
    /**
     * Child indices to show, in ascending order because updateVisibleItems walks the children from
     * first to last; adapter position n shows items.get(visibleIndices.get(n)).
     */
    protected List visibleIndices;

    static void updateVisibleItems(CatalogAdapter adapter) {
        adapter.items = adapter.catalog.getFilteredChildren();
        adapter.visibleIndices = new ArrayList();
        int size = adapter.items.size();
        int placeholderIndex = -1;

        for(int index = 0; index < size; ++index) {
            Item item = (Item)adapter.items.get(index);
            // A Channel is never treated as expandable here, so its children are loaded only when
            // it is visible.
            boolean expandable = item instanceof Catalog && ((Catalog)item).isExpandable() && !(item instanceof Channel);
            // Children are loaded first because the test below reads their filtered child counts.
            // A catalog is then kept when it has filtered children, is neither visible nor
            // expandable, is expandable while showEmpty is false, or, with showEmpty true, is a
            // Channel that the CHANNELS filter state accepts or that has no such state. So with
            // showEmpty true an empty expandable catalog that is not a Channel is dropped, while
            // with showEmpty false it is kept.
            if(item instanceof Catalog && (((Catalog)item).isVisible() || expandable)) {
                ((Catalog)item).loadChildren();
            }

            // Non-catalog items are always listed; catalogs depend on their children, the flag and the filters
            if(!(item instanceof Catalog) || !((Catalog)item).isVisible() && !((Catalog)item).isExpandable()
                    || ((Catalog)item).isVisible() && ((Catalog)item).getFilteredChildren().size() > 0
                    || ((Catalog)item).isExpandable() && !adapter.showEmpty
                    || adapter.showEmpty && item instanceof Channel
                    && (HandlerRegistry.getInstance().getStateFor(FilterMode.CHANNELS) == null
                    || HandlerRegistry.getInstance().getStateFor(FilterMode.CHANNELS) != null
                    && HandlerRegistry.getInstance().getStateFor(FilterMode.CHANNELS).isAvailable(item))
                    || !(item instanceof Channel) && (HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT) == null
                    || HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT) != null
                    && HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT).isAvailable(item))
                    && ((Catalog)item).getFilteredChildren().size() > 0
                    || ((Catalog)item).getFilteredChildren().size() > 0) {
                // The first catalog holding only a placeholder is kept back and shown only if nothing else is visible
                if(placeholderIndex == -1 && item instanceof Catalog && ((Catalog)item).isVisible()
                        && ((Catalog)item).getFilteredChildren().size() > 0
                        && ((Catalog)item).getFilteredChildren().get(0) instanceof PlaceholderEntity) {
                    // Only the first such catalog is held back; once placeholderIndex is set,
                    // later placeholder catalogs are listed like any other.
                    placeholderIndex = index;
                } else {
                    adapter.visibleIndices.add(Integer.valueOf(index));
                }
            }
        }

        // Example: children [placeholder catalog, hidden empty catalog] leave visibleIndices
        // empty, so index 0 is added and the placeholder is the only row; if any other child was
        // listed, the placeholder stays hidden.
        if(adapter.visibleIndices.size() == 0 && placeholderIndex != -1) {
            adapter.visibleIndices.add(Integer.valueOf(placeholderIndex));
        }
    }

    /**
     * The one-argument form keeps showEmpty at true and builds the rows through LoadItemsTask;
     * exceptions from getResult are only printed.
     */
    public CatalogAdapter(Catalog catalog) {
        this.showEmpty = true;
        this.catalog = catalog;
        if(this.catalog == null) {
            this.catalog = new Catalog(new ArrayList());
        } else {
            try {
                new LoadItemsTask(this).execute(new String[0]).getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * showEmpty is assigned before the task runs, so the first rows already follow the given flag.
     */
    public CatalogAdapter(Catalog catalog, boolean showEmpty) {
        this.showEmpty = true;
        this.catalog = catalog;
        this.showEmpty = showEmpty;
        if(this.catalog == null) {
            this.catalog = new Catalog(new ArrayList());
        } else {
            try {
                (new LoadItemsWithFlagTask(this)).execute(new String[0]).getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public final void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public int getCount() {
        // Zero while AndroidUtility.isViewHandlerNotCreated() is true or before any rows were
        // built.
        return !AndroidUtility.isViewHandlerNotCreated() && this.visibleIndices != null?this.visibleIndices.size():0;
    }

    /**
     * Reads items lazily when no build has set it, then maps the position through visibleIndices;
     * a position outside visibleIndices or a child index past the end of items gives null.
     */
    protected final Item getEntityAt(int position) {
        if(this.items == null) {
            this.items = this.catalog.getFilteredChildren();
        }

        return this.getVisibleIndex(position) >= 0 && this.getVisibleIndex(position) < this.items.size()?(Item)this.items.get(this.getVisibleIndex(position)):null;
    }

    /**
     * Scans every child, shown or not, comparing channelId with the second part of the path of
     * each Channel's URL. The first match returns its position through positionOfIndex, which is
     * -1 when that channel is hidden; a null channelId or no match also gives -1.
     */
    public final int findChannelPosition(String channelId) {
        if(this.items == null) {
            this.items = this.catalog.getFilteredChildren();
        }

        for(int index = 0; index < this.items.size(); ++index) {
            if(this.items.get(index) instanceof Channel) {
                ContentReference reference = new ContentReference(((Item)this.items.get(index)).getUrl());
                if(channelId != null && channelId.equals(reference.getPath().getSecond())) {
                    return this.positionOfIndex(index);
                }
            }
        }

        return -1;
    }

    public final int getVisibleIndex(int position) {
        return position >= 0 && position < this.visibleIndices.size()?((Integer)this.visibleIndices.get(position)).intValue():-1;
    }

    /**
     * Linear search of visibleIndices: with [0, 2, 5], index 5 gives position 2 and index 3 gives
     * -1.
     */
    public final int positionOfIndex(int index) {
        int position = 0;

        Iterator iterator = this.visibleIndices.iterator();

        int result;
        while(true) {
            if(!iterator.hasNext()) {
                result = -1;
                break;
            }

            Integer visibleIndex = (Integer)iterator.next();
            if(visibleIndex.intValue() == index) {
                result = position;
                break;
            }
            ++position;
        }

        return result;
    }

    public Object getItem(int position) {
        return this.getEntityAt(position);
    }

    /**
     * Rebuilds the rows through ReloadItemsTask before the base class tells observers, so they
     * read the new items and visibleIndices.
     */
    public void notifyDataSetChanged() {
        try {
            new ReloadItemsTask(this).execute(new String[0]).getResult();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        super.notifyDataSetChanged();
    }
}
