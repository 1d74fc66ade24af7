/*
 * Supplies the player's channel list: it picks one catalog as the channel container, records which
 * of its filtered children are playable channels, and builds an EpgChannelView for each of them.
 * Adapter positions map through channelIndices to indices in items; indexAt and positionOf convert
 * between the two. getView compares the index at a position with the player's current channel
 * index to mark the playing channel. The constructor runs refresh, which rebuilds both items and
 * channelIndices from the container.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ViewMode;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

final class EpgChannelAdapter extends EntityAdapter {
	public EpgChannelAdapter(Player player) {
		super();
		this.channelIndices = new ArrayList();
		this.player = player;
		// The channel catalog is used when it is empty or holds channels directly; otherwise the
		// parent of a Channel node is used, and failing that the launch node.
		if (player.channelCatalog.getFilteredChildren().size() == 0
				|| (player.channelCatalog.getFilteredChildren().get(0) instanceof Channel)) {
			this.channelContainer = player.channelCatalog;
			this.items = player.channelCatalog.getFilteredChildren();
		} else if (player.launchParams.getCurrentNode() instanceof Channel) {
			this.channelContainer = player.launchParams.getParentNode();
			this.items = player.launchParams.getParentNode().getFilteredChildren();
		} else {
			this.channelContainer = player.launchParams.getCurrentNode();
			this.items = player.launchParams.getCurrentNode().getFilteredChildren();
		}

		this.refresh();
	}

	protected final Catalog channelContainer;

	/**
	 * Maps adapter positions to indices in items. For example, if items are [Channel A, Catalog,
	 * Channel B] and both channels are playable, this holds [0, 2].
	 */
	protected final List channelIndices;

	/**
	 * Reassigned by refresh from channelContainer, so it reflects the container's filtered
	 * children at the last refresh.
	 */
	protected List items;

	private final Player player;

	/**
	 * The position is first mapped through channelIndices, so positions count only playable
	 * channels.
	 */
	protected final Item getEntityAt(int index) {
		return (Item) (this.items.get(((Integer) this.channelIndices.get(index)).intValue()));
	}

	public final View getView(int position, View oldView, ViewGroup group) {
		Channel channel = (Channel) this.getEntityAt(position);
		EpgChannelView viewEntity;

		if (oldView != null) {
			viewEntity = (EpgChannelView) oldView;
			// A recycled view drops its old logo before it is bound to a different channel.
			viewEntity.releaseLogo();
		}
		else {
			viewEntity = (EpgChannelView) View.inflate(this.player, R.layout.epgchannelview, null);
		}

		// The playing channel gets the selected background and cannot be clicked, focused or
		// enabled, so it cannot be picked again. The drawable variant depends on whether catch-up
		// or restart is offered.
		if (((Integer) channelIndices.get(position)).intValue() == player.getChannelIndex()) {
			viewEntity.setBackgroundResource((!channel.isCatchupAvailable() && !channel.isRestartAvailable())
					? R.drawable.bttn_channel_nocatchup_selected
					: R.drawable.bttn_channel_catchup_selected);
			viewEntity.setClickable(false);
			viewEntity.setFocusable(false);
			viewEntity.setEnabled(false);
		} else {
			viewEntity.setBackgroundResource((!channel.isCatchupAvailable() && !channel.isRestartAvailable())
					? R.drawable.bttn_channel_nocatchup_normal
					: R.drawable.bttn_channel_catchup_normal);
			viewEntity.setClickable(true);
			viewEntity.setFocusable(true);
			viewEntity.setEnabled(true);
		}

		// Starts from the launch path and drops its last step; if the leaf is still a Channel, one
		// more level is dropped, then the channel's index in items is pushed.
		BrowsePath path = new BrowsePath(player.launchParams, true);
		path.pop();
		if (path.resolveLeaf() instanceof Channel) {
			path.pop();
		}
		path.push((Integer) channelIndices.get(position));

		viewEntity.bind(path, channel, ViewMode.GRID);
		viewEntity.setFlags(new boolean[] { false, false, true });
		viewEntity.onAttachToGroup(group);
		return viewEntity;
	}

	public final int getCount() {
		// Reports zero while the activity is finishing, so no rows are built then.
		return ((!this.player.isFinishing()) ? this.channelIndices.size() : 0);
	}

	/**
	 * Starts from an empty index list, so stale entries never survive. Each stored value is the
	 * loop index i into the newly read items.
	 */
	protected final void refresh() {
		this.channelIndices.clear();

		this.items = this.channelContainer.getFilteredChildren();

		// Only playable channels are listed
		for (int i = 0; i < this.items.size(); ++i) {
			Item item = (Item) this.items.get(i);
			if ((item instanceof Channel) && ((Channel) item).isPlayable()) {
				channelIndices.add(Integer.valueOf(i));
			}
		}
	}

	/**
	 * Returns -1 for an out-of-range position instead of throwing; the fling handler relies on
	 * this when it steps before the first channel.
	 */
	protected final int indexAt(int position) {
		if ((position >= 0) && (position < channelIndices.size())) {
			return ((Integer) channelIndices.get(position));
		} else {
			return -1;
		}
	}

	/**
	 * Linear search for the position that holds a given items index. Returns -1 when that index is
	 * not a listed channel, e.g. index 1 with [0, 2].
	 */
	protected final int positionOf(int index) {
		for (int i = 0; i < channelIndices.size(); i++) {
			if (((Integer) channelIndices.get(i)).intValue() == index) {
				return i;
			}
		}
		return -1;
	}

}
