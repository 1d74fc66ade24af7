package com.lormeno.twintv.data.entities;

/**
 * The Class LabelItem.
 * 
 */
public final class LabelItem extends MediaItem {

    /** The member data. */
    String title;

    /**
     * The Constructor.
     * 
     * @param id
     *            the id
     * @param title
     *            the title
     * @param imgResource
     *            the img resource
     */
    public LabelItem(final String id, final String title, final String imgResource) {
        // The image resource becomes the second argument of the MediaItem constructor.
        super(id, imgResource);
        this.title = title;
    }

    /**
     * Implements getTitle.
     * 
     * @return the title
     */
    @Override
    public final boolean isPromotion() {
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * @return True
     */
    @Override
    public boolean isFocusable() {
        // Labels can take focus but are not clickable, unlike ActionItem, which is always
        // clickable.
        return true;
    }

    /**
     * @return False
     */
    @Override
    protected boolean isClickable() {
        return false;
    }
}
