/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): an Open Graph action
 * (its type and properties).
 */
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes only string properties, kept in a public map; the SDK's action also takes objects, numbers
 * and lists and is read through getters.
 */
public final class ShareOpenGraphAction {
    public final String actionType;
    public final Map<String, String> properties;

    ShareOpenGraphAction(String actionType, Map<String, String> properties) {
        this.actionType = actionType;
        this.properties = properties;
    }

    /** The builder of a ShareOpenGraphAction. */
    public static final class Builder {
        private String actionType;
        private final Map<String, String> properties = new LinkedHashMap<String, String>();

        /** Action type. */
        public Builder setActionType(String type) {
            this.actionType = type;
            return this;
        }

        /** Sets a property. */
        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType, new LinkedHashMap<String, String>(properties));
        }
    }
}
