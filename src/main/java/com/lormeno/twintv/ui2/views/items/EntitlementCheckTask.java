/*
 * Asks a licensing interface in the background whether an item is entitled, and on the main thread
 * shows a single bought icon in the item view's icon container. Results of ok and geoBlocked both
 * count as bought; any other result leaves the icons as they are.
 */
package com.lormeno.twintv.ui2.views.items;

import android.graphics.drawable.Drawable;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

final class EntitlementCheckTask extends BackgroundTask {

    final ItemView itemView;

    final Item entity;

    EntitlementCheckTask(ItemView itemview, Item item) {
        super();
        itemView = itemview;
        entity = item;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {

        // Only the first licensing interface in the registry's array is asked; its
        // EntitlementResult becomes the obj handed to onPostExecute.
        return HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(entity);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        final EntitlementResult er = (EntitlementResult)obj;

        if(er == EntitlementResult.ok || er == EntitlementResult.geoBlocked){
            // show the bought icon in the icon container
            final List<Drawable> icondrawables = new ArrayList<Drawable>();

            icondrawables.add(AndroidUtility.getAppContext().getResources().getDrawable(R.drawable.icon_info_video_bought));

            // The icon list passed here always holds exactly one drawable.
            itemView.setIcons(itemView.iconsContainer, icondrawables);
        }
    }
}
