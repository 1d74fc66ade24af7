/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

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
}
