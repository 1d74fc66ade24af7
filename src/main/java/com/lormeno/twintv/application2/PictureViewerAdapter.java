/*
 * Pager adapter over a list of image URL strings. For each requested page it creates a padded
 * ImageView and asks Universal Image Loader to display that URL. It adds the view to the pager and
 * returns the view itself as the page key. destroyItem removes that view again.
 */
package com.lormeno.twintv.application2;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;

import java.util.List;
import java.util.Map;

/**
 * Creates and tears down the views for the
 * <code>ViewPager</code> the PictureViewer uses.
 *
 */
final class PictureViewerAdapter extends PagerAdapter {
	
	final PictureViewerScreen screen;
	BrowsePath currentItem = null;
	List items;
	Map views;

  public PictureViewerAdapter(PictureViewerScreen screen, List items) {
  	super();
    
    this.screen = screen;
    this.items = items;
    this.views = null;
  }
  
  @Override
  public final int getCount() {
      return items.size();
  }
  
  @Override
  public final boolean isViewFromObject(View view, Object object) {
      // Pages are keyed by their own view, so identity comparison is enough.
      return view == object;
  }
 
  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
	  // In right-to-left layouts with 5 items, page 0 shows item 4 and page 4 shows item 0.
	  int totalItems = items.size();
	  
	  // In right-to-left layouts the pages are shown in reverse order.
	  int finalPosition = RtlUtils.isRightToLeft() ? totalItems - position - 1 : position;
	  
	  ImageView picture = new ImageView(AndroidUtility.getCurrentActivity());
	  ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	  // Adds 4 dp of padding on every side.
	  picture.setPadding(DisplayUtils.dpToPx(4), 
			  DisplayUtils.dpToPx(4), 
			  DisplayUtils.dpToPx(4), 
			  DisplayUtils.dpToPx(4));  

	  picture.setLayoutParams(lp);
	  // Items must be Strings because each one is cast before becoming an ImageUrl.
	  ImageUrl hqUrl = new ImageUrl((String)items.get(finalPosition), true);
	  // The display options depend on whether the high-quality URL is available.
	  DisplayImageOptions.Builder options = AndroidUtility.buildDisplayOptions(false, hqUrl.available, 1);
	  ImageLoader.getInstance().displayImage(hqUrl.url, picture, options.build());

	  ((ViewPager) container).addView(picture);
	  // The returned view is the key that isViewFromObject and destroyItem receive.
	  return picture;
  }
 
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
	  ((ViewPager) container).removeView((View) object);
  }
}
