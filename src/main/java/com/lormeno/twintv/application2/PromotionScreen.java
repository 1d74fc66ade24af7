/*
 * Activity that shows one promotion catalog as a tree of views, all built through its own
 * createView factory. onCreate resolves the page's Catalog and asks createView for the top-level
 * PromotionCatalogView. That view is bound with this screen as its factory, so nested carousels
 * and promotion items are built by the same method at lower levels. Carousel scroll positions live
 * in a static map shared by every instance. Each carousel receives the map as an extra when it is
 * built, and onPause writes the current positions into it before auto-scroll stops.
 */
package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.PromotionCatalogView;
import com.lormeno.twintv.vini.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Screen showing the promotions page.
 */
public class PromotionScreen extends TwinTVBaseActivity implements CatalogItemViewFactory {

	/**
	 * Passed to takePendingAction together with the intent; the result replaces this shared field,
	 * and a null result restarts the application.
	 */
	private static BrowsePath pageData;

	private PromotionCatalogView catalogView;

	/**
	 * Static store of carousel scroll positions, handed to each FlippingCatalogView as the
	 * positionStorage extra and refreshed in onPause.
	 */
	private static Map scrollPositions = new ConcurrentHashMap();

	private Catalog entity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyleSheet("css/screens/promotionScreen.css");
		super.onCreate(savedInstanceState);

		// Without a view handler the app is restarted and the rest of setup is skipped.
		if (AndroidUtility.isViewHandlerNotCreated()) {
			AndroidUtility.restartApplication();
			return;
		}

		pageData = takePendingAction(getIntent(), pageData);
		if (pageData == null) {
			AndroidUtility.restartApplication();
			return;
		}

		setContentView(R.layout.screen_generic);

		// Configure custom path extras for the titlebar
		pageData.getExtras().put(
			"TITLEBARSTYLE",
			Integer.valueOf(R.layout.titlebarstyle_logo));

		// pull out the Entity
		entity = (Catalog) pageData.resolveLeaf();

		// The catalog view is built and then added into the generic layout's content container.
		ViewGroup content = (ViewGroup) findViewById(R.id.content);

		// create Promotion view;
		catalogView = (PromotionCatalogView) createView(null, pageData, entity, CatalogLevel.LEVEL1CATALOG, null, content);
		content.addView(catalogView);

		// The title bar style put into the extras above is read back here to inflate the stub, so
		// the put must come first.
		ViewStub titlebarStyleHolder = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
		titlebarStyleHolder.setLayoutResource((Integer) pageData.getExtras().get("TITLEBARSTYLE"));
		titlebarStyleHolder.inflate();

		// Styling runs last, once every view, including the inflated title bar, exists.
		loadPanels(savedInstanceState);
		super.styleViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Auto-scroll runs only while the screen is resumed and is stopped again in onPause.
		catalogView.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Positions are stored before auto-scroll stops, so the shared map holds them for the next
		// time a carousel is built.
		catalogView.updateFlippingViews(scrollPositions);
		catalogView.stopAutoScroll();
	}

	@Override
	protected final void initContent() {
	}

	@Override
	public final BrowsePath getCurrentScreen() {
		return pageData;
	}

	/**
	 * Factory for each level of the page. LEVEL1CATALOG builds the page container and binds it for
	 * LEVEL2CATALOG children. LEVEL2CATALOG builds a flipping carousel bound for LEVEL2HEADER
	 * children. LEVEL2HEADER builds a single promotion item.
	 */
	@Override
	public final View createView(View vIn, BrowsePath pathIn, Item itIn, CatalogLevel lvIn, Map megaExtra, ViewGroup cont) {

		View v = null;

		switch (lvIn) {
			// container for the entire page
			case LEVEL1CATALOG:
				v = new PromotionCatalogView(this, null);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

				((PromotionCatalogView) v).bindPromotion(this, pathIn, itIn, CatalogLevel.LEVEL2CATALOG);
				break;

			// dynamic catalog rendered by the PromotionCatalogView
			// (contains flipping carousels)
			case LEVEL2CATALOG:
				v = new FlippingCatalogView(this, null);

				v.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

				// The extras map is created when absent so that the shared position store can
				// always be added to it.
				if (megaExtra == null) {
					megaExtra = new HashMap();
				}

				megaExtra.put("positionStorage", scrollPositions);

				((FlippingCatalogView) v).bind(this, pathIn, itIn, CatalogLevel.LEVEL2HEADER, megaExtra);
				((FlippingCatalogView) v).applyTextStyle(cont);

				break;

			// the promotions drawn on one of the flippingCatalogView
			case LEVEL2HEADER:
				v = new ItemView(this, null);
				((ItemView) v).bind(pathIn, itIn, CatalogLevel.LEVEL2ITEM, ItemImageType.promo, false);

				ViewGroup.LayoutParams evImageContainerLp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				RelativeLayout.LayoutParams evImageLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				);

				// The title spans the full item width along the bottom edge and is aligned to the
				// end side for the current layout direction.
				RelativeLayout.LayoutParams evTitleLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
				);
				RtlUtils.setMirroredMargins(evTitleLp, 0, 0, 0, 0);
				evTitleLp.addRule(RtlUtils.getAlignParentEndRule());
				evTitleLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				// The short description sits directly above the title on the start side.
				RelativeLayout.LayoutParams shortDescLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
				);
				shortDescLp.addRule(RtlUtils.getAlignParentStartRule());
				shortDescLp.addRule(RelativeLayout.ABOVE, R.id.item_title);

				// isTop is true only for a Boolean true stored under the isTop extra; a missing or
				// non-Boolean value gives the small bottom style.
				boolean isTop = false;
				if (megaExtra.get("isTop") instanceof Boolean && (Boolean) megaExtra.get("isTop") == true) {
					isTop = true;
				}

				// Top items use the big info background. Tablets get 24 dp and 20 dp title
				// padding, phones get 8 dp and 15 dp, and the short description gets 16 dp in its
				// last two margins.
				if (isTop) {
					((TextView) v.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_promo_big_info);
					if (DisplayUtils.isTablet()) {
						// When IxletecStyler is enabled, the text appearance is left to it. The
						// padding below is applied either way.
						if (!IxletecStyler.enabled) {
							((TextView) v.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_top_tablet);
						}

						RtlUtils.setMirroredPadding((TextView) v.findViewById(R.id.item_title), DisplayUtils.dpToPx(24), 0, 0, DisplayUtils.dpToPx(20));
					} else {
						if (!IxletecStyler.enabled) {
							((TextView) v.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_top_phone);
						}

						RtlUtils.setMirroredPadding((TextView) v.findViewById(R.id.item_title), DisplayUtils.dpToPx(8), 0, 0, DisplayUtils.dpToPx(15));
					}

					RtlUtils.setMirroredMargins(shortDescLp, 0, 0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));
				} else { // small info textview at bottom
					((TextView) v.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_promo_small_info);
					if (!IxletecStyler.enabled) {
						((TextView) v.findViewById(R.id.item_title)).setTextAppearance(this, R.style.promo_item_bottom);
					}

					// Bottom items get 8 dp title padding and 8 dp in the short description's last
					// two margins.
					RtlUtils.setMirroredPadding((TextView) v.findViewById(R.id.item_title), DisplayUtils.dpToPx(8), 0, 0, DisplayUtils.dpToPx(8));

					RtlUtils.setMirroredMargins(shortDescLp, 0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
				}

				((ItemView) v).applyLayoutParams(
					evImageContainerLp,
					evImageLp,
					evTitleLp,
					shortDescLp,
					null
				);

				((TextView) v.findViewById(R.id.item_title)).setSingleLine(true);
				((TextView) v.findViewById(R.id.item_title)).setGravity(RtlUtils.getStartGravity());

				((ItemView) v).onAttachToGroup(cont);

				break;

			// Levels other than the three above leave v null, so the method returns null.
			default:
				break;
		}


		return v;
	}

	@Override
	public final void styleViews() {
		super.styleViews();
	}

}
