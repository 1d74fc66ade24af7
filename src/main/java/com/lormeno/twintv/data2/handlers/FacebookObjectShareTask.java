/*
 * This is the second stage of a share. In the background it builds Open Graph properties from
 * eight string parameters and asks IViewHandler for an object id. On completion it builds either a
 * link share or an Open Graph action share and posts it to the UI thread. The branch depends on
 * the FacebookShareTask's content: MediaItem2 becomes a link to an app page, and anything else
 * becomes an action that references the fetched id. fetchObjectId fills the title, message, image
 * and time fields, and the builders in onPostExecute read those fields.
 */
package com.lormeno.twintv.data2.handlers;

import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.AppPlatform;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.PlatformValue;
import com.lormeno.twintv.data2.async.BackgroundTask;

import org.json.JSONObject;

final class FacebookObjectShareTask extends BackgroundTask {
    FacebookObjectShareTask(FacebookShareTask task) {
        this.shareTask = task;
    }

    String action;
    String endTime;
    String imageUrl;
    String message;
    String objectType;
    String objectTypeName;
    final FacebookShareTask shareTask;
    String startTime;
    String title;

    {
        objectType = "video.other";
        action = "video.watches";
        objectTypeName = "video";
        startTime = null;
        endTime = null;
        imageUrl = null;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Expects a String[] of at least eight entries: title, message, image URL, object type,
        // action, object name, start time and end time.
        return fetchObjectId((String[]) aobj);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if ((shareTask.content instanceof MediaItem2)) {
            // Starts from the first platform value. An Android value becomes a Play Store details
            // URL that uses the value as the package id.
            String s = ((PlatformValue) ((MediaItem2) shareTask.content).getItems().get(0)).getValue();
            if (((PlatformValue) ((MediaItem2) shareTask.content).getItems().get(0)).getPlatform() == AppPlatform.Android)
                s = "https://play.google.com/store/apps/details?id=".concat(String.valueOf(s));
            if (((MediaItem2) shareTask.content).getItems().size() > 1) {
                int i = 1;
                // Each later Android entry replaces s, so the last Android entry wins. For
                // example, items [iOS x, Android a, Android b] give a URL ending in id=b.
                for (; i < ((MediaItem2) shareTask.content).getItems().size(); i++)
                    if (((PlatformValue) ((MediaItem2) shareTask.content).getItems().get(i)).getPlatform() == AppPlatform.Android)
                        s = "https://play.google.com/store/apps/details?id=" + ((PlatformValue)((MediaItem2) shareTask.content).getItems().get(i)).getValue();

            }
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentTitle(title)
                    .setContentDescription(message)
                    .setImageUrl(Uri.parse(imageUrl)).setContentUrl(Uri.parse(s)).build();
            AndroidUtility.getCurrentActivity().runOnUiThread(new ShareLinkRunnable(this, shareLinkContent));
        } else {
            ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder();
            actionBuilder.setActionType(action);
            // obj is the id returned by fetchObjectId, and it is null when the lookup failed.
            actionBuilder.putString(objectTypeName, (String) obj);
            // Time properties are added only when FacebookShareTask filled the matching slots.
            if (startTime != null)
                actionBuilder.putString("start_time", startTime);
            if (endTime != null)
                actionBuilder.putString("end_time", endTime);
            ShareOpenGraphContent sharedOpenGraphContent = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName(objectTypeName).setAction(actionBuilder.build()).build();
            AndroidUtility.getCurrentActivity().runOnUiThread(new ShareOpenGraphRunnable(this, sharedOpenGraphContent));
        }
    }

    private String fetchObjectId(String[] values) {

        this.title = values[0];
        this.message = values[1];
        // A null image leaves imageUrl unchanged, which is null from the initializer.
        if (values[2] != null) {
            this.imageUrl = values[2];
        }

        this.objectType = values[3];
        this.action = values[4];
        this.objectTypeName = values[5];
        this.startTime = values[6];
        this.endTime = values[7];
        JSONObject object = new JSONObject();

        String facebookObjectId;
        try {
            object.put("og:type", this.objectType);
            object.put("og:title", title.replaceAll("", ""));
            object.put("og:description", message.replaceAll("", ""));
            if (imageUrl != null) {
                object.put("og:image", imageUrl);
            }

            // This blocking lookup runs on the background thread, and its result arrives as obj in
            // onPostExecute.
            facebookObjectId = IViewHandler.getInstance().getFacebookObjectId(this.objectType, object);
            return facebookObjectId;
        } catch (Exception exception) {
            // Only a HandlerException is reported to the UI. Any other failure, such as a JSON
            // error, just yields a null id.
            if (exception instanceof HandlerException) {
                TwinTVBaseActivity.dispatchOnUiThread((HandlerException)exception);
            }
            facebookObjectId = null;
        }
        return facebookObjectId;
    }
}
