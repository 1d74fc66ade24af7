/*
 * Adapter that returns prebuilt HorizontalScrollView pages by position. getCount is fixed at 20,
 * so the pages array must hold at least 20 entries, and every item id is 0.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

final class SOQuestionPagerAdapter extends BaseAdapter {

	final SOQuestion question;

	final HorizontalScrollView[] views;

	SOQuestionPagerAdapter(SOQuestion question,
			HorizontalScrollView[] pages) {
		super();
		this.question = question;
		this.views = pages;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View view, ViewGroup group) {
		return views[position];
	}

	public final int getCount() {
		return 20;
	}

	public final Object getItem(int position) {
		return views[position];
	}

}
