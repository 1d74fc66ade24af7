package com.lormeno.twintv.data.entities;

import java.util.List;

/**
 * The Class ActionItem.
 * 
 */
public class ActionItem extends MediaItem {

    /** The title. */
    private String title;

    /** The subtitle3. */
    private String subtitle3;

    /** The action. */
    private Action action = null;

    /**
     * There is no setter for this in this class, so getSubItems returns null unless it is assigned
     * elsewhere in the class.
     */
    private List subItems = null;

    private List filters = null;

    /**
     * New items start unselected.
     */
    private boolean selected = false;

    /**
     * Null until setDetails is called.
     */
    private Image details = null;

    /**
     * The Constructor.
     * 
     * @param id
     *            the id
     * @param title
     *            the title
     * @param subtitle1
     *            the subtitle1
     * @param subtitle2
     *            the subtitle2
     */
    public ActionItem(final String id, final String title, final String subtitle1,
        final String subtitle2) {
        // subtitle1 goes to MediaItem as its second argument. subtitle2 is kept here as subtitle3.
        super(id, subtitle1);
        this.title = title;
        subtitle3 = subtitle2;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setAction(final Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Get subtitle3.
     *
     * @return the subtitle3
     */
    public String getSubtitle3() {
        return subtitle3;
    }

    /**
     * Is the item selected?
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set selected.
     *
     * @param selected the selected to set
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * Get subItems.
     *
     * @return the subItems
     */
    public List getSubItems() {
        return subItems;
    }

    /**
     * Set filters.
     *
     * @param filters the filters to set
     */
    public void setFilters(final List filters) {
        this.filters = filters;
    }

    /**
     * Get filters.
     *
     * @return the filters
     */
    public List getFilters() {
        return filters;
    }

    public void setDetails(final Image details) {
        this.details = details;
    }

    public Image getDetails() {
        return details;
    }

    /**
     * @return True
     */
    @Override
    protected boolean isClickable() {
        // Always clickable, unlike LabelItem.
        return true;
    }
}
