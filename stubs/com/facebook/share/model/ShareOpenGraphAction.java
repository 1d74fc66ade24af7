/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): an Open Graph action
 * (its type and properties).
 */
package com.facebook.share.model;

import java.util.Map;

public final class ShareOpenGraphAction {
    public final String actionType;
    public final Map<String, String> properties;

    ShareOpenGraphAction(String actionType, Map<String, String> properties) {
        this.actionType = actionType;
        this.properties = properties;
    }
}
