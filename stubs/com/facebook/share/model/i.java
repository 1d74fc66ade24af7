/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): the builder of a
 * ShareOpenGraphAction.
 */
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class i {
    private String actionType;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    /** Action type. */
    public i a(String type) {
        this.actionType = type;
        return this;
    }

    /** Sets a property. */
    public i a(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public ShareOpenGraphAction a() {
        return new ShareOpenGraphAction(actionType, new LinkedHashMap<String, String>(properties));
    }
}
