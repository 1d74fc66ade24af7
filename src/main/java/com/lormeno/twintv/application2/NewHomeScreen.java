/*
 * Shows the items of the current browse path's leaf catalog as tiles packed on a grid. `startHome`
 * builds the tile spec and records the path in the history, then starts a `HomeLayoutTask`.
 * `layoutRects` gives each item a grid rectangle through `GridOccupancy` and `findRect`;
 * `createItemView` builds and styles a tile for each item type; `layoutTile` places a tile in cell
 * units; `animateIn` runs a `HomeRectAnimation` over the content view. `currentPath` and `history`
 * are static, so every instance reads and changes the same navigation state, and `finish` pops
 * `history` to restore the previous path. A content-change notification for the leaf's URL posts a
 * `HomeScreenStarter`.
 */
package com.lormeno.twintv.application2;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.views.items.EventView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class NewHomeScreen extends TwinTVBaseActivity {
	// current browse path, shared between all instances of the screen
	static BrowsePath currentPath;
	ViewGroup contentView;
	TileGridSpec gridConfig = null; // tile spans per item type and cell size
	/**
	 * Counts `ActionItem` tiles so they cycle through three background colors; it is never reset,
	 * so the cycle continues across layouts.
	 */
	int colorIndex = 0;
	/**
	 * Replaced by a fresh instance at the start of every `layoutRects` call.
	 */
	GridOccupancy rectPacker = new GridOccupancy(this);
	List pendingItems;
	/**
	 * Newest path first; `addFirst` pushes, `removeFirst` pops and `peek` reads the head.
	 */
	static LinkedList history = new LinkedList(); // browse paths for back navigation

	// builds the browse path used when an item of the home screen is opened
	static BrowsePath createBrowsePath(NewHomeScreen screen, Item item) {
		BrowsePath path;
		// Channels open at their position in the first catalog of the secondary service, events
		// and assets open inside the current leaf, and any other item keeps the current path
		// itself.
		if (!(item instanceof Event) && !(item instanceof Asset)) {
			if (item instanceof Channel) {
				// Expects the secondary service to have at least one filtered child, and the first
				// one must be a `Catalog`.
				Catalog channels = (Catalog) SessionData.getInstance()
						.getProfile().getSecondaryService().getFilteredChildren().get(0);
				path = new BrowsePath(currentPath.getSection(), channels);
				// The last matching id wins; if no channel matches, the first channel (index 0) is
				// selected.
				int selected = 0;
				for (int i = 0; i < channels.getFilteredChildren().size(); i++) {
					Item channel = (Item) channels.getFilteredChildren().get(i);
					if (item.getId().equals(channel.getId())) {
						selected = i;
					}
				}
				path.push(selected);
			}
			else {
				path = currentPath;
			}
		}
		else {
			// Wraps an untitled copy of the leaf in a one-entry catalog, so the path pushes 0 for
			// that entry and then the item's index within the leaf. An item that is not among the
			// children gives -1.
			List list = new ArrayList();
			Catalog collection = (Catalog) currentPath.resolveLeaf();
			Catalog copy = new Catalog(collection);
			copy.setTitle((String) null);
			list.add(copy);
			Catalog wrapper = new Catalog(list);
			path = new BrowsePath(currentPath.getSection(), wrapper);
			path.push(0);
			path.push(collection.getFilteredChildren().indexOf(item));
		}
		return path;
	}

	// positions a tile view on the grid, scaled by the given factor
	static void layoutTile(NewHomeScreen screen, View view, Rect rect, float scale) {
		DisplayUtils.isTablet();
		// Each side loses 4dp, which leaves 8dp between neighbouring tiles. With `cellWidth` 100
		// px and a margin of 4 px, a tile 2 cells wide at left 3 is 192 px wide and has a left
		// margin of (300 + 4) × scale. The scale moves the tile but never resizes it.
		int margin = DisplayUtils.dpToPx(4);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				rect.width() * screen.gridConfig.cellWidth - margin * 2,
				rect.height() * screen.gridConfig.cellHeight - margin * 2);
		params.setMargins((int) ((rect.left * screen.gridConfig.cellWidth + margin) * scale),
				(int) ((rect.top * screen.gridConfig.cellHeight + margin) * scale), margin, margin);
		view.setLayoutParams(params);
	}

	// prepares the grid and the history, then loads the home content
	static void startHome(NewHomeScreen screen) {
		screen.gridConfig = new TileGridSpec(screen);
		// A changed path starts a new history rather than stacking onto the old one.
		if (currentPath.isChanged()) {
			history.clear();
		}
		// Pushes only when the head differs, so reopening the same path does not add a duplicate
		// entry.
		if (history.peek() == null || !((BrowsePath) history.peek()).equals(currentPath)) {
			history.addFirst(currentPath);
		}
		currentPath.getExtras().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
		// Runs after `gridConfig` is set, because layout and tile placement read its cell sizes
		// and spans.
		new HomeLayoutTask(screen).execute();
	}

	/**
	 * Refreshes and sorts the leaf collection, then returns a copy that callers may change freely.
	 * The leaf must be a Catalog or the cast fails.
	 */
	static List getHomeItems() {
		Catalog collection = (Catalog) currentPath.resolveLeaf();
		collection.loadChildren();
		Collections.sort(collection.getFilteredChildren());
		return new ArrayList(collection.getFilteredChildren());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onNotification(Notification not) {
		if (not instanceof ContentChangedNotification) {
			ContentChangedNotification upd = (ContentChangedNotification) not;
			// Only changes to the catalog being shown cause a reload; the start is posted to the
			// content view's queue rather than run inside the notification call.
			if (upd.getReference().toString()
					.equals(currentPath.resolveLeaf().getUrl())) {
				contentView.post(new HomeScreenStarter(this));
			}
		}
		// Every notification is still passed on to the base class, whether or not it caused a
		// reload.
		return super.onNotification(not);
	}

	/**
	 * Lifecycle behavior onCreate - create views and apply startup parameters
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/newHomeScreen.css");

		super.onCreate(savedInstanceState);
		// Without the view handler the screen cannot be built, so the application is restarted.
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		}
		else {
			// get the browsepath from the pending action
			if ((currentPath = takePendingAction(getIntent(), currentPath)) == null) {
				// No browse path can be taken from the intent, so the application restarts.
				AndroidUtility.restartApplication();
			}
			else {
				setContentView(R.layout.screen_newhome);
				contentView = (ViewGroup) findViewById(R.id.content);
				
				contentView.getViewTreeObserver().addOnGlobalLayoutListener(new HomeLayoutListener(this));

				// set title block
				String titleText = buildBackTitle(true);

				TextView titleView = (TextView) findViewById(R.id.page_title);
				View barView = findViewById(R.id.page_titlebar);
				RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView
						.getLayoutParams();
				View backView = findViewById(R.id.page_back);
				// The title follows the back button when that button is shown and is otherwise
				// aligned to the parent's end edge; in both cases it sits before the title-bar
				// buttons.
				if (backView.getVisibility() == View.VISIBLE) {
					titleLayoutParams.addRule(RtlUtils.getSecondIndex(),
							R.id.page_back);
				}
				else {
					titleLayoutParams
							.addRule(RtlUtils.getAlignParentEndRule());
				}
				titleLayoutParams.addRule(RtlUtils.getFirstIndex(),
						R.id.titlebar_buttons);
				titleView.setLayoutParams(titleLayoutParams);
				titleView.setSelected(true);

				titleView.setText(titleText);

				loadPanels(savedInstanceState);
				super.styleViews();
			}
		}
	}

	@Override
	public final void styleViews() {
		super.styleViews();
	}

	@Override
	public void onBackPressed() {
		// if the current path is unchanged and there is history, finish
		if (!currentPath.isChanged() && history.peek() != null) {
			finish();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// restore the previous browse path from the history
		if (history.size() == 1) {
			currentPath = (BrowsePath) history.peek();
		}
		else if (history.size() > 0) {
			// pop from the history stack 
			history.removeFirst();
			currentPath = (BrowsePath) history.peek();
		}

		super.finish();
	}

	@Override
	protected final void initContent() {
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return currentPath;
	}

	final void animateIn(List result) {
		// Animates the whole content view over 2000 ms using the rectangles from the layout.
		Animation an = new HomeRectAnimation(this, result);

		an.setDuration(2000);
		contentView.startAnimation(an);
	}

	final View createItemView(BrowsePath bp, Item data) {
		View result;
		
		// Both branches are later cast to `ItemView`, so `EventView` must be a kind of `ItemView`.
		if (data instanceof Event) {
			result = new EventView(this, null);
		}
		else {
			result = new ItemView(this, null);			
		}
		// Every tile receives the same view id.
		result.setId(R.id.content_items);
		((ItemView) result).bind(bp, data, CatalogLevel.LEVEL2ITEM, 0, true, false);
		
		// The logo fills the whole tile, the action view sits at the top right with 8dp margins,
		// and the icon row is hidden for every type.
		View logoView = result.findViewById(R.id.item_logo);
		RelativeLayout.LayoutParams base = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		base.addRule(RelativeLayout.CENTER_HORIZONTAL);
		base.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoView.setLayoutParams(base);
		View actionView = result.findViewById(R.id.item_action);
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RtlUtils.setMirroredMargins(actionParams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionView.setLayoutParams(actionParams);
		
		View iconView = result.findViewById(R.id.item_icons);
		iconView.setVisibility(View.GONE);			

		// The checks run in order and the first matching type wins; any unmatched type gets a
		// bordered background and a logo aligned to the start.
		if (data instanceof ActionItem) {
			logoView.setPadding(
					DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));

			int[] colors = {0xFF15988F,
					0xFF390240, 0xFFA7121B };
			// Successive action tiles use colors 0, 1, 2, 0 and so on.
			int index = colorIndex++ % 3;
			result.setBackgroundColor(colors[index]);
			((ImageView) result.findViewById(R.id.item_logo))
					.setScaleType(ScaleType.FIT_CENTER);
			result.findViewById(R.id.item_title).setVisibility(View.GONE);
		}
		else if (data instanceof Channel) {
			 logoView.setPadding(
					DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
			result.setBackgroundColor(0xFFCCCCCC);
			((ImageView) result.findViewById(R.id.item_logo))
				.setScaleType(ScaleType.FIT_CENTER);
			result.findViewById(R.id.item_title).setVisibility(View.GONE);
		}
		else if (data instanceof Asset) {
			result.setBackgroundColor(0xFF111111);
			((ImageView) result.findViewById(R.id.item_logo))
					.setScaleType(ScaleType.FIT_XY);
			result.findViewById(R.id.item_title).setVisibility(View.GONE);
		}
		else if (data instanceof Event) {
			// start time and title are laid over the bottom of the logo
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			result.findViewById(R.id.event_start).setLayoutParams(lp);
			result.findViewById(R.id.event_start).setBackgroundColor(0x99333333);
			((TextView) result.findViewById(R.id.event_start)).setPadding(DisplayUtils.dpToPx(4), 0, 0, 0);

			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ABOVE, R.id.event_start);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			result.findViewById(R.id.item_title).setLayoutParams(lp);
			result.findViewById(R.id.item_title).setBackgroundColor(0x99333333);
			((TextView) result.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(4), 0, 0, 0);
			((TextView) result.findViewById(R.id.item_title)).setSingleLine(true);

			((ImageView) result.findViewById(R.id.item_logo))
					.setScaleType(ScaleType.FIT_XY);
		}
		else { // by default
			result.setBackgroundResource(R.drawable.border);
			((ImageView) result.findViewById(R.id.item_logo))
					.setScaleType(ScaleType.FIT_START);
		}
		
		((ItemView)result).onAttachToGroup(null);
		
		return result;
	}

	// returns a list of grid rectangles, one for each item of the list,
	// using the tile spans configured for each item type
	final List layoutRects(List data) {
		// The elapsed time is measured here and put into a message that is built at the end.
		long tdBegin = System.currentTimeMillis();

		List newData = new ArrayList();

		// The fixed seed makes the random starting span follow the same sequence on every call.
		Random rand = new Random(12345);

		// A fresh occupancy grid keeps an earlier layout from blocking cells in this one.
		rectPacker = new GridOccupancy(this);
		
		// Items are placed in list order, so earlier items take the first empty rectangles they
		// fit. Spans are looked up by each item's exact runtime class.
		for (Item entity : (List<Item>) data) {
			// return list of assignment spans
			int[][] spans = (int[][]) gridConfig.spanMap
					.get(entity.getClass());
			// Fetched again for each item because the previous item's `occupy` changes which cells
			// are free.
			Rect[] newRects = rectPacker.getEmptyRects();
			
			// try to find the best rectangle position
			Rect found = findRect(rectPacker, newRects, spans, rand, true);

			// if we have no options, use a crowded tile anywhere
			if (found == null) {
				found = findRect(rectPacker, newRects, spans, rand, false);
			}
			
			// the rect is added even when none was found
			newData.add(found);

			rectPacker.occupy(found);
		}
		
		new StringBuilder("getRects TOOK ").append(System.currentTimeMillis() - tdBegin).append(" ms.");
		return newData;
	}

	/**
	 * Does a first-fit search over the empty rectangles in their given order. For each rectangle
	 * it tries every span, starting at a random one and wrapping round, and it returns a rectangle
	 * at the candidate's top-left corner with the span's size, or null when nothing fits.
	 */
	private static Rect findRect(GridOccupancy grid, Rect[] rects,
			int[][] spans, Random rand, boolean deep) {
		Rect result = null;
		boolean finish = false;
		
		int occCount = rects.length;

		// the deep search leaves out the last empty rect
		if (deep) {
			// With a single empty rectangle the deep search examines none and returns null.
			occCount = rects.length - 1;
		}
		for (int index = 0; index < occCount && !finish; index++) {
			int startWith = rand.nextInt(spans.length);

			for (int azindex = 0; azindex < spans.length && !finish; azindex++) {
				// For example, with 3 spans and `startWith` 2, the spans are tried in the order 2,
				// 0, 1.
				int ismatch = (startWith + azindex) % spans.length;
				Rect candidate = rects[index];
				int[] span = spans[ismatch];

				// `span[0]` is a width in cells and `span[1]` a height.
				boolean fits = span[0] <= candidate.width() && span[1] <= candidate.height();
				boolean allowed = true;

				// the deep search avoids placing a tile next to a tile of the same size;
				// single blocks and tiles on the edges are always allowed
				if (deep) {
					boolean leftAllowed = span[0] == 1 && span[1] == 1 || candidate.left == 0;
					if (!leftAllowed) {
						// Looks at the cell just left of the candidate's top-left corner; only a
						// tile that starts on the same row and has exactly this span blocks the
						// choice.
						Rect neighbour = grid.getCell(candidate.left - 1, candidate.top);
						leftAllowed = !(neighbour != null && neighbour.top == candidate.top
								&& neighbour.width() == span[0] && neighbour.height() == span[1]);
					}

					boolean topAllowed = span[0] == 1 && span[1] == 1 || candidate.top == 0;
					if (!topAllowed) {
						// The same test upward: only a tile directly above that starts in the same
						// column and has this span blocks the choice.
						Rect neighbour = grid.getCell(candidate.left, candidate.top - 1);
						topAllowed = !(neighbour != null && neighbour.left == candidate.left
								&& neighbour.width() == span[0] && neighbour.height() == span[1]);
					}

					allowed = topAllowed && leftAllowed;
				}
				if (fits && allowed) {
					// Setting `finish` ends both loops, so the first acceptable span in the first
					// usable rectangle is taken.
					finish = true;
					// choose as final
					result = new Rect(rects[index].left, rects[index].top,
							rects[index].left + spans[ismatch][0],
							rects[index].top + spans[ismatch][1]);
				}
			}
		}
		return result;
	}

}
