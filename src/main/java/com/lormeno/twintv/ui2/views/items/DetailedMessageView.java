/*
 * Shows one message in detail: a title, a date, an info text and a 16:9 image inside a scroll
 * view. bind treats the item as a Reminder, marks it read, stores it through the first registered
 * message interface and logs a "MessageRead" action with the message id. onAttachToGroup styles
 * the three labels, and onSizeChanged loads the image once a new nonzero size is known. The
 * package-private static helpers let other classes in the package start loading and set the texts.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.vini.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An {@link AbstractMediaItemView} subclass that shows the details and image of a message.
 */
public class DetailedMessageView extends AbstractMediaItemView{

    private static final Canvas scratchCanvas = new Canvas();

    private int measuredWidth;
    private boolean drawScheduled;
    int imageType;

    protected TextView titleView;
    protected TextView infoView;
    protected TextView dateView;
    protected TextView positionView;

    protected ImageView logoView;

    protected ScrollView scrollView;

    protected View buttonsView;
    protected View buttonView;
    protected View actionView;

    static void startLoading(DetailedMessageView view) {
        // Runs a DetailedMessageTask for the view with no arguments.
        new DetailedMessageTask(view).execute(new String[0]);
    }

    /** Sets the title, info and date texts when the views are present. */
    static void setTexts(DetailedMessageView view, CharSequence title, String info, String date) {
        // Only infoView is checked. The title and date views are assumed to exist whenever it
        // does.
        if (view.infoView != null) {
            view.titleView.setText(title);
            view.infoView.setText(info);
            view.dateView.setText(date);
        }
    }

    static Reminder getMessage(DetailedMessageView view) {
        // The cast requires the bound item to be a Reminder.
        return (Reminder) view.getMediaItem();
    }

    public DetailedMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.view_message_detailed, this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        // The children are looked up before super.onFinishInflate. The constructor calls this
        // method directly after inflating the layout into the view.
        titleView = (TextView) findViewById(R.id.item_title);
        dateView = (TextView) findViewById(R.id.item_date);
        infoView = (TextView) findViewById(R.id.item_info);
        logoView = (ImageView) findViewById(R.id.item_logo);
        positionView  = (TextView)   findViewById(R.id.item_position);

        scrollView = (ScrollView) findViewById(R.id.item_scrollview);
        buttonsView    = findViewById(R.id.item_buttons);
        buttonView     = findViewById(R.id.item_button);
        actionView     = findViewById(R.id.item_action);
        super.onFinishInflate();
    }

    @Override
    public final void bind(BrowsePath parentPath, Item item) {
        // imageType is set before super.bind so it is already PROMO during the superclass
        // bind.
        imageType = ItemImageType.promo;
        super.bind(parentPath, item);
        // The read flag is set first so the updated message passed to the message interface
        // already carries it.
        Reminder message = (Reminder) getMediaItem();
        message.setRead(true);
        HandlerRegistry.getInstance().getMessageInterfaces()[0].updateMessage((Reminder) getMediaItem());
        // Only the first of the four log arguments is filled, with the message id.
        String[] logArguments = new String[4];
        logArguments[0] = message.getId();
        HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(new Trigger(TriggerType.content, message.getId()), "MessageRead", logArguments);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is kept from the spec. Height is replaced by the parent's current height, and both
        // are passed on as EXACTLY.
        measuredWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredHeight = ((View)getParent()).getHeight();

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(measuredWidth,  MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Posts one DetailedMessageRefreshRunnable after the first draw with a nonzero measured
        // width. drawScheduled is private and set only here.
        if (measuredWidth != 0 && !drawScheduled) {
            drawScheduled = true;
            final Runnable redraw = new DetailedMessageRefreshRunnable(this);
            postDelayed(redraw, 0);
        }
    }

    int lastWidth = 0;
    int lastHeight = 0;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only for a nonzero size that differs from the last one handled, and records that
        // size even when no image URL is found.
        if(w != 0 && h != 0 && (w != lastWidth || h != lastHeight)) {
            ImageUrl imageUrl = null;
            if(getMediaItem() instanceof MediaItem) {
                // Integer division happens before multiplying. For example, a width of 1080 gives
                // 1080/16 = 67, then 67*9 = 603.
                imageUrl = getMediaItem().getImageUrl(imageType, getWidth(), getWidth() / 16 * 9);
            }
            if (imageUrl != null) {
                DisplayImageOptions.Builder imageOptions = AndroidUtility.buildDisplayOptions(true, imageUrl.available, 1);
                if (logoView != null) {
                    ImageLoader.getInstance().displayImage(imageUrl.url, logoView, imageOptions.build());
                }
            }
            lastWidth = w;
            lastHeight = h;
        }

    }

    /** Applies the given layout parameters to this view and its child views. */
    public final void applyLayoutParams(
            ViewGroup.LayoutParams rootParams, ViewGroup.LayoutParams logoParams,
            ViewGroup.LayoutParams buttonsParams, ViewGroup.LayoutParams buttonParams,
            ViewGroup.LayoutParams actionParams, ViewGroup.LayoutParams titleParams, ViewGroup.LayoutParams dateParams,
            ViewGroup.LayoutParams infoParams, ViewGroup.LayoutParams detailParams
    ) {
        setLayoutParams(rootParams);

        // The logo always receives its params and is shown. The buttons, button and action views
        // are hidden for null params; otherwise only their layout params are replaced.
        logoView.setLayoutParams(logoParams);
        logoView.setVisibility(VISIBLE);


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

        titleView.setLayoutParams(titleParams);
        titleView.setVisibility(VISIBLE);

        dateView.setLayoutParams(dateParams);
        dateView.setVisibility(VISIBLE);

        infoView.setLayoutParams(infoParams);
        infoView.setVisibility(VISIBLE);

        scrollView.setLayoutParams(detailParams);
        scrollView.setVisibility(VISIBLE);

        // The position counter is always hidden in this view.
        positionView.setVisibility(GONE);
    }

    @Override
    public final void onAttachToGroup(ViewGroup vg) {
        // Gravity is set before super.onAttachToGroup. Text styles come from fixed styles when
        // IxletecStyler is off; otherwise they come from the detail style applied to this view with
        // vg as its context.
        infoView.setGravity(RtlUtils.getStartGravity());
        super.onAttachToGroup(vg);

        // Text appearances are applied after super.onAttachToGroup, so they take effect after
        // whatever the superclass does on attach.
        if(!IxletecStyler.enabled) {
            this.titleView.setTextAppearance(getContext(), R.style.s16_bold_white);
            this.infoView.setTextAppearance(getContext(), R.style.s16_normal_white);
            this.dateView.setTextAppearance(getContext(), R.style.s16_normal_darkgrey);
        } else {
            // apply the 'detailed view' style to ourselves
            IxletecStyler.applyStyle(
                    this,
                    "view",
                    "detail " + IxletecStyler.describeItem(getMediaItem()), null, vg
            );
            // then apply the 'title' label style to the title
            IxletecStyler.applyStyle(this.titleView, "label", null, "title", this);
            IxletecStyler.applyStyle(this.infoView, "label", null, "description", this);
            IxletecStyler.applyStyle(this.dateView, "label", null, "date", this);
        }
    }
}
