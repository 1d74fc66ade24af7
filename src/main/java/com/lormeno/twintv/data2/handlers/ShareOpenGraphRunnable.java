/*
 * Shows prepared Open Graph content on the owning handler's share dialog. FacebookObjectShareTask
 * posts it with runOnUiThread, so the dialog opens on the UI thread.
 */
package com.lormeno.twintv.data2.handlers;

import com.facebook.share.model.ShareOpenGraphContent;

final class ShareOpenGraphRunnable implements Runnable {
    ShareOpenGraphRunnable(FacebookObjectShareTask objsharetask, ShareOpenGraphContent sharecont) {
        super();
        this.owner = objsharetask;
        this.content = sharecont;
    }

    final FacebookObjectShareTask owner;
    final ShareOpenGraphContent content;

    @Override
    public final void run() {
        FacebookShareTask fbsharetask = owner.shareTask;
        fbsharetask.handler.shareDialog.show(content);
    }
}
