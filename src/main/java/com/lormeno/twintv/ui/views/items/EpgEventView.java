/*
 * Draws and lays out one programme cell of an EPG in one of several view types: a time-scaled
 * overview cell in the grid, a full-width cell, a detail panel and a dummy row. bindEventView
 * stores the event, the visible time range and the channel, and works out the filter and
 * entitlement flags and the time text. onMeasure then fixes the width, updateViews fills or
 * creates the child views, and dispatchDraw paints the title, timeline, dividers and overlays
 * straight onto the canvas. Most bitmaps, metrics and template text views are static, filled once
 * by loadResources or setupLayoutViews and shared by every instance. While attached, the view
 * listens for recording, reminder and content notifications and posts its refresh work to the main
 * handler.
 */
package com.lormeno.twintv.ui.views.items;

import static com.lormeno.twintv.ui.views.items.ItemViewType.VIEWTYPE_DETAIL;
import static com.lormeno.twintv.ui.views.items.ItemViewType.VIEWTYPE_DUMMY;
import static com.lormeno.twintv.ui.views.items.ItemViewType.VIEWTYPE_FULL;
import static com.lormeno.twintv.ui.views.items.ItemViewType.VIEWTYPE_OVERVIEW;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.FilterMode;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.api.ReminderManager;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingResult;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.StartMode;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

public class EpgEventView extends AbstractMediaItemView implements NotificationListener {
  /**
   * Gap in raw pixels between the measured time text and the action button. The two paddings below
   * are in dp and go through DisplayUtils.dpToPx where they are used.
   */
  private static final int ACTION_BUTTON_SPACE = 8;
  private static final int ACTION_BUTTON_END_PADDING = 24;
  private static final int ACTION_BUTTON_BOTTOM_PADDING = 8;

  /**
   * Static bitmaps and metrics are shared by every instance. loadResources decodes most of them
   * once per process, and setupLayoutViews fills the text positions and overlay bitmaps when
   * IxletecStyler is enabled.
   */
  static Bitmap columnDividerRight;

  static Bitmap columnDividerLeft;

  static Bitmap overlayPast;

  /**
   * Solid-colour overlays that setupLayoutViews builds from styled background colours. They stay
   * null when the styler is off or gives no colour, and dispatchDraw then skips them.
   */
  static Bitmap unsubscribedOverlay;
  static Bitmap unavailableOverlay;
  static Bitmap geoblockedOverlay;

  /**
   * Template text views. dispatchDraw copies the colour, size, typeface and shadow of the overview
   * views into the paint. Under the styler, the detail views supply the text appearance for the
   * info spans.
   */
  static TextView overviewTitleView;
  static TextView overviewTimeView;
  static TextView detailTitleView;
  static TextView detailSubtitleView;
  static TextView detailTextView;
  /**
   * Start x and text baselines in pixels for overview cells. They come from dimensions, or under
   * the styler from a label's margin plus its text size.
   */
  static int overviewTextX;
  static int overviewTextY;
  static int overviewTimeY;

  /**
   * Width of the channel column at the screen's start edge. getClampOffset keeps text and buttons
   * from sliding under it.
   */
  static int channelWidth;

  /**
   * Action button position. updateViews recomputes actionX for every overview cell from the
   * measured time text, so the loaded value only matters before that.
   */
  static int actionX;
  static int actionY;
  static boolean showImage;

  /**
   * Vertical offset of the progress bar inside a cell. drawTimeline uses detailTimelineYOffset
   * only for detail views with the styler on.
   */
  static int timelineYOffset;
  static int detailTimelineYOffset;

  static Bitmap timelineShadowTop;
  static Bitmap timelineBlue;
  static Bitmap timelineGrey;
  static Bitmap timelineWhite;

  static Bitmap catchupMini;
  static Bitmap noCatchupMini;
  static Bitmap miniBackground;

  static Bitmap dividerLeft;
  static Bitmap dividerRight;

  static int detailTitleHeight = 0;
  static int detailTextHeight = 0;
  static int detailInfoHeight = 0;

  /**
   * Set once dispatchDraw has posted an EventRefreshRunnable for the current binding.
   * bindEventView clears it, so each new binding posts once again.
   */
  boolean fadeScheduled;

  private ImageView imageView;
  private TextView startTimeView;
  private TextView dateView;
  TextView infoView;

  /**
   * Offscreen copy of the overview drawing, used only when useCachedBitmap is set. bindEventView
   * drops it so that a rebound view draws afresh.
   */
  Bitmap cachedBitmap;

  int viewType;
  Time startTime;
  Time endTime;
  private Channel channel;
  /**
   * Set to -1 by bindEventView and then by onMeasure to the exact width. A value of 0 makes
   * dispatchDraw stop after drawing the children.
   */
  int viewWidth;

  private String cachedTitle = null;

  /**
   * Reused buffer for getLocationOnScreen, so drawing does not allocate a new array on each frame.
   */
  private int[] screenLocation = new int[2];

  /**
   * Canvas without a bitmap that measureTextHeight draws its layout into. Only the resulting
   * height is used.
   */
  final static Canvas sharedCanvas = new Canvas();

  // Measures the height of the view's text when laid out at the view's width.
  static int measureTextHeight(TextView view) {
    TextPaint textPaint = view.getPaint();
    CharSequence text = view.getText();
    int width = view.getWidth();
    // Uses a spacing multiplier of 1, no extra spacing and font padding included. Any line spacing
    // set on the view itself is ignored, and the height follows the view's current width.
    StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
    layout.draw(sharedCanvas);
    return layout.getHeight();
  }

  /**
   * Re-runs updateViews and then updateState on the given view, in that order.
   */
  static void refreshViews(EpgEventView view) {
    view.updateViews();
    view.updateState();
  }

  /**
   * Rebuilds the icon row from getInfoIcons. It does nothing until an icons container exists.
   */
  static void refreshInfoIcons(EpgEventView view) {
    if (view.iconsView != null) {
      view.setIcons(view.iconsView, view.getInfoIcons());
    }
  }

  public EpgEventView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    // Each child is looked up by id and stays null if the inflated layout lacks it. Later code
    // checks imageView, startTimeView and dateView for null, and hasDetailView is simply whether
    // infoView was found.
    super.onFinishInflate();

    imageView = (ImageView) findViewById(R.id.epgeventview_image);
    startTimeView = (TextView) findViewById(R.id.epgeventview_start);
    dateView = (TextView) findViewById(R.id.epgeventview_date);
    infoView = (TextView) findViewById(R.id.epgeventview_info);
  }

  @Override
  protected void onAttachedToWindow() {
    // Four notification types are registered here. onDetachedFromWindow removes the same four, so
    // each attach is matched by a detach.
    NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
    NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
    NotificationManager2.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
    NotificationManager2.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
    super.onAttachedToWindow();
  }

  /**
   * Binds an event with the visible time range and its channel. startTime and endTime are the
   * range that onMeasure and getProgress clip the event to. Call this before the view is measured
   * or drawn, because those methods cast the item to Event and read the channel.
   */
  public final void bindEventView(BrowsePath path, Item item, int viewType, Time startTime, Time endTime, Channel channel) {
    super.bind(path, item);

    this.viewType = viewType;
    this.startTime = startTime;
    this.endTime = endTime;
    this.channel = channel;

    channel.isRestartAvailable();
    channel.isCatchupAvailable();

    // Clears the per-binding caches so that a recycled view recomputes its title, width and
    // offscreen bitmap.
    fadeScheduled = false;
    cachedTitle = null;
    viewWidth = -1;
    cachedBitmap = null;

    loadResources(getContext().getApplicationContext());

    // Event times are held in seconds and Time.set takes milliseconds, hence the factor 1000.
    final Time ts = new Time();
    ts.set(((Event) getMediaItem()).getStartTime() * 1000L);
    final Time te = new Time();
    te.set(((Event) getMediaItem()).getEndTime() * 1000L);

    // Detail views show the channel name and then the start and end times. Other types show only
    // the start time, and updateViews also measures this text to place the overview action button.
    if (viewType == VIEWTYPE_DETAIL) {
      this.infoText = channel.getDisplayName() + " / " + TimeFormatter.format(ts, TimeFormat.TIME) + " - " + TimeFormatter.format(te, TimeFormat.TIME);
    } else {
      this.infoText = TimeFormatter.format(ts, TimeFormat.TIME);
    }

    // With IxletecStyler enabled, the timeline offset comes from setupLayoutViews instead of
    // dimensions. The offset is static, so it is shared by all views.
    if (viewType == VIEWTYPE_OVERVIEW && !IxletecStyler.enabled) {
      timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_timeline_yoffset);
    } else {
      if (!IxletecStyler.enabled) {
        timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset);
      }
    }

    // Drops the icons of the previous binding. updateViews or setDetailTexts adds the new ones.
    if (iconsView != null) {
      iconsView.removeAllViews();
    }

    // The item is allowed when no filter state exists, when the current mode is not CONTENT, or
    // when the CONTENT state accepts the item. onNotification recomputes this flag with its own
    // rule when the filter changes.
    this.contentAllowed = HandlerRegistry.getInstance().getCurrentState() == null
                          || HandlerRegistry.getInstance().getCurrentState().mode != FilterMode.CONTENT
                          || HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT).isAvailable(item);
    // Only the first licensing interface is asked. geoBlocked is kept apart from entitledFlag so
    // that dispatchDraw can show the geoblocked overlay instead of the unsubscribed one.
    // catchupAvailable comes from channel.isPlayable, and when it is false the unavailable overlay
    // wins.
    EntitlementResult result = HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(channel);
    this.entitledFlag = result == EntitlementResult.ok;
    this.catchupAvailable = channel.isPlayable();
    this.geoBlocked = result == EntitlementResult.geoBlocked;
  }

  private boolean contentAllowed = true;
  private boolean entitledFlag = true;
  private boolean catchupAvailable = true;
  private boolean geoBlocked = false;

  public final boolean isContentAllowed() {
    return contentAllowed;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // View type 0 collapses to zero width, and dispatchDraw then draws only the children. Full and
    // detail widths come from computeEventWidth.
    if (this.viewType == 0) {
      viewWidth = 0;
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.viewWidth, MeasureSpec.EXACTLY);
    } else if (this.viewType == VIEWTYPE_OVERVIEW) {
      final int minutesPx = DisplayUtils.getMinutesPx();
      final int rangeStart = (int) (startTime.normalize(true) / 1000L);
      final int rangeStop = (int) (endTime.normalize(true) / 1000L);
      final int t1 = Math.max(((Event) getMediaItem()).getStartTime(), rangeStart);
      final int t2 = Math.min(((Event) getMediaItem()).getEndTime(), rangeStop);
      // The width is proportional to the minutes of the event that fall inside the range. With
      // minutesPx 4, an event from 19:30 to 21:00 and a range from 20:00 to 22:00, t1 is 20:00 and
      // t2 is 21:00, so the width is 3600/60*4 = 240 px. Integer division drops partial minutes
      // before scaling, so 90 seconds counts as 1 minute.
      viewWidth = ((t2 - t1) / 60 * minutesPx);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.viewWidth, MeasureSpec.EXACTLY);
      // Overview cells keep the height offered by the grid but take it as EXACTLY.
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
    } else if (this.viewType == VIEWTYPE_FULL) {
      viewWidth = computeEventWidth(viewType);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.viewWidth, MeasureSpec.EXACTLY);
    } else if (this.viewType == VIEWTYPE_DETAIL) {
      viewWidth = computeEventWidth(viewType);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.viewWidth, MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Reads the event name once per binding and reuses it for each draw and each text build.
   */
  private String getEventTitle() {
    if (cachedTitle == null) {
      cachedTitle = ((Event) getMediaItem()).getName();
    }
    return cachedTitle;
  }

  @Override
  protected final void updateViews() {
    super.updateViews();
    // The images setting is stored as a string and defaults to true. Any value other than true, in
    // any letter case, turns image loading off.
    final String showImages = Settings2.getPersistent("images", "true");
    final boolean showImages2 = Boolean.parseBoolean(showImages);
    // Views with an info text ask for the detail image, all others for the primary one, with -1
    // for both size arguments.
    final int itemImageType = this.hasDetailView()
                                        ? ItemImageType.detail
                                        : ItemImageType.primary;

    final ImageUrl smallImageURL = ((Event) getMediaItem()).getImageUrl(itemImageType, -1, -1);

    if (viewType == VIEWTYPE_OVERVIEW) {
      // A URL of one character or less counts as no image.
      if (showImages2 && smallImageURL.url != null && smallImageURL.url.length() > 1) {
        // The overview layout may have no image view. One is then created at the top end corner
        // with the image id, so that later bindings and resetView find and reuse it.
        if (imageView == null) {
          imageView = new ImageView(getContext());
          RelativeLayout.LayoutParams imageViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          imageViewLayout.addRule(RtlUtils.getAlignParentEndRule());
          imageViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          imageView.setLayoutParams(imageViewLayout);
          imageView.setId(R.id.epgeventview_image);
          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          addView(imageView);
        }
        final DisplayImageOptions.Builder options = AndroidUtility.buildDisplayOptions(true, false, 1);
        options.postProcessor(AndroidUtility.imageDisplayer);
        ImageLoader.getInstance().displayImage(smallImageURL.url, imageView, options.build());
      }
      // The action button is created once, hidden, and kept across bindings. Only its layout
      // params are rebuilt below.
      if (actionView == null) {
        actionView = new ImageView(getContext(), null);
        actionView.setId(R.id.item_action);
        actionView.setImageResource(R.drawable.btn_action_bg_sel);
        actionView.setScaleType(ImageView.ScaleType.MATRIX);
        actionView.setVisibility(View.INVISIBLE);
        addView(actionView);
      }
      RelativeLayout.LayoutParams actionButtonLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // The button's bottom edge is aligned with the start-time view's bottom edge.
      actionButtonLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.epgeventview_start);
      final boolean tablet = DisplayUtils.isTablet();

      // The action button sits right after the measured time text plus an 8 px gap. The start
      // margin is mirrored in RTL. For example, overviewTextX=10 and text 40 px gives 58.
      actionX = overviewTextX
                + Math.round(paint.measureText(infoText)) + ACTION_BUTTON_SPACE;

      RtlUtils.setMirroredMargins(actionButtonLayout, actionX, actionY, 0, 0);

      actionView.setLayoutParams(actionButtonLayout);

      if (iconsView == null) {
        iconsView = new LinearLayout(getContext());
        addView(iconsView);
      }
      RelativeLayout.LayoutParams iconsViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      iconsViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      iconsViewLayout.addRule(RtlUtils.getAlignParentEndRule());

      // Icons sit at the bottom end. Their margins are derived from actionX plus 24 dp and from 8
      // dp, with 2 dp more on tablets.
      RtlUtils.setMirroredMargins(iconsViewLayout, DisplayUtils.dpToPx(ACTION_BUTTON_END_PADDING) + actionX,
          DisplayUtils.dpToPx(ACTION_BUTTON_BOTTOM_PADDING), 0, tablet ? DisplayUtils.dpToPx(2) : 0);

      iconsView.setVisibility(View.VISIBLE);
      iconsView.setLayoutParams(iconsViewLayout);
      setIcons(iconsView, getInfoIcons());
    } else {
      if (showImages2 && imageView != null) {
        if (smallImageURL != null && smallImageURL.url != null && smallImageURL.url.length() > 1) {
          final DisplayImageOptions.Builder options = AndroidUtility.buildDisplayOptions(true, false, 1);
          options.postProcessor(AndroidUtility.imageDisplayer);
          ImageLoader.getInstance().displayImage(smallImageURL.url, imageView, options.build());
        }
      }
    }

    if (this.startTimeView != null) {
      startTimeView.setText(this.infoText);
    }
    if (dateView != null) {
      // The date line uses the event's own start time, not the range start.
      final Time eventTimeAsTime = ((Event) getMediaItem()).getStartTimeAsTime();
      dateView.setText(TimeFormatter.format(eventTimeAsTime, TimeFormat.DATE));
    }

    // The title is shown at once, followed by two newlines, before the details load. Under the
    // styler the span copies the shared detailTitleView, which setupLayoutViews creates for detail
    // views.
    if (this.hasDetailView()) {
      if (contentAllowed) {
        final String title = getEventTitle();
        SpannableString ssTitle = new SpannableString(title + "\n\n");
        ssTitle.setSpan(!IxletecStyler.enabled ? new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title)
                        : new ZWTextAppearanceSpan(EpgEventView.detailTitleView), 0, ssTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoView.setText(TextUtils.concat(ssTitle));
      } else {
        // Blocked content shows no text at all, but the details loader is still started below.
        infoView.setText("");
      }
      new EventDetailsLoader(this).execute(new String[0]);
    }
  }

  /**
   * Indexed by parental rating minus one, so ratings 1 to 21 map to entries 0 to 20. getInfoIcons
   * only looks up ratings above 3.
   */
  private static final int ICON_AGE_RATINGS[] = { R.drawable.icon_info_age_rating_01, R.drawable.icon_info_age_rating_02,
      R.drawable.icon_info_age_rating_03, R.drawable.icon_info_age_rating_04, R.drawable.icon_info_age_rating_05,
      R.drawable.icon_info_age_rating_06, R.drawable.icon_info_age_rating_07, R.drawable.icon_info_age_rating_08,
      R.drawable.icon_info_age_rating_09, R.drawable.icon_info_age_rating_10, R.drawable.icon_info_age_rating_11,
      R.drawable.icon_info_age_rating_12, R.drawable.icon_info_age_rating_13, R.drawable.icon_info_age_rating_14,
      R.drawable.icon_info_age_rating_15, R.drawable.icon_info_age_rating_16, R.drawable.icon_info_age_rating_17,
      R.drawable.icon_info_age_rating_18, R.drawable.icon_info_age_rating_19, R.drawable.icon_info_age_rating_20,
      R.drawable.icon_info_age_rating_21 };

  /**
   * Builds the icon list in a fixed order. Rating and flag icons come first and are skipped for
   * overview cells, then an optional reminder icon, then at most one recording icon. The reminder
   * and recording groups each need the matching entitlement from the first licensing interface.
   */
  protected final List getInfoIcons() {
    List icons = new ArrayList();
    final Event event = (Event) getMediaItem();
    final Resources res = getContext().getResources();
    if (viewType != VIEWTYPE_OVERVIEW) {
      // A rating of 4 gives ICON_AGE_RATINGS[3]. Ratings of 3 or less add no icon.
      if (event.getParentalRating() > 3) {
        icons.add(res.getDrawable(ICON_AGE_RATINGS[event.getParentalRating() - 1]));
      }
      if (event.isFlag400()) {
        icons.add(res.getDrawable(R.drawable.icon_info_subtitles));
      }
      if (event.isFlagTwo()) {
        icons.add(res.getDrawable(R.drawable.icon_info_audio_tracks));
      }
      if (event.isFlag20()) {
        icons.add(res.getDrawable(R.drawable.icon_info_hd));
      }
      if (event.isFlag800()) {
        icons.add(res.getDrawable(R.drawable.icon_info_720));
      }
      if (event.isFlag1000()) {
        icons.add(res.getDrawable(R.drawable.icon_info_1080));
      }
      // isFlag100 adds two icons, widescreen and 16:9.
      if (event.isFlag100()) {
        icons.add(res.getDrawable(R.drawable.icon_info_widescreen));
        icons.add(res.getDrawable(R.drawable.icon_info_16_9));
      }
      if (event.isFlagEight()) {
        icons.add(res.getDrawable(R.drawable.icon_info_dolby));
      }
      if (event.isFlag10()) {
        icons.add(res.getDrawable(R.drawable.icon_info_digital_plus));
      }
      if (event.hasExtraData()) {
        icons.add(res.getDrawable(R.drawable.icon_info_series));
      }
      // The catchup icon depends on the event being available on the channel bound with this view.
      if (event.isAvailableOn(channel)) {
        icons.add(res.getDrawable(R.drawable.icon_info_catchup));
      }
      if (event.isFlag80000()) {
        icons.add(res.getDrawable(R.drawable.icon_kijkwijzer_eng));
      }
      if (event.isFlag200000()) {
        icons.add(res.getDrawable(R.drawable.icon_kijkwijzer_discriminatie));
      }
      if (event.isFlag400000()) {
        icons.add(res.getDrawable(R.drawable.icon_kijkwijzer_drugs));
      }
      if (event.isFlag40000()) {
        icons.add(res.getDrawable(R.drawable.icon_kijkwijzer_geweld));
      }
      if (event.isFlag800000()) {
        icons.add(res.getDrawable(R.drawable.icon_kijkwijzer_groftaalgebruik));
      }
      if (event.isFlag100000()) {
        icons.add(res.getDrawable(R.drawable.icon_kijkwijzer_seks));
      }
    }
    // Only the first reminder interface is used, after the array and its first entry are checked.
    // The status minus one indexes EnumSwitchMaps, and only case 1 adds the reminder icon.
    if (HandlerRegistry.getInstance().getLicensingInterfaces()[0]
        .isEntitled(FeatureName.fReminders) == EntitlementResult.ok) {
      ReminderManager[] arrreminderManager = HandlerRegistry.getInstance().getReminderInterfaces();
      if (arrreminderManager != null && arrreminderManager.length > 0 && arrreminderManager[0] != null) {
        Reminder reminder = arrreminderManager[0].getReminder(event);
        if (reminder != null) {
          switch (EnumSwitchMaps.$SwitchMap$com$lormeno$twintv$data2$content$ReminderStatus[reminder.getStatus() - 1]) {
            case 1: {
              icons.add(res.getDrawable(R.drawable.icon_info_reminder));
            }
          }
        }
      }
    }
    // Needs nPVR or remote PVR entitlement. Recording devices are asked in order, and the first
    // non-null recording is used.
    if (HandlerRegistry.getInstance().getLicensingInterfaces()[0]
        .isEntitled(FeatureName.fNPVR) == EntitlementResult.ok
        || HandlerRegistry.getInstance().getLicensingInterfaces()[0]
            .isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok) {
      RecordingManager[] mrecordingManager = HandlerRegistry.getInstance().getRecordingDevices();
      if (mrecordingManager != null && mrecordingManager.length > 0) {
        Recording recording = null;
        for (int i = 0; i < mrecordingManager.length && recording == null; i++) {
          recording = mrecordingManager[i].getRecording(event);
        }
        if (recording != null) {
          // The progress ordinal is mapped to cases 1 to 3. Case 1 checks conflict, failed,
          // stopped and then success, in that order. When alternative.startMode is Event it uses
          // the series icons, except for conflict, which has no series icon.
          switch (EnumSwitchMaps.$SwitchMap$com$lormeno$twintv$data2$content$RecordingProgress[recording.getProgress().ordinal()]) {
            case 1: {
              if (recording.alternative != null && recording.alternative.startMode == StartMode.Event) {
                if (recording.getResult() == RecordingResult.Conflict) {
                  icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                  break;
                }
                if (recording.getResult() == RecordingResult.Failed) {
                  icons.add(res.getDrawable(R.drawable.icon_info_npvr_series_rec_failed));
                  break;
                }
                if (recording.getResult() == RecordingResult.Stopped) {
                  icons.add(res.getDrawable(R.drawable.icon_info_npvr_series_rec_stopped));
                  break;
                }
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_series_rec_succes));
                break;
              }
              if (recording.getResult() == RecordingResult.Conflict) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                break;
              }
              if (recording.getResult() == RecordingResult.Failed) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_failed));
                break;
              }
              if (recording.getResult() == RecordingResult.Stopped) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_stopped));
                break;
              }
              icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_succes));
              break;
            }
            // Case 2 uses the ongoing icons. Conflict is checked before the series test, so a
            // series recording in conflict shows the conflict icon, and failed is only checked for
            // non-series recordings.
            case 2: {
              if (recording.getResult() == RecordingResult.Conflict) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                break;
              }
              if (recording.alternative != null && recording.alternative.startMode == StartMode.Event) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_series_rec_ongoing));
                break;
              }
              if (recording.getResult() == RecordingResult.Failed) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_failed));
                break;
              }
              icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_ongoing));
              break;
            }
            // Case 3 uses the planned icons, again with conflict checked first. Any other case
            // adds no recording icon.
            case 3: {
              if (recording.getResult() == RecordingResult.Conflict) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                break;
              }
              if (recording.alternative != null && recording.alternative.startMode == StartMode.Event) {
                icons.add(res.getDrawable(R.drawable.icon_info_npvr_series_rec_planned));
                break;
              }
              icons.add(res.getDrawable(R.drawable.icon_info_npvr_rec_planned));
            }
          }
        }
      }
    }
    return icons;
  }

  /**
   * Replaces the info text with the title, details, description, actors and directors, each
   * wrapped in its own appearance span. It then stretches infoView down to the parent's bottom and
   * sets the icons. Blocked content gets empty text and no icons.
   */
  protected final void setDetailTexts(String details, String description, String actors, String directors,
      List icons) {
    if (contentAllowed) {
      final String actorsLabel = Application.getString(UiString.detailActors);
      final String directorsLabel = Application.getString(UiString.detailDirectors);

      final String title = getEventTitle();

      ZWTextAppearanceSpan titleSpan;
      ZWTextAppearanceSpan actorsLabelSpan;
      ZWTextAppearanceSpan directorsLabelSpan;
      ZWTextAppearanceSpan propertiesSpan;
      ZWTextAppearanceSpan descriptionSpan;
      ZWTextAppearanceSpan actorsSpan;
      ZWTextAppearanceSpan directorsSpan;

      if (!IxletecStyler.enabled) {
        titleSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title);
        actorsLabelSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
        directorsLabelSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
        propertiesSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
        descriptionSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
        actorsSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
        directorsSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
      } else {
        titleSpan = new ZWTextAppearanceSpan(EpgEventView.detailTitleView);
        actorsLabelSpan = new ZWTextAppearanceSpan(EpgEventView.detailSubtitleView);
        directorsLabelSpan = new ZWTextAppearanceSpan(EpgEventView.detailSubtitleView);
        propertiesSpan = new ZWTextAppearanceSpan(EpgEventView.detailTextView);
        descriptionSpan = new ZWTextAppearanceSpan(EpgEventView.detailTextView);
        actorsSpan = new ZWTextAppearanceSpan(EpgEventView.detailTextView);
        directorsSpan = new ZWTextAppearanceSpan(EpgEventView.detailTextView);
      }

      // A part is shown only when it is longer than one character, so actors given as a single
      // letter are dropped.
      boolean hasDetails = details != null && details.length() > 1;
      boolean hasDescription = description != null && description.length() > 1;
      boolean hasActors = actors != null && actors.length() > 1;
      boolean hasDirectors = directors != null && directors.length() > 1;

      SpannableString ssTitle = new SpannableString(title + "\n\n");
      SpannableString ssDetails = new SpannableString(hasDetails ? details + "\n\n" : "");
      SpannableString ssDescription = new SpannableString(hasDescription ? description + "\n\n" : "");
      SpannableString ssActorsLabel = new SpannableString(hasActors ? actorsLabel.toUpperCase() + "\n" : "");
      SpannableString ssActors = new SpannableString(hasActors ? actors + " \n" : "");
      SpannableString ssDirectorsLabel = new SpannableString(hasDirectors ? directorsLabel.toUpperCase() + "\n" : "");
      // When there are no directors, a lone newline still ends the text.
      SpannableString ssDirectors = new SpannableString(hasDirectors ? directors + "\n" : "\n");

      ssTitle.setSpan(titleSpan, 0, ssTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssDetails.setSpan(propertiesSpan, 0, ssDetails.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssDescription.setSpan(descriptionSpan, 0, ssDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssActorsLabel.setSpan(actorsLabelSpan, 0, ssActorsLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssActors.setSpan(actorsSpan, 0, ssActors.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssDirectorsLabel.setSpan(directorsLabelSpan, 0, ssDirectorsLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssDirectors.setSpan(directorsSpan, 0, ssDirectors.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      infoView.setText(TextUtils.concat(ssTitle, ssDetails, ssDescription, ssActorsLabel, ssActors, ssDirectorsLabel, ssDirectors));

      // The info view's rect is mapped into the parent's coordinates, and its new height fills the
      // space to the parent's bottom: a parent height of 600 with a top of 150 gives 450. The cast
      // needs LinearLayout params. The scrolling toggle and the icons are applied only when a
      // parent exists.
      final ViewGroup parentView = (ViewGroup) getParent();
      if (parentView != null) {
        final Rect r = new Rect();
        infoView.getDrawingRect(r);
        parentView.offsetDescendantRectToMyCoords(infoView, r);
        final int newHeight = parentView.getHeight() - r.top;
        LinearLayout.LayoutParams infoViewLayoutParams = (LinearLayout.LayoutParams) infoView.getLayoutParams();
        infoViewLayoutParams.height = newHeight;
        infoView.setLayoutParams(infoViewLayoutParams);

        // The scrolling toggle runs 100 ms later, after the new height has been requested.
        postDelayed(new ScrollingToggleRunnable(this), 100);
        setIcons(iconsView, icons);
      }
    } else {
      // Blocked content clears both the text and the icon row.
      infoView.setText("");
      setIcons(iconsView, new ArrayList());
    }
  }

  // Loads the shared bitmaps and dimensions once.
  private static void loadResources(Context context) {
    // Shared bitmaps and dimensions are decoded once per process, and timelineShadowTop acts as
    // the flag. IxletecStyler.enabled is read only on this first call, so the non-Ixletec dimensions
    // are never reloaded.
    if (timelineShadowTop != null) {
      return;
    }

    final Resources resources = context.getResources();

    timelineShadowTop = BitmapFactory.decodeResource(resources, R.drawable.timeline_shadow_top);
    timelineBlue = BitmapFactory.decodeResource(resources, R.drawable.timeline_blue);
    timelineGrey = BitmapFactory.decodeResource(resources, R.drawable.timeline_grey);
    timelineWhite = BitmapFactory.decodeResource(resources, R.drawable.timeline_white);

    catchupMini = BitmapFactory.decodeResource(resources, R.drawable.event_timeline_mini_catchup);
    noCatchupMini = BitmapFactory.decodeResource(resources, R.drawable.event_timeline_mini_nocatchup);
    miniBackground = BitmapFactory.decodeResource(resources, R.drawable.background_event_timeline_mini);

    dividerLeft = BitmapFactory.decodeResource(resources, R.drawable.timeline_divider_left);
    dividerRight = BitmapFactory.decodeResource(resources, R.drawable.timeline_divider_right);

    overlayPast = BitmapFactory.decodeResource(resources, R.drawable.overlay_past);

    // channelWidth is the clamp reference that getClampOffset uses.
    channelWidth = resources.getDimensionPixelSize(R.dimen.epgchannelview_width);

    columnDividerRight = BitmapFactory.decodeResource(resources, R.drawable.column_divider_right);

    columnDividerLeft = BitmapFactory.decodeResource(resources, R.drawable.column_divider_left);

    showImage = resources.getBoolean(R.bool.view_event_showimage);

    if (!IxletecStyler.enabled) {
      overviewTextX = resources.getDimensionPixelSize(R.dimen.epgeventview_overview_text_x);
      overviewTextY = resources.getDimensionPixelSize(R.dimen.epgeventview_overview_text_y);
      overviewTimeY = resources.getDimensionPixelSize(R.dimen.epgeventview_overview_time_y);
      // actionY reuses the time baseline dimension, so the button shares a row with the time text.
      actionX = resources.getDimensionPixelSize(R.dimen.epgeventview_overview_action_x);
      actionY = resources.getDimensionPixelSize(R.dimen.epgeventview_overview_time_y);

      overviewTitleView = new TextView(context);
      overviewTitleView.setTextAppearance(context, R.style.view_epg_title);

      overviewTimeView = new TextView(context);
      overviewTimeView.setTextAppearance(context, R.style.view_epg_time);
    }
  }

  /**
   * One paint per view. Each overview draw sets it up for the title, then for the time, then for
   * the bitmaps. updateViews also measures infoText with it, using whatever text settings the last
   * draw left.
   */
  Paint paint = new StyledPaint(getResources().getInteger(R.integer.epg_event_style));

  Rect drawRect = new Rect();

  String infoText;

  /**
   * Earliest time in milliseconds at which a release may clear the pressed background.
   */
  long pressUntil = 0L;

  boolean pressed = false;

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  /**
   * For overview cells with allowed content, a press shows the click background and sets a 500 ms
   * hold. Pressing at t=1000 gives pressUntil 1500, so a release at 1200 leaves the background in
   * place. A BackgroundClearRunnable is posted 500 ms after every state change, not only after
   * presses.
   */
  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();

    if (isPressed() != pressed && viewType == VIEWTYPE_OVERVIEW && contentAllowed) {
      pressed = isPressed();
      if (isPressed()) {
        setBackgroundResource(R.drawable.bttn_asset_epg_click);
        pressUntil = System.currentTimeMillis() + 500;
      } else {
        if (System.currentTimeMillis() >= pressUntil) {
          setBackgroundDrawable(null);
        }
      }
    }

    postDelayed(new BackgroundClearRunnable(this), 500);
  }

  /**
   * Off by default. When set, the overview is drawn once into cachedBitmap, and later frames only
   * copy that bitmap.
   */
  boolean useCachedBitmap = false;

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Under the styler this fills the shared metrics before anything is drawn, and it returns at
    // once after the first call for this view type.
    setupLayoutViews(getContext());

    // A bitmap that has been recycled is removed from the image view before drawing, because
    // drawing a recycled bitmap throws.
    if (imageView != null && imageView.getDrawable() != null
        && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null
        && ((BitmapDrawable) imageView.getDrawable()).getBitmap().isRecycled()) {
      imageView.setImageDrawable(null);
    }

    super.dispatchDraw(canvas);

    // Zero-width views draw only their children.
    if (viewWidth == 0) {
      return;
    }

    // After the first draw of a binding, one EventRefreshRunnable is posted: 500 ms later for
    // overview cells, at once for the other types.
    if (!fadeScheduled && contentAllowed) {
      fadeScheduled = true;
      postDelayed(new EventRefreshRunnable(this), viewType == VIEWTYPE_OVERVIEW ? 500 : 0);
    }

    if (viewType == VIEWTYPE_OVERVIEW) {
      final float progress = getProgress();

      // With the cache on, only the frame that creates the bitmap redraws. Later frames reuse it
      // even if progress has moved on.
      boolean redraw = !useCachedBitmap;
      if (useCachedBitmap) {
        if (cachedBitmap == null) {
          cachedBitmap = Bitmap.createBitmap(viewWidth, getHeight(), Bitmap.Config.ARGB_8888);
          redraw = true;
        }
      }

      if (redraw) {
        Canvas target = canvas;

        if (useCachedBitmap) {
          target = new Canvas(cachedBitmap);
        }

        if (contentAllowed) {
          drawTimeline(target, progress);
        }
        paint.setAntiAlias(true);
        paint.setColor(overviewTitleView.getCurrentTextColor());
        paint.setTextSize(overviewTitleView.getTextSize());
        paint.setTypeface(overviewTitleView.getTypeface());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          paint.setShadowLayer(overviewTitleView.getShadowRadius(), overviewTitleView.getShadowDx(), overviewTitleView.getShadowDy(),
              overviewTitleView.getShadowColor());
        }
        paint.setTextAlign(RtlUtils.getStartAlign());

        getLocationOnScreen(screenLocation);

        int textX;
        // With start alignment in RTL the text is anchored at its right end, so x is measured from
        // the right edge: a width of 300 and overviewTextX 10 give 290.
        if (RtlUtils.isRightToLeft()) {
          textX = viewWidth - overviewTextX;
        } else {
          textX = overviewTextX;
        }

        // In RTL the view's right screen edge is tested against the channel column, in LTR its
        // left edge.
        int locationX = RtlUtils.isRightToLeft() ? screenLocation[0] + viewWidth : screenLocation[0];
        int clampOffset = getClampOffset(locationX);

        target.save();

        // Title and time are clipped before the right divider, less half the text inset. A width
        // of 300, a divider of 2 and an inset of 10 give a clip at 293.
        target.clipRect(0, 0, viewWidth - dividerRight.getWidth() - (overviewTextX / 2), target.getHeight());

        if (contentAllowed) {
          target.drawText(getEventTitle(), textX + clampOffset, overviewTextY, paint);
        }

        paint.setColor(overviewTimeView.getCurrentTextColor());
        paint.setTextSize(overviewTimeView.getTextSize());
        paint.setTypeface(overviewTimeView.getTypeface());
        paint.clearShadowLayer();
        paint.setTextAlign(RtlUtils.getStartAlign());

        if (contentAllowed) {
          target.drawText(infoText, textX + clampOffset, overviewTimeY, paint);
        }

        target.restore();

        paint.setAntiAlias(false);

        target.drawBitmap(dividerLeft, 0, 0, paint);
        target.drawBitmap(dividerRight, viewWidth - dividerRight.getWidth(), 0, paint);

        drawRect.set(0, 0, viewWidth, getHeight());
        // The past overlay covers the elapsed share of the width from the start edge: progress
        // 0.25 on 300 px covers 75 px.
        RtlUtils.setMirroredRect(drawRect, 0, Math.round(viewWidth * progress));
        target.drawBitmap(overlayPast, null, drawRect, paint);

        // At most one availability overlay is drawn: unavailable first, then unsubscribed when not
        // entitled and not geoblocked, then geoblocked. Each one also needs its bitmap to exist.
        if (!catchupAvailable && unavailableOverlay != null) {
          drawRect.set(0, 0, viewWidth, getHeight());
          RtlUtils.setMirroredRect(drawRect, 0, viewWidth);
          target.drawBitmap(unavailableOverlay, null, drawRect, paint);
        } else {
          if (!entitledFlag && !geoBlocked && unsubscribedOverlay != null) {
            drawRect.set(0, 0, viewWidth, getHeight());
            RtlUtils.setMirroredRect(drawRect, 0, viewWidth);
            target.drawBitmap(unsubscribedOverlay, null, drawRect, paint);
          } else {
            if (geoBlocked && geoblockedOverlay != null) {
              drawRect.set(0, 0, viewWidth, getHeight());
              RtlUtils.setMirroredRect(drawRect, 0, viewWidth);
              target.drawBitmap(geoblockedOverlay, null, drawRect, paint);
            }
          }
        }

      }

      // The cached frame is copied at the origin, whether or not it was redrawn this time.
      if (useCachedBitmap) {
        canvas.drawBitmap(cachedBitmap, 0, 0, paint);
      }
    } else if (viewType == VIEWTYPE_DETAIL) {
      if (contentAllowed) {
        drawTimeline(canvas, getProgress());
      }
    } else if (viewType == VIEWTYPE_FULL) {
      if (contentAllowed) {
        final float progress = getProgress();
        // Full views draw a small timeline at fixed dimension offsets, placed from the end edge in
        // RTL. Its size is taken from the catchup bitmap.
        final int catchupTimelineY = getContext().getResources()
            .getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
        final int catchupTimelineX = getContext().getResources()
            .getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);

        if (RtlUtils.isRightToLeft()) {
          drawRect.set(viewWidth - catchupTimelineX - catchupMini.getWidth(), catchupTimelineY, viewWidth - catchupTimelineX,
              catchupTimelineY + catchupMini.getHeight());
        } else {
          drawRect.set(catchupTimelineX, catchupTimelineY, catchupTimelineX + catchupMini.getWidth(), catchupTimelineY + catchupMini.getHeight());
        }

        // The background strip appears only once the event has started. The elapsed part is then
        // drawn in the catchup or no-catchup bitmap, depending on availability on the channel.
        if (((Event) getMediaItem()).hasStarted()) {
          canvas.drawBitmap(miniBackground, null, drawRect, paint);
        }

        RtlUtils.setMirroredRect(drawRect, 0, (int) (progress * catchupMini.getWidth()));
        if (((Event) getMediaItem()).isAvailableOn(channel)) {
          canvas.drawBitmap(catchupMini, null, drawRect, paint);
        } else {
          canvas.drawBitmap(noCatchupMini, null, drawRect, paint);
        }
      }
    }
  }

  /**
   * Returns how far content must shift to stay just clear of the channel column, or 0 when
   * clamping is off or the edge is clear. In LTR with a channelWidth of 120 and the view's left at
   * 40, the result is 80. RTL mirrors the test against the screen width minus the column and gives
   * a negative shift.
   */
  private int getClampOffset(int viewLocation) {
    int clampOffset = 0;
    if (this.clampEnabled) {
      if (RtlUtils.isRightToLeft()) {
        if (viewLocation > (DisplayUtils.getScreenWidth() - EpgEventView.channelWidth)) {
          clampOffset = -viewLocation + DisplayUtils.getScreenWidth() - EpgEventView.channelWidth;
        }
      } else {
        if (viewLocation < EpgEventView.channelWidth) {
          clampOffset = -viewLocation + EpgEventView.channelWidth;
        }
      }
    }
    return clampOffset;
  }

  // Re-lays out the clamped children when the view is shifted behind the channel column.
  @Override
  public void offsetLeftAndRight(int offset) {
    super.offsetLeftAndRight(offset);

    if (offset != 0 && getClampOffset(RtlUtils.isRightToLeft() ? getRight() : getLeft()) != 0) {
      post(new LayoutRequestRunnable(this));
    }
  }

  private boolean clampEnabled = true;

  /**
   * After normal layout, the action button and the icon row are moved by the clamp offset so they
   * stay beside the channel column. Both tests use the same edge, so the icons reuse the action's
   * offset and only compute their own when there is no action button.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final boolean rightToLeft = RtlUtils.isRightToLeft();
    super.onLayout(changed, l, t, r, b);
    final ImageView action = (ImageView) findViewById(R.id.item_action);
    int clampOffsetAction = 0;

    if (action != null) {
      clampOffsetAction = getClampOffset(rightToLeft ? r : l);
      if (clampOffsetAction != 0) {
        action.layout(action.getLeft() + clampOffsetAction, action.getTop(),
            action.getRight() + clampOffsetAction, action.getBottom());
      }
    }

    if (iconsView != null) {
      int clampOffsetInfoContainer = clampOffsetAction != 0 ? clampOffsetAction : getClampOffset(!rightToLeft ? l : r);

      iconsView.layout(iconsView.getLeft() + clampOffsetInfoContainer, iconsView.getTop(),
          iconsView.getRight() + clampOffsetInfoContainer, iconsView.getBottom());
    }
  }

  /**
   * Draws the top shadow across the whole width, then the elapsed part of the bar, then the
   * remaining part in white. With a width of 200 and progress 0.4, 0 to 80 is blue (or grey when
   * the event is not available on the channel) and 80 to 200 is white, mirrored in RTL.
   */
  private void drawTimeline(Canvas canvas, float progress) {
    // Detail views use the Ixletec detail offset, or the detail dimension without the styler. All
    // other types use the shared timeline offset.
    final int ty = viewType == VIEWTYPE_DETAIL
                   ? (IxletecStyler.enabled ? detailTimelineYOffset
                      : getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset))
                   : timelineYOffset;
    drawRect.set(0, 0, viewWidth, timelineShadowTop.getHeight());
    canvas.drawBitmap(timelineShadowTop, null, drawRect, paint);

    drawRect.set(0, ty, viewWidth, ty + timelineBlue.getHeight());
    RtlUtils.setMirroredRect(drawRect, 0, Math.round(viewWidth * progress));
    if (((Event) getMediaItem()).isAvailableOn(channel)) {
      canvas.drawBitmap(timelineBlue, null, drawRect, paint);
    } else {
      canvas.drawBitmap(timelineGrey, null, drawRect, paint);
    }

    drawRect.set(0, ty, viewWidth, ty + timelineBlue.getHeight());
    RtlUtils.setMirroredRect(drawRect, Math.round(viewWidth * progress), viewWidth);
    canvas.drawBitmap(timelineWhite, null, drawRect, paint);
  }

  float touchStartX = 0f;
  float touchStartY = 0f;

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    System.currentTimeMillis();

    // The down point is kept so that each later move can be classified against it.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      touchStartX = event.getX();
      touchStartY = event.getY();
    }

    // A move counts as horizontal when dx squared is more than twice dy squared, which is within
    // about 35 degrees of horizontal. For example, dx 10 and dy 6 give 100 > 72.
    boolean horizontal = event.getAction() == MotionEvent.ACTION_MOVE && ((event.getX() - touchStartX) * (event.getX() - touchStartX)) > (2 * ((event.getY() - touchStartY) * (event.getY() - touchStartY)));

    // Resets the start point on release, so the next gesture starts clean.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      touchStartX = touchStartY = 0;
    }

    if (horizontal) {
      ViewParent parent = getParent();
      if (parent != null) {
        parent.requestDisallowInterceptTouchEvent(false);

      }
    }

    int x = (int) event.getX();
    int y = (int) event.getY();
    boolean result = super.dispatchTouchEvent(event);

    event.getX();
    event.getY();

    if (result) {

      // keep touches on the scrollable info text from being intercepted by the parent
      if (viewType == VIEWTYPE_DETAIL && event.getAction() == MotionEvent.ACTION_DOWN) {
        Rect vr = new Rect();
        infoView.getDrawingRect(vr);

        offsetDescendantRectToMyCoords(infoView, vr);
        // x and y were read before super in this view's coordinates, which match the rect mapped
        // by offsetDescendantRectToMyCoords.
        boolean contains = vr.contains(x, y);
        if (infoView.getMovementMethod() != null && contains) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }

      }
    }

    return result;
  }

  /**
   * Full and dummy views return false for moves, so super's press and click handling never sees
   * them.
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if ((viewType == VIEWTYPE_FULL || viewType == VIEWTYPE_DUMMY) && event.getAction() == MotionEvent.ACTION_MOVE) {
      return false;
    }
    return super.onTouchEvent(event);
  }

  private boolean hasDetailView() {
    return infoView != null;
  }

  /**
   * Returns the elapsed fraction of the event, clipped to the range as in onMeasure, so the bar
   * matches the drawn width.
   */
  private float getProgress() {
    final int rangeStart = (int) (startTime.normalize(true) / 1000L);
    final int rangeStop = (int) (endTime.normalize(true) / 1000L);
    final int t1 = Math.max(((Event) getMediaItem()).getStartTime(), rangeStart);
    final int t2 = Math.min(((Event) getMediaItem()).getEndTime(), rangeStop);
    // With t1 at 20:00, t2 at 21:00 and the clock at 20:15, progress is 900/3600 = 0.25. Values
    // outside 0 to 1 are clamped, so future events show 0 and finished ones show 1.
    float progress = ((int) (System.currentTimeMillis() / 1000L) - t1) * 1f / (t2 - t1);
    if (progress < 0f) {
      progress = 0f;
    }
    if (progress > 1f) {
      progress = 1f;
    }
    return progress;
  }

  /**
   * Static, so it can size cells without an instance. It loads the shared resources first because
   * it reads the divider bitmaps. Types other than full and detail throw.
   */
  public static int computeEventWidth(int viewType) {
    int viewWidth;
    final boolean tablet = DisplayUtils.isTablet();

    loadResources(AndroidUtility.getAppContext());

    if (viewType == VIEWTYPE_FULL) {
      if (tablet) {
        viewWidth = Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight())
                    - (int) AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.epgdummyview_widthleft);
        // On tablets, half of what is left of the longer screen side is used. 1920 less a 120 left
        // area gives 1800, halved to 900, and minus two 2 px dividers that makes 896.
        viewWidth /= 2;

        viewWidth -= columnDividerRight.getWidth();
        viewWidth -= columnDividerLeft.getWidth();
      } else {
        // Phones use the shorter screen side minus both side areas and both dividers.
        viewWidth = Math.min(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight())
                    - (int) AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.epgdummyview_widthleft)
                    - (int) AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.epgdummyview_widthright);
        viewWidth -= columnDividerRight.getWidth();
        viewWidth -= columnDividerLeft.getWidth();
      }
    } else if (viewType == VIEWTYPE_DETAIL) {
      // Detail width follows the current screen width, so it changes with orientation.
      viewWidth = DisplayUtils.getScreenWidth()
                  - (int) AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.voddummyview_widthleft)
                  - (int) AndroidUtility.getCurrentActivity().getResources().getDimension(R.dimen.voddummyview_widthright);

    } else {
      throw new RuntimeException();
    }
    return viewWidth;
  }

  /**
   * Returns the view to a blank state. It cancels any pending image load and shows the
   * placeholder, removes the scrolling behaviour, scroll position and texts, drops the background
   * and click listeners, and makes the view visible. setScrollY needs API 14, hence the version
   * check.
   */
  @SuppressLint("NewApi")
  public final void resetView() {
    if (imageView != null) {
      ImageLoader.getInstance().cancelDisplayTask(imageView);
      imageView.clearAnimation();
      imageView.setImageResource(R.drawable.dummy);
    }

    if (this.infoView != null) {
      this.infoView.setMovementMethod(null);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        this.infoView.setScrollY(0);
      }
      this.infoView.setText("");
    }
    if (startTimeView != null) {
      startTimeView.setText("");
    }
    if (dateView != null) {
      dateView.setText("");
    }
    setBackgroundDrawable(null);
    setOnClickListener(null);
    setOnLongClickListener(null);
    setVisibility(View.VISIBLE);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Removes the listeners added in onAttachedToWindow, so the singleton manager stops
    // notifying this view. resetView runs after super.
    NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
    NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
    NotificationManager2.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
    NotificationManager2.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
    super.onDetachedFromWindow();
    resetView();
  }

  /**
   * UI work is not done here. Each matching case posts a runnable to the main handler, and the
   * method returns false in every case.
   */
  @Override
  public boolean onNotification(Notification notification) {
    if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
      Recording recording = (Recording) ((KeyedNotification) notification).getArgument(NotificationKey.item);
      // A recording carried by the notification is compared by the id of its event with this
      // item's id.
      if (recording != null && getMediaItem().getId().equals(recording.getEvent().getId())) {
        AndroidUtility.getMainHandler().post(new EpgEventRedrawRunnable(this));
      } else if (recording == null) {
        // A notification without a recording triggers a repaint only if some recording device
        // holds a recording for this event.
        RecordingManager[] mrecordingManager = HandlerRegistry.getInstance().getRecordingDevices();
        if (mrecordingManager != null && mrecordingManager.length > 0) {
          for (int i = 0; i < mrecordingManager.length && recording == null; i++) {
            recording = mrecordingManager[i].getRecording((Event) getMediaItem());
          }
          if (recording != null) {
            AndroidUtility.getMainHandler().post(new EpgEventRepaintRunnable(this));
          }
        }
      }
    } else if (notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
      Reminder reminder = (Reminder) ((KeyedNotification) notification).getArgument(NotificationKey.item);
      if (getMediaItem().getId().equals(reminder.getProgramme().getId())) {
        AndroidUtility.getMainHandler().post(new EpgEventUpdateRunnable(this));
      }
    } else if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED || notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED) {
      if (notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED) {
        // Here the item is allowed unless a search state exists and rejects it, whatever mode is
        // current. resetView then clears the shown texts, on the main thread, before the posted
        // refresh.
        contentAllowed = HandlerRegistry.getInstance().getCurrentState() == null
                         || HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT) == null
                         || HandlerRegistry.getInstance().getStateFor(FilterMode.CONTENT).isAvailable(getMediaItem());
        AndroidUtility.getMainHandler().post(new EpgEventResetRunnable(this));
      }
      // Both content notifications post a refresh. For a filter change it runs after the posted
      // reset.
      AndroidUtility.getMainHandler().post(new EpgEventRefreshRunnable(this));
    }

    return false;
  }

  @Override
  public final void onAttachToGroup(ViewGroup group) {
    super.onAttachToGroup(group);

    // Under IxletecStyler, the shared layout fields must exist before the child views are styled.
    if (IxletecStyler.enabled) {
      setupLayoutViews(getContext());
      IxletecStyler.applyStyle(this, "view", IxletecStyler.describeItem((Event) getMediaItem()), null, group);
      IxletecStyler.applyStyle(titleView, "label", null, "title", this);
      IxletecStyler.applyStyle(startTimeView, "label", null, "time", this);
      IxletecStyler.applyStyle(dateView, "label", null, "date", this);
    }

    // Dummy time labels are end-aligned, with a minimum width that fits the longest time text plus
    // 8 px and the horizontal padding. The sample text is 00:00 in 24-hour mode and 12:00 pm
    // otherwise.
    if (viewType == VIEWTYPE_DUMMY && startTimeView != null) {
      startTimeView.setGravity(RtlUtils.getEndGravity() | Gravity.CENTER_VERTICAL);

      final boolean is24Hour = DateFormat.is24HourFormat(AndroidUtility.getAppContext());
      int textWidth = Math.round(startTimeView.getPaint().measureText(is24Hour ? "00:00" : "12:00 pm"));
      textWidth += 8;
      textWidth += startTimeView.getPaddingLeft() + startTimeView.getPaddingRight();
      startTimeView.setMinWidth(textWidth);
    }
  }

  private void setupLayoutViews(Context context) {
    if (!IxletecStyler.enabled) {
      return;
    }

    // Builds throwaway views, lets IxletecStyler style them, and copies their margins and text
    // sizes into the static layout fields. It runs once per type because the static title view is
    // non-null afterwards.
    if (viewType == VIEWTYPE_OVERVIEW && overviewTitleView == null) {
      ViewGroup parentContainer = new RelativeLayout(context);

      TextView titleLabel = new TextView(context);
      TextView timeLabel = new TextView(context);
      ImageView timelineImage = new ImageView(context);
      View actionPlus = new View(context);

      parentContainer.addView(titleLabel);
      parentContainer.addView(timeLabel);
      parentContainer.addView(timelineImage);
      parentContainer.addView(actionPlus);

      TextView subtitleLabel = new TextView(context);
      TextView normalLabel = new TextView(context);
      parentContainer.addView(subtitleLabel);
      parentContainer.addView(normalLabel);

      RelativeLayout eventUnsubscribedLayout = new RelativeLayout(context);
      ImageView unsubscribedOverlayView = new ImageView(context);
      RelativeLayout eventUnavailableLayout = new RelativeLayout(context);
      ImageView unavailableOverlayView = new ImageView(context);

      RelativeLayout eventGeoBlockedLayout = new RelativeLayout(context);
      ImageView geoblockedOverlayView = new ImageView(context);

      IxletecStyler.applyStyle(parentContainer, "view", IxletecStyler.describeItem((Event) getMediaItem()), null, null);
      IxletecStyler.applyStyle(titleLabel, "label", "titleView", "title", parentContainer);
      IxletecStyler.applyStyle(timeLabel, "label", null, "time", parentContainer);
      IxletecStyler.applyStyle(timelineImage, "image", null, "timeline", parentContainer);
      IxletecStyler.applyStyle(actionPlus, "button", "actionView", "plus", parentContainer);
      IxletecStyler.applyStyle(subtitleLabel, "label", "subtitle", null, parentContainer);
      IxletecStyler.applyStyle(normalLabel, "label", "normal", null, parentContainer);

      IxletecStyler.applyStyle(eventUnsubscribedLayout, null, "event unsubscribed", null, null);
      IxletecStyler.applyStyle(unsubscribedOverlayView, null, null, "overlay", eventUnsubscribedLayout);

      IxletecStyler.applyStyle(eventUnavailableLayout, null, "event unavailable", null, null);
      IxletecStyler.applyStyle(unavailableOverlayView, null, null, "overlay", eventUnavailableLayout);

      IxletecStyler.applyStyle(eventGeoBlockedLayout, null, "event geoblocked", null, null);
      IxletecStyler.applyStyle(geoblockedOverlayView, null, null, "overlay", eventGeoBlockedLayout);

      // Each baseline is a label's top margin plus its text size: a margin of 12 and a size of 18
      // give 30.
      overviewTextX = ((RelativeLayout.LayoutParams) titleLabel.getLayoutParams()).leftMargin;
      overviewTextY = ((RelativeLayout.LayoutParams) titleLabel.getLayoutParams()).topMargin + (int) titleLabel.getTextSize();

      overviewTimeY = ((RelativeLayout.LayoutParams) timeLabel.getLayoutParams()).topMargin + (int) timeLabel.getTextSize();
      actionX = ((RelativeLayout.LayoutParams) actionPlus.getLayoutParams()).leftMargin;
      // The button is placed 3 px below its styled top margin.
      actionY = ((RelativeLayout.LayoutParams) actionPlus.getLayoutParams()).topMargin + 3;

      overviewTitleView = titleLabel;
      overviewTimeView = timeLabel;

      // This becomes the shared overview timeline offset. bindEventView does not overwrite it
      // while the styler is on.
      timelineYOffset = ((RelativeLayout.LayoutParams) timelineImage.getLayoutParams()).topMargin;

      final Integer unsubscribedColor = DisplayUtils.getBackgroundColor(unsubscribedOverlayView);
      final Integer unavailableColor = DisplayUtils.getBackgroundColor(unavailableOverlayView);

      final Integer geoblockedColor = DisplayUtils.getBackgroundColor(geoblockedOverlayView);
      // Each overlay is a 10x10 bitmap filled with the styled background colour and is created
      // only once. dispatchDraw stretches it over the whole cell.
      if (EpgEventView.unsubscribedOverlay == null && unsubscribedColor != null) {
        EpgEventView.unsubscribedOverlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        EpgEventView.unsubscribedOverlay.eraseColor(unsubscribedColor);
      }
      if (EpgEventView.unavailableOverlay == null && unavailableColor != null) {
        EpgEventView.unavailableOverlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        EpgEventView.unavailableOverlay.eraseColor(unavailableColor);
      }

      if (EpgEventView.geoblockedOverlay == null && geoblockedColor != null) {
        EpgEventView.geoblockedOverlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        EpgEventView.geoblockedOverlay.eraseColor(geoblockedColor);
      }
    } else if (viewType == VIEWTYPE_DETAIL && detailTitleView == null) {
      // The detail labels are kept as span templates for updateViews and setDetailTexts, together
      // with a separate timeline offset that drawTimeline reads.
      final ViewGroup parentContainer = new RelativeLayout(context);

      final TextView titleLabel = new TextView(context);
      ImageView timelineImage = new ImageView(context);

      parentContainer.addView(titleLabel);
      parentContainer.addView(timelineImage);

      TextView subtitleLabel = new TextView(context);
      TextView normalLabel = new TextView(context);
      parentContainer.addView(subtitleLabel);
      parentContainer.addView(normalLabel);

      IxletecStyler.applyStyle(parentContainer, "view", IxletecStyler.describeItem((Event) getMediaItem()), null, null);
      IxletecStyler.applyStyle(titleLabel, "label", "titleView", "title", parentContainer);
      IxletecStyler.applyStyle(timelineImage, "image", null, "timeline", parentContainer);
      IxletecStyler.applyStyle(subtitleLabel, "label", "subtitle", null, parentContainer);
      IxletecStyler.applyStyle(normalLabel, "label", "normal", null, parentContainer);

      detailTitleView = titleLabel;
      detailTimelineYOffset = ((RelativeLayout.LayoutParams) timelineImage.getLayoutParams()).topMargin;

      detailSubtitleView = subtitleLabel;
      detailTextView = normalLabel;
    }
  }
}
