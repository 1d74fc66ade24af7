/*
 * This is the first stage of sharing an item. The background step only loads a MediaItem. On
 * completion the task fills the params array with the description, image URL, Open Graph type,
 * action, object name and times, according to the content kind, and sometimes replaces the title.
 * It then hands the array to a FacebookObjectShareTask. For events it may prepend the channel name
 * and time range to the description. An event ending within 86400 seconds is shared as watched
 * with a time window, and a later one is shared as wanting to watch. The array passed to the
 * constructor is stored and written in place.
 */
package com.lormeno.twintv.data2.handlers;

import android.text.format.Time;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.ScheduledEvent;
import com.lormeno.twintv.data.entities.AssetItem;
import com.lormeno.twintv.data.entities.CatalogItem;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;

import java.util.List;

final class FacebookShareTask extends BackgroundTask {
    FacebookShareTask(FacebookHandler fbhand, Item item, String as[]) {
        this.handler = fbhand;
        this.content = item;
        this.params = as;
    }

    /**
     * This owner's shareDialog finally displays the built content.
     */
    final FacebookHandler handler;

    final Item content;

    /**
     * Slot layout: 0 title, 1 description, 2 image URL, 3 object type, 4 action, 5 object name, 6
     * start time, 7 end time. Slot 0 is overwritten only in some branches.
     */
    final String[] params;

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Loads the item passed to execute rather than the content field. Other item kinds need no
        // loading, and the result is ignored.
        Item item = ((Item[]) aobj)[0];
        if (item instanceof MediaItem) {
            ((MediaItem) item).load();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Channel chanl = null;
        String s = null;
        if (content instanceof Event) {
            // A scheduled event uses genre2 as its description. If genre2 is empty the subtitle is
            // used instead; otherwise a non-empty subtitle3 replaces the title.
            if(((Event) content).isScheduled()){
                params[1]= ((Event) content).getGenre2();
                if(params[1]==null||params[1].length()<=0){
                    params[1]= ((Event) content).getSubtitle();

                }else{
                    if(((Event) content).getSubtitle3()!=null&&((Event) content).getSubtitle3().length()>0){
                        params[0]= ((Event) content).getSubtitle3();
                    }
                }
                // The cast relies on a scheduled event also being a ScheduledEvent. A missing
                // promo image gives null.
                params[2]= (((ScheduledEvent) content).getImageFor(ItemImageType.promo, true) != null ? ((ScheduledEvent) content).getImageFor(ItemImageType.promo, true).getUrl() : null);
            }
            else {
                params[1] = ((Event) content).getSubtitle();
                params[2] = (((Event) content).getImageFor(ItemImageType.primary, true) != null ? ((Event) content).getImageFor(ItemImageType.primary, true).getUrl() : null);
            }

            if (content instanceof ChannelEvent) {
                chanl = ((ChannelEvent) content).getChannel();
            } else if (((Event) content).getStartTimeData() != null) {
                ContentReference reference = new ContentReference("".concat(String.valueOf(((Event) content).getStartTimeData().toString())));
                List items = HandlerRegistry.getInstance().getContentInterfaces(reference)[0].getItems(reference);
                if (items.size() == 1 && (items.get(0) instanceof Channel))
                    chanl = (Channel) items.get(0);

            }
            if (chanl != null) {
                // The new description is the channel name, " / ", the display start time, " - ",
                // the display end time, a newline, and then the previous description.
                params[1] = ("".concat(String.valueOf(chanl.getChannelName()))).concat(String.valueOf(" / " +
                        TimeFormatter.format(((Event)content).getStartTimeAsTime(), TimeFormat.DISPLAY) + " - " +
                        TimeFormatter.format(((Event)content).getEndTimeAsTime(), TimeFormat.DISPLAY) + "\n"
                )).concat(String.valueOf(params[1]));

            }
            Time time = new Time();
            time.setToNow();
            // Compares in seconds, with now taken as milliseconds divided by 1000. For example, an
            // event ending 3600 seconds from now takes this branch because 3600 < 86400, while one
            // ending two days ahead goes to wants_to_watch.
            if (((Event)content).getEndTime() - time.toMillis(false)/1000L<86400L) {
                params[3] = "video.other";
                params[4] = "video.watches";
                params[5] = "video";
                // A window is set only while the event has not ended. A running event's window
                // starts at now instead of at its start time, and an ended event leaves slots 6
                // and 7 untouched.
                if (((Event)content).getEndTime() > time.toMillis(false) / 1000L){
                    params[6] = TimeFormatter.format(((((Event)content).getStartTime() < time.toMillis(false) / 1000L) ? time : ((Event)content).getStartTimeAsTime() ), TimeFormat.OPEN_GRAPH );
                    params[7] = TimeFormatter.format(((Event)content).getEndTimeAsTime(), TimeFormat.OPEN_GRAPH);
                }
            }
            else {
                // A later event gets only an end time, and slot 6 keeps its previous value.
                params[3] = "video.other";
                params[4] = "video.wants_to_watch";
                params[5] = "other";
                params[7] = TimeFormatter.format(((Event)content).getEndTimeAsTime(), TimeFormat.OPEN_GRAPH);
            }

        }
        else if (content instanceof Asset) {
            // A local asset follows the same genre2, subtitle and subtitle3 rules as a scheduled
            // event. s is still null here, so a missing image gives null.
            if(((Asset) content).isLocal()){
                params[1]= ((Asset) content).getGenre2();
                if(params[1]==null||params[1].length()<=0){
                    params[1]= ((Asset) content).getSubtitle();

                }else{
                    if(((Asset) content).getSubtitle3()!=null&&((Asset) content).getSubtitle3().length()>0){
                        params[0]= ((Asset) content).getSubtitle3();
                    }
                }
                params[2]= (((Asset) content).getImageFor(ItemImageType.promo, true) != null ? ((Asset) content).getImageFor(ItemImageType.promo, true).getUrl() : s);
            }
            else {
                params[1] = ((Asset) content).getSubtitle();
                params[2] = (((Asset) content).getImageFor(ItemImageType.primary, true) != null ? ((Asset) content).getImageFor(ItemImageType.primary, true).getUrl() : s);
            }
            // Assets are always shared as a watched video with no time window.
            params[3] = "video.other";
            params[4] = "video.watches";
            params[5] = "video";
        } else if (content instanceof MediaItem2) {
            if(((MediaItem2) content).isScheduled()){
                params[1]= ((MediaItem2) content).getGenre2();
                if(params[1]==null||params[1].length()<=0){
                    params[1]= ((MediaItem2) content).getSubtitle();

                }else{
                    if(((MediaItem2) content).getSubtitle3()!=null&&((MediaItem2) content).getSubtitle3().length()>0){
                        params[0]= ((MediaItem2) content).getSubtitle3();
                    }
                }
                // The cast relies on the content also being a CatalogItem.
                params[2]= (((CatalogItem) content).getImageFor(ItemImageType.promo, true) != null ? ((CatalogItem) content).getImageFor(ItemImageType.promo, true).getUrl() : s);
            }
            else {
                params[1] = ((MediaItem2) content).getSubtitle();
                params[2] = (((MediaItem2) content).getImageFor(ItemImageType.primary, true) != null ? ((MediaItem2) content).getImageFor(ItemImageType.primary, true).getUrl() : s);
            }
            // These values still drive the object id lookup, but FacebookObjectShareTask turns
            // MediaItem2 content into a link share.
            params[3] = "lormeno_nexxmbile:app";
            params[4] = "og.likes";
            params[5] = "object";

        }
        // Content of any other kind reaches this point with params untouched.
        FacebookObjectShareTask fbobshtask = new FacebookObjectShareTask(this);

        fbobshtask.execute(params) ;
    }
}
