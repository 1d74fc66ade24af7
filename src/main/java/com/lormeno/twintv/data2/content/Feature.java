/*
 * Feature toggle carried as a media item: an enabled flag, an optional condition text, child
 * features and the products tied to it. It is never loaded and its title is always empty.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.MediaItem;

import java.util.ArrayList;
import java.util.List;

public final class Feature extends MediaItem {

	private FeatureName featureName;
	private boolean		enabled;
	private String		condition;
	private List /*<Feature>*/	subFeatures;
	private List /*<Product>*/	products;

	/**
	 * The id is derived from the enum constant name, so fSearch gives FID_fSearch; the second
	 * MediaItem argument is empty.
	 */
	public Feature( final FeatureName name ) {
		super( "FID_" + name.name(), "" );
		this.products = new ArrayList();
		this.featureName = name;
	}

	/**
	 * Takes the id as given instead of deriving it from the name.
	 */
	public Feature(final String id, final FeatureName name) {
		super(id, "");
		this.products = new ArrayList();
		this.featureName = name;
	}

	public final FeatureName getFeatureName() {
		return this.featureName;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled( final boolean enabled2 ) {
		this.enabled = enabled2;
	}

	public final void setCondition( final String condition2 ) {
		this.condition = condition2;
	}

	@Override
	public final String getTitle() {
		return "";
	}

	/**
	 * Null until the first addSubFeature call, while the product list exists from construction.
	 */
	public final List /*<Feature>*/ getSubFeatures() {
		return this.subFeatures;
	}

	public final void addSubFeature( final Feature feature ) {
		if( this.subFeatures == null ) {
			this.subFeatures = new ArrayList();
		}
		this.subFeatures.add( feature );
	}

	@Override
	public final String toString() {
		return "Feature [featureName=" + this.featureName + ", enabled=" + this.enabled + ", condition=" + this.condition + "]";
	}

	@Override
	protected final boolean canLoad() {
		return false;
	}

	public final void addProduct( final Product p ) {
		this.products.add( p );
	}

	public final List /*<Product>*/ getProducts() {
		return this.products;
	}
}
