package com.lormeno.twintv.ui2.views;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * This interface should be implemented by classes that wish to be notified of the different states of scrolling on Horizontal ListView
 */
public interface HListScrollListener {
	
	/**
	 * Called with the new scroll state of the given list view.
	 */
	void onScrollStateChanged2(AbsHListView view, int scrollState);
}
