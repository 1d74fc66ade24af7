/*
 * Loads the children of the screen's catalog off the UI thread, then updates the screen from the
 * result. Catalogs with a "zw:asset" URL that are not search results, and catalogs of type
 * AssetCatalog, clear cached content loaders before reloading. An AssetCatalog also loads each
 * child catalog one level down. When the load finishes, an empty result shows a no-search-results
 * popup for search catalogs or the empty-view text otherwise, and a non-empty result replaces the
 * container's contents with a fresh level-one catalog view.
 */
package com.lormeno.twintv.application2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.vini.R;

import java.util.List;

/**
 * Background task that performs two actions - loading a new
 * Catalog, and checking that the result is non-empty. 
 *
 */
final class CatalogLoadTask extends BackgroundTask {
	
	/**
	 * Supplies the catalog to load and the view lookups; container receives the rebuilt catalog
	 * view.
	 */
	final MatrixScreen screen;
	final ViewGroup container;
	
	CatalogLoadTask(MatrixScreen screen, ViewGroup container) {
		super();
		
		this.screen = screen;
		this.container = container;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// The URL test is checked first, so a catalog with a "zw:asset" URL and type AssetCatalog
		// takes this branch and its child catalogs are not loaded.
		if (screen.catalog.getUrl()!=null && screen.catalog.getUrl().startsWith("zw:asset") &&
				(screen.catalog.getCatalogType()==null || !screen.catalog.getCatalogType().equals("SearchResultsCatalog"))) {
			// Clearing each loader's cache before loadChildren makes an already completed catalog
			// fetch fresh children instead of cached ones.
			if (screen.catalog.isCompleted()) {
				ContentLoader[] loaders = HandlerRegistry.getInstance().getContentInterfaces(screen.catalog.getContentReference());
				for (int i=0; i<loaders.length; i++) {
					loaders[i].clearCache();
				}
			}
			screen.catalog.loadChildren();
		} else if (screen.catalog.getCatalogType()!=null && screen.catalog.getCatalogType().equals("AssetCatalog")) {
			screen.catalog.loadChildren();
			// Read only after loadChildren, so the filtered list reflects the new load.
			List<Item> items = screen.catalog.getFilteredChildren();
			for (Item item : items) {
				if (item instanceof Catalog) {
					// A child catalog's loaders are cleared when either the child or its parent is
					// already completed.
					if (((Catalog) item).isCompleted() || screen.catalog.isCompleted()) {
						ContentLoader[] loaders = HandlerRegistry.getInstance().getContentInterfaces(item.getContentReference());
						for (int i=0; i<loaders.length; i++) {
							loaders[i].clearCache();
						}
					}
					((Catalog) item).loadChildren();
				}
			}
		} else {
			screen.catalog.loadChildren();
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		  // Reads the children loaded in doInBackground; zero filtered children selects one of the
		  // empty-state displays.
		  if (screen.catalog.getFilteredChildren().size()==0) {
		  	  if (screen.catalog.getCatalogType()!=null && screen.catalog.getCatalogType().equals("SearchResultsCatalog")) {
		  	  	
		  	  	  // Show a pop up indicating there are no search results.
	  	  	  screen.runOnUiThread(new NoSearchResultsDialog(this));
		  	  } else {
		  		  	 
		  		  	  // Otherwise show the empty view text, if this is not a search.
		  		  if(HandlerRegistry.getInstance().getCurrentState() != null) {
		  		     TextView emptyView = (TextView)screen.findViewById(R.id.empty_view);
		  		     if (emptyView != null) {
		  			    emptyView.setText(Application.getString(UiString.filterEmpty));
		  			    emptyView.setVisibility(View.VISIBLE);
		  		     }
		  		  }
		  	  }
		  } else {
			  // Old views are removed first, so repeated loads do not stack catalog views in the
			  // container.
			  container.removeAllViews();
			  View catalogView = screen.createView(null, MatrixScreen.currentPath, screen.catalog, CatalogLevel.LEVEL1CATALOG, null, container);
			  container.addView(catalogView);
		  }
	}
}
