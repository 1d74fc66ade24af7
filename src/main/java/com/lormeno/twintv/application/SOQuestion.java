/*
 * Builds twenty horizontally scrolling rows of twenty text views each in code and shows them as
 * the rows of a vertical ListView through SOQuestionPagerAdapter.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.ui.views.components.ZWTextView;

public class SOQuestion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		LinearLayout mainLayout = new LinearLayout(this);

		HorizontalScrollView[] horizontalScrollViews = new HorizontalScrollView[20];
		LinearLayout horLayout;
		TextView headerText;
		for(int i = 0; i < horizontalScrollViews.length; i++) {
			horizontalScrollViews[i] = new HorizontalScrollView(this, null);
			// Minimum heights are given in pixels, so each row and text view is at least 240
			// pixels tall.
			horizontalScrollViews[i].setMinimumHeight(240);
			horLayout = new LinearLayout(this);
			horLayout.setOrientation(LinearLayout.HORIZONTAL);
			// A HorizontalScrollView holds a single child, so each row's text views go into one
			// horizontal LinearLayout.
			horizontalScrollViews[i].addView(horLayout);
			for(int j = 0; j < 20; j++) {
				headerText = new ZWTextView(this);
				headerText.setText("HorizontalScrollView: " + i + "; TextView: " + j);
				headerText.setMinimumHeight(240);
				horLayout.addView(headerText);
			}
		}
		
		ListView verListView = new ListView(this);
		mainLayout.addView(verListView);
		// All 400 text views exist before the adapter is created; the adapter receives only the
		// finished scroll views.
		SOQuestionPagerAdapter adapter = new SOQuestionPagerAdapter(this, horizontalScrollViews);
		verListView.setAdapter(adapter);
		
		setContentView(mainLayout);
	}

}
