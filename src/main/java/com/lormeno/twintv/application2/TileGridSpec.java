/*
 * Derives the home grid's geometry from the content view's height. It also holds a per-class table
 * of span pairs, and maxSpan is the largest first value in that table. The content view should
 * already be laid out when this is constructed.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.ui.util.DisplayUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class TileGridSpec {

	final NewHomeScreen screen;
	Map spanMap;

	int rowCount;
	int cellHeight;
	int cellWidth;
	int maxSpan;

	public TileGridSpec(NewHomeScreen screen) {
		this.screen = screen;
		spanMap = new HashMap();

		int height = screen.contentView.getHeight();
		// Tablets use a 90 dp base tile and other devices use 60 dp.
		int baseTileHeight = DisplayUtils.isTablet() ? DisplayUtils.dpToPx(90) : DisplayUtils.dpToPx(60);
		// Example: a 500 px view with 60 px base tiles gives rowCount 500/60+1 = 9, cellHeight
		// 500/9 = 55 px per row, and cellWidth 55*16/9 = 97. A height of 0 gives rowCount 1.
		rowCount = height / baseTileHeight + 1;
		cellHeight = height / rowCount;
		// The cell width keeps a 16:9 ratio to the cell height.
		cellWidth = (int)(cellHeight * 16F / 9);

		// This maps the item classes to their possible span values.
		spanMap.put(ActionItem.class, new int[][] { { 1, 1 } });
		spanMap.put(Event.class, new int[][] { { 4, 4 }, { 4, 4 }, { 3, 3 }, { 3, 3 }, { 2, 2 } });
		spanMap.put(ChannelEvent.class, new int[][] { { 4, 4 }, { 4, 4 }, { 3, 3 }, { 3, 3 }, { 2, 2 } });
		spanMap.put(Asset.class, new int[][] { { 2, 5 }, { 2, 5 }, { 1, 3 } });
		spanMap.put(Channel.class, new int[][] { { 1, 1 } });

		// Only the first value of each pair is scanned. Event's {4,4} gives 4, while Asset's {2,5}
		// contributes only 2, so this table yields maxSpan 4.
		Collection spans = spanMap.values();
		maxSpan = 1;
		Iterator iterator = spans.iterator();

		while (iterator.hasNext()) {
			int[][] array = (int[][])iterator.next();

			for (int i = 0; i < array.length; i++) {
				int[] itemSpans = array[i];
				if (itemSpans[0] > maxSpan) {
					maxSpan = itemSpans[0];
				}
			}
		}
	}
}
