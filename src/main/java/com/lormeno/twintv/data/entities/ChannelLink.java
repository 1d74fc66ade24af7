package com.lormeno.twintv.data.entities;

/**
 * A channel that carries its own title, subtitle, description and action.
 */
public final class ChannelLink extends Channel {

	public ChannelLink(String title2,  String subtitle2,  String description2,  Action action2,  Channel channel) {
		super(channel);
		this.title = title2;
		this.subtitle = subtitle2;
		this.description = description2;
		this.action = action2;
	}

	String title;

	@Override
	public final boolean isPromotion() {
		return true;
	}

	@Override
	public final String getTitle() {
		return this.title;
	}

	String subtitle;

	@Override
	public final String getSubtitle() {
		return this.subtitle;
	}

	String description;

	@Override
	public final String getDescription() {
		return this.description;
	}

	Action action;

	@Override
	public final Action getAction() {
		return this.action;
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}
}
