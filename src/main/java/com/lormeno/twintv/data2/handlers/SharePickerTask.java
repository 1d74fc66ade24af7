package com.lormeno.twintv.data2.handlers;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Caches the image to share in the background and then shows a chooser with
 * the 'other' share targets.
 *
 */
final class SharePickerTask extends BackgroundTask {
    /**
     * Text to share, taken from the second execution parameter.
     */
    String shareText;

    /**
     * Owning handler.
     */
    final SocialHandler handler;

    /**
     * Constructs a <code>SharePickerTask</code>. The first execution parameter
     * is the image url, the second the text to share.
     *
     * @param handler
     * the owning handler
     */
    SharePickerTask(SocialHandler handler) {
      this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String photoPath = null;
        // params must be a String[]. Index 0 is the image url and may be null when there is no
        // image; index 1 is the text.
        String imageUrl = (String) ((String[]) params)[0];
        if (imageUrl != null) {
            // When no url is given, photoPath stays null and no image stream is attached.
            photoPath = ImageUtils.cacheImage(imageUrl);
        }
        // The text is kept in a field so that onPostExecute can read it.
        shareText = (String) ((String[]) params)[1];
        return photoPath;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String photoPath = (String) result;
        List targets = new ArrayList();
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("image/*");
        List<ResolveInfo> lri = AndroidUtility.getCurrentActivity().getPackageManager().queryIntentActivities(it, 0);
        String[] exclusions =
                Settings2.getConfig("socialmedia.sharingOtherExclusions", "").split(",");
        // One intent is built per matching package. Packages listed in the exclusions are skipped
        // by exact name.
        for (ResolveInfo ri : lri) {
            String name = ri.activityInfo.packageName;
            boolean exclude = false;
            for (int j = 0; j < exclusions.length && !exclude; j++) {
                exclude = name.equals(exclusions[j]);
            }
            if (!exclude) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                if (photoPath != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
                }
                // For this one package the exact activity is pinned, not just the package.
                if (name.equals("com.twitter.android")) {
                    intent.setClassName(name, ri.activityInfo.name);
                }
                intent.setPackage(name);
                targets.add(intent);
            }
        }
        // The first target becomes the chooser's main intent and the rest become initial intents.
        // With no targets, no chooser is shown.
        if (targets.isEmpty()) {
            return;
        }
        Intent chooser = Intent.createChooser((Intent) targets.remove(0), Application
                .getString(UiString.shareOther));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targets.toArray(new Parcelable[0]));
        AndroidUtility.getCurrentActivity().runOnUiThread(new ShareIntentLauncher(this, chooser));
    }

}
