/*
 * Shows one help item as a title, a WebView page and a grid of tappable image thumbnails. bind
 * loads the page either from the item's URL, after placeholders are replaced through
 * getVariableValue, or from the item's inline text as HTML, then calls onSizeChanged itself so the
 * thumbnails are rebuilt. onSizeChanged lays the item's images out in rows of up to four, loads
 * each one through ImageLoader with a down-sampling factor chosen by image count, and tags each
 * thumbnail with its index. onClick turns a tapped thumbnail into a picture-viewer launch carrying
 * every resolved image URL and the tapped index. The bound item is cast to ProductGroup
 * throughout, so only ProductGroup items can be shown.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.PictureViewerScreen;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.LanguageCodes;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.vini.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VariableResolver so it can pass itself to VariableParser.resolveVariables when
 * building page and image URLs.
 */
public class DetailedHelpItemView extends AbstractMediaItemView implements VariableResolver {
    protected TextView titleView;
    protected WebView webView;
    protected LinearLayout imagesLayout;
    protected ImageView lastImageView;

    /**
     * Width and height the thumbnails were last built for; 0 means they have not been built for
     * the current item.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Number of products found by the last thumbnail build, used to pick the down-sampling factor.
     */
    private int imageCount = 0;

    /**
     * Set to true by either branch of bind once a page load has started.
     */
    boolean htmlLoaded = false;

    /**
     * A single client instance, created with this view, is set on the WebView by every bind.
     */
    private WebViewClient webClient = new HelpWebViewClient(this);

    public DetailedHelpItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View.inflate(context, R.layout.view_helpitem_detailed, this);
        // Calls onFinishInflate directly so the child view fields are set as soon as the layout is
        // inflated, before any bind call.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        // findViewById returns null for an id missing from view_helpitem_detailed, which would
        // leave the matching field null.
        titleView = (TextView) findViewById(R.id.item_title);
        webView = (WebView) findViewById(R.id.page_helpitem);
        imagesLayout = (LinearLayout) findViewById(R.id.page_helpitem_images);

        super.onFinishInflate();
    }

    @Override
    public final void bind(BrowsePath browsePath, Item item) {
        // After the base bind, the item is cast to ProductGroup, so any other Item type throws
        // ClassCastException here.
        super.bind(browsePath, item);

        // Clearing cache and history keeps the previous item's pages out of the cache and the back
        // list.
        webView.clearCache(true);
        webView.clearHistory();

        // A non-null, non-empty URL takes the URL branch; otherwise the item's text value is
        // rendered directly as HTML.
        if(((ProductGroup)item).getUrl() != null && ((ProductGroup)item).getUrl().length() > 0) {
            // Placeholders in the URL are filled in through getVariableValue, for example with the
            // profile's language code.
            String url = VariableParser.resolveVariables(((ProductGroup)item).getUrl(), this);

            webView.setWebViewClient(webClient);
            // resumeTimers applies to every WebView in the process, not only this one.
            webView.resumeTimers();


            // The blank page is loaded first so the previous item's page is replaced before the
            // new URL loads.
            webView.loadUrl("about:blank");
            webView.loadUrl(url);

            htmlLoaded = true;
        }
        else {
            webView.setWebViewClient(webClient);
            webView.resumeTimers();

            webView.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "utf-8", null);
            // The text value is loaded as UTF-8 HTML, after an empty document has cleared the
            // previous content.
            webView.loadDataWithBaseURL("fake-url", ((ProductGroup) item).getTextValue(), "text/html", "utf-8", null);

            htmlLoaded = true;
        }

        // Alpha 1 of 255 makes the white background almost fully transparent, so the layout behind
        // shows through.
        webView.setBackgroundColor(Color.argb(1, 255, 255, 255));

        // Rebuilds the thumbnails for the new item even when the view size stays the same.
        lastWidth = 0;
        lastHeight = 0;
        // Passing the current size as both new and old triggers a rebuild, because lastWidth is
        // now 0; if the view is not yet measured (width or height 0) nothing is built until a real
        // size arrives.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Relies on every clicked ImageView carrying the Integer index tag set in onSizeChanged;
        // other clicks are handled only by the base class.
        if(view instanceof ImageView) {
            int selectedIndex = (Integer) view.getTag();

            Intent intent = new Intent(getContext(), PictureViewerScreen.class);

            Bundle bundle = new Bundle();

            // The browse path for the viewer is stored under this fresh action id before the
            // activity starts.
            int nextActionId = TwinTVBaseActivity.nextActionId();

            BrowsePath nextScreen = new BrowsePath(this.browsePath, true);
            nextScreen.setChanged(false);

            ArrayList<String> photosList = new ArrayList<>();

            // Every product is cast to Image, so a non-Image product throws here; URLs are added
            // in product order, so list positions match thumbnail tags.
            List photos = ((ProductGroup)getMediaItem()).getProducts();

            if(photos != null && photos.size() > 0) {
                for(int i = 0; i  < photos.size(); i++) {
                    photosList.add(VariableParser.resolveVariables(((Image) photos.get(i)).getUrl(), this));
                }
            }

            bundle.putStringArrayList("imageList", photosList);
            // selectedIndex points into imageList because both follow the product order.
            bundle.putInt("selectedIndex", selectedIndex);
            intent.putExtras(bundle);

            TwinTVBaseActivity.putPendingAction(nextActionId, nextScreen);

            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilds only for a non-zero size that differs from the last build, so repeated layout
        // passes at the same size keep the existing thumbnails.
        if(w != 0 && h != 0 && (lastWidth != w || lastHeight != h)) {
            imagesLayout.removeAllViews();

            List items = ((ProductGroup)getMediaItem()).getProducts();

            // Only the first product is checked for being an Image; the later ones are cast
            // without a check further down.
            if(items != null && items.size() > 0 && items.get(0) instanceof Image) {
                imageCount = (int)items.size();

                // Images are laid out in rows of at most four
                LinearLayout parentLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parentLayout.setLayoutParams(layoutParams);
                // Only the first row gets this padding; rows created inside the loop are set up
                // without it.
                parentLayout.setPadding(0, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4));
                parentLayout.setGravity(Gravity.LEFT);
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);

                for(int i = 0; i < items.size(); i++) {
                    if(i > 0) {
                        // A new row starts at indexes 4, 8, 12 and so on; for example 10 images
                        // give rows of 4, 4 and 2.
                        if(i % 4 == 0) {
                            imagesLayout.addView(parentLayout);

                            parentLayout = new LinearLayout(getContext());
                            parentLayout.setLayoutParams(layoutParams);
                            parentLayout.setGravity(Gravity.LEFT);
                            parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                        }
                    }

                    lastImageView = new ImageView(getContext());

                    // The column count is min(size, 4) for every row, so a shorter last row keeps
                    // the same thumbnail size as the full rows.
                    int maxColumns = items.size() > 4 ? 4 : items.size();

                    // 16:9 thumbnails sized to fill the row width
                    int imageWidth = (w - (maxColumns * DisplayUtils.dpToPx(4))) / maxColumns;
                    // Example: w = 1000 and 4 dp = 8 px give width (1000 - 32) / 4 = 242 and
                    // height (242 / 16) * 9 = 15 * 9 = 135, since integer division truncates
                    // before the multiply.
                    int imageHeight = (imageWidth / 16) * 9;

                    ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) new ViewGroup.LayoutParams(imageWidth, imageHeight);
                    lastImageView.setPadding(DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4), 0);
                    lastImageView.setLayoutParams(lp);

                    Image item = (Image) items.get(i);

                    if (lastImageView.getVisibility() == View.VISIBLE)
                    {
                        int displayWidth = lastImageView.getLayoutParams().width;
                        int displayHeight = lastImageView.getLayoutParams().height;

                        if (displayWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                            displayWidth = getWidth();
                        }

                        if (displayHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                            displayHeight = getHeight();
                        }

                        // The image URL is resolved through getVariableValue before it is wrapped.
                        ImageUrl urlData = new ImageUrl(VariableParser.resolveVariables(item.getUrl(), this), true);

                        if (lastImageView != null)
                        {
                            // Sample down more when many images are shown
                            int sampling = 1;

                            // imageCount / 4 > 1 holds from 8 images up, so 8 images give sampling
                            // 4, 5 images give 5 / 4 = 1 and so sampling 2, and a single image
                            // keeps sampling 1.
                            if (imageCount > 0 && (imageCount / 4) > 1) {
                                sampling = 4;
                            }
                            else if (imageCount > 1) {
                                sampling = 2;
                            }

                            DisplayImageOptions.Builder displayOptions = AndroidUtility.buildDisplayOptions(false, urlData.available, sampling);

                            // ImageLoader loads asynchronously and fills the thumbnail when the
                            // image is ready.
                            ImageLoader.getInstance().displayImage(urlData.url, lastImageView, displayOptions.build());
                        }

                    }


                    // The tag is the product index that onClick reads back as selectedIndex.
                    lastImageView.setTag(i);
                    lastImageView.setOnClickListener(this);

                    parentLayout.addView(lastImageView);
                }

                // The last row is attached after the loop, because rows are only attached inside
                // the loop when the next row starts.
                imagesLayout.addView(parentLayout);
            }

            // The size is recorded even when there are no images, so nothing is rebuilt until the
            // size changes or a new item is bound.
            lastWidth = w;
            lastHeight = h;
        }
    }

    // Converts the profile's language code to the code format named by the variable
    @Override
    public String getVariableValue(String variable) {
        // Assumes the session has a profile; its stored code is returned unchanged for any
        // variable name not matched below.
        String databaseLanguageCode = SessionData.getInstance().getProfile().getLanguage();

        // Each branch converts from the other three code formats in turn to the target format;
        // LANGUAGE_CODE yields the same ISO 639-3 form as LANG_ISO639_3.
        if("LANGUAGE_CODE".equals(variable) || "LANG_ISO639_3".equals(variable)) {
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_1, LanguageCodes.ISO639_3);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_2T, LanguageCodes.ISO639_3);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_2B, LanguageCodes.ISO639_3);
        }
        else if("LANG_ISO639_1".equals(variable)) {
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_2T, LanguageCodes.ISO639_1);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_2B, LanguageCodes.ISO639_1);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_3, LanguageCodes.ISO639_1);
        }
        else if("LANG_ISO639_2T".equals(variable)) {
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2T);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_2B, LanguageCodes.ISO639_2T);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_3, LanguageCodes.ISO639_2T);
        }
        else if("LANG_ISO639_2B".equals(variable)) {
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2B);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_2T, LanguageCodes.ISO639_2B);
            databaseLanguageCode = NetworkUtils.convertLanguageCode(databaseLanguageCode, LanguageCodes.ISO639_3, LanguageCodes.ISO639_2B);
        }

        return databaseLanguageCode;
    }
}
