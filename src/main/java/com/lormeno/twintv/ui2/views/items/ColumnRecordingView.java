/*
 * Shows one recording as a column item: bind() stores the Recording, fills the title, series,
 * duration, day and status icon through updateViews(), and decodes three timeline bitmaps shared
 * by every instance. dispatchDraw() uses those bitmaps to paint a mini timeline, but only while
 * the recording's progress is Progress. Between onAttachedToWindow() and onDetachedFromWindow()
 * the view listens for NTF_RECORDING_CHANGED; a change to this recording replaces the bound item
 * and posts a refresh to the main handler. onAttachToGroup() styles the texts and reserves minimum
 * widths, which it measures with one static TextView.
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
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingProgress;
import com.lormeno.twintv.data2.content.RecordingResult;
import com.lormeno.twintv.data2.content.StartMode;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

/**
 * Column item view showing a recording.
 */
public class ColumnRecordingView extends ColumnItemView
	implements NotificationListener {

	/**
	 * Null until bind() or a matching notification sets it; dispatchDraw() draws nothing while it
	 * is null.
	 */
	private Recording item;

	Paint paint = new StyledPaint();
	Rect bounds = new Rect();
	/**
	 * Static, so all instances share one decoded copy; bind() fills all three together the first
	 * time it runs.
	 */
	private static Bitmap nocatchupBitmap;
	private static Bitmap timelineBackgroundBitmap;
	private static Bitmap timelineShadowBitmap;

	/**
	 * -1 means not yet measured; it is an instance field, so each view measures once in its own
	 * onAttachToGroup().
	 */
	private int durationMinWidth = -1;
	/**
	 * Vertical pixel offset of the mini timeline; xOffset below is its distance from the start
	 * edge, mirrored in right-to-left layouts.
	 */
	private int yOffsetTimeline = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);

	private int xOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);	

	/**
	 * One static TextView for all instances, used only to measure sample strings in
	 * onAttachToGroup().
	 */
	private static TextView measureView;
	private ZWTextView durationText;
	private ZWTextView dayText;
	private ImageView iconView;
	private ZWTextView serieInfoText;
	private int dayMinWidth = -1;

	public ColumnRecordingView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	/**
	 * Calls super.bind() before casting, so the base class sees the path and item first; an Item
	 * that is not a Recording throws ClassCastException at the cast.
	 */
	@Override
	public final void bind(BrowsePath path, Item item) {
		super.bind(path, item);
		this.item = (Recording) item;

		updateViews();

		Context applicationContext = getContext().getApplicationContext();
		// The three bitmaps are assigned together, so testing only the shadow bitmap tells whether
		// all of them are loaded.
		if (timelineShadowBitmap == null) {
			timelineShadowBitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.timeline_shadow_top);
			nocatchupBitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.event_timeline_mini_nocatchup);
			timelineBackgroundBitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.background_event_timeline_mini);
		}		
	}

	/**
	 * Writes text and icon only into child views that are visible; durationText, dayText and
	 * iconView must exist in the layout because they are used without a null check.
	 */
	protected final void updateViews() {
		titleView.setText(item.getTitle());

		if (serieInfoText != null) {
			// The label needs a series path, a view that is not GONE, and a positive season or
			// episode. Season 3, episode 12 gives "S03.EP12"; season 12, episode 0 gives "S12";
			// season 0, episode 5 gives ".EP5".
			if ((isPartOfSeries()) && (serieInfoText.getVisibility() != GONE)
					&& ((item.getEvent().getSeasonNumber() > 0) || (item.getEvent().getEpisodeNumber() > 0))) {
				serieInfoText.setText(
						new StringBuilder(
								(item.getEvent().getSeasonNumber() > 0 ? "S" + (item.getEvent().getSeasonNumber() < 10 ? "0" : "") + item.getEvent().getSeasonNumber() : ""))
								.append(item.getEvent().getEpisodeNumber() > 0 ? ".EP" + item.getEvent().getEpisodeNumber() : "").toString());
				serieInfoText.setVisibility(VISIBLE);
			} else if ((isPartOfSeries()) && (serieInfoText.getVisibility() != GONE)) {
				serieInfoText.setVisibility(INVISIBLE);
			} else {
				serieInfoText.setVisibility(GONE);
			}
		}

		// Recorded seconds become whole minutes by integer division, so 5430 gives "90" followed
		// by the localized minutes string; when the recorded duration is not positive,
		// getChannelNumber() / 60 is shown instead.
		if (this.durationText.getVisibility() == View.VISIBLE) {
			int chDur = item.getChannelNumber() / 60;
			durationText.setText(((item.getRecordedDuration() > 0 ? item.getRecordedDuration() / 60 : chDur) + " " + Application.getString(UiString.detailMinutes)));
		}

		if (this.dayText.getVisibility() == View.VISIBLE)
			this.dayText.setText(TimeFormatter.format(item.getEvent().getStartTimeAsTime(), TimeFormat.DATE));

		// An alternative with StartMode.Event picks the series icon set. Checks run in the order
		// Conflict, Failed, Stopped, then ongoing progress, else the dummy drawable; both branches
		// use the same conflict icon.
		if (this.iconView.getVisibility() == View.VISIBLE)
			if ((item.alternative != null) && (item.alternative.startMode == StartMode.Event)) {
				if (item.getResult() == RecordingResult.Conflict)
					this.iconView.setImageResource(R.drawable.icon_info_npvr_rec_conflict);
				else if (item.getResult() == RecordingResult.Failed)
					this.iconView.setImageResource(R.drawable.icon_info_npvr_series_rec_failed);
				else if (item.getResult() == RecordingResult.Stopped)
					this.iconView.setImageResource(R.drawable.icon_info_npvr_series_rec_stopped);
				else if (item.getProgress() == RecordingProgress.Progress)
					this.iconView.setImageResource(R.drawable.icon_info_npvr_series_rec_ongoing);
				else
					this.iconView.setImageResource(R.drawable.dummy);
			} else if (item.getResult() == RecordingResult.Conflict)
				this.iconView.setImageResource(R.drawable.icon_info_npvr_rec_conflict);
			else if (item.getResult() == RecordingResult.Failed)
				this.iconView.setImageResource(R.drawable.icon_info_npvr_rec_failed);
			else if (item.getResult() == RecordingResult.Stopped)
				this.iconView.setImageResource(R.drawable.icon_info_npvr_rec_stopped);
			else if (item.getProgress() == RecordingProgress.Progress)
				this.iconView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
			else
				this.iconView.setImageResource(R.drawable.dummy);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.dayText = ((ZWTextView)findViewById(R.id.recording_day));
		this.serieInfoText = ((ZWTextView)findViewById(R.id.recording_serieinfo));
		this.iconView = ((ImageView)findViewById(R.id.recording_icon));
		this.durationText = ((ZWTextView)findViewById(R.id.recording_duration));
	}

	@Override
	protected final void inflateLayout() {
		inflate(getContext(), R.layout.view_column_recording, this);
	}

	/**
	 * Always throws, so callers must pass the four extra layout params through the seven-argument
	 * overload.
	 */
	@Override
	public final void setSkin(android.view.ViewGroup.LayoutParams outGrid,
			android.view.ViewGroup.LayoutParams inGrid,
			android.view.ViewGroup.LayoutParams description2) {
		// Use the seven-argument setSkin() for this view, because it also needs layout params for
		// the day, duration, series info and icon views.
		throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
	}

	/**
	 * Applies the base params first, then one layout param to each of the four child views found
	 * in onFinishInflate().
	 */
	public final void setSkin(android.view.ViewGroup.LayoutParams outGrid,
			android.view.ViewGroup.LayoutParams inGrid,
			android.view.ViewGroup.LayoutParams description2, android.view.ViewGroup.LayoutParams day, android.view.ViewGroup.LayoutParams duration,
			android.view.ViewGroup.LayoutParams serieInfo, android.view.ViewGroup.LayoutParams icon) {
		super.setSkin(outGrid, inGrid, description2);
		applyLayoutParams(dayText, day);
		applyLayoutParams(durationText, duration);
		applyLayoutParams(serieInfoText, serieInfo);
		applyLayoutParams(iconView, icon);
	}

	private boolean isPartOfSeries() { 
		// A plain substring test on the current node's URL, so "partOfSeries=true" anywhere in the
		// URL counts; a null browsePath gives false.
		return (browsePath != null) && (browsePath.getCurrentNode().getUrl().contains("partOfSeries=true"));
	}

	/**
	 * Draws the recorded part of the event timeline while the recording is in progress.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (item == null)
			return;

		// Times are in seconds, matching currentTimeMillis() / 1000 below. Start 1000, end 4600
		// and now 2800 give 1800 / 3600 = 0.5.
		int startTime = item.getEvent().getStartTime();
		int endTime = item.getEvent().getEndTime();

		Time now = new Time();
		now.setToNow();

		float progressLeftMs = ((int)(System.currentTimeMillis() / 1000) - startTime) * 1.0f / (endTime - startTime);
		// Clamps to 0..1 so a recording that has not started or has ended draws an empty or full
		// bar.
		if (progressLeftMs < 0) {
			progressLeftMs = 0.0F;
		}
		if (progressLeftMs > 1) {
			progressLeftMs = 1.0F;
		}

		// Only an in-progress recording gets the timeline; in every other state only the children
		// drawn by super are painted.
		if ((item.getProgress() == RecordingProgress.Progress)) {
			if (RtlUtils.isRightToLeft()) {
				// In right-to-left layouts the bar is anchored xOffset from the right edge instead
				// of the left.
				bounds.set(getWidth() - xOffset - nocatchupBitmap.getWidth(), yOffsetTimeline, getWidth() - xOffset, yOffsetTimeline + nocatchupBitmap.getHeight());
			} else {
				bounds.set(xOffset, yOffsetTimeline, xOffset + nocatchupBitmap.getWidth(), yOffsetTimeline + nocatchupBitmap.getHeight());
			}
			canvas.drawBitmap(timelineBackgroundBitmap, null, bounds, paint);

			// Computed on the same start/end scale as the progress and clamped to 0..1 the same
			// way.
			float startPriorMs = (item.getPriority() - startTime) * 1.0f / (endTime - startTime);
			if (startPriorMs < 0) {
				startPriorMs = 0;
			}
			if (startPriorMs > 1) {
				startPriorMs = 1;
			}
			// Reuses bounds from the background draw and scales both fractions by the bitmap
			// width; with width 200, fractions 0.25 and 0.5 give offsets 50 and 100.
			RtlUtils.setMirroredRect(bounds, (int)(startPriorMs * nocatchupBitmap.getWidth()), (int)(progressLeftMs * nocatchupBitmap.getWidth()));
			canvas.drawBitmap(nocatchupBitmap, null, bounds, paint);

		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Registration is paired with removal in onDetachedFromWindow(), so a detached view gets
		// no notifications.
		NotificationManager2.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onNotification(Notification note) {
		// Always returns false, whatever the notification type.
		if (note.getType() == NotificationType.NTF_RECORDING_CHANGED) {
			Recording item = (Recording) ((KeyedNotification)note).getArgument(NotificationKey.item);
			// The match is by id. The redraw is posted to the handler rather than done inside the
			// callback. Any other recording change still calls refreshAction().
			if ((item != null) && (getMediaItem().getId().equals(item.getId()))) {
				this.item = item;
				AndroidUtility.getMainHandler().post(new ColumnRecordingRefreshRunnable(this));
			} else {
				refreshAction();
			}
		}

		return false;
	}

	@Override
	public final void onAttachToGroup(ViewGroup viewGroup) {
		Context context = getContext();
		// This static measuring view is recreated on every onAttachToGroup() and is styled like the
		// title text.
		ColumnRecordingView.measureView = new TextView(context);
		// -2 is WRAP_CONTENT in both directions, so the measured width follows the text.
		ColumnRecordingView.measureView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		// The measuring view gets the same style as the title, so sample widths match the real
		// text.
		if (!IxletecStyler.enabled) {
			ColumnRecordingView.measureView.setTextAppearance(context, R.style.s18_bold_white);
		} else {
			IxletecStyler.applyStyle(ColumnRecordingView.measureView, "label", null, "title", null);
		}
		titleView.setGravity(RtlUtils.getStartGravity());
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		if (this.durationText != null) {
			this.durationText.setGravity(RtlUtils.getEndGravity());
			this.durationText.setSingleLine(true);
			// "999 min" is the widest duration sample; its width becomes the minimum, so shorter
			// durations still reserve that space.
			if (durationMinWidth == -1) {
				ColumnRecordingView.measureView.setText("999 min");
				durationMinWidth = DisplayUtils.measureTextWidth(ColumnRecordingView.measureView);
			}
			durationText.setMinWidth(durationMinWidth);
		}
		if (this.dayText != null) {
			this.dayText.setGravity(RtlUtils.getEndGravity());
			this.dayText.setSingleLine(true);
			if (dayMinWidth == -1) {
				// "31 Jan" is the day sample measured for the day column's minimum width.
				ColumnRecordingView.measureView.setText("31 Jan");
				dayMinWidth = DisplayUtils.measureTextWidth(ColumnRecordingView.measureView);
			}
			dayText.setMinWidth(dayMinWidth);
		}
		// Without IxletecStyler, fixed styles are applied; serieInfoText, durationText and dayText
		// are used here without a null check.
		if (!IxletecStyler.enabled) {
			serieInfoText.setTextAppearance(getContext(), R.style.s18_bold_white);
			durationText.setTextAppearance(getContext(), R.style.s18_bold_grey);
			dayText.setTextAppearance(getContext(), R.style.s18_bold_grey);
		} else {
			IxletecStyler.applyStyle(this, "view", "item", null, viewGroup);
			IxletecStyler.applyStyle(titleView, null, null, "title", this);

			IxletecStyler.applyStyle(serieInfoText, null, null, "date", this);
			IxletecStyler.applyStyle(durationText, null, null, "duration", this);
			IxletecStyler.applyStyle(dayText, null, null, "date", this);
			
		}
		// Set again after styling, so dayText stays single-line whatever the style applied above.
		dayText.setSingleLine(true);
	}
}
