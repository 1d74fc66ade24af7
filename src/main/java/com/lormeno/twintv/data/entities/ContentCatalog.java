package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.content.ScreenConfiguration;

import java.io.Serializable;
import java.util.List;

/**
 * The Class ContentCatalog.
 */
public final class ContentCatalog implements Serializable {
    /** The member data. */
    private String id;
    private String name;
    private String logoUrl;

    /**
     * Every list is null until its setter runs, so callers must handle null from these getters.
     */
    private List assets = null;

    private List events = null;

    private List series = null;

    private List channels = null;

    private List tags = null;
    
    /**
     * Also null until setProvider is called.
     */
    private ScreenConfiguration provider; 
    /**
     * Initializes the catalog state.
     * @param id the id.
     * @param name the assigned name.
     * @param logoUrl the logo URL.
     */
    public ContentCatalog(final String id, final String name, final String logoUrl) {
        // Only sets the identity fields. The lists and the provider stay null.
        this.id = id;
        this.name = name;
        this.logoUrl = logoUrl;
    }

    /**
     * Get the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the logoUrl.
     *
     * @return the logoUrl
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    
    /* PUBLIC BUSINESS METHODS */
    public List getAssets() {
        return assets;
    }

    public void setAssets(final List assets) {
        // Stores the reference without copying, so this catalog sees later changes to the caller's
        // list.
        this.assets = assets;
    }

    public List getEvents() {
        return events;
    }

    public void setEvents(final List events) {
        this.events = events;
    }

    public List getSeries() {
        return series;
    }

    public void setSeries(final List series) {
        this.series = series;
    }

    public List getChannels() {
        return channels;
    }

    /**
     * Set a list of channels.
     *
     * @param channels the channels
     */
    public void setChannels(final List channels) {
        this.channels = channels;
    }

    /**
     * Get a list of tags.
     *
     * @return the tags
     */
    public List getTags() {
        return tags;
    }

    /**
     * Set a list of tags.
     *
     * @param tags the tags
     */
    public void setTags(final List tags) {
        this.tags = tags;
    }

    /**
     * Get the provider.
     *
     * @return the provider
     */
    public ScreenConfiguration getProvider() {
        return provider;
    }

    /**
     * Set provider
     * 
     * @param config a screen configuration
     */
    public void setProvider(final ScreenConfiguration config) {
        this.provider = config;
    }
}
