package com.lormeno.twintv.data.entities;

import android.content.DialogInterface;
import android.view.View;

import com.lormeno.twintv.application.BrowsePath;

import java.util.List;

final class FirstItemClickListener implements DialogInterface.OnClickListener {

    final Action owner;
    final List items;
    final BrowsePath context;
    final View view;

    /**
     * The Constructor.
     */
    FirstItemClickListener(final Action owner, final List items, final BrowsePath context,
        final View view) {
        this.owner = owner;
        this.items = items;
        this.context = context;
        this.view = view;
    }

    /**
     * if the first option plays a channel, then pop the browse path and flag the
     * return to live before executing it.
     * otherwise just execute the action
     */
    @Override
    public void onClick(final DialogInterface arg0, final int buttonIndex) {
        // Acts only on the first item, whichever button was pressed. items needs at least one
        // ActionItem with a non-null action.
        if (((ActionItem) items.get(0)).getAction().getType() == ItemAction.PLAY
            && ((ActionItem) items.get(0)).getAction().getSource() == EntityType.CHANNEL) {
            // The path is popped before execute, so a channel play runs against the shortened path
            // with BACK_TO_LIVE set.
            context.pop();
            context.getExtras().put("BACK_TO_LIVE", true);
        }
        ((ActionItem) items.get(0)).getAction().execute(context, null, view);
    }

}
