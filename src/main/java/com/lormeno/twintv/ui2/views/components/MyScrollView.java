/*
 * A vertical ScrollView without fading edges that takes touch events from its children only when
 * both the normal ScrollView check and a gesture detector driven by VerticalScrollListener accept
 * them.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lormeno.twintv.ui.util.VerticalScrollListener;

/**
 * ScrollView that only intercepts touch events which its gesture detector also accepts.
 *
 */
public class MyScrollView extends ScrollView {
	
    private GestureDetector gestureDetector;
	
	public MyScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(context, new VerticalScrollListener());
	      this.setFadingEdgeLength(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the detector does not see events that super declines.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}
	
}
