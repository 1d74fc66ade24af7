/*
 * A channel cell in the EPG grid or list that shows the channel logo, an optional catch-up button
 * and a tinted overlay when the channel is unplayable, not entitled or geo-blocked. bind stores
 * the item, the mode and the entitlement flags. The first dispatchDraw after each bind posts a
 * ChannelRefreshRunnable, which calls updateCatchupState to sync the catch-up drawable state and
 * rerun updateViews and updateState. The overlay bitmaps are static, built once from styled colors
 * in onAttachToGroup and shared by every instance.
 */
package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.vini.R;

public class EpgChannelView extends AbstractMediaItemView {

  /**
   * Extra drawable state merged in while catch-up or restart is available, so state-list drawables
   * can style such channels.
   */
  private static final int[] catchupDrawableState = {R.attr.state_catchup};
  /**
   * Shared logo-loading options, built lazily by the first constructor call and reused afterwards.
   */
  private static DisplayImageOptions imageOptions;
  int viewMode;
  /**
   * Starts true, and updateCatchupState rebuilds drawable state only when its computed value
   * differs from this.
   */
  boolean catchupActive = true;
  Paint eventPaint = new StyledPaint(getResources().getInteger(R.integer.epg_event_style));
  Rect bounds = new Rect();

  private ImageView logoView;
  private View catchupButton;
  /**
   * entitled, hasCatchup and geoBlocked are recomputed on every bind and decide which overlay
   * dispatchDraw paints.
   */
  private boolean entitled = true;
  private boolean hasCatchup = true;
  private boolean geoBlocked = false;
  /**
   * Shared by all instances. Each overlay stays null until a style supplies its background color,
   * and while it is null dispatchDraw skips it.
   */
  static Bitmap unsubscribedOverlay;
  static Bitmap unavailableOverlay;
  static Bitmap geoBlockedOverlay;
  /**
   * Cleared by bind and set by the next dispatchDraw, so exactly one refresh is posted per bind.
   */
  private boolean refreshPosted = false;
  private int[] location = new int[2];
  /**
   * Used for the overlay bounds and the exact grid width. bind sets it from the dimension resource
   * and setWidth can override it.
   */
  private int width = 0;

  // Syncs the catch-up drawable state with the channel, then refreshes the view
  static void updateCatchupState(final EpgChannelView view) {
    // Catch-up counts as active when either catch-up or restart is available.
    final boolean active =
        ((Channel) view.getMediaItem()).isCatchupAvailable() || ((Channel) view.getMediaItem()).isRestartAvailable();

    // Drawable state is rebuilt and the view invalidated only when the flag flips. updateViews and
    // updateState run every time.
    if (view.catchupActive != active) {
      view.catchupActive = active;
      view.refreshDrawableState();
      view.invalidate();
    }

    view.updateViews();
    view.updateState();
  }

  public EpgChannelView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    if (imageOptions == null) {
      imageOptions = AndroidUtility.buildDisplayOptions(false, true, 1).build();
    }
  }

  public final void setFlags(final boolean[] flags) {
    this.flags = flags;
  }


  @Override
  protected int[] onCreateDrawableState(final int extraSpace) {
    // Reserves one extra slot so the catch-up state can be merged into the returned array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

    if (catchupActive) {
      mergeDrawableStates(drawableState, catchupDrawableState);
    }

    return drawableState;
  }

  @Override
  protected void onFinishInflate() {
    logoView = (ImageView) findViewById(R.id.epgchannelview_logo);
    // The catch-up button is looked up by name at runtime. Layouts without it leave this null, and
    // updateViews checks for that.
    catchupButton =
        findViewById(getResources().getIdentifier("epgchannelview_btn_catchup", "id",
            getContext().getPackageName()));

    super.onFinishInflate();
  }

  @Override
  protected void dispatchDraw(final Canvas canvas) {
    super.dispatchDraw(canvas);

    if (!refreshPosted) {
      refreshPosted = true;
      this.post(new ChannelRefreshRunnable(this));
    }

    // The overlays are exclusive and checked in order: unplayable first, then not entitled (only
    // when not geo-blocked), then geo-blocked. Because geoBlocked implies not entitled, a
    // geo-blocked channel gets the geo overlay. The 10x10 bitmap is stretched over a
    // width-by-height rect that is mirrored for right-to-left layouts.
    if (!hasCatchup && unavailableOverlay != null) {
      bounds.set(0, 0, width, getHeight());
      RtlUtils.setMirroredRect(bounds, 0, width);
      canvas.drawBitmap(unavailableOverlay, null, bounds, eventPaint);
    } else if (!entitled && !geoBlocked && unsubscribedOverlay != null) {
      bounds.set(0, 0, width, getHeight());
      RtlUtils.setMirroredRect(bounds, 0, width);
      canvas.drawBitmap(unsubscribedOverlay, null, bounds, eventPaint);
    } else if (geoBlocked && geoBlockedOverlay != null) {
      bounds.set(0, 0, width, getHeight());
      RtlUtils.setMirroredRect(bounds, 0, width);
      canvas.drawBitmap(geoBlockedOverlay, null, bounds, eventPaint);
    }
  }

  /*****************
   * MediaItemView *
   *****************/

  public final void bind(final BrowsePath path, final Item media, final int mode) {
    super.bind(path, media);

    viewMode = mode;
    // Reset from the dimension resource on every bind, which discards any earlier setWidth value.
    width = (int) getContext().getResources().getDimension(R.dimen.epgchannelview_width);
    refreshPosted = false;

    // Only the first licensing interface is asked. entitled and geoBlocked both come from the same
    // single result.
    final EntitlementResult entitlementResult =
        HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled((Channel) getMediaItem());

    entitled = (entitlementResult == EntitlementResult.ok);
    // hasCatchup takes the channel's isPlayable value; when it is false the unavailable overlay is
    // drawn.
    hasCatchup = ((Channel) getMediaItem()).isPlayable();
    geoBlocked = (entitlementResult == EntitlementResult.geoBlocked);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // Grid mode forces the stored width and the resource height exactly. List mode passes the
    // parent's specs through unchanged.
    if (viewMode == ViewMode.GRID) {
      final int dhheight = (int) getContext().getResources().getDimension(R.dimen.epgchannelview_height);
      super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dhheight, MeasureSpec.EXACTLY));
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public static int getItemWidth(final Context context) {
    return (int) context.getResources().getDimension(R.dimen.epgchannelview_width);
  }

  /**
   * Counts the whole columns that fit on the screen, because integer division drops the remainder:
   * 1080 / 320 gives 3.
   */
  public static int getNumColumns(final Context context) {
    final int screenWidth = DisplayUtils.getScreenWidth();
    new StringBuilder("getNumColumns=").append(screenWidth / getItemWidth(context));
    return screenWidth / getItemWidth(context);
  }

  public static int getColumnSpacing(final Context context) {
    // Splits the leftover width evenly over the gaps before, between and after the columns: for a
    // width of 1080, an item width of 320 and 3 columns, (1080 - 960) / 4 gives 30.
    return ((DisplayUtils.getScreenWidth() - (getNumColumns(context) * getItemWidth(context))) / (getNumColumns(context) + 1));
  }

  @Override
  protected final void updateViews() {
    final boolean enable = SessionData.getInstance().getProfile().showDetailsInGrid();
    // This runs before super.updateViews(). The branch only hides the details; it never shows
    // them again.
    if (titleView != null && viewMode == ViewMode.GRID && !enable) {
      titleView.setVisibility(View.INVISIBLE);
    }
    super.updateViews();

    final boolean catchup = ((Channel) getMediaItem()).isCatchupAvailable() || ((Channel) getMediaItem()).isRestartAvailable();
    final ImageUrl url = ((Channel) getMediaItem()).getImageUrl(0, -1, -1);

    if (catchupButton != null) {
      catchupButton.setVisibility(catchup ? View.VISIBLE : View.INVISIBLE);
      // A new listener replaces the previous one on every updateViews call.
      catchupButton.setOnClickListener(new ChannelClickListener(this));
    }

    if (logoView != null) {
      logoView.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5),
          DisplayUtils.dpToPx(5));
      // When the channel has no logo URL no load starts, and the view keeps whatever drawable it
      // already shows.
      if (url.url != null) {
        ImageLoader.getInstance().displayImage(url.url, logoView, imageOptions);
      }
    }
  }

  /**
   * Cancels any pending logo load for this view and clears its drawable.
   */
  public final void releaseLogo() {
    if (logoView != null) {
      ImageLoader.getInstance().cancelDisplayTask(logoView);
      logoView.setImageDrawable(null);
    }
  }

  public final void refreshChannel() {
    ((Channel) getMediaItem()).reset();
  }

  public final void setWidth(final int newWidth) {
    width = newWidth;
  }

  @Override
  public final void onAttachToGroup(final ViewGroup parent) {
    super.onAttachToGroup(parent);

    // Styles this view for its channel inside the parent. It then styles throwaway views only to
    // read the three overlay colors from them.
    IxletecStyler.applyStyle(this, "view", IxletecStyler.describeItem((Channel) getMediaItem()), null, parent);

    final Context context = getContext();
    final RelativeLayout unsubscribedContainer = new RelativeLayout(context);
    final ImageView unsubscribedView = new ImageView(context);
    final RelativeLayout unavailableContainer = new RelativeLayout(context);
    final ImageView unavailableView = new ImageView(context);
    final RelativeLayout geoContainer = new RelativeLayout(context);
    final ImageView geoView = new ImageView(context);

    IxletecStyler.applyStyle(unsubscribedContainer, null, "channel unsubscribed", null, null);
    IxletecStyler.applyStyle(unsubscribedView, null, null, "overlay", unsubscribedContainer);
    IxletecStyler.applyStyle(unavailableContainer, null, "channel unavailable", null, null);
    IxletecStyler.applyStyle(unavailableView, null, null, "overlay", unavailableContainer);
    IxletecStyler.applyStyle(geoContainer, null, "event geoblocked", null, null);
    IxletecStyler.applyStyle(geoView, null, null, "overlay", geoContainer);

    // A color may be null. An overlay bitmap is created only for a non-null color and only once,
    // so later styling never replaces an existing overlay.
    final Integer unsubscribedColor = DisplayUtils.getBackgroundColor(unsubscribedView);
    final Integer unavailableColor = DisplayUtils.getBackgroundColor(unavailableView);
    final Integer geoBlockedColor = DisplayUtils.getBackgroundColor(geoView);

    if (unsubscribedOverlay == null && unsubscribedColor != null) {
      // A tiny solid bitmap is enough, because dispatchDraw stretches it over the full bounds.
      unsubscribedOverlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
      unsubscribedOverlay.eraseColor(unsubscribedColor);
    }
    if (unavailableOverlay == null && unavailableColor != null) {
      unavailableOverlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
      unavailableOverlay.eraseColor(unavailableColor);
    }
    if (geoBlockedOverlay == null && geoBlockedColor != null) {
      geoBlockedOverlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
      geoBlockedOverlay.eraseColor(geoBlockedColor);
    }
  }

}
