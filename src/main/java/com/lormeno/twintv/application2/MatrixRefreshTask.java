package com.lormeno.twintv.application2;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

/**
 * Runs MatrixScreen.resetCatalog off the UI thread. Afterwards it tells the catalog adapter that
 * the data changed, so the list redraws.
 */
final class MatrixRefreshTask extends BackgroundTask {
	
	final MatrixScreen screen;
	final VListCatalogView view;
	
	MatrixRefreshTask(MatrixScreen screen, VListCatalogView view) {
		super();
		
		this.screen = screen;
		this.view = view;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		MatrixScreen.resetCatalog(screen);
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		((CatalogAdapter) view.getAdapter()).notifyDataSetChanged();
	}
}
