package com.lormeno.twintv.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Item;

/**
 * Class that represents a path in the Browse structure used to identify
 * positions in the structure. Essentially it works as a stack, but it allows
 * arbitrary backward and forward movement in the hierarchy.
 * 
 */
public final class BrowsePath implements Cloneable
	{

		private ContentCatalog section;

		private Catalog rootItem;

		private boolean changed;

		private Map extras;

		// path depth and detection of path terminator (-1) based on the current
		// behavior of the class
		private ArrayList indices;

		private int depth;

		private Action item;

		// a cached list of path items to avoid re-computing the list
		private List cachedList;

		/**
		 * Constructs a new <code>BrowsePath</code> with the given content.
		 * 
		 * @param section
		 *            ContentCatalog
		 * @param rootItem
		 *            Catalog, the item to start from (typically this is the
		 *            configured root type)
		 */
		public BrowsePath(final ContentCatalog section, final Catalog rootItem)
			{
				this(section, rootItem, null);
			}

		/**
		 * Constructs a new <code>BrowsePath</code> with the given content.
		 * 
		 * @param section
		 *            ContentCatalog
		 * @param rootItem
		 *            Catalog, the item to start from (typically this is the
		 *            configured root type)
		 */
		public BrowsePath(final ContentCatalog section, final Catalog rootItem, final BrowsePath old)
			{
				super();
				this.section = section;
				this.rootItem = rootItem;
				this.changed = (old == null) ? false : old.changed;
				// if these old extras exist we want to keep them around)
				this.extras = (old == null) ? null : old.extras;

				// predefine with initial elements easy index setup and to
				// detect index errors
				this.indices = new ArrayList(8);
				for (int i = 0; i < 8; i++)
					{
						this.indices.add(Integer.valueOf(-1));
					}

				this.depth = -1;
			}

		/**
		 * Constructs a new <code>BrowsePath</code> with content based on an
		 * existing path instance.
		 * 
		 * @param old
		 *            BrowsePath the existing path
		 */
		public BrowsePath(final BrowsePath old, final boolean deep)
			{
				super();
				this.section = old.section;
				this.rootItem = old.rootItem;
				this.changed = old.changed;

				if (old.extras != null)
					this.extras = (HashMap) ((HashMap) old.extras).clone();
				else
					this.extras = old.extras;

				// predefine with initial elements easy index setup and to
				// detect index errors
				this.indices = new ArrayList(8);
				for (int i = 0; i < 8; i++)
					{
						this.indices.add(Integer.valueOf(-1));
					}

				if (deep)
					{
						for (int i = 0; i < this.indices.size(); i++)
							{
								this.indices.set(i, old.indices.get(i));
							}
						if (old.indices.size() > 8)
							{
								for (int i = 8; i < old.indices.size(); i++)
									{
										this.indices.add(old.indices.get(i));
									}
							}

						this.depth = old.depth;
					}
				else
					{
						this.depth = -1;
					}
			}

		/**
		 * Gets the root item of the path. Typically the service/group/category.
		 * 
		 * @return Catalog, the root
		 */
		public Catalog getRoot()
			{
				return this.rootItem;
			}

		/**
		 * Gets the source section of the path. Typically the tab in browse.
		 * 
		 * @return ContentCatalog, the section
		 */
		public ContentCatalog getSection()
			{
				return this.section;
			}

		/**
		 * Gets a map of extra information that can be stored with the path.
		 * 
		 * @return Map the extras (never null)
		 */
		public Map getExtras()
			{
				if (this.extras == null)
					{
						this.extras = new HashMap();
					}
				return this.extras;
			}

		/**
		 * Gets an item previously set (typically in the context of updating).
		 * 
		 * @return Action, the item (can be null);
		 */
		public Action getItem()
			{
				return this.item;
			}

		/**
		 * Sets an item.
		 * 
		 * @param item
		 *            Action, typically for update with a new action.
		 */
		public void setItem(final Action item)
			{
				this.item = item;
			}

		/**
		 * Pushes a new index on the internal stack.
		 * 
		 * @param index
		 *            int, the index to append
		 */
		public void push(final int index)
			{
				this.depth++;

				// also support arbitrary depth
				if (this.depth < this.indices.size())
					{
						this.indices.set(this.depth, Math.max(index, 0));
					}
				else
					{
						this.indices.add(Math.max(index, 0));
					}
			}

		/**
		 * Utility method that provides the full list of items by looking at the
		 * instance's indices.
		 * 
		 * @return List the items in the tree denoted by the path
		 */
		public List getPathItems()
			{
				if (this.cachedList == null)
					{
						final List items = new ArrayList();
						Item node = this.rootItem;
						int i = 0;

						do
							{
								items.add(node);

								if (((Integer) this.indices.get(i)).intValue() == -1)
									{
										// terminator
										break;
									}

								node = (Item) ((Catalog) node).getFilteredChildren().get((Integer) this.indices.get(i));

								i++;
							}
						while (i <= this.depth + 1 && node instanceof Catalog);

						return items;
					}
				else
					{
						return this.cachedList;
					}
			}

		/**
		 * Sets the (cached) path items, use with care.
		 * 
		 * @param pathItems
		 *            pathItems the items
		 */
		public void setPathItems(final List pathItems)
			{
				this.cachedList = pathItems;
			}

		/**
		 * Resolves the catalog at the current depth of the path.
		 * 
		 * @return Catalog the current node, or the root when the path is empty
		 */
		public Catalog getCurrentNode()
			{
				Catalog node = this.rootItem;
				int i = 0;

				while (i < this.depth)
					{
						node = (Catalog) node.getFilteredChildren().get((Integer) this.indices.get(i));

						i++;
					}
				return ((this.depth <= 0) ? this.rootItem : node);
			}

		/**
		 * Resolves the catalog one level above the current depth of the path.
		 * 
		 * @return Catalog the parent node, or the root when the path is empty
		 */
		public Catalog getParentNode()
			{
				Catalog node = this.rootItem;
				int i = 0;

				// remove from the end our last action
				while (i < this.depth - 1)
					{
						node = (Catalog) node.getFilteredChildren().get((Integer) this.indices.get(i));

						i++;
					}

				return ((this.depth <= 0) ? this.rootItem : node);
			}

		/**
		 * Provides the item denoted by this path. This is typically an item
		 * from the current catalog.
		 * 
		 * @return Item the item
		 */
		public Item resolveLeaf()
			{
				Item node = this.rootItem;
				int i = 0;

				while (i <= this.depth)
					{
						// load the children if they are not loaded yet
						if (((Catalog) node).getChildren() == null)
							((Catalog) node).loadChildren();

						// guard for invalid paths
						if (!(((Integer) this.indices.get(i)).intValue() < 0 || ((Integer) this.indices.get(i)).intValue() >= ((Catalog) node).getFilteredChildren().size()))
							node = (Item) ((Catalog) node).getFilteredChildren().get((Integer) this.indices.get(i));

						i++;
					}
				return node;
			}

		/**
		 * Returns the 2nd last index in the list.
		 * 
		 * @return int the index
		 */
		public int getPenultimateIndex()
			{
				return this.depth - 1 > 0 ? ((Integer) this.indices.get(this.depth - 2)).intValue() : -1;
			}

		/**
		 * Returns the last index in the list.
		 * 
		 * @return int the index
		 */
		public int getLastIndex()
			{
				return this.depth > 0 ? ((Integer) this.indices.get(this.depth - 1)).intValue() : -1;
			}

		/**
		 * Returns the current index in the list or -1 if not available.
		 * 
		 * @return int the current index index
		 */
		public int getCurrentIndex()
			{
				return this.depth != -1 ? ((Integer) this.indices.get(this.depth)).intValue() : -1;
			}

		/**
		 * Sets a path section.
		 * 
		 * @param section
		 *            ContentCatalog
		 */
		public void setSection(final ContentCatalog section)
			{
				this.section = section;
			}

		/**
		 * Removes the last entry from this path.
		 */
		public void pop()
			{
				// deal with loose usage to avoid incrementing between negative
				// values on this stack
				if (this.depth >= 0)
					{
						this.depth--;
					}
			}

		/**
		 * Alters the changed state of the path.
		 * 
		 * @param changed
		 *            boolean state
		 */
		public void setChanged(final boolean changed)
			{
				this.changed = changed;
			}

		/**
		 * Returns the changed state of the path.
		 * 
		 * @return boolean changed state
		 */
		public boolean isChanged()
			{
				return this.changed;
			}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
			{
				final int prime = 31;
				int result = 1;
				result = prime * result + (this.rootItem == null ? 0 : this.rootItem.hashCode());
				result = prime * result + getCurrentIndex();
				result = prime * result + getLastIndex();
				result = prime * result + (this.section == null ? 0 : this.section.hashCode());
				return result;
			}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object obj)
			{
				if (this == obj)
					{
						return true;
					}
				if (obj == null)
					{
						return false;
					}
				if (getClass() != obj.getClass())
					{
						return false;
					}

				final BrowsePath other = (BrowsePath) obj;
				if (getLastIndex() != other.getLastIndex())
					{
						return false;
					}
				else if (getCurrentIndex() != other.getCurrentIndex())
					{
						return false;
					}

				if (this.rootItem == null)
					{
						if (other.rootItem != null)
							{
								return false;
							}
					}
				else if (!this.rootItem.equals(other.rootItem))
					{
						return false;
					}

				if (this.section == null)
					{
						if (other.section != null)
							{
								return false;
							}
					}
				else if (!this.section.getId().equals(other.section.getId()))
					{
						return false;
					}

				return true;
			}

	}
