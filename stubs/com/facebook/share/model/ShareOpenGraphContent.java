/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): an Open Graph action
 * to share, with the name of its previewed property.
 */
package com.facebook.share.model;

public final class ShareOpenGraphContent {
    public final String previewPropertyName;
    public final ShareOpenGraphAction action;

    ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
        this.previewPropertyName = previewPropertyName;
        this.action = action;
    }
}
