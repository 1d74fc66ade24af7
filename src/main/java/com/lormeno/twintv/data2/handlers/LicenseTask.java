/*
 * Runs a loading license resolution for one item and content type off the calling thread;
 * checkLicense waits for its result when the cache alone gives no answer.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class LicenseTask
  extends BackgroundTask
{
    final LicenseHandler owner;
    final Object item;
    final ContentType2 contentType;

    LicenseTask(LicenseHandler handler, Object object, ContentType2 type)
    {
        owner = handler;
        item = object;
        contentType = type;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return LicenseHandler.loadLicense(owner, item, contentType);
    }
}
