/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): the builder of a
 * ShareLinkContent.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class f {
    private String title;
    private String description;
    private Uri imageUrl;
    private Uri contentUrl;

    /** Title. */
    public f b(String contentTitle) {
        this.title = contentTitle;
        return this;
    }

    /** Description. */
    public f a(String contentDescription) {
        this.description = contentDescription;
        return this;
    }

    /** Image address. */
    public f b(Uri image) {
        this.imageUrl = image;
        return this;
    }

    /** Address of the shared link. */
    public f a(Uri content) {
        this.contentUrl = content;
        return this;
    }

    public ShareLinkContent a() {
        return new ShareLinkContent(title, description, imageUrl, contentUrl);
    }
}
