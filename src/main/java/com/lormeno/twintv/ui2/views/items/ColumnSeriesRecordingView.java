/*
 * Renders one recording as a row in a column list. bind stores the Recording and calls
 * refreshViews, which fills the title, season/episode label, duration, start day and status icon.
 * dispatchDraw then paints a small timeline over the children while the recording is in progress.
 * The decoded bitmaps and the measuring TextView are static and shared by all instances. While
 * attached to a window, the view listens for recording-changed notifications, adopts a matching
 * Recording and re-runs the refresh on the main thread. onFinishInflate must run before
 * refreshViews, dispatchDraw or onAttachToGroup, because they dereference the child views it looks
 * up.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingProgress;
import com.lormeno.twintv.data2.content.RecordingResult;
import com.lormeno.twintv.data2.content.StartMode;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

public class ColumnSeriesRecordingView extends ColumnItemView implements NotificationListener {

    /**
     * Decoded lazily in bind and shared by every instance. All three bitmaps are loaded together,
     * guarded only by a null check on this one.
     */
    private static Bitmap shadowTopBitmap;

    private static Bitmap nocatchupBitmap;

    private static Bitmap timelineBitmap;

    /**
     * Shared TextView, recreated on each onAttachToGroup call and used only to measure sample
     * strings for minimum widths.
     */
    private static TextView dummy;

    Paint paint = new StyledPaint();

    Rect timelineRect = new Rect();

    private Recording recording;

    private ZWTextView durationView;

    private ZWTextView dayView;

    private ImageView iconView;

    private ZWTextView seriesInfoView;

    /**
     * Cached minimum widths in pixels. -1 means not measured yet, so each instance measures once,
     * in onAttachToGroup.
     */
    private int durationWidth = -1;

    private int dayWidth = -1;

    /**
     * Vertical offset of the timeline from the top of this view, read from a dimension resource at
     * construction.
     */
    private int timelineBitmapY = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);

    private int timelineBitmapX = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);

    public ColumnSeriesRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(BrowsePath browsePath, Item item) {
        super.bind(browsePath, item);
        // The cast assumes every bound item is a Recording; any other Item type throws
        // ClassCastException.
        this.recording = (Recording) item;
        refreshViews();
        Context context = this.getContext().getApplicationContext();
        // Only the first bind in the process decodes; later views reuse the static bitmaps.
        if (shadowTopBitmap == null) {
            shadowTopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_shadow_top);
            nocatchupBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_nocatchup);
            timelineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_event_timeline_mini);
        }
    }

    /**
     * Rebuilds the child views from the current recording; it runs from bind and again from the
     * refresh runnable posted on notifications. Title, duration, day and icon are only set when
     * their view is already VISIBLE, so the layout decides which of those are shown.
     */
    final void refreshViews() {
        titleView.setText(this.recording.getTitle());
        if (seriesInfoView != null) {
            // The label is built only on series paths where season or episode is positive. Season
            // 3 with episode 12 gives "S03.EP12", season 0 with episode 5 gives ".EP5", and season
            // 12 alone gives "S12". A series row without numbers becomes INVISIBLE so it keeps its
            // space, while non-series rows become GONE. A view that is GONE stays GONE, because
            // both series branches require it not to be GONE.
            if (isPartOfSeries() && seriesInfoView.getVisibility() != GONE && (this.recording.getEvent().getSeasonNumber() > 0 || this.recording.getEvent().getEpisodeNumber() > 0)) {
                seriesInfoView.setText(
                        (this.recording.getEvent().getSeasonNumber() > 0 ? "S" + (this.recording.getEvent().getSeasonNumber() < 10 ? "0"
                                : "") + this.recording.getEvent().getSeasonNumber() : "") + (this.recording.getEvent().getEpisodeNumber() > 0 ? ".EP"
                                + this.recording.getEvent().getEpisodeNumber() : ""));
                seriesInfoView.setVisibility(VISIBLE);
            }
            else if (isPartOfSeries() && seriesInfoView.getVisibility() != GONE) {
                seriesInfoView.setVisibility(INVISIBLE);
            }
            else {
                seriesInfoView.setVisibility(GONE);
            }
        }

        if (durationView.getVisibility() == VISIBLE) {
            int duration = this.recording.getChannelNumber() / 60;
            // Whole minutes come from the recorded duration when it is positive. For example, 5430
            // gives "90" followed by the localized minutes word; integer division drops the
            // remainder.
            duration = this.recording.getRecordedDuration() > 0 ? this.recording.getRecordedDuration() / 60 : duration;
            durationView.setText(duration + " " + Application.getString(UiString.detailMinutes));
        }

        if (dayView.getVisibility() == VISIBLE) {
            dayView.setText(TimeFormatter.format(this.recording.getEvent().getStartTimeAsTime(), TimeFormat.defaultStyle));
        }

        if (iconView.getVisibility() == VISIBLE) {
            // Series recordings (an alternative whose start mode is Event) use the series icons
            // for failed, stopped and ongoing, but share the conflict icon with single recordings.
            // Result is checked before progress, so a Conflict, Failed or Stopped result wins over
            // Progress. With no matching state, the dummy drawable is set.
            if (this.recording.alternative != null && this.recording.alternative.startMode == StartMode.Event) {
                if (this.recording.getResult() == RecordingResult.Conflict) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_rec_conflict);
                }
                else if (this.recording.getResult() == RecordingResult.Failed) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_series_rec_failed);
                }
                else if (this.recording.getResult() == RecordingResult.Stopped) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_series_rec_stopped);
                }
                else if (this.recording.getProgress() == RecordingProgress.Progress) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_series_rec_ongoing);
                }
                else {
                    iconView.setImageResource(R.drawable.dummy);
                }
            }
            else {
                if (this.recording.getResult() == RecordingResult.Conflict) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_rec_conflict);
                }
                else if (this.recording.getResult() == RecordingResult.Failed) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_rec_failed);
                }
                else if (this.recording.getResult() == RecordingResult.Stopped) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_rec_stopped);
                }
                else if (this.recording.getProgress() == RecordingProgress.Progress) {
                    iconView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
                }
                else {
                    iconView.setImageResource(R.drawable.dummy);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up once inflation is finished; these fields are null before this
        // runs.
        this.dayView = (ZWTextView) findViewById(R.id.recording_day);
        seriesInfoView = (ZWTextView) findViewById(R.id.recording_serieinfo);
        this.iconView = (ImageView) findViewById(R.id.recording_icon);
        this.durationView = (ZWTextView) findViewById(R.id.recording_duration);
    }

    @Override
    protected final void inflateLayout() {
        View.inflate(getContext(), R.layout.view_column_recording, this);
    }

    @Override
    public final void setSkin(ViewGroup.LayoutParams titleParams, ViewGroup.LayoutParams timebarParams, ViewGroup.LayoutParams dummylayout) {
        // The three-argument skin always throws, so callers must use the overload that also takes
        // date, series-info and icon params.
        throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
    }

    public final void setSkin(ViewGroup.LayoutParams titleParams, ViewGroup.LayoutParams timebarParams, ViewGroup.LayoutParams dummylayout,
            ViewGroup.LayoutParams dateParams, ViewGroup.LayoutParams seriesInfoParams, ViewGroup.LayoutParams iconParams) {
        super.setSkin(titleParams, timebarParams, dummylayout);
        applyLayoutParams(dayView, dateParams);
        // The duration view receives null params; the other children get the params passed in.
        applyLayoutParams(durationView, null);
        applyLayoutParams(seriesInfoView, seriesInfoParams);
        applyLayoutParams(iconView, iconParams);
    }

    private boolean isPartOfSeries() {
        // A series listing is recognised by the substring "partOfSeries=true" in the current
        // node's URL. A null browse path counts as not a series.
        return browsePath != null && browsePath.getCurrentNode().getUrl().contains("partOfSeries=true");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Children are drawn first, so the timeline is painted on top of them.
        super.dispatchDraw(canvas);

        if (recording != null) {
            int startTime = recording.getEvent().getStartTime();
            int endTime = recording.getEvent().getEndTime();

            Time time = new Time();
            time.setToNow();
            // The elapsed fraction is (now - start) / (end - start) in seconds, clamped to 0..1.
            // For start 1000, end 4600 and now 2800 it is 0.5; before the start it is 0, and after
            // the end it is 1.
            int now = (int) (System.currentTimeMillis() / 1000);

            float fullDuration = endTime - startTime;
            float duration = now - startTime;

            float widthOfDurationView = duration * 1f / fullDuration;
            if (widthOfDurationView < 0) {
                widthOfDurationView = 0;
            }
            if (widthOfDurationView > 1) {
                widthOfDurationView = 1;
            }

            // The timeline is drawn only while progress is Progress. It takes the nocatchup
            // bitmap's size and sits against the day view's right edge, or its left edge in
            // right-to-left layouts.
            if (recording.getProgress() == RecordingProgress.Progress) {
                if (RtlUtils.isRightToLeft()) {
                    timelineRect.set(dayView.getLeft(), timelineBitmapY, dayView.getLeft() + nocatchupBitmap.getWidth(), timelineBitmapY
                            + nocatchupBitmap.getHeight());
                }
                else {
                    timelineRect.set(dayView.getRight() - nocatchupBitmap.getWidth(), timelineBitmapY, dayView.getRight(), timelineBitmapY
                            + nocatchupBitmap.getHeight());
                }
                // The background track fills the whole rect first; the rect is then adjusted and
                // the nocatchup bitmap is drawn over it.
                canvas.drawBitmap(timelineBitmap, null, timelineRect, paint);

                float widthOfPriority = nocatchupBitmap.getWidth();
                int startOfPriority = recording.getEvent().getStartTime();
                int endOfPriority = recording.getEvent().getEndTime();
                float divider = endOfPriority - startOfPriority;
                // A second clamped fraction, computed the same way from getPriority() against the
                // event's start and end, gives the first offset passed below.
                float priorityprogress = (recording.getPriority() - startOfPriority) * 1f / divider;
                if (priorityprogress < 0) {
                    priorityprogress = 0;
                }
                if (priorityprogress > 1) {
                    priorityprogress = 1;
                }

                // Both offsets are pixel widths: the priority fraction and the elapsed fraction,
                // each times the bitmap width. For a 100 px bitmap, 0.2 and 0.5 give 20 and 50.
                RtlUtils.setMirroredRect(timelineRect, (int) (widthOfPriority * priorityprogress), (int) (nocatchupBitmap.getWidth() * widthOfDurationView));
                canvas.drawBitmap(nocatchupBitmap, null, timelineRect, paint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is tied to attachment, so a detached view stops receiving recording
        // changes; onDetachedFromWindow removes it.
        NotificationManager2.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification) {
        if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
            // The casts assume a keyed notification that carries a Recording under the item key.
            Recording tmp = (Recording) ((KeyedNotification) notification).getArgument(NotificationKey.item);

            // Only a recording with the same id as the bound item replaces it. The refresh is
            // posted to the main handler, so the child views are updated on the main thread.
            if (tmp != null && getMediaItem().getId().equals(tmp.getId())) {
                this.recording = tmp;

                AndroidUtility.getMainHandler().post(new ColumnSeriesRecordingRefreshRunnable(this));
            }
            else {
                refreshAction();
            }
        }
        return false;
    }

    @Override
    public final void onAttachToGroup(ViewGroup skin) {
        // Styles the row and sets minimum widths when it joins a column. The dummy view gets the
        // same title style, so the sample strings are measured with matching text metrics.
        Context ctx = getContext();
        dummy = new TextView(ctx);
        dummy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!IxletecStyler.enabled) {
            dummy.setTextAppearance(ctx, R.style.s18_bold_white);
        }
        else {
            IxletecStyler.applyStyle(dummy, "label", null, "title", null);
        }
        titleView.setGravity(RtlUtils.getStartGravity());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (this.durationView != null) {
            this.durationView.setGravity(RtlUtils.getEndGravity());
            this.durationView.setSingleLine(true);
            // The minimum width comes from the sample "999 min", so three-digit durations fit
            // without changing the column width; it is measured once per instance.
            if (durationWidth == -1) {
                dummy.setText("999 min");
                durationWidth = DisplayUtils.measureTextWidth(dummy);
            }
            this.durationView.setMinWidth(durationWidth);
        }
        if (this.dayView != null) {
            this.dayView.setGravity(RtlUtils.getEndGravity());
            this.dayView.setSingleLine(true);
            if (dayWidth == -1) {
                // The sample "31 Jan" sets the day column's minimum width in the same way.
                dummy.setText("31 Jan");
                dayWidth = DisplayUtils.measureTextWidth(dummy);
            }
            this.dayView.setMinWidth(dayWidth);
        }
        // Without the styler, fixed text appearances are used; otherwise styles come from the skin
        // by role name. These lines dereference seriesInfoView, durationView and dayView without
        // the null checks above, so the layout must contain all three.
        if (!IxletecStyler.enabled) {
            this.seriesInfoView.setTextAppearance(getContext(), R.style.s18_bold_white);
            this.durationView.setTextAppearance(getContext(), R.style.s18_bold_grey);
            this.dayView.setTextAppearance(getContext(), R.style.s18_bold_grey);
        }
        else {
            IxletecStyler.applyStyle(this, "view", "item", null, skin);
            IxletecStyler.applyStyle(titleView, null, null, "title", this);
            IxletecStyler.applyStyle(seriesInfoView, null, null, "date", this);
            IxletecStyler.applyStyle(durationView, null, null, "duration", this);
            IxletecStyler.applyStyle(dayView, null, null, "date", this);
        }
        this.dayView.setSingleLine(true);
    }

}
