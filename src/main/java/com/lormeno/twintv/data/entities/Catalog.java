/*
 * Catalog is a media item that holds a list of child items, loaded on demand from its URL and then
 * flattened and filtered for display. loadChildren fills children from every content loader the
 * registry returns for the resolved request URL, or from a matching targeted catalog.
 * getFilteredChildren then merges each expandable sub-catalog's children into this list once. It
 * also applies the registry's channel or content filter, caching the result until that filter's
 * change count moves. reset and handleContentChange walk the tree and drop loaded state so the
 * next loadChildren fetches again. Most methods that touch the child lists lock on the instance.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.ServiceListManager;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.reference.ContentReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * A collection of items.
 */
public class Catalog extends MediaItem implements VariableResolver {
	/**
	 * Holds the result of getId after the first call; copyFrom overwrites it with the source
	 * catalog's id, so an absorbing catalog reports that id from then on.
	 */
	private String cachedId;
	/**
	 * Raw list, and after the expansion pass a flattened one; null means not loaded yet, which
	 * loadChildren and hasChildren both rely on.
	 */
	List children = null;
	/**
	 * Copies of the expandable sub-catalogs merged into children, kept so reset can reach them and
	 * so a catalog without a URL can get its original list back.
	 */
	List expandedChildren = null;
	/**
	 * Cached filtered view of children; null forces getFilteredChildren to rebuild it.
	 */
	List filteredItems = null;
	/**
	 * When true, a parent splices this catalog's children into its own list instead of listing the
	 * catalog itself.
	 */
	boolean expandable = false;
	boolean expanded = false;
	boolean filterEnabled = false;
	boolean completed = false;
	/**
	 * Change count of the filter that built filteredItems; -1 until a filter pass has run.
	 */
	private int listId = -1;
	String url = null;
	String catalogType;
	boolean active;
	String title;
	private String refKey;

	/**
	 * The lists are copied into new ArrayLists, so adding or removing in one catalog leaves the
	 * other's list alone, though the items are shared. filteredItems, expanded, filterEnabled and
	 * completed are not copied, so the copy starts unexpanded and unfiltered.
	 */
	public Catalog(Catalog orig) {
		super(orig);
		children = (orig.children == null ? null : new ArrayList(orig.children));
		expandedChildren = (orig.expandedChildren == null ? null : new ArrayList(
				orig.expandedChildren));
		catalogType = orig.catalogType;
		expandable = orig.expandable;
		url = orig.url;
		active = orig.active;
		title = orig.title;
		visible = orig.visible;
		contentRef = orig.contentRef;
	}

	public Catalog(ContentReference uri) {
		super(UUID.randomUUID().toString(), null);
		catalogType = null;
		this.url = uri.toString();
		// Kept so getUri returns this reference instead of parsing the URL again.
		this.uri = uri;
	}

	public Catalog(String id, String title, String url, String catalogType) {
		super(id, url);
		this.catalogType = catalogType;
		this.title = title;
	}
	public Catalog(String id, String title, String url, String catalogType, String description, int thesaurusId) {
		super(id, url, description, thesaurusId);
		this.catalogType = catalogType;
		this.title = title;
	}
	public Catalog(String id, String url, String type) {
		super(id, url);
		this.catalogType = type;
	}

	/**
	 * The given list becomes children as is; with no URL there is nothing to load, so loadChildren
	 * leaves it in place.
	 */
	public Catalog(List subCatalogs) {
		super(UUID.randomUUID().toString(), null);
		catalogType = null;
		children = subCatalogs;
	}

	@Override
	public final String getId() {
		if (cachedId == null) {
			cachedId = super.getId();
		}
		return cachedId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public final void setTitle(CharSequence title2) {
		this.title = title2 == null ? null : title2.toString();

	}

	public final void setExpandable(boolean expandable2) {
		this.expandable = expandable2;

	}

	public final boolean isExpandable() {
		return this.expandable;
	}

	private FeatureName source;

	public final FeatureName getSource() {
		return source;
	}

	public final void setSource(FeatureName source) {
		this.source = source;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active2) {
		this.active = active2;
	}

	public final void reset() {
		new StringBuilder("EVENT: reset1(").append(this).append(") ");
		synchronized (this) {
			ContentReference uri = new ContentReference(getUrl());

			// dynamically loaded or expanded content is dropped so it gets reloaded
			if ((getUrl() != null && uri.isZwContent())
					|| this.expandedChildren != null
					|| (children != null && getUrl() != null)) {
				// Nested catalogs are reset before the lists are dropped so the whole subtree
				// reloads, including expanded ones reachable only through expandedChildren.
				if (children != null) {
					for (Item child : (List<Item>) children) {
						if (child instanceof Catalog) {
							((Catalog) child).reset();
						}
					}
				}
				if (expandedChildren != null) {
					for (Item child : (List<Item>) expandedChildren) {
						if (child instanceof Catalog) {
							((Catalog) child).reset();
						}
					}
				}
				children = null;
				// one without a url has nothing to reload from and gets its expandable children back
				children = getUrl() != null ? null : expandedChildren;
				// Clearing expanded lets the next getFilteredChildren run the expansion pass again
				// on freshly loaded children.
				expandedChildren = null;
				filteredItems = null;
				expanded = false;
				new StringBuilder("EVENT: reset2(").append(this).append(") ");
			} else {
				// Static content is kept, but descendants may still hold dynamic content and are
				// reset.
				if (children != null) {
					for (Item child : (List<Item>) children) {
						if (child instanceof Catalog) {
							((Catalog) child).reset();
						}
					}
				}
			}
		}
	}

	public final String getCatalogType() {
		return this.catalogType;
	}

	public final void setCatalogType(String catalogType2) {
		this.catalogType = catalogType2;

	}

	public final boolean isCompleted() {
		return completed;
	}

	public final void markCompleted() {
		this.completed = true;
	}

	@Override
	public String getUrl() {
		if (url == null) {
			url = super.getUrl();
		}
		return url;
	}

	private ContentReference uri;

	public final ContentReference getUri() {
		// Built once from the URL at first call and kept afterwards.
		if (uri == null) {
			uri = new ContentReference(getUrl());
		}
		return uri;
	}

	public final void setChildren(List items) {
		this.children = items;
	}

	public final List getChildren() {
		synchronized (this) {
			return this.children;
		}
	}

	public final void loadChildren() {
		synchronized (this) {
			// Loads when nothing is loaded yet. Catalogs whose URL starts with "zw:asset" (unless
			// they are search results) and asset catalogs with a URL refetch on every call, even
			// when children is set.
			if ((children == null || (getUrl() != null
					&& getUrl().startsWith("zw:asset") && (catalogType == null || !catalogType.equals("SearchResultsCatalog"))) || (getUrl() != null
					&& catalogType != null && catalogType.equals("AssetCatalog")))) {
				// Variables in the request URL are resolved through this catalog's
				// getVariableValue.
				ContentReference uri = new ContentReference(
						VariableParser.resolveVariables(buildRequestUrl(),
								this));
				if (uri.isZwContent()) {
					new StringBuilder("getContentReferenceItems: ").append(getUrl());
					ContentLoader[] factories = HandlerRegistry.getInstance()
							.getContentInterfaces(uri);
					List items = null;
					for (int i = 0; i < factories.length; i++) {
						// The first loader's list serves as the accumulator, and later loaders'
						// lists are appended to it.
						if (items == null) {
							items = factories[i].getItems(uri);
						} else {
							List items2 = factories[i].getItems(uri);
							items.addAll(items2);
						}
					}
					// A group reference that yields a single catalog takes over that catalog's
					// content, but keeps its own URL so later reloads still go to the same place.
					if (uri.isGroupReference() && items.size() == 1
							&& items.get(0) instanceof Catalog) {
						String orgUrl = getUrl();
						this.copyFrom((Item) items.get(0));
						setUrl(orgUrl);
					} else {
						children = items;
					}
				} else if (CATALOGTYPE_TARGET.equals(catalogType)) {
					Catalog test = this.findTargetedItem();
					if (test != null) {
						this.copyFrom(test);
					} else {
						// An empty list marks the catalog as loaded when no target matched.
						children = new ArrayList();
					}

				}
				// New children make any earlier filtered view stale.
				filteredItems = null;
			}
		}
	}

	public final List getFilteredChildren() {
		synchronized (this) {
			// Drops the cached view when the registry's current filter state has changed since
			// filteredItems was built.
			if (filterEnabled && listId >= 0 
					&& HandlerRegistry.getInstance().getCurrentState() != null
					&& HandlerRegistry.getInstance().getCurrentState().getChangeCount() != listId) {
						filteredItems = null;
			}
			if (children == null) {
				// An unloaded catalog yields a fresh empty list; nothing is stored.
				return new ArrayList();
			}

			// Runs once per load. Example: children [A, E, B], where E is expandable with children
			// x and y, become [A, x, y, B], and a copy of E goes to expandedChildren.
			if (!expanded && children.size() > 0) {
				// check if we have expandables
				List expandedItems = new ArrayList();
				for (Item child : (List<Item>) children) {
					if (child instanceof Catalog
							&& ((Catalog) child).expandable) {
						if (expandedChildren == null) {
							expandedChildren = new ArrayList(children
									.size());
						}
						// add to tree so it can be reset later
				expandedChildren.add(new Catalog((Catalog) child));
						new StringBuilder("ExpandIntoParent: ").append(child.getDisplayName()).append("").append(child.getId());
						((Catalog) child).loadChildren();
						expandedItems.addAll(((Catalog) child)
								.getFilteredChildren());
					} else {
						expandedItems.add(child);
					}
				}

				children = expandedItems;
				expanded = true;
			}
			// check if any filter needs to be applied
			if (filterEnabled && children != null && children.size() > 0
					&& filterEnabled && filteredItems == null
					&& (((children.get(0) instanceof Channel) && HandlerRegistry.getInstance().getStateFor(FilterMode.CHANNELS) != null) 
							|| (!(children.get(0) instanceof Channel) && HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT) != null))) {
				filteredItems = new ArrayList();
				CategoryFilter filter = null;
				if (children.get(0) instanceof Channel) {
					filter = HandlerRegistry.getInstance().getStateFor(FilterMode.CHANNELS);
				} else {
					filter = HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT);
				}

				if (filter != null) {
					// Recorded so the check at the top can tell when the filter has changed.
					listId = filter.getChangeCount();
					for (Item item : (List<Item>) children) {
						if (item instanceof Catalog) {
							// provide filter to subcatalogs
							if (!((Catalog) item).filterEnabled) {
								((Catalog) item).filterEnabled = this.filterEnabled;
							}
						}
						// Null entries are dropped; the filter decides which of the others stay.
						if (item != null && filter.isAvailable(item)) {
							filteredItems.add(item);
						}
					}
				}
			}
			// No filter applies when filtering is off, the list is empty, or the registry has no
			// state for this kind of list. Then the live children list itself is returned.
			if (!filterEnabled
					|| children.size() == 0
					|| ((!(children.get(0) instanceof Channel) 
							|| HandlerRegistry.getInstance().getStateFor(FilterMode.CHANNELS) == null) 
					&& (children.get(0) instanceof Channel 
							|| HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT) == null))) {
				// The placeholder is added into children itself, so it stays, and the list is no
				// longer empty on later calls.
				if (children.size() == 0
						&& contentRef != null
						&& contentRef.length() > 0) {
					// empty catalog; add placeholder
					children.add(new PlaceholderEntity(contentRef));
				}
				return children;
			}
			return filteredItems;
		}
	}

	protected String buildRequestUrl() {
		// For "zw:assetcatalogs" URLs, "/children" goes before any query. Example:
		// "zw:assetcatalogs/42?x=1" becomes "zw:assetcatalogs/42/children?x=1", and
		// "zw:assetcatalogs/42" becomes "zw:assetcatalogs/42/children". Other URLs pass through
		// unchanged.
		String url = null;
		if (getUrl() != null && getUrl().startsWith("zw:assetcatalogs")) {
			int opts = getUrl().indexOf('?');
			url = (opts < 0 ? getUrl() : getUrl().substring(0, opts))
					+ "/children" + (opts < 0 ? "" : getUrl().substring(opts));
		} else {
			url = getUrl();
		}
		return url;
	}

	public final List getExpandedChildren() {
		// Needs to be called to ensure setup before use...
		getFilteredChildren();
		// Stays null when no child was expandable.
		return expandedChildren;
	}

	public final boolean hasChildren() {
		// True once loaded, even when the loaded list is empty.
		return children != null;
	}

	/** The text for an empty catalog, e.g. when a filter hides every child. */
	private String emptyMessage;

	public final void setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}

	boolean visible;

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean b) {
		this.visible = b;

	}

	/**
	 * When non-empty, an empty unfiltered catalog gets a placeholder built from this value.
	 */
	String contentRef;

	public final String getContentRef() {
		return this.contentRef;
	}

	public final void setContentRef(String extra) {
		this.contentRef = extra;
	}

	public final boolean isFilterEnabled() {
		return this.filterEnabled;
	}

	public final void setFilterEnabled(boolean filterEnabled2) {
		this.filterEnabled = filterEnabled2;
	}

	/**
	 * Targets whose ids findTargetedItem matches; the search iterates them directly, so they must
	 * be set before a targeted catalog loads.
	 */
	private List<Catalog> targets;

	public final void setTargets(List targets2) {
		this.targets = targets2;
	}

	public final List getTargets() {
		return this.targets;
	}

	/**
	 * Searches the images of the session's primary item, then, if the profile allows fallback, the
	 * images of every group. A candidate whose URL starts with "zw:catalogs/" plus a target id is
	 * loaded first. The first candidate whose id equals any target id is returned, so candidate
	 * order wins over target order; null if none match.
	 */
	public final Catalog findTargetedItem() {
		ProgramInfo primary = SessionData.getInstance().getPrimaryItem();
		if (primary != null && primary.getImages() != null) {
			for (Catalog item : (List<Catalog>) primary.getImages()) {
				// load children
				for (Catalog target : this.targets) {
					if (item.getUrl() != null
							&& item.getUrl().startsWith(
									"zw:catalogs/" + target.getId())) {
						item.loadChildren();
					}
					if (target.getId().equals(item.getId())) {
						return item;
					}
				}
			}
		}
		// no match in the primary item; fall back to the groups
		if (SessionData.getInstance().getProfile().isFallbackEnabled()) {
			List<ProgramInfo> domains = SessionData.getInstance().getGroups();
			if (domains != null && domains.size() > 0) {
				for (ProgramInfo domain : domains) {

					List<Catalog> images = domain.getImages();
					if (images != null) {
						for (Catalog item : images) {
							// load children
							for (Catalog target : this.targets) {
								if (item.getUrl() != null
										&& item.getUrl()
												.startsWith(
														"zw:catalogs/"
																+ target.getId())) {
									item.loadChildren();
								}
								if (target.getId().equals(item.getId())) {
									return item;
								}
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * The catalogType that makes loadChildren take its content from findTargetedItem.
	 */
	public final static String CATALOGTYPE_TARGET = "TargetedItemsCatalog";

	@Override
	protected final void copyFrom(Item i1) {
		// Anything that is not a Catalog is ignored entirely, including the superclass copy.
		if (i1 instanceof Catalog) {
			Catalog mediaCatalog = (Catalog) i1;
			mediaCatalog.loadChildren();
			// Takes the source's filtered list object itself, without copying it, so both catalogs
			// share it.
			this.children = (mediaCatalog.getFilteredChildren());
			this.expandedChildren = (mediaCatalog.expandedChildren == null ? null
					: new ArrayList(mediaCatalog.expandedChildren));
			catalogType = mediaCatalog.catalogType;
			expandable = mediaCatalog.expandable;
			url = mediaCatalog.url;
			active = mediaCatalog.active;
			title = mediaCatalog.title;
			refKey = getRefKey();
			cachedId = mediaCatalog.getId();
			super.copyFrom(i1);
		}
	}

	@Override
	public int hashCode() {
		// Matches equals, which also requires the superclass to agree and the ids to match.
		int result = super.hashCode();
		result = 31 * result + (getId() == null ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!super.equals(o))
			return false;
		// The exact class must match, so a CatalogLink never equals a plain Catalog with the same
		// id.
		if (getClass() != o.getClass())
			return false;
		Catalog other = (Catalog) o;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;		
		return true;
	}

	/**
	 * True for equal catalogs, or when both filtered child lists have the same length and the same
	 * ids in the same order. Example: [a, b] against [a, b] is true; [a, b] against [b, a] is
	 * false. Both catalogs may expand and filter as a side effect.
	 */
	public final boolean sameContentAs(Catalog o) {
		if (this.equals(o)) {
			return true;
		}
		if (getFilteredChildren().size() == o
				.getFilteredChildren().size()) {
			for (int i = 0; i < getFilteredChildren()
					.size(); i++) {
				if (!((Item) getFilteredChildren()
						.get(i)).getId().equals(
						((Item) o.getFilteredChildren()
								.get(i)).getId())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public String getVariableValue(String varname) {
		if (varname == null) {
			return null;
		} else if ("CURRENT_SERVICELIST".equals(varname)) {
			// Only the first service list manager is consulted, and the content loaders are looked
			// up with an empty reference.
			ServiceListManager sl = HandlerRegistry.getInstance()
					.getServiceListInterfaces()[0];
			// first try to return the active service list
			String activeId = sl.getActiveServiceList();
			ContentReference uri = new ContentReference("");
			ContentLoader[] factories = HandlerRegistry.getInstance()
					.getContentInterfaces(uri);

			// Returns the active list's id if any loader still lists an item with that id.
			if (activeId != null) {
				for (ContentLoader factory : factories) {
					List items = factory.getItems(uri);
					for (Object item : items) {
						if (item instanceof Catalog) {
							((Catalog) item).getFilteredChildren();
						}
						if (((Item) item).getId().equals(activeId)) {
							return activeId;
						}
					}
				}
			}

			// get first; if none returns empty list
			for (ContentLoader factory : factories) {
				List items = factory.getItems(uri);
				if (items.size() > 0) {
					((Catalog) items.get(0)).getFilteredChildren();
					sl.setActiveServiceList(((Catalog) items.get(0)));
					return ((Item) items.get(0)).getId();
				}
			}
		} else if ("TITLE".equals(varname)) {
			return getDisplayName().toString();
		} else if (varname.startsWith("DAY")) {
			SimpleDateFormat sdf = new SimpleDateFormat("");
			Date currentDate = new Date(System.currentTimeMillis());
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate);			
			int offset = 0;
			try {
				// The text after "DAY" is a day offset: "DAY3" means three days ahead and "DAY-1"
				// the day before. "DAY" alone or non-numeric text gives 0.
				offset = Integer.parseInt((varname.substring(3)));
			} catch (NumberFormatException x) {
			}
			c.add(Calendar.DAY_OF_MONTH, offset);
			return sdf.format(c.getTime());
		}
		return null;
	}

	@Override
	protected boolean canLoad() {
		return false;
	}

	@Override
	public final boolean handleContentChange(ContentChangedNotification notification) {
		boolean handled = false;
		new StringBuilder("Catalog.handleContentChange: ").append(notification);
		if (super.handleContentChange(notification)) {			
			reset();
			handled = true;
		} else if (hasChildren()) {			
			boolean result = false;
			// already loaded; pass along
			for (Item child : (List<Item>) this.children) {
				result = child.handleContentChange(notification)
						|| result;
			}
			handled = result;
		}
		return handled;
	}

	@Override
	public void setUrl(String url2) {
		// Clears the cached URL so getUrl reads the new one from the superclass.
		this.url = null;
		String url;
		if (url2 != null && url2.startsWith("")) {
			url = "zw:assetcatalogs/"
					+ url2.substring("".length());
		} else {
			url = url2;
		}

		// Replaces "cutv:true&isPast:true" with "source=cutv" before storing.
		super.setUrl((url != null && url.contains("cutv:true&isPast:true")) ? url.replace("cutv:true&isPast:true", "source=cutv") : url);
	}

	public final String getRefKey() {
		// Falls back to the id when no explicit key is set.
		return refKey == null ? getId() : refKey;
	}
	
	/**
	 * Walks filtered children level by level. On each level it checks the ids of non-catalog items
	 * until the first sub-catalog, then descends into that catalog, so items after it are not
	 * checked. Example: in [a, C, b], looking for b checks a, descends into C and never reaches b.
	 * Returns false when a level holds no catalog.
	 */
	public final boolean containsItem(Item item) {
		Catalog container = this;
		while (true) {
			Iterator iterator = container.getFilteredChildren().iterator();
			Catalog next = null;
			while (iterator.hasNext()) {
				Item child = (Item) iterator.next();
				if (child instanceof Catalog) {
					// continue the search in the first sub catalog
					next = (Catalog) child;
					break;
				}
				if (child.getId().equals(item.getId())) {
					return true;
				}
			}
			if (next == null) {
				return false;
			}
			container = next;
		}
	}
}
