/*
 * Builds an event detail view's texts in the background. The description comes from the event's
 * series item, or else from a channel event's linked item. Unless the item is a recording whose
 * event is not yet loaded, it also fills the title, start time and subtitle fields and a details
 * line that joins the genre, production info and duration with " // ". Otherwise it asks the
 * recording device to load the recording, marks the event loaded and leaves those fields null. The
 * UI step passes the fields to the view, adds promo texts for promotional views and sets the
 * icons.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.List;
import java.util.StringTokenizer;

final class ItemInfoTask extends BackgroundTask {
    final EventDetailView view;
    CharSequence description;

    List icons;

    String title;

    String details;

    String startTime;

    String subtitle;

    ItemInfoTask(EventDetailView view) {
        this.view = view;
    }

    @Override
    protected final void onCancel() {
        // Passes only what has been gathered so far, and any of these fields may still be null if
        // the work had not reached it.
        EventDetailView.updateLoadingText(this.view, this.description, this.details, this.icons);
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadItemInfo();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        try {
            this.view.updateDetailText(this.description, this.details, this.title, this.startTime, this.subtitle);
            if (this.view.isPromo) {
                this.view.setPromotionText(this.view.getMediaItem().getSubtitle3(), this.view.getMediaItem().getGenre2(), this.view.getMediaItem().getSubtitle());
            }
            this.view.setIcons(this.icons);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Void loadItemInfo() {
        this.icons = this.view.getAgeRatingIcons();
        if (this.view.getEvent().getSeriesId() != null) {
            // The series id becomes the reference string. Only the first content interface is
            // asked, and only the first returned item's description is used, so a null or empty
            // list leaves the description null.
            ContentReference contentReference = new ContentReference("" + this.view.getEvent().getSeriesId());
            List items = HandlerRegistry.getInstance().getContentInterfaces(contentReference)[0].getItems(contentReference);
            if (!(items == null || items.size() <= 0)) {
                this.description = ((MediaItem) items.get(0)).getDescription();
            }
        } else if (this.view.getEvent() instanceof ChannelEvent && ((ChannelEvent) this.view.getEvent()).getLinkedItem() != null) {
            this.description = ((ChannelEvent) this.view.getEvent()).getLinkedItem().getDescription();
            // A channel event without a series id gets one derived from the linked item's URL (the
            // second part of its path, as bytes), so a later run on the same event takes the
            // series branch.
            if (((ChannelEvent) this.view.getEvent()).getSeriesId() == null) {
                ((ChannelEvent) this.view.getEvent()).setSeriesId(new ContentReference(((ChannelEvent) this.view.getEvent()).getLinkedItem().getUrl()).getPath().getSecond().getBytes());
            }
        }
        // Text is built unless the item is a Recording whose event has not been loaded yet.
        if (!(this.view.getMediaItem() instanceof Recording) || this.view.getEvent().loaded) {
            this.title = this.view.getEvent().getSubtitle();
            this.startTime = this.view.getEvent().getTitle();
            this.subtitle = this.view.getEvent().getGenre();
            String genreString = Application.getGenreString(this.view.getEvent().getTextValue());
            String productionInfo = this.view.getEvent().getSubtitle2();
            if (productionInfo != null) {
                StringTokenizer stringTokenizer = new StringTokenizer(productionInfo, ",");
                // For example "France, 2010" has two tokens and becomes "France // 2010", while
                // input with one or three tokens is kept unchanged.
                if (stringTokenizer.countTokens() == 2) {
                    productionInfo = stringTokenizer.nextToken().trim() + " // " + stringTokenizer.nextToken().trim();
                }
            }
            // Integer division drops the remainder, so a duration of 5400 becomes "90" followed by
            // the minutes label.
            String str = (this.view.getEvent().getDuration() / 60) + " " + Application.getString(UiString.detailMinutes);
            this.details = "";
            // Parts of length 1 or less are skipped, and separators go only between kept parts.
            // With genre "Drama" and production "France // 2010" the result is "Drama // France //
            // 2010 // 90 <label>", and the duration text is always appended.
            if (genreString != null && genreString.length() > 1) {
                this.details = genreString;
            }
            if (productionInfo != null && productionInfo.length() > 1) {
                if (this.details.length() > 0) {
                    this.details += " // ";
                }
                this.details += productionInfo;
            }
            if (this.details.length() > 0) {
                this.details += " // ";
            }
            this.details += str;
        } else {
            // The device is looked up by the recording's id and cast to RemoteDevice before the
            // first RPC interface loads the recording into it.
            RemoteDevice device = (RemoteDevice) HandlerRegistry.getInstance().findRecordingDevice(((Recording) this.view.getMediaItem()).recordingId);
            Recording recording = (Recording) this.view.getMediaItem();
            try {
                HandlerRegistry.getInstance().getRpcInterfaces()[0].load(device, recording);
            } catch (HandlerException e) {
                // A failed load is ignored; the event is marked as loaded either way.
            }
            // Setting loaded makes the next run of this task take the text-building branch.
            this.view.getEvent().loaded = true;
        }
        return null;
    }
}
