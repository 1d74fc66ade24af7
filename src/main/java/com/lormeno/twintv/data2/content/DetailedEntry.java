/*
 * Wraps a MediaItem that is shown by a plain label: the constructor passes the id on with a null
 * second argument and keeps the name, getDisplayName returns that name, and isCacheable always
 * returns false. It also carries an attribute map and a CommunityGroup handler set after
 * construction.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

import java.util.Map;

public final class DetailedEntry extends MediaItem {
    private Map attributes;
    private com.lormeno.twintv.data2.content.CommunityGroup handler;
    private String label;

    public DetailedEntry(String id, String name) {
        super(id, null);
        this.label = name;
    }

    public final void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public final void setHandler(com.lormeno.twintv.data2.content.CommunityGroup handler) {
        this.handler = handler;
    }

    public final com.lormeno.twintv.data2.content.CommunityGroup getHandler() {
        return handler;
    }

    @Override
    public final String getDisplayName() {
        return label;
    }

    @Override
    protected final boolean isCacheable() {
        return false;
    }
}
