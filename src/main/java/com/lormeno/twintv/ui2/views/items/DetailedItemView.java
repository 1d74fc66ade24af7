/*
 * Shows one media item in detail: a logo, a styled block of title and info text, optional
 * promotion text, a position counter and icons, inside a scroll view. bind picks the image type,
 * rebuilds the shared template labels when the style name changes, shows a loading string and
 * queues a DetailedItemTask. The text setters style their spans either from those template labels
 * or from fixed styles. onSizeChanged loads the logo once a new nonzero size is known, and
 * onMeasure fixes the width and height. dispatchTouchEvent decides, per gesture, whether the
 * parent may take the touch away from the scroll view.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.async.TaskExecutor;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.vini.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AbstractMediaItemView} subclass that shows detail info and image for a media item.
 */
public class DetailedItemView extends AbstractMediaItemView implements NotificationListener {

    private static final Canvas scratchCanvas = new Canvas();

    /**
     * Template labels shared by every instance. When IxletecStyler is enabled, setPositionText,
     * setInfoText and setPromotionText copy their appearance into spans, so those methods expect
     * bind to have run first.
     */
    static TextView   labelTitleView;
    static TextView   labelSubtitleView;
    /**
     * Together with labelTitleView and labelSubtitleView, these are assigned in one place only:
     * bind, when the style name differs from cachedThemeName.
     */
    static TextView   labelNormalView;
    /**
     * Starts null, so the first bind always builds the template labels.
     */
    private static String cachedThemeName = null;

    /**
     * Set from getItemWidth in onMeasure. dispatchDraw schedules its refresh only once this is
     * nonzero, which means after the first measure pass.
     */
    private int measuredWidth;
    /**
     * Private and set only in dispatchDraw, so each instance posts at most one
     * DetailedItemRefreshRunnable.
     */
    private boolean drawScheduled;

    /**
     * Chooses the promo layout in the second constructor, the promo image type in bind, and the
     * 16:9 item-width logo size in onSizeChanged.
     */
    public boolean isPromo = false;

    protected ScrollView scrollView;

    protected TextView infoView;

    protected ImageView logoView;

    protected TextView positionView;

    protected LinearLayout iconsLayout;

    protected View buttonsView;
    protected View buttonView;
    protected View actionView;

    protected TextView promotionInfoView;
    protected ImageView promotionDividerView;

    private int lastState = -1;
    int imageType;
    /**
     * Holds where the current gesture started, in this view's coordinates. dispatchTouchEvent sets
     * it on ACTION_DOWN and resets both values to 0 on ACTION_UP.
     */
    float touchStartX = 0;
    float touchStartY = 0;

    public DetailedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view, then onFinishInflate is called directly so the
        // child fields are looked up right after inflation.
        View.inflate(context, R.layout.view_detailed, this);
        onFinishInflate();
    }

    public DetailedItemView(Context context, boolean isPromo) {
        super(context, null);
        this.isPromo = isPromo;

        // The promo layout is used only on tablets or in portrait. A phone in landscape gets
        // view_detailed even when isPromo is true, and that layout's promotion views may then be
        // absent, which applyLayoutParams checks for.
        if(DisplayUtils.isTablet() || !DisplayUtils.isLandscape()) {
            if(isPromo) {
                View.inflate(context, R.layout.view_detailed_promo, this);
            } else {
                View.inflate(context, R.layout.view_detailed, this);
            }
        } else {
            View.inflate(context, R.layout.view_detailed, this);
        }
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup can return null if the inflated layout lacks that id. positionView,
        // promotionInfoView and promotionDividerView are null-checked later for that reason.
        scrollView = (ScrollView) findViewById(R.id.item_scrollview);

        infoView = (TextView) findViewById(R.id.item_info);

        logoView = (ImageView) findViewById(R.id.item_logo);

        positionView  = (TextView)   findViewById(R.id.item_position);

        iconsLayout = (LinearLayout) findViewById(R.id.item_icons);

        buttonsView    = findViewById(R.id.item_buttons);
        buttonView     = findViewById(R.id.item_button);
        actionView     = findViewById(R.id.item_action);
        promotionInfoView = (TextView) findViewById(R.id.item_promotion_info);
        promotionDividerView = (ImageView) findViewById(R.id.item_promotion_divider);
    }

    /**
     * imageType is only read later, when onSizeChanged loads the logo, so setting it after
     * super.bind is enough.
     */
    public void bind(BrowsePath parentPath, Item group, CatalogLevel catalogLevel) {
        super.bind(parentPath, group);
        if(isPromo) {
            imageType = ItemImageType.promo;
        } else {
            imageType = ItemImageType.primary;
        }


        final Context context = getContext();
        if (!IxletecStyler.getCurrentStyle().equals(cachedThemeName)) {
            cachedThemeName = IxletecStyler.getCurrentStyle();

            // The three labels are parented to a throwaway RelativeLayout, which is itself styled
            // as "detail" plus the described item. Each label style is then resolved with that
            // layout as context. The templates are built from whichever item is being bound when
            // the style changes, and later instances reuse them.
            final ViewGroup tempView = new RelativeLayout(context);
            final TextView  labelTitle = new TextView(context);
            final TextView  labelSubtitle = new TextView(context);
            final TextView  labelNormal = new TextView(context);

            tempView.addView(labelTitle);
            tempView.addView(labelSubtitle);
            tempView.addView(labelNormal);

            IxletecStyler.applyStyle(tempView, "view", "detail " + IxletecStyler.describeItem(getMediaItem()), null, null);
            IxletecStyler.applyStyle(labelTitle, "label", null, "title", tempView);
            IxletecStyler.applyStyle(labelSubtitle, "label", "subtitle", null, tempView);
            IxletecStyler.applyStyle(labelNormal, "label", "normal", null, tempView);

            labelTitleView = labelTitle;
            labelSubtitleView = labelSubtitle;
            labelNormalView = labelNormal;
        }

        // Shows the loading string at once. The queued DetailedItemTask then works on this view
        // and the group off the bind call.
        infoView.setText(ApplicationSettings.getString(UiString.genLoading));

        DetailedItemTask task= new DetailedItemTask(this, group);
        TaskExecutor.getInstance().enqueue(task);
    }

    protected final void setPositionText(int positionInList, int sizeOfList)
    {
        //only when there is a position view
        if(null == positionView) {
            return;
        }

        ZWTextAppearanceSpan positionSpanAppearance;

        if(!IxletecStyler.enabled) {
            // The span is built either from a fixed style resource or by copying the shared normal
            // template label. The copy relies on bind having built the template at least once.
            positionSpanAppearance = new ZWTextAppearanceSpan(getContext(), R.style.s22_normal_white);
        } else {
            positionSpanAppearance = new ZWTextAppearanceSpan(labelNormalView);
        }

        // Formats the counter as "(position/size)". For example, position 3 in a list of 10 gives
        // "(3/10)".
        StringBuilder positionInListString = new StringBuilder();
        positionInListString.append("(");
        positionInListString.append(positionInList);
        positionInListString.append("/");
        positionInListString.append(sizeOfList);
        positionInListString.append(")");

        SpannableString positionString = new SpannableString(positionInListString.toString());
        positionString.setSpan(positionSpanAppearance, 0, positionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        positionView.setText(positionString);
    }

    protected void startLoading() {
        // Starts a DetailedItemInfoTask with no arguments for this view.
        new DetailedItemInfoTask(DetailedItemView.this).execute(new String[0]);
    }

    /**
     * Each element is cast to Drawable, so the list must hold only drawables. An empty list hides
     * the row.
     */
    protected final void setIcons(List icons) {
        iconsLayout.removeAllViews();
        if(icons.size() > 0) {
            iconsLayout.setVisibility(VISIBLE);
        } else {
            iconsLayout.setVisibility(GONE);
        }
        for(Object draw : icons) {
            ImageView imgView = new ImageView(getContext());
            imgView.setImageDrawable((Drawable) draw);
            // Adds a 5dp gap on the start side of each icon, mirrored for right-to-left layouts.
            RtlUtils.setMirroredPadding(imgView, DisplayUtils.dpToPx(5), 0, 0, 0);
            if(RtlUtils.isRightToLeft()) {
                // In right-to-left layouts icons are appended. Otherwise each one is inserted at
                // index 0, so a list [a, b, c] appears as c, b, a.
                iconsLayout.addView(imgView);
            } else {
                iconsLayout.addView(imgView, 0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children, including the scroll view, see the event first. Their result is returned
        // unchanged, and the rest of the method only adjusts parent interception.
        boolean eventConsumed = super.dispatchTouchEvent(ev);
        boolean tabSwipe = false;
        int scrollDirection = 0;
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
            touchStartY = ev.getY();
        }
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            float currX = ev.getX();
            float currY = ev.getY();
            // Counts as horizontal when dx² > 2·dy², roughly within 35° of horizontal. For
            // example, dx 30 and dy 10 gives 900 > 200, so it is a tab swipe.
            if(((currX - touchStartX) * (currX - touchStartX)) > (2 * (currY - touchStartY) * (currY - touchStartY)) ) {
                tabSwipe = true;
            }
        }
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            touchStartX = 0;
            touchStartY = 0;
        }
        //if horizontal tab swipe, we have to alow father to intercept
        if(tabSwipe) {
            //allow intercept
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                //on touch down the parent may intercept
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            //check if scrolling up or down
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartX = ev.getX();
                touchStartY = ev.getY();
            }
            if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                float currX = ev.getX();
                float currY = ev.getY();
                // Counts as vertical when dy² > 2·dx². A finger moving down (currY greater than
                // the start) gives -1, meaning the content would scroll toward its top. A finger
                // moving up gives 1.
                if(((currY - touchStartY) * (currY - touchStartY)) > ( 2 * (currX - touchStartX) * (currX - touchStartX)) ) {
                    if(currY > touchStartY) {
                        //scrolling up
                        scrollDirection = -1;
                    } else if(currY < touchStartY) {
                        //scrolling down
                        scrollDirection = 1;
                    }
                }
            }
            if(ev.getAction() == MotionEvent.ACTION_UP) {
                touchStartX = 0;
                touchStartY = 0;
            }
            int touchX = (int) ev.getX();
            int touchY = (int) ev.getY();
            //check if the scroll view was hit
            if(eventConsumed) {

                // getDrawingRect is in the scroll view's own scrolled coordinates. It is mapped
                // into this view's coordinates so it can be compared with the event position.
                Rect hitRect = new Rect();
                scrollView.getDrawingRect(hitRect);

                this.offsetDescendantRectToMyCoords(scrollView, hitRect);
                boolean scrollViewHit = hitRect.contains(touchX, touchY);

                // The last child of the scroll view is its content. Its bottom minus (height +
                // scrollY) is the distance left to scroll down.
                View childScrollView = scrollView.getChildAt(scrollView.getChildCount() - 1);

                if(scrollViewHit) {
                    // The parent is blocked from intercepting only while the scroll view can still
                    // move in the gesture's direction. That means not at the bottom when scrolling
                    // down, and scrollY not 0 when scrolling up. At either end the parent keeps
                    // its last permission.
                    if(scrollDirection > 0 && childScrollView.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) != 0) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if(scrollDirection < 0 && scrollView.getScrollY() != 0 ) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        }
        return eventConsumed;
    }

    /** Sets the info text to the resolved title followed by the given texts. */
    final void setInfoText(String infoLabel, String infoText)
    {
        // The item title can hold variables. They are resolved against the current node of the
        // browse path before display.
        String title = getMediaItem().getTitle().toString();
        String variableResolvedTitle = VariableParser.resolveVariables(title, browsePath.getCurrentNode());

        // A label or text of fewer than two characters counts as absent. For example, "A" is
        // dropped and "AB" is shown.
        boolean hasInfoLabel = (infoLabel != null) && (infoLabel.length() > 1);
        boolean hasInfoText = (infoText != null) && (infoText.length() > 1);

        ZWTextAppearanceSpan titleSpanAppearance;
        ZWTextAppearanceSpan infoLabelSpanAppearance;
        ZWTextAppearanceSpan infoTextSpanAppearance;

        if(!IxletecStyler.enabled) {
            titleSpanAppearance = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title);
            infoLabelSpanAppearance = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
            infoTextSpanAppearance = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
        } else {
            titleSpanAppearance = new ZWTextAppearanceSpan(labelTitleView);
            infoLabelSpanAppearance = new ZWTextAppearanceSpan(labelNormalView);
            infoTextSpanAppearance = new ZWTextAppearanceSpan(labelNormalView);
        }

        // Each part is followed by a blank line. The title is always present, and absent parts
        // become empty strings that add nothing to the concatenation.
        SpannableString titleString = new SpannableString(variableResolvedTitle+"\n\n");
        SpannableString infoLabelString = new SpannableString((hasInfoLabel ? infoLabel + "\n\n" : ""));
        SpannableString infoTextString = new SpannableString((hasInfoText ? infoText + "\n\n" : ""));

        titleString.setSpan(  titleSpanAppearance,     0, titleString.length(),     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoLabelString.setSpan(infoLabelSpanAppearance, 0, infoLabelString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTextString.setSpan(infoTextSpanAppearance,  0, infoTextString.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoView.setText(TextUtils.concat(titleString, infoLabelString, infoTextString));
    }

    protected final void setPromotionText(String infoLabel, String infoText, String infoTimeLabel)
    {
        // Uses the same two-character minimum as setInfoText. The label is styled like a title and
        // the text like normal copy.
        boolean hasInfoLabel = (infoLabel != null) && (infoLabel.length() > 1);
        boolean hasInfoText = (infoText != null) && (infoText.length() > 1);

        ZWTextAppearanceSpan infoLabelSpanAppearance;
        ZWTextAppearanceSpan infoTextSpanAppearance;

        if(!IxletecStyler.enabled) {
            infoLabelSpanAppearance = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title);
            infoTextSpanAppearance = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
        } else {
            infoLabelSpanAppearance = new ZWTextAppearanceSpan(labelTitleView);
            infoTextSpanAppearance = new ZWTextAppearanceSpan(labelNormalView);
        }

        SpannableString infoLabelString = new SpannableString((hasInfoLabel ? infoLabel + "\n\n" : ""));
        SpannableString infoTextString = new SpannableString((hasInfoText ? infoText + "\n\n" : ""));

        infoLabelString.setSpan(infoLabelSpanAppearance, 0, infoLabelString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTextString.setSpan(infoTextSpanAppearance,  0, infoTextString.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence fullPromotionText = TextUtils.concat(infoLabelString, infoTextString);
        // Each part that is present ends in "\n\n" and has at least two characters, so the total
        // is either 0 or at least 4. The test therefore means "at least one part is present".
        if(fullPromotionText.length() > 2) {
            promotionInfoView.setText(fullPromotionText);
            promotionInfoView.setVisibility(VISIBLE);
            // The info view and divider stay visible only when the time label has at least two
            // characters. Otherwise the promotion text stands alone.
            if(infoView.getText() != null && infoTimeLabel.length() > 1) {
                infoView.setVisibility(VISIBLE);
                promotionDividerView.setVisibility(VISIBLE);
            } else {
                promotionDividerView.setVisibility(GONE);
                infoView.setVisibility(GONE);
            }
        } else {
            promotionInfoView.setVisibility(GONE);
            promotionDividerView.setVisibility(GONE);
        }

    }

    /**
     * The last size a logo load was attempted for, so repeated size callbacks with the same size
     * do not reload the image.
     */
    int lastWidth = 0;
    int lastHeight = 0;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, and so is a size equal to the last one handled.
        if(w != 0 && h != 0 && (w != lastWidth || h != lastHeight)) {
            ImageUrl logoImageUrl = null;
            if(isPromo) {
                // Promo images are requested at 16:9 for the item width. For example, a width of
                // 1600 gives a height of 1600*9/16 = 900.
                logoImageUrl = getMediaItem().getImageUrl(imageType, getItemWidth(), ((getItemWidth()) * 9) / 16);
            } else if(getMediaItem() instanceof MediaItem) {
                logoImageUrl = getMediaItem().getImageUrl(imageType, (int)getContext().getResources().getDimension(R.dimen.itemview_image_width), (int)getContext().getResources().getDimension(R.dimen.itemview_image_height));
            }
            if (logoImageUrl != null) {
                // The stub drawables chosen below depend on the item's runtime type. Event items
                // get the shared image pre-processor instead of a stub.
                DisplayImageOptions.Builder logoOptions = AndroidUtility.buildDisplayOptions(true, logoImageUrl.available, 1);
                if (logoView != null) {
                    if(getMediaItem() instanceof Asset) {
                        logoOptions.showImageOnLoading(R.drawable.stub_vod);
                        logoOptions.showImageForEmptyUri(R.drawable.stub_vod);
                    } else if(getMediaItem() instanceof Catalog) {
                        logoOptions.showImageOnLoading(R.drawable.stub_node_default);
                        logoOptions.showImageForEmptyUri(R.drawable.stub_node_default);
                    } else if(getMediaItem() instanceof Event) {
                        logoOptions.preProcessor(AndroidUtility.imageDisplayer);
                    }
                    ImageLoader.getInstance().displayImage(logoImageUrl.url, logoView, logoOptions.build());
                }
            }
            // The size is recorded even when no URL was found, so the same size is not tried
            // again.
            lastWidth = w;
            lastHeight = h;
        }

    }

    @Override
    public final MediaItem getMediaItem() {
        // A list wrapper is unwrapped here, so every caller in this class, including the styling
        // and the age-rating lookup, sees the wrapped item.
        if(super.getMediaItem() instanceof com.lormeno.twintv.data2.content.AssetListItem) {
            return ((com.lormeno.twintv.data2.content.AssetListItem) super.getMediaItem()).getWrappedItem();
        }
        return super.getMediaItem();
    }

    /** Applies the given layout parameters to this view and its child views. */
    public final void applyLayoutParams(
            ViewGroup.LayoutParams rootParams, ViewGroup.LayoutParams iconsParams,
            ViewGroup.LayoutParams logoParams, ViewGroup.LayoutParams buttonsParams,
            ViewGroup.LayoutParams buttonParams, ViewGroup.LayoutParams actionParams,
            ViewGroup.LayoutParams infoParams, ViewGroup.LayoutParams detailParams, ViewGroup.LayoutParams promoInfoParams, ViewGroup.LayoutParams promoDividerParams,
            ViewGroup.LayoutParams othersParams
    ) {
        // A null params argument hides that child. For the buttons, button and action views, a
        // non-null argument only replaces the layout params and leaves their visibility unchanged.
        setLayoutParams(rootParams);

        if(iconsParams == null) {
            iconsLayout.setVisibility(GONE);
        } else {
            iconsLayout.setLayoutParams(iconsParams);
            iconsLayout.setVisibility(VISIBLE);
        }

        if(logoParams != null) {
            logoView.setLayoutParams(logoParams);
            logoView.setVisibility(VISIBLE);
        } else {
            logoView.setVisibility(GONE);
        }

        if(buttonsParams == null) {
            buttonsView.setVisibility(GONE);
        } else {
            buttonsView.setLayoutParams(buttonsParams);
        }

        if(buttonParams == null) {
            buttonView.setVisibility(GONE);
        } else {
            buttonView.setLayoutParams(buttonParams);
        }

        if(actionParams == null) {
            actionView.setVisibility(GONE);
        } else {
            actionView.setLayoutParams(actionParams);
        }

        infoView.setLayoutParams(infoParams);
        infoView.setVisibility(VISIBLE);

        scrollView.setLayoutParams(detailParams);
        scrollView.setVisibility(VISIBLE);

        // The promotion views are present only in the promo layout, so they are touched only when
        // both exist.
        if(promotionInfoView != null && promotionDividerView != null) {
            if(promoInfoParams == null) {
                promotionInfoView.setVisibility(GONE);
            } else {
                promotionInfoView.setLayoutParams(promoInfoParams);
                promotionInfoView.setVisibility(VISIBLE);
            }
            if(promoDividerParams == null) {
                promotionDividerView.setVisibility(GONE);
            } else {
                promotionDividerView.setLayoutParams(promoDividerParams);
                promotionDividerView.setVisibility(VISIBLE);
            }
        }

        // othersParams controls only the position counter.
        if(othersParams == null) {
            positionView.setVisibility(GONE);
        } else {
            positionView.setLayoutParams(othersParams);
            positionView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // The values taken from the specs are replaced below. Width comes from getItemWidth and
        // height from the parent's current height, both passed on as EXACTLY.
        measuredWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        measuredWidth = getItemWidth();
        measuredHeight = ((View)getParent()).getHeight();

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(measuredWidth,  MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        );
    }

    /**
     * Screen width minus the left and right dimension insets. It reads the current activity's
     * resources, so it needs a current activity to exist.
     */
    public static int getItemWidth() {
        int itemWidth;
        if(DisplayUtils.isTablet()) {
            itemWidth = DisplayUtils.getScreenWidth()
                - (int)AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.voddummyview_widthleft)
                - (int)AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.voddummyview_widthright);
        } else {
            itemWidth = DisplayUtils.getScreenWidth()
                    - (int)AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.voddummyview_widthleft)
                    - (int)AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.voddummyview_widthright);
        }
        return itemWidth;
    }

    public List getAgeRatingIcons() {
        final int[] icons = new int[] {
                R.drawable.icon_info_age_rating_01,
                R.drawable.icon_info_age_rating_02,
                R.drawable.icon_info_age_rating_03,
                R.drawable.icon_info_age_rating_04,
                R.drawable.icon_info_age_rating_05,
                R.drawable.icon_info_age_rating_06,
                R.drawable.icon_info_age_rating_07,
                R.drawable.icon_info_age_rating_08,
                R.drawable.icon_info_age_rating_09,
                R.drawable.icon_info_age_rating_10,
                R.drawable.icon_info_age_rating_11,
                R.drawable.icon_info_age_rating_12,
                R.drawable.icon_info_age_rating_13,
                R.drawable.icon_info_age_rating_14,
                R.drawable.icon_info_age_rating_15,
                R.drawable.icon_info_age_rating_16,
                R.drawable.icon_info_age_rating_17,
                R.drawable.icon_info_age_rating_18,
                R.drawable.icon_info_age_rating_19,
                R.drawable.icon_info_age_rating_20,
                R.drawable.icon_info_age_rating_21
        };
        List ageRatings = new ArrayList<>();
        Context context = AndroidUtility.getAppContext();
        Resources resources = context.getResources();

        // Only states above 3 produce an icon. State n maps to icons[n - 1], so state 5 picks
        // icon_info_age_rating_05. Lower states return an empty list.
        if(getMediaItem().getState() > 3) {
            ageRatings.add(resources.getDrawable(icons[getMediaItem().getState() - 1]));
        }

        return ageRatings;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The first draw after a nonzero measure posts a refresh runnable with no delay, so it
        // runs on a later pass of the view's message queue.
        if (measuredWidth != 0 && !drawScheduled) {
            drawScheduled = true;
            final Runnable redraw = new DetailedItemRefreshRunnable(this);
            postDelayed(redraw, 0);
        }
    }

    @Override
    public boolean onNotification(Notification notification) {
        // No notification is handled here, and returning false reports that.
        return false;
    }

    @Override
    public void onAttachToGroup(ViewGroup vg) {
        super.onAttachToGroup(vg);
        // Aligns the info text to the start side for the current text direction.
        infoView.setGravity(RtlUtils.getStartGravity());
    }
}
