/*
 * Non-loadable media item naming a group of products; its code and product list are separate
 * fields, left null until their setters run.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

import java.util.List;

public final class ProductGroup extends MediaItem {
	private String code;
	private List products;

	public ProductGroup( final String id, final String code ) {
		super( id, code );
	}

	protected final boolean canLoad() {
		return false;
	}

	public final void setCode( final String code2 ) {
		this.code = code2;
	}

	public final String getCode() {
		return this.code;
	}

	public final void setProducts( final List products2 ) {
		this.products = products2;
	}

	@Override
	public final String getTitle() {
		// Title follows the display name inherited from MediaItem.
		return getDisplayName().toString();
	}

	public final List getProducts() {
		return this.products;
	}
}
