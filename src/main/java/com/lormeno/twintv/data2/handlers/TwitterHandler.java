/*
 * Shares an item to Twitter. share() picks a localized message template by item type, and for
 * events by whether the event is past, airing or upcoming. It then fills the template's
 * placeholders, picks an image URL and hands both to a TwitterShareTask. Placeholder filling calls
 * back into getVariableValue, which reads the sharedItem and channel fields that share() sets
 * first, so those assignments must stay ahead of every resolveVariables call. One lazily created
 * singleton holds that state, so the fields always describe the most recent share.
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

public class TwitterHandler implements ShareManager, VariableResolver {
    static TwitterHandler instance;
    /**
     * Item passed to the latest share(); getVariableValue reads it for title and time
     * placeholders.
     */
    Item sharedItem;
    /**
     * Channel of the latest shared event, or null when the item is not an event or no single
     * channel was found; CHANNEL_TITLE resolves only while this is set.
     */
    Channel channel;

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized TwitterHandler getInstance() {
        if (instance == null) {
            instance = new TwitterHandler();
        }
        return instance;
    }

    TwitterHandler() {

    }

    @Override
    public ActionItem getShareAction() {
        ActionItem actionItem = new ActionItem("twitter_sharing", "Share", Application.getString(UiString.shareTwitter), null);
        actionItem.setAction(
                new Action("Share", null, EntityType.EVENT, ItemAction.SHARETWITTER, false)
        );
        return actionItem;
    }

    public String getTitle() {
        return "Twitter";
    }

    @Override
    public void share(Item item) {
        // For an item that matches no branch below, imageUrl stays null and the message stays at
        // its initial value, and the task still runs with them.
        String imageUrl = null;

        String message = "";
        sharedItem = item;
        // Cleared on every share so that a channel found for an earlier event never leaks into
        // this message.
        channel = null;
        if (item instanceof Event) {
            // Current time in whole seconds, the unit the event start and end times are compared
            // in here.
            int nowSec = (int) (System.currentTimeMillis() / 1000);
            Event e = (Event) item;

            // The end is tested first, so an event ending exactly now counts as past. For example,
            // with now=1000, start=900 and end=1100 the current-event text is chosen, while
            // end=1000 gives the past-event text.
            if (e.getEndTime() <= nowSec) {
                message = Application.getString(UiString.shareMessageEventPast);
            } else if (e.getStartTime() <= nowSec && e.getEndTime() > nowSec) {
                message = Application.getString(UiString.shareMessageEventCurrent);
            } else if (e.getStartTime() > nowSec) {
                message = Application.getString(UiString.shareMessageEventFuture);
            }
            // figure out which channel
            if (item instanceof Event && ((Event) item).getStartTimeData() != null) {
                if (item instanceof ChannelEvent) {
                    channel = ((ChannelEvent) item).getChannel();
                } else {
                    // retrieve channel
                    if (((Event) item).getStartTimeData() != null) {
                        // For events that are not ChannelEvents, the start time data becomes a
                        // content reference resolved by the first registered content interface.
                        // The channel is kept only when that lookup yields exactly one Channel.
                        ContentReference reference = new ContentReference("" + ((Event) item).getStartTimeData());
                        List items = HandlerRegistry.getInstance().getContentInterfaces(reference)[0].getItems(reference);
                        if (items.size() == 1 && items.get(0) instanceof Channel) {
                            channel = (Channel) items.get(0);
                        }
                    }
                }
            }

            // Resolved only after the channel lookup, because CHANNEL_TITLE reads the channel
            // field.
            message = VariableParser.resolveVariables(message, this);
            // Events use the secondary image with the flag true; the lookup runs twice, once to
            // test for null and once to read the URL.
            imageUrl = (((Event) item).getImageFor(ItemImageType.secondary, true) != null) ? (((Event) item).getImageFor(ItemImageType.secondary, true).getUrl()) : null;
        } else if (item instanceof Asset){
            message = VariableParser.resolveVariables(Application.getString(UiString.shareMessageAsset), this);
            if (item instanceof AssetItem){
                // AssetItems take the primary image with the flag false, other assets the
                // secondary image with true; the media item and recording branches below follow
                // the same split for CatalogItem.
                imageUrl = (((AssetItem) item).getImageFor(ItemImageType.primary, false) != null) ? (((AssetItem) item).getImageFor(ItemImageType.primary, false).getUrl()) : null;
            } else {
                imageUrl = (((Asset) item).getImageFor(ItemImageType.secondary, true) != null) ? (((Asset) item).getImageFor(ItemImageType.secondary, true).getUrl()) : null;
            }
        } else if (item instanceof MediaItem2){
            message = VariableParser.resolveVariables(Application.getString(UiString.shareMessageApp), this);
            if (item instanceof CatalogItem){
                imageUrl = (((CatalogItem) item).getImageFor(ItemImageType.primary, false) != null) ? (((CatalogItem) item).getImageFor(ItemImageType.primary, false).getUrl()) : null;
            } else {
                imageUrl = (((MediaItem2) item).getImageFor(ItemImageType.secondary, true) != null) ? (((MediaItem2) item).getImageFor(ItemImageType.secondary, true).getUrl()) : null;
            }
        } else if (item instanceof Recording){
            message = VariableParser.resolveVariables(Application.getString(UiString.shareMessageRecording), this);
            if (item instanceof CatalogItem){
                imageUrl = (((CatalogItem) item).getImageFor(ItemImageType.primary, false) != null) ? (((CatalogItem) item).getImageFor(ItemImageType.primary, false).getUrl()) : null;
            } else {
                imageUrl = (((Recording) item).getImageFor(ItemImageType.secondary, true) != null) ? (((Recording) item).getImageFor(ItemImageType.secondary, true).getUrl()) : null;
            }
        }
        // The order is fixed: index 0 is the image URL, possibly null, and index 1 is the resolved
        // message.
        TwitterShareTask task = new TwitterShareTask(this);
        task.execute(new String[]{imageUrl, message});
    }

    @Override
    public String getVariableValue(String variable) {
        // Returns the text for one placeholder name, or null when the name is unknown or its
        // condition fails, such as CHANNEL_TITLE with no channel or a time placeholder on an item
        // that is not an Event.
        if ("EVENT.TITLE".equals(variable) || "ITEM_TITLE".equals(variable)) {
            return sharedItem.getTitle().toString();
        } else if ("CHANNEL_TITLE".equals(variable) && channel != null) {
            return channel.getTitle().toString();
        } else if ("EVENT_STARTTIME_HHMM".equals(variable) && sharedItem instanceof Event) {
            return TimeFormatter.format(((Event) sharedItem).getStartTimeAsTime(), TimeFormat.HHMM);
        } else if ("EVENT_ENDTIME_HHMM".equals(variable) && sharedItem instanceof Event) {
            return TimeFormatter.format(((Event) sharedItem).getEndTimeAsTime(), TimeFormat.HHMM);
        } else if ("".equals(variable) && sharedItem instanceof Event) {
            return TimeFormatter.format(((Event) sharedItem).getStartTimeAsTime(), TimeFormat.DDMMYYYY);
        } else if ("RECORDING_DATE_DDMMYYYY".equals(variable) && sharedItem instanceof Recording) {
            // A recording's date comes from the start time of its underlying event.
            return TimeFormatter.format(((Recording) sharedItem).getEvent().getStartTimeAsTime(), TimeFormat.DDMMYYYY);
        } else if ("APP_NAME".equals(variable)) {
            // Read from the resources of the current activity, so an activity must be available
            // when sharing.
            return AndroidUtility.getCurrentActivity().getResources().getString(R.string.app_name);
        }

        return null;
    }
}
