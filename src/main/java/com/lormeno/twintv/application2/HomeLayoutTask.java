/*
 * Fetches the home items in the background into screen.pendingItems, then builds the tiles on the
 * UI thread. It lays out one rect per item and adds an invisible view for each. Leftover empty
 * grid cells are filled with shuffled items taken from the section's assets and from the root
 * item's first child catalog. Finally it passes all rects to animateIn and scrolls back to the
 * start.
 */
package com.lormeno.twintv.application2;

import android.graphics.Rect;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.async.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class HomeLayoutTask extends BackgroundTask {
	
	final NewHomeScreen screen;
	
	HomeLayoutTask(NewHomeScreen screen) {
		this.screen = screen;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// pendingItems is written here and read in onPostExecute, which runs after this returns.
		screen.pendingItems = NewHomeScreen.getHomeItems();
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((String) result);
	      
		// Rect i is used for item i, so layoutRects must return at least one rect per pending
		// item, in the same order.
		List<Rect> rects = screen.layoutRects(screen.pendingItems);
		// Clearing first keeps child view index equal to rect index, which HomeRectAnimation
		// relies on.
		screen.contentView.removeAllViews();

		for (int i = 0; i < screen.pendingItems.size(); i++) {
			Item item = (Item) screen.pendingItems.get(i);
			Rect rect = rects.get(i);

			BrowsePath path = NewHomeScreen.createBrowsePath(screen, item);
			View view = screen.createItemView(path, item);
			NewHomeScreen.layoutTile(screen, view, rect, 1);
			// Tiles stay hidden until the animation makes them visible.
			view.setVisibility(View.INVISIBLE);
			screen.contentView.addView(view);
		}
		
		// Fill in any remaining gaps in the grid with
		// somewhat arbitrary selections.
		List<Rect> emptyCells = screen.rectPacker.getEmptyCells();
		List<Item> fillerItems = new ArrayList<Item>();

		fillerItems.addAll(screen.getCurrentScreen().getSection().getAssets());
		// The root and its first child are loaded on the UI thread here. get(0) requires the root
		// to have at least one filtered child.
		SessionData.getInstance().getProfile().getRootItem().loadChildren();
		((Catalog)SessionData.getInstance().getProfile().getRootItem().getFilteredChildren().get(0)).loadChildren();
		fillerItems.addAll(((Catalog)SessionData.getInstance().getProfile().getRootItem().getFilteredChildren().get(0)).getFilteredChildren());
		Collections.shuffle(fillerItems);

		for (int i = 0; i < emptyCells.size(); i++) {
			Rect rect = emptyCells.get(i);
			// Filler items wrap around. For example, 7 empty cells with 3 filler items use items
			// 0,1,2,0,1,2,0. fillerItems must be non-empty for the modulo.
			Item item = fillerItems.get(i % fillerItems.size());

			BrowsePath path = NewHomeScreen.createBrowsePath(screen, item);
			View view = screen.createItemView(path, item);
			NewHomeScreen.layoutTile(screen, view, rect, 1);
			view.setVisibility(View.INVISIBLE);
			screen.contentView.addView(view);
	    }

	    // Start animating the tiles.
		rects.addAll(emptyCells);
		// Empty-cell rects were appended in the same order their views were added, so rect i still
		// matches child i.
		screen.animateIn(rects);
		
		((HorizontalScrollView) screen.contentView.getParent()).smoothScrollTo(0, 0);
	}
	
}
