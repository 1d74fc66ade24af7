package com.lormeno.twintv.application2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui.util.ImageUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.views.components.SwipeControlledViewPager;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of images in a swipeable pager.
 */
public class PictureViewerScreen extends TwinTVBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ImageView positionView;
	private List imagePaths;
	/**
	 * A logical image index in the list's order; in right-to-left layouts it differs from the
	 * pager position.
	 */
	private int currentIndex;
	private SwipeControlledViewPager imagePager;
	private Bitmap normalBullet;
	private Bitmap focusBullet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
		}
		else {
			setContentView(R.layout.pictureviewer);

			if (getIntent().getExtras() != null) {
				// The path list is built only when the intent has extras; the pager and the
				// bullets below rely on it.
				imagePaths = new ArrayList();
				for (String str : getIntent().getExtras().getStringArrayList("imageList")) {
					imagePaths.add(str);
				}
			}

			// A saved index takes priority over the intent's "selectedIndex"; a missing or zero
			// selection leaves the index at 0.
			if (savedInstanceState != null) {
			    // the variable is set in the onSaveInstanceState
				this.currentIndex = savedInstanceState.getInt("PV_IMAGEINDEX");
			}
			else if (getIntent().getExtras().getInt("selectedIndex") > 0)
			{
				this.currentIndex = getIntent().getExtras().getInt("selectedIndex");					
			}

			RelativeLayout mainView = (RelativeLayout) findViewById(R.id.pictureviewer);
			
			// Get the images bitmap
			normalBullet = BitmapFactory.decodeResource(getResources(),
					R.drawable.page_bullet_normal);
			focusBullet = BitmapFactory.decodeResource(getResources(),
					R.drawable.page_bullet_focus);

			// Create the imagePager
			imagePager = new SwipeControlledViewPager(
					AndroidUtility.getCurrentActivity());
			// Turns off the overscroll effect on API 9 and later.
			if (Build.VERSION.SDK_INT >= 9) {
				imagePager
						.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			mainView.addView(imagePager, RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			styleViews();

			TextView closeButton = (TextView) findViewById(R.id.page_close);
			if (closeButton != null) {
				closeButton.setOnClickListener(this);
				closeButton.setText(Application
						.getString(UiString.genClose));
			}
			positionView = (ImageView) findViewById(R.id.pictureposition);

			imagePager
					.setAdapter(new PictureViewerAdapter(this, imagePaths));
			// The adapter shows the pages in reverse order right-to-left, so the page of an image
			// is mirrored there too.
			imagePager.setCurrentItem(RtlUtils.isRightToLeft() ? imagePaths.size() - currentIndex - 1 : currentIndex);
			imagePager.setOnPageChangeListener(this);
			showPositionBullets();
		}
	}
	
	@Override
	protected final void initContent() {		
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    // the index is saved so that onCreate() can restore it
	    bundle.putSerializable("PV_IMAGEINDEX", currentIndex);
	    // The base class saves its own state after the image index has been added.
	    super.onSaveInstanceState(bundle);
	    super.onSaveInstanceState(bundle);
	}
	
	@Override
	public final BrowsePath getCurrentScreen() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Stores the new image's index and redraws the bullets.
		currentIndex = RtlUtils.isRightToLeft() ? imagePaths.size() - position - 1 : position;
		showPositionBullets();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// The close button behaves like the back key.
		case R.id.page_close:
			onBackPressed();
			break;
		}
	}

	// shows the position bullets for the current page
	private void showPositionBullets() {
		// Uses the pager position rather than `currentIndex`, so the highlighted bullet follows
		// the page order on screen.
		int index = imagePager.getCurrentItem();
		int size = imagePaths.size();

		// With zero or one image no bullet strip is drawn.
		if (size > 1) {
			Bitmap slides[] = new Bitmap[size];
			for (int i = 0; i < size; i++) {
				slides[i] = this.normalBullet;
				if (i == index) {
					slides[i] = this.focusBullet;
				}
			}
			// All the bullets are merged into one bitmap and shown in a single image view.
			positionView.setImageBitmap(ImageUtils.mergeHorizontally(slides));
		}
	}

	@Override
	public final void styleViews() {
		super.styleViews();
		
		TextView closeButton = (TextView) findViewById(R.id.page_close);
		if (closeButton != null) {
			if (!IxletecStyler.enabled) {
				closeButton.setTextAppearance(this, R.style.view_back);
			}
			else {
				IxletecStyler.applyStyle(closeButton, "bar-button-item", null, "close", null);
			}
		}		
	}
}
