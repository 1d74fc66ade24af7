/*
 * Stand-in for the Facebook SDK (com.facebook.share.model, not served here): the builder of a
 * ShareOpenGraphContent.
 */
package com.facebook.share.model;

public final class k {
    private String previewPropertyName;
    private ShareOpenGraphAction action;

    /** Name of the previewed property. */
    public k a(String name) {
        this.previewPropertyName = name;
        return this;
    }

    /** The action. */
    public k a(ShareOpenGraphAction openGraphAction) {
        this.action = openGraphAction;
        return this;
    }

    public ShareOpenGraphContent a() {
        return new ShareOpenGraphContent(previewPropertyName, action);
    }
}
