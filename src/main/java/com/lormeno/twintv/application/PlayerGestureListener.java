/*
 * Turns touch gestures on the player into actions. A fast vertical fling steps to the next or
 * previous playable channel, a single tap reposts the overlay tasks, and a double tap toggles the
 * screen mode. Channel steps read positions from the EpgChannelAdapter on player.channelList, stop
 * playback, and run an OpenPlayer action with a path ending at the new channel's index. Overlay
 * changes work by removing and posting the player's shared Runnables on pageLayout, so the outcome
 * depends on which of them are still queued.
 */
package com.lormeno.twintv.application;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;

final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

	PlayerGestureListener(Player param1) {
		super();
		this.player = param1;
	}

	/**
	 * Always accepts the down event, so the gesture counts as handled from its start.
	 */
	public final boolean onDown(MotionEvent e) {
		return true;
	}

	public final boolean onFling(MotionEvent from, MotionEvent to,
			float velocX, float velocY) {
		boolean handled = true;
		new StringBuilder("Player.onFling: VELOCITY: velocityX: ")
				.append(velocX).append(" velocityY: ").append(velocY);
		// Only vertical flings count, and only while the channel list is shown. For example, a
		// move of dx=120 and dy=80 is horizontal and is left unhandled, and so is a tie.
		if (!player.showChannelList || (int) Math.abs(from.getX() - to.getX()) >= (int) Math.abs(from.getY() - to.getY())) {
			handled = false;
			return handled;
		}
		// An upward fling (start y greater than end y) faster than 500 in velocity moves to the
		// next channel.
		if (from.getY() - to.getY() > 0 && Math.abs(velocY) > 500) {
			// Proceeds only if a next position exists. With 5 playable channels and the current
			// one at position 3, 3+1 <= 4 passes; at position 4 the check fails and the fling is
			// unhandled.
			if (player.channelList.getAdapter() != null
					&& ((EpgChannelAdapter) player.channelList.getAdapter())
							.positionOf(player.getChannelIndex()) + 1 <= ((EpgChannelAdapter) player.channelList.getAdapter()).getCount() - 1) {
				Player.stopPlayerNow(player, true);

				Action openPlayer = new Action("OpenPlayer", null, null,
						ItemAction.OPENITEM, true);
				openPlayer.setScreen(player.launchParams.getSection());

				// The path root is the channel catalog if its first filtered child is a Channel,
				// otherwise the launch node.
				Catalog ch = (player.channelCatalog.getFilteredChildren().get(0) instanceof Channel)
						? player.channelCatalog
						: player.launchParams.getCurrentNode();

				BrowsePath path = new BrowsePath(
						player.launchParams.getSection(), ch);

				// Pushes the items index of the next position, capped by the last channel's index.
				// With indices [0, 2, 5] and the current channel at position 1, both indexAt(2)
				// and the last index are 5, so 5 is pushed.
				path.push(Math
						.min(((EpgChannelAdapter) player.channelList.getAdapter())
										.indexAt(((EpgChannelAdapter) player.channelList.getAdapter())
														.getCount() - 1),
										((EpgChannelAdapter) player.channelList.getAdapter())
														.indexAt(((EpgChannelAdapter) player.channelList.getAdapter())
																		.positionOf(player.getChannelIndex()) + 1)));
				// The trigger tags the switch as coming from the playback bar, and the launch
				// path's changed flag is passed on.
				openPlayer.execute(path, new Trigger(TriggerType.ui, "PlayBackBar"),
						null, player.launchParams.isChanged());
			} else
				handled = false;
		} else if (to.getY() - from.getY() > 0 && Math.abs(velocY) > 500) {
			// Needs a real previous index. At position 0, indexAt(-1) returns -1, so the fling is
			// unhandled.
			if (player.channelList.getAdapter() != null
					&& ((EpgChannelAdapter) player.channelList.getAdapter())
							.indexAt(((EpgChannelAdapter) player.channelList.getAdapter())
											.positionOf(player.getChannelIndex())
											- 1) >= 0) {
				Player.stopPlayerNow(player, true);

				Action openPlayer = new Action("OpenPlayer", null, null,
						ItemAction.OPENITEM, true);
				openPlayer.setScreen(player.launchParams.getSection());

				Catalog ch = (player.channelCatalog.getFilteredChildren()
						.get(0) instanceof Channel) ? player.channelCatalog
						: player.launchParams.getCurrentNode();

				BrowsePath path = new BrowsePath(
						player.launchParams.getSection(), ch);

				// The max keeps the result at or above the first channel's index. With indices [0,
				// 2, 5] and the current channel at position 2, indexAt(1) gives 2.
				path.push(Math.max(
						((EpgChannelAdapter) player.channelList.getAdapter()).indexAt(0),
						((EpgChannelAdapter) player.channelList.getAdapter())
								.indexAt(((EpgChannelAdapter) player.channelList.getAdapter())
								.positionOf(player.getChannelIndex()) - 1)));
				openPlayer.execute(path, new Trigger(TriggerType.ui, "PlayBackBar"),
						null, player.launchParams.isChanged());
			} else
				handled = false;
		} else
			handled = false;
		return handled;
	}

	public final boolean onSingleTapConfirmed(MotionEvent tapTime) {
		System.currentTimeMillis();
		// If the title bar is visible, both overlay tasks are reposted to run at once. Otherwise
		// the pending hide-cancel and info tasks are dropped, the UI update runs now and the info
		// task is scheduled five seconds later. Each task is removed before it is posted, so this
		// path leaves at most one copy of it queued.
		if (player.titleBarLayout != null
				&& player.titleBarLayout.getVisibility() == View.VISIBLE) {
			player.pageLayout.removeCallbacks(player.showInfoLayersTask);
			player.pageLayout.post(player.showInfoLayersTask);
			player.pageLayout.removeCallbacks(player.hideVolumeTask);
			player.pageLayout.post(player.hideVolumeTask);
		} else {
			player.pageLayout.removeCallbacks(player.cancelHideTask);
			player.pageLayout.removeCallbacks(player.showInfoLayersTask);
			player.pageLayout.removeCallbacks(player.updateUiTask);
			player.pageLayout.post(player.updateUiTask);
			player.pageLayout.postDelayed(player.showInfoLayersTask, 5000);
		}
		return true;
	}

	public final boolean onDoubleTap(MotionEvent ev) {
		// titleBarLayout must be non-null here, because unlike the single-tap handler this one
		// does not check it.
		player.toggleScreenMode();
		// While the title bar is invisible, the hide-cancel task is restarted with a two-second
		// delay.
		if (player.titleBarLayout.getVisibility() == View.INVISIBLE) {
			player.pageLayout.removeCallbacks(player.cancelHideTask);
			player.pageLayout.postDelayed(player.cancelHideTask, 2000);
		}

		return true;
	}

	private final Player player;
}
