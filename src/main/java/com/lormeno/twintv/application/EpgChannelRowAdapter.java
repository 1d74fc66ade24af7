/*
 * Builds one EPG row per channel in the catalog: a channel cell and a horizontal program list. The
 * list's adapter is fed by a loader keyed on the channel's instance id. Each row reuses a recycled
 * OneRow when one is passed in. The channel view is bound with a browse path ending at the row
 * position. The loader is started with the channel id and events reference. Then the events
 * preload result for the overview's selected time is handed to the list.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ViewMode;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.HListView;

import junit.framework.Assert;

final class EpgChannelRowAdapter extends CatalogAdapter
{
   final EpgOverview overview;
   
   EpgChannelRowAdapter(EpgOverview overview, Catalog catalog)
   {
      super(catalog, false);

      this.overview = overview;
   }

   public final View getView(int position, View view, ViewGroup parent)
   {
      OneRow row;

      Item item = getEntityAt(position);

      if (item != null)
      {
         Assert.assertTrue(item instanceof Channel);

         // The path starts from the shared EpgOverview state and gets this row's position pushed,
         // so the cell and the program adapter both address this channel.
         BrowsePath path = new BrowsePath(EpgOverview.state, false);
         path.push(position);

         if (view != null)
         {
            row = (OneRow)view;
         }
         else
         {
            // Only newly inflated rows get their height from eventViewHeight; recycled rows keep
            // the height set when they were inflated.
            row = (OneRow)View.inflate(this.overview, R.layout.oneepgrow, null);
            row.setRowHeight(this.overview.eventViewHeight);
         }

         EpgChannelView cellView = (EpgChannelView)row.findViewById(R.id.epgchannelview);
         // The logo is released before rebinding, so a recycled cell drops the image it showed for
         // its previous channel.
         cellView.releaseLogo();
         cellView.bind(path, (Catalog)item, ViewMode.GRID);
         cellView.onAttachToGroup(parent);

         HListView view2D = (HListView)row.findViewById(R.id.row_horizontallistview);
         ProgramListAdapter data2D = (ProgramListAdapter)this.overview.createProgramListAdapter(path, (Channel)item);
         view2D.setAdapter(data2D);
         view2D.a(DisplayUtils.getScreenWidth() / 2);
         Bundle bundle = new Bundle();
         Channel channel = (Channel)item;
         String channelid = channel.getContentReference().getPath().getSecond();
         int position2 = channel.getInstanceId();
         // With a source query parameter such as source=x the reference becomes
         // zw:events?source=x; without one it is plain zw:events.
         String eventsRef = channel.getContentReference().getQueryParams().get("source") != null ? "zw:events?source=" + (String)channel.getContentReference().getQueryParams().get("source") : "zw:events";
         data2D.setChannelId(position2);
         bundle.putSerializable("channelId", channelid);
         bundle.putSerializable("contentRef", eventsRef);
         // The instance id serves as both the loader id and the adapter's channel id, so each
         // channel gets its own loader; initLoader reuses an existing loader with the same id
         // instead of starting a new one.
         this.overview.getSupportLoaderManager().initLoader(position2, bundle, data2D);

         // Only the first content interface registered for the events reference is used for the
         // preload.
         view2D.a(HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(eventsRef))[0].preload(view2D.c(), channelid, this.overview.selectedTime));
         view2D.a(this.overview);
      }
      else
      {
         // An empty slot in the catalog yields a null row.
         row = null;
      }

      return row;
   }
}
