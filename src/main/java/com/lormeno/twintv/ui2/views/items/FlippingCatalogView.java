/*
 * Shows a catalog as a horizontally swipeable pager with a title bar at the top and a strip of
 * page bullets at the bottom. bind installs a CatalogPagerAdapter for the catalog and restores the
 * page from a position map, and saveState writes the page back into such a map, using an offset of
 * one in each direction. Page selection redraws the bullets, advancePage moves forward with
 * wrap-around, and onMeasure keeps the view at 16:9 when one dimension is free.
 */
package com.lormeno.twintv.ui2.views.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.ImageUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.views.components.SwipeControlledViewPager;
import com.lormeno.twintv.vini.R;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class FlippingCatalogView extends RelativeLayout implements ViewPager.OnPageChangeListener {
	private boolean isTop = false;
	private Catalog catalog;
	private int currentPage = 0;
	CatalogLevel level;
	CatalogItemViewFactory listener;

	private SwipeControlledViewPager pager;
	private TextView titleView;
	private ImageView bulletsView;
	/**
	 * Decoded per instance in field initialisers, which run after the RelativeLayout constructor,
	 * so getResources is usable here.
	 */
	private Bitmap bulletNormal = BitmapFactory.decodeResource(getResources(), R.drawable.page_bullet_normal);
	private Bitmap bulletFocus = BitmapFactory.decodeResource(getResources(), R.drawable.page_bullet_focus);

	@SuppressLint("NewApi")
	public FlippingCatalogView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.pager = new SwipeControlledViewPager(context);
		// setOverScrollMode exists from API level 9, so older platforms skip the call.
		if (Build.VERSION.SDK_INT >= 9) {
			this.pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		this.addView(this.pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.titleView = new ZWTextView(context);
		this.titleView.setSingleLine(true);
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		this.titleView.setBackgroundResource(R.drawable.background_promo_big_category);
		final LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title spans the width, sticks to the top and end edges, and shows a single line
		// ending in an ellipsis.
		titleParams.addRule(RtlUtils.getAlignParentEndRule());
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RtlUtils.setMirroredPadding(this.titleView, DisplayUtils.dpToPx(8), 0, 0, DisplayUtils.dpToPx(10));
		this.addView(this.titleView, titleParams);

		this.bulletsView = new ImageView(context);
		final LayoutParams bulletLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bulletLP.addRule(ALIGN_PARENT_BOTTOM);
		bulletLP.addRule(CENTER_HORIZONTAL);
		RtlUtils.setMirroredMargins(bulletLP, 0, 0, 0, 0);
		this.addView(this.bulletsView, bulletLP);

		this.pager.addOnPageChangeListener(this);
	}

	public final void advancePage() {
		// Needs an adapter with at least one page; with zero pages the modulo throws
		// ArithmeticException.
		final int numPages = this.pager.getAdapter().getCount();
		final int pageIndex = this.pager.getCurrentItem();
		int nextPage;
		if (RtlUtils.isRightToLeft()) {
			// wrap around to the last page instead of going below zero
			nextPage = ((pageIndex - 1) % numPages + numPages) % numPages;
		} else {
			nextPage = (pageIndex + 1) % numPages;
		}
		this.pager.setCurrentItem(nextPage, true);
	}

	public final void saveState(final Map<String, Object> parameters) {
		// Stores the current index minus one, which bind adds back: a stored 2 restores page 3.
		// The catalog must already be bound.
		parameters.put(this.catalog.getId(), this.pager.getCurrentItem() - 1);
	}

	public final Catalog getCatalog() {
		return this.catalog;
	}

	public final void bind(final CatalogItemViewFactory listener, final BrowsePath bPath, final Item item, final CatalogLevel level,
			final Map<String, Object> parameters) {
		Assert.assertTrue(item instanceof Catalog);

		this.catalog = (Catalog) item;
		this.level = level;
		this.listener = listener;

		Map<String, Integer> positionStorage = null;
		if (parameters.containsKey("positionStorage")) {
			positionStorage = (Map<String, Integer>) parameters.get("positionStorage");
		}

		// Anything other than a Boolean under "isTop", including a missing key, counts as false.
		if (parameters.get("isTop") instanceof Boolean) {
			this.isTop = (Boolean) parameters.get("isTop");
		} else {
			this.isTop = false;
		}

		if (this.isTop) {
			// The top variant replaces the bullet view with one that has a 4dp bottom margin
			// instead of none.
			this.removeView(this.bulletsView);
			this.bulletsView = new ImageView(getContext());
			final LayoutParams bulletLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bulletLP.addRule(ALIGN_PARENT_BOTTOM);
			bulletLP.addRule(CENTER_HORIZONTAL);
			RtlUtils.setMirroredMargins(bulletLP, 0, 0, 0, DisplayUtils.dpToPx(4));
			this.addView(this.bulletsView, bulletLP);
		}

		this.titleView.setText(this.catalog.getName());

		final Map<String, Object> newParameters = new HashMap<String, Object>();
		// Only the isTop flag reaches the pager adapter; the caller's other parameters are not
		// passed on.
		newParameters.put("isTop", this.isTop);
		this.pager.setAdapter(new CatalogPagerAdapter(this, bPath, this.catalog, newParameters));
		// Without a stored position the pager starts on the last page in right-to-left layouts and
		// on the first otherwise.
		final int lastIndex = RtlUtils.isRightToLeft() ? this.pager.getAdapter().getCount() - 1 : 0;
		final int index = positionStorage != null
				&& positionStorage.containsKey(this.catalog.getId()) ? (Integer) positionStorage.get(this.catalog.getId()) + 1 : lastIndex;

		this.pager.setCurrentItem(index, false);
		// Called directly so the strip matches the starting page.
		updateBullets();
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// If the height is not exact and the 16:9 height fits, for example a width of 1600 against
		// a height limit of 1000 giving 900, the height is set to 900 and both specs become exact.
		if (heightMode != MeasureSpec.EXACTLY && widthSize * 9 / 16 < heightSize) {
			heightSize = widthSize * 9 / 16;
			widthMode = MeasureSpec.EXACTLY;
			heightMode = MeasureSpec.EXACTLY;
		} else if (widthMode != MeasureSpec.EXACTLY && heightSize * 16 / 9 <= widthSize) {
			widthSize = heightSize * 16 / 9;
			widthMode = MeasureSpec.EXACTLY;
			heightMode = MeasureSpec.EXACTLY;
		}

		super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), MeasureSpec.makeMeasureSpec(heightSize, heightMode));
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(final int position) {
		this.currentPage = position;
		updateBullets();
	}

	private void updateBullets() {
		final int pageIndex = this.pager.getCurrentItem();
		// The bullet count comes from the catalog's filtered children, not from the adapter. With
		// 0 or 1 pages the image is left as it was.
		final int numpages = this.catalog.getFilteredChildren().size();
		if (numpages > 1) {
			final Bitmap[] bullets = new Bitmap[numpages];
			for (int i = 0; i < numpages; i++) {
				// One bitmap per page, with the focus bullet at the current index, merged
				// horizontally into a single image.
				bullets[i] = this.bulletNormal;
				if (i == pageIndex) {
					bullets[i] = this.bulletFocus;
				}
			}
			this.bulletsView.setImageBitmap(ImageUtils.mergeHorizontally(bullets));
		}
	}

	public final void applyTextStyle(final ViewGroup parent) {
		if (!IxletecStyler.enabled) {
			this.titleView.setTextAppearance(this.getContext(), R.style.promo_catalog_title);
		} else {
			// Ixletec picks the "big" or "small" catalog style from isTop.
			final String subType = this.isTop ? "big" : "small";
			IxletecStyler.applyStyle(this.pager, "view", subType + " catalog", null, parent);
			IxletecStyler.applyStyle(this.titleView, "label", null, "title", this.pager);
		}
	}
}
