/*
 * Rebuilds the HMultiPane navigation to show a given Reminder. It resets and reloads the root and
 * pops Reminder leaves off the navigator. It then pushes the reminder's index under the root and
 * sets up the screen again. Without a root it only logs an error.
 */
package com.lormeno.twintv.application2;

import android.util.Log;

import com.lormeno.twintv.data.entities.Reminder;

final class HMultiPaneShowItemRunnable implements Runnable {
   final HMultiPane pane;
   final Reminder item;

   HMultiPaneShowItemRunnable(HMultiPane pane, Reminder item) {
      this.pane = pane;
      this.item = item;
   }

   @Override
   public final void run() {
      if(HMultiPane.navigator.getRoot() != null) {
         this.pane.initialFocusDone = false;
         HMultiPane.navigator.getRoot().reset();
         HMultiPane.navigator.getRoot().loadChildren();
         
         while(HMultiPane.navigator.resolveLeaf() instanceof Reminder) {
            HMultiPane.navigator.pop();
         }

         HMultiPane.navigator.push(HMultiPane.navigator.getRoot().getFilteredChildren().indexOf(this.item));
         this.pane.setUpScreen();
      } else {
         Log.e("TWINTV", "IViewHandler.message_showMessageDialog couldn\'t find the correct actioncatalog. Not refreshing screen");
      }

   }
}
