/*
 * Builds the event catalog for a detail column off the UI thread and binds it to a horizontal
 * catalog view afterwards. For a Channel, doInBackground preloads the channel's events and creates
 * one day catalog per column of its EPG window, passing today's local midnight and the past
 * offset. It also sets the detail's scrollPosition. Any other item is used as the catalog
 * directly. onPostExecute binds the result to the host view passed as the first execute argument.
 */
package com.lormeno.twintv.application;

import android.text.format.Time;
import android.view.View;

import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

final class LoadEventsTask extends BackgroundTask
{
   final ColumnDetail detail;
   final Item item;
   final BrowsePath holder;
   final View anchor;
   private Catalog eventList;
   private View hostView;
   
   LoadEventsTask(ColumnDetail detail, final Item item, BrowsePath holder, View anchor)
   {
      this.detail = detail;
      this.item = item;
      this.holder = holder;
      this.anchor = anchor;
   }

   @Override
   protected final Object doInBackground(final Object...arg0)
   {
      // The host view arrives as the first execute argument and is kept in a field for
      // onPostExecute to bind.
      this.hostView = (View) arg0[0];
      
      if (this.item instanceof Channel) {
         int columns = ColumnDetail.EPG_DAYS_FORWARD;
         int columnOffset = ColumnDetail.EPG_DAYS_BACK;

         String source = (String)((Channel) this.item).getContentReference().getQueryParams().get("source");
         // A channel with a source takes its window length and past offset from the profile;
         // otherwise the ColumnDetail defaults apply.
         if (source != null) {
            columns = SessionData.getInstance().getProfile().getChannelEpgWindowDays(source);
            columnOffset = SessionData.getInstance().getProfile().getChannelEpgPastOffset(source);
         }

         final List<Item> eventItems = new ArrayList<Item>(columns);

         Time time = new Time();
         // Starts at local midnight today: the current epoch seconds are rounded to the start of
         // the day in the default zone and turned back into milliseconds.
         time.set(DateUtils.startOfDayEpoch((int)(System.currentTimeMillis()/1000), 0, TimeZone.getDefault()) * 1000L);
         time.normalize(false);

         String channelId = ((Channel) this.item).getContentReference().getPath().getSecond();
         String eventsRef = ((Channel) this.item).getContentReference().getQueryParams().get("source") != null ? "zw:events?source=" + (String)((Channel) this.item).getContentReference().getQueryParams().get("source") : "zw:events";
         HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(eventsRef))[0].preload(null, channelId, time);
         for (int i=0; i<columns; i++)
         {
            Item eventItem = ColumnDetail.createDayCatalog(detail, holder, ((Channel) this.item), i, columnOffset, time, holder.getExtras());
            eventItems.add(eventItem);
         }

         this.eventList = new Catalog(eventItems);
         // The offset is stored as a magnitude, so an offset of -3 or 3 both give scroll position
         // 3.
         this.detail.scrollPosition = Math.abs(columnOffset);
      
      } else {
         // A non-Channel item must already be a Catalog, or this cast throws.
         this.eventList = (Catalog) this.item;
      }

      return this.holder;
   }

   @Override
   protected final void onPostExecute(final Object result)
   {
      BrowsePath holder = (BrowsePath)result;

      // When currentPosition is -1 the column opens at scrollPosition, otherwise at
      // currentPosition; both branches bind the width left after the item width and leftWidth.
      if (detail.currentPosition == -1) {
         ((HListCatalogView)this.hostView).bind(detail,
                 anchor, holder, eventList, CatalogLevel.LEVEL2ITEM,
                 -1,
                 detail.scrollPosition, detail.leftWidth,
                 DisplayUtils.getScreenWidth() - detail.getItemWidth() - detail.leftWidth, false);
      } else {
         ((HListCatalogView)this.hostView).bind(detail,
                 anchor, holder, eventList, CatalogLevel.LEVEL2ITEM,
                 -1,
                 detail.currentPosition, detail.leftWidth,
                 DisplayUtils.getScreenWidth() - detail.getItemWidth() - detail.leftWidth, false);
      }
   }
}
