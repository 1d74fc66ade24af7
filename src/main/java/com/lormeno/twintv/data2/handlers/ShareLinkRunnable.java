/*
 * Shows a prepared link share on the owning handler's share dialog. FacebookObjectShareTask posts
 * it with runOnUiThread, so the dialog opens on the UI thread.
 */
package com.lormeno.twintv.data2.handlers;

import com.facebook.share.model.ShareLinkContent;

final class ShareLinkRunnable implements Runnable {
    ShareLinkRunnable(FacebookObjectShareTask objsharetask, ShareLinkContent sharelk) {
        super();
        this.owner = objsharetask;
        this.content = sharelk;
    }

    final FacebookObjectShareTask owner;
    final ShareLinkContent content;

    @Override
    public final void run() {
        FacebookShareTask sharetask = owner.shareTask;
        sharetask.handler.shareDialog.show(content);
    }
}
