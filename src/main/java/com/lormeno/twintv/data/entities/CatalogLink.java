/*
 * CatalogLink wraps a copy of an existing catalog with its own title, subtitle, description and
 * action, which its getters return in place of the copied ones. It always reports itself as a
 * promotion and as selectable.
 */
package com.lormeno.twintv.data.entities;

/**
 * A catalog that carries its own title, subtitle, description and action.
 */
public final class CatalogLink extends Catalog {

	/**
	 * The name argument becomes the title, and the title argument becomes the subtitle.
	 */
	public CatalogLink(String name, String title, String description,
			Action action, Catalog catalog) {
		super(catalog);
		this.title = name;
		subtitle = title;
		this.description = description;
		this.action = action;
	}

	/**
	 * Hides Catalog's title field, so getTitle here returns the name, while Catalog's own code
	 * still sees the copied title.
	 */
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
