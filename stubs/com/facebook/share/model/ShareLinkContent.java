/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Values are public fields with no getters, unlike the SDK class, whose content is read through
 * getters such as getContentUrl.
 */
public final class ShareLinkContent {
    public final String title;
    public final String description;
    public final Uri imageUrl;
    public final Uri contentUrl;

    ShareLinkContent(String title, String description, Uri imageUrl, Uri contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

    /** The builder of a ShareLinkContent. */
    public static final class Builder {
        private String title;
        private String description;
        private Uri imageUrl;
        private Uri contentUrl;

        /** Title. */
        public Builder setContentTitle(String contentTitle) {
            this.title = contentTitle;
            return this;
        }

        /** Description. */
        public Builder setContentDescription(String contentDescription) {
            this.description = contentDescription;
            return this;
        }

        /** Image address. */
        public Builder setImageUrl(Uri image) {
            this.imageUrl = image;
            return this;
        }

        /** Address of the shared link. */
        public Builder setContentUrl(Uri content) {
            this.contentUrl = content;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(title, description, imageUrl, contentUrl);
        }
    }
}
