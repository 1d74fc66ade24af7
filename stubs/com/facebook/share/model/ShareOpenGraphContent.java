/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): an Open Graph action
 * to share, with the name of its previewed property.
 */
package com.facebook.share.model;

/**
 * Values are public fields, where the SDK class offers getPreviewPropertyName and getAction.
 */
public final class ShareOpenGraphContent {
    public final String previewPropertyName;
    public final ShareOpenGraphAction action;

    ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
        this.previewPropertyName = previewPropertyName;
        this.action = action;
    }

    /** The builder of a ShareOpenGraphContent. */
    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        /** Name of the previewed property. */
        public Builder setPreviewPropertyName(String name) {
            this.previewPropertyName = name;
            return this;
        }

        /** The action. */
        public Builder setAction(ShareOpenGraphAction openGraphAction) {
            this.action = openGraphAction;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(previewPropertyName, action);
        }
    }
}
