/*
 * Product in the catalog hierarchy whose title, subtitle and type live in this class and can be
 * replaced together through update; getName and getSubtitle read these fields, not the Catalog
 * ones.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.reference.ContentReference;

public final class Product extends Catalog {
	private String      title;
	private String      subtitle;
	private ProductType type;

	public Product( final String productId, final String poster, final String productName, final String code, final ProductType type2 ) {
		super( productId, poster, productName, "ProductCatalog", code, -1 );
		this.type = type2;
		this.title = productName;
		this.subtitle = code;
	}

	public Product( final String productId, final String productName, final String code, final ProductType type2 ) {
		// Catalog gets only the id here; poster, name and code reach it as null, and the name and
		// code survive only as title and subtitle.
		super( productId, null, null, "ProductCatalog", null, -1 );
		this.type = type2;
		this.title = productName;
		this.subtitle = code;
	}

	@Override
	public final CharSequence getName() {
		return this.title;
	}

	public Product( final ContentReference reference ) {
		super( reference );
		this.load();
	}

	public final ProductType getType() {
		return this.type;
	}

	@Override
	public final String getSubtitle() {
		return this.subtitle;
	}

	public final void update( final String title, final String subtitle, final ProductType type2 ) {
		this.title = title;
		this.subtitle = subtitle;
		this.type = type2;
	}
}
