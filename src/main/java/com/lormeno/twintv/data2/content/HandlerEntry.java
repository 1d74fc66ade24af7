/*
 * A MediaItem built from an id with a null second argument and shown by the label passed to the
 * constructor, carrying an attribute map and a CommunityGroup handler that are set after
 * construction and read back through getters; isCacheable always returns false.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

import java.util.Map;

public final class HandlerEntry extends MediaItem {
    private Map attributes;
    private com.lormeno.twintv.data2.content.CommunityGroup handler;
    private String label;

    public HandlerEntry(String id, String name) {
        super(id, null);
        this.label = name;
    }

    public final void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public final Map getAttributes() {
        return attributes;
    }

    public final void setHandler(com.lormeno.twintv.data2.content.CommunityGroup handler) {
        this.handler = handler;
    }

    public final com.lormeno.twintv.data2.content.CommunityGroup getHandler() {
        return this.handler;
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
