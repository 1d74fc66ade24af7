/*
 * Shows one catalog item as a tile with a logo, a title, an action view and an icons row, and
 * loads the logo image through Universal Image Loader. bind stores the level, position, cache flag
 * and refresh flag, then queues an ItemLoadTask on the shared TaskExecutor; it does not load the
 * logo itself. The logo request is built in onSizeChanged, from those stored fields and the
 * current size, each time the view reaches a new nonzero size. applyLayoutParams sizes and hides
 * the child views, onMeasure can force a 16:9 box, and onAttachToGroup styles the view and its
 * title.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.async.TaskExecutor;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.vini.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemView extends AbstractMediaItemView {

    protected ImageView logoView;
    protected View actionView;
    protected ViewGroup iconsContainer;

    /**
     * Read only by onMeasure; while false, the incoming measure specs are used without the 16:9
     * adjustment.
     */
    boolean keepAspectRatio = false;

    /**
     * Passed to AndroidUtility.buildDisplayOptions when the logo request is built; set by every
     * bind call.
     */
    boolean useCache;
    boolean forceRefresh = false;

    /**
     * Last nonzero size at which onSizeChanged ran its logo logic; starting at 0 means the first
     * real size always triggers a load.
     */
    int lastWidth = 0;
    int lastHeight = 0;

    // Only assets get their details loaded in the background
    static void loadAssetDetails(ItemView view, Item item) {
        if (item instanceof Asset) {
            // The task goes into slot 0 of tasks and replaces whatever was stored there.
            // Items that are not assets enqueue nothing.
            view.tasks[0] = new EntitlementCheckTask(view, item);
            TaskExecutor.getInstance().enqueue(view.tasks[0]);
        }
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_item, this);
        // Called directly so the child view fields are filled as soon as the layout has been
        // inflated into this view.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        // These fields stay null until this runs, and the other methods dereference them without
        // checks.
        logoView = (ImageView) findViewById(R.id.item_logo);
        titleView = (TextView) findViewById(R.id.item_title);
        actionView = findViewById(R.id.item_action);
        iconsContainer = (ViewGroup) findViewById(R.id.item_icons);
        super.onFinishInflate();
    }

    public void bind(BrowsePath path, Item item, CatalogLevel level, int position, boolean useCache) {
        // This overload never forces a refresh.
        bind(path, item, level, position, useCache, false);
    }

    public void bind(BrowsePath path, Item item, CatalogLevel level, int position, boolean useCache, boolean forceRefresh) {
        super.bind(path, item);
        this.level = level;
        this.position = position;
        this.useCache = useCache;
        this.forceRefresh = forceRefresh;

        // The fields above are set before the task is queued, so whatever reads them later sees
        // this bind's values.
        ItemLoadTask task = new ItemLoadTask(this, position, item);
        TaskExecutor.getInstance().enqueue(task);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a first layout at 320x180 after 0x0 loads the logo; a second change to 320x180
        // is skipped; a change to 640x360 loads again.
        if (w != 0 && h != 0 && (w != lastWidth || h != lastHeight)) {
            if (logoView.getVisibility() == View.VISIBLE) {
                ImageUrl url = null;
                // Fails for a null item, in which case url stays null and no image is requested.
                if (getMediaItem() instanceof MediaItem) {
                    int width = logoView.getLayoutParams().width;
                    int height = logoView.getLayoutParams().height;
                    // MATCH_PARENT is replaced by this view's own size; other negative values,
                    // such as WRAP_CONTENT, are passed through unchanged.
                    if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        width = getWidth();
                    }
                    if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        height = getHeight();
                    }
                    url = getMediaItem().getImageUrl(position, width, height);

                    // For action items the URL becomes the image URL cut at its last underscore
                    // plus ".png", e.g. "icons/home_320.jpg" becomes "icons/home.png"; a URL
                    // without an underscore keeps the one from getImageUrl.
                    if (getMediaItem() instanceof ActionItem && url != null && url.url != null) {
                        String apicUrl = ((ActionItem) getMediaItem()).getImage().getUrl();
                        int underscore = apicUrl.lastIndexOf("_");
                        if (underscore >= 0) {
                            url.url = apicUrl.substring(0, underscore) + ".png";
                        }
                    }
                }
                new StringBuilder().append("UpdateLogo: ImageSize: width: ").append(getWidth()).append(" height: ").append(getHeight()).toString();
                if (logoView != null && url != null) {
                    boolean isLarge;
                    // Uses the width of this whole view, not of the logo: a 400 px wide asset tile
                    // gets priority 2, a 200 px one gets 1.
                    isLarge = (getWidth() > 300) ? true : false;

                    int priority = isLarge ? 2 : 1;
                    // Action items and channels drop to priority 1 whatever their size, so a 400
                    // px channel tile also gets 1.
                    priority = (getMediaItem() instanceof ActionItem)
                            || (getMediaItem() instanceof Channel) ? 1
                            : priority;
                    // images from this host always go to the lowest priority queue
                    priority = (url.url != null && url.url
                            .startsWith("http://developer.tmsimg.com")) ? 4
                            : priority;
                    // Combines the cache flag, the URL's availability and the priority computed
                    // above into the base options that the type-specific stubs below are added to.
                    DisplayImageOptions.Builder displayOptions = AndroidUtility.buildDisplayOptions(useCache, url.available, priority);
                    // Placeholders set only the empty-URI image. Events, assets and catalogs set both images
                    // to a stub for their type; other item types set no stub. forceRefresh has an
                    // effect only for events.
                    if (getMediaItem() instanceof PlaceholderEntity) {
                        displayOptions.showImageForEmptyUri(R.drawable.stub_default);
                    } else {
                        if (getMediaItem() instanceof Event) {
                            displayOptions.showImageOnLoading(R.drawable.stub_default);
                            displayOptions.showImageForEmptyUri(R.drawable.stub_default);
                            if (forceRefresh) {
                                displayOptions.preProcessor(AndroidUtility.imageDisplayer);
                            }
                        } else if (getMediaItem() instanceof Asset) {
                            displayOptions.showImageOnLoading(R.drawable.stub_vod);
                            displayOptions.showImageForEmptyUri(R.drawable.stub_vod);
                        } else if (getMediaItem() instanceof Catalog) {
                            displayOptions.showImageOnLoading(R.drawable.stub_node_default);
                            displayOptions.showImageForEmptyUri(R.drawable.stub_node_default);
                        }
                    }
                    ImageLoader.getInstance().displayImage(url.url, logoView, displayOptions.build());
                }
            }

            // Recorded even when the logo is hidden or no URL was found, so the same size is not
            // handled twice.
            lastWidth = w;
            lastHeight = h;
        }
    }

    /**
     * Sets the layout params to the view and its children elements
     */
    public void applyLayoutParams(ViewGroup.LayoutParams root, ViewGroup.LayoutParams logo, ViewGroup.LayoutParams title, ViewGroup.LayoutParams action, ViewGroup.LayoutParams icons) {
        // A null params object hides the matching child as INVISIBLE, which keeps its space in the
        // layout. A non-null action params only sets the size and leaves the action view's
        // visibility as it was, unlike the other children, which are made VISIBLE.
        setLayoutParams(root);
        if (logo == null) {
            logoView.setVisibility(View.INVISIBLE);
        } else {
            logoView.setLayoutParams(logo);
            logoView.setVisibility(View.VISIBLE);
        }
        if (title == null) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setLayoutParams(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (action == null) {
            actionView.setVisibility(View.INVISIBLE);
        } else {
            actionView.setLayoutParams(action);
        }
        if (icons == null) {
            iconsContainer.setVisibility(View.INVISIBLE);
        } else {
            iconsContainer.setLayoutParams(icons);
            iconsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int resultModeHeight = MeasureSpec.EXACTLY;

        int modeWidth = MeasureSpec.getMode(widthSpec);
        int modeHeight = MeasureSpec.getMode(heightSpec);

        int sizeWidth = MeasureSpec.getSize(widthSpec);
        int sizeHeight = MeasureSpec.getSize(heightSpec);

        // Positive layout params sizes turn both specs into EXACTLY at those sizes; when
        // keepAspectRatio is set, these specs are replaced below, because the sizes there come
        // from the incoming specs.
        if (getLayoutParams().width > 0 && getLayoutParams().height > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY);
        }

        // Keep a 16:9 ratio based on the incoming measure specs
        if (keepAspectRatio) {

            // Example: width 320 EXACTLY and height 400 AT_MOST gives 320*9/16 = 180, so the
            // height becomes 180 EXACTLY. Integer division rounds down, so width 100 gives height
            // 56.
            if (modeHeight != MeasureSpec.EXACTLY && sizeWidth * 9 / 16 < sizeHeight) {
                sizeHeight = sizeWidth * 9 / 16;
                modeWidth = MeasureSpec.EXACTLY;
            } else if (modeWidth != MeasureSpec.EXACTLY && sizeHeight * 16 / 9 <= sizeWidth) {
                sizeWidth = sizeHeight * 16 / 9;
                modeWidth = MeasureSpec.EXACTLY;
            } else {
                // Neither side can be derived from the other, so both sizes stay as given and the
                // height keeps its incoming mode.
                resultModeHeight = modeHeight;
            }

            widthSpec = MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth);
            heightSpec = MeasureSpec.makeMeasureSpec(sizeHeight, resultModeHeight);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachToGroup(ViewGroup group) {
        super.onAttachToGroup(group);
        // Without Ixletec a fixed text appearance is used. Otherwise the view is styled first, then
        // the title, which is styled in the context of this view.
        if (!IxletecStyler.enabled) {
            titleView.setTextAppearance(getContext(), R.style.view_item_title);
        } else {
            IxletecStyler.applyStyle(this, "view", IxletecStyler.describeItem(getMediaItem()), null, group);
            IxletecStyler.applyStyle(titleView, "label", null, "title", this);
        }
    }
}
