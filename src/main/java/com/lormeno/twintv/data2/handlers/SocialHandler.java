/*
 * Builds the share action and the share payload for an item. share stores the item and clears the
 * channel, then chooses a message template by the item's type and, for events, by whether the
 * event is past, current or future. It fills that template through VariableParser, which calls
 * back into getVariableValue to read the stored item and channel, and picks an image URL. The URL
 * and message then go to SharePickerTask. The stored item and channel must be set before
 * resolving, and a later share overwrites them.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetItem;
import com.lormeno.twintv.data.entities.CatalogItem;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.EntityType;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.ShareManager;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class SocialHandler implements ShareManager, VariableResolver {

    // SocialHandler singleton
    static SocialHandler instance;

    /**
     * Channel and item of the share in progress, read by getVariableValue while placeholders are
     * resolved.
     */
    Channel shareChannel;

    Item shareItem;

    public static synchronized SocialHandler getInstance() {
        if (instance == null) {
            instance = new SocialHandler();
        }

        return instance;
    }

    @Override
    public ActionItem getShareAction() {

        ActionItem actionItem = new ActionItem("social_sharing", "Share", Application.getString(UiString.shareOther),
                null);
        // The action is typed EVENT with SHAREOTHER, whatever kind of item is later shared.
        Action action = new Action("Share", null, EntityType.EVENT, ItemAction.SHAREOTHER, false);
        actionItem.setAction(action);
        return actionItem;
    }

    public String getTitle() {
        return "Other";
    }

    @Override
    public void share(final Item item) {
        String imageUrl = null;
        String shareMessage = "";

        this.shareItem = item;
        shareChannel = null;

        if (item instanceof Event) {

            // extract channel
            int nowEpoch = (int) (System.currentTimeMillis() / 1000l);

            Event event = (Event) item;

            // With now=1000, an event running 900 to 1000 is past because the end is at or before
            // now, 900 to 1100 is current, and 1100 to 1200 is future.
            if (event.getEndTime() <= nowEpoch) {
                shareMessage = Application.getString(UiString.shareMessageEventPast);
            } else if (event.getStartTime() <= nowEpoch && event.getEndTime() > nowEpoch) {
                shareMessage = Application.getString(UiString.shareMessageEventCurrent);
            } else if (event.getStartTime() > nowEpoch) {
                shareMessage = Application.getString(UiString.shareMessageEventFuture);
            }

            if (item instanceof Event && ((Event) item).getStartTimeData() != null) {
                // A ChannelEvent carries its channel. Other events look one up through a
                // ContentReference built from the start-time data, and the result is used only
                // when exactly one Channel comes back.
                if (item instanceof ChannelEvent) {
                    shareChannel = ((ChannelEvent) item).getChannel();
                } else if (((Event) item).getStartTimeData() != null) {

                    ContentReference ref = new ContentReference("" + ((Event) item).getStartTimeData());

                    List items = HandlerRegistry.getInstance().getContentInterfaces(ref)[0].getItems(ref);

                    if (items.size() == 1 && items.get(0) instanceof Channel) {
                        shareChannel = (Channel) items.get(0);
                    }
                }

            }

            // Resolution runs after shareChannel is set, so CHANNEL_TITLE can be filled in.
            shareMessage = VariableParser.resolveVariables(shareMessage, this);

            imageUrl = ((Event) item).getImageFor(ItemImageType.primary, true)!=null?((Event) item).getImageFor(ItemImageType.primary, true).getUrl():null;
        } else if (item instanceof Asset) {
            shareMessage = VariableParser.resolveVariables(Application.getString(UiString.shareMessageAsset), this);

            // An AssetItem asks for the detail image and other assets for the primary one; the URL
            // stays null when no image is found.
            if (item instanceof AssetItem) {
                if (((Asset) item).getImageFor(ItemImageType.detail, false)!=null){
                    imageUrl  =((Asset) item).getImageFor(ItemImageType.detail, false).getUrl();}
            } else {
                if (((Asset) item).getImageFor(ItemImageType.primary,
                        true)!=null) imageUrl  =((Asset) item).getImageFor(ItemImageType.primary, true).getUrl();
            }
        } else if (item instanceof MediaItem2) {
            shareMessage = VariableParser.resolveVariables(Application.getString(UiString.shareMessageApp), this);

            if (item instanceof CatalogItem) {
                if (((MediaItem2) item).getImageFor(ItemImageType.detail, false)!=null) {
                    imageUrl = ((MediaItem2) item).getImageFor(ItemImageType.detail, false).getUrl();
                }
            } else {
                if (((MediaItem2) item).getImageFor(ItemImageType.primary,
                        true)!=null) imageUrl =((MediaItem2) item).getImageFor(ItemImageType.primary,
                        true).getUrl();
            }
        }

        // An item that is not an Event, Asset or MediaItem2 reaches the task with a null URL and
        // an empty message.
        SharePickerTask picker = new SharePickerTask(this);
        picker.execute(new String[] {imageUrl, shareMessage});
    }

    @Override
    public String getVariableValue(String key) {
        // Unknown keys, or keys whose condition fails (no channel, item of the wrong type), return
        // null. Title keys expect share to have set shareItem.
        if ("EVENT.TITLE".equals(key) || "ITEM_TITLE".equals(key)) {
            return shareItem.getTitle().toString();
        } else if ("CHANNEL_TITLE".equals(key) && shareChannel != null) {
            return shareChannel.getTitle().toString();
        } else if ("EVENT_STARTTIME_HHMM".equals(key) && shareItem instanceof Event) {
            return TimeFormatter.format(((Event) shareItem).getStartTimeAsTime(), TimeFormat.TIME);
        } else if ("EVENT_ENDTIME_HHMM".equals(key) && shareItem instanceof Event) {
            return TimeFormatter.format(((Event) shareItem).getEndTimeAsTime(), TimeFormat.TIME);
        } else if ("".equals(key) && shareItem instanceof Event) {
            return TimeFormatter.format(((Event) shareItem).getStartTimeAsTime(), TimeFormat.DATE);
        } else if ("RECORDING_DATE_DDMMYYYY".equals(key) && shareItem instanceof Recording) {
            return TimeFormatter
                    .format(((Recording) shareItem).getEvent().getStartTimeAsTime(), TimeFormat.DATE);
        } else if ("APP_NAME".equals(key)) {
            // The app name is read through the current activity's resources.
            return AndroidUtility.getCurrentActivity().getResources().getString(R.string.app_name);
        }

        return null;
    }

}
