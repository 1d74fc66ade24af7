/*
 * Shows one reminder as a column item: bind() stores the Reminder, writes the programme title,
 * extra data and start time and date through updateViews(), and decodes three timeline bitmaps
 * shared by every instance. While the reminder is ACTIVE, dispatchDraw() paints a mini timeline
 * whose filled part grows from the start edge to the share of the programme already elapsed. From
 * onAttachedToWindow() to onDetachedFromWindow() the view listens for NTF_REMINDER_CHANGED, and
 * posts a refresh to the main handler when the changed reminder equals its own.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.content.ReminderStatus;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

/**
 * Column item view showing a reminder.
 */
public class ColumnReminderView extends ColumnItemView
	implements NotificationListener {

	/**
	 * Null until bind() or an equal reminder arrives by notification; dispatchDraw() skips drawing
	 * while null.
	 */
	private Reminder item;

	Paint paint = new StyledPaint();
	Rect bounds = new Rect();
	/**
	 * Static bitmaps shared by all instances; bind() decodes all three the first time, guarded by
	 * the shadow bitmap's null check.
	 */
	private static Bitmap nocatchupBitmap;
	private static Bitmap timelineBackgroundBitmap;
	private int yOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
	private int xOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);	
	private static Bitmap timelineShadowBitmap;

	private ZWTextView dayText;
	private ZWTextView serieInfoText;

	public ColumnReminderView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	@Override
	public final void bind(BrowsePath path, Item item) {
		// super.bind() runs before the cast; an Item that is not a Reminder throws
		// ClassCastException.
		super.bind(path, item);
		this.item = (Reminder) item;

		updateViews();

		Context applicationContext = getContext().getApplicationContext();
		if (timelineShadowBitmap == null) {
			timelineShadowBitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.timeline_shadow_top);
			nocatchupBitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.event_timeline_mini_nocatchup);
			timelineBackgroundBitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.background_event_timeline_mini);
		}		
	}

	protected final void updateViews() {
		titleView.setText(item.getProgramme().getTitle());
		// serieInfoText and dayText are used without a null check, so the layout must contain
		// both.
		if (serieInfoText.getVisibility() == View.VISIBLE) {
			serieInfoText.setText(item.getProgramme().getExtraData());
		}

		if (this.dayText.getVisibility() == View.VISIBLE) {
			Time eventTime = item.getProgramme().getStartTimeAsTime();
			// Joins time and date with " // ", for example "20:15 // 31 Jan" depending on
			// TimeFormatter's formats.
			this.dayText.setText(TimeFormatter.format(eventTime, TimeFormat.TIME) + " // "
					+ TimeFormatter.format(eventTime, TimeFormat.DATE));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.dayText = ((ZWTextView)findViewById(R.id.reminder_day));
		this.serieInfoText = ((ZWTextView)findViewById(R.id.reminder_serieinfo));
	}

	@Override
	protected final void inflateLayout() {
		inflate(getContext(), R.layout.view_column_reminder, this);
	}

	@Override
	public final void setSkin(android.view.ViewGroup.LayoutParams outGrid,
			android.view.ViewGroup.LayoutParams inGrid,
			android.view.ViewGroup.LayoutParams description2) {
		// Use the four-argument setSkin() for this view, because it also needs layout params for
		// the day view.
		throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
	}

	public final void setSkin(android.view.ViewGroup.LayoutParams outGrid,
			android.view.ViewGroup.LayoutParams inGrid,
			android.view.ViewGroup.LayoutParams description2, android.view.ViewGroup.LayoutParams day) {
		super.setSkin(outGrid, inGrid, description2);
		applyLayoutParams(dayText, day);
		applyLayoutParams(serieInfoText, null);
	}

	/**
	 * Draws the elapsed part of the event timeline when the reminder is active.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (item == null)
			return;

		int startTime = item.getProgramme().getStartTime();
		int endTime = item.getProgramme().getEndTime();

		Time now = new Time();
		now.setToNow();

		// Elapsed share of the programme in seconds; start 1000, end 4600 and now 1900 give 900 /
		// 3600 = 0.25, clamped to 0..1 below.
		float progressLeftMs = ((int)(System.currentTimeMillis() / 1000) - startTime) * 1.0f / (endTime - startTime);

		if (progressLeftMs < 0) {
			progressLeftMs = 0;
		}
		if (progressLeftMs > 1) {
			progressLeftMs = 1;
		}

		// Only an ACTIVE reminder draws the timeline; other states show only the children drawn by
		// super.
		if (item.getStatus() == ReminderStatus.ACTIVE) {
			if (RtlUtils.isRightToLeft()) {
				bounds.set(getWidth() - xOffset - nocatchupBitmap.getWidth(), yOffset, getWidth() - xOffset, yOffset + nocatchupBitmap.getHeight());
			} else {
				bounds.set(xOffset, yOffset, xOffset + nocatchupBitmap.getWidth(), yOffset + nocatchupBitmap.getHeight());
			}
			canvas.drawBitmap(timelineBackgroundBitmap, null, bounds, paint);

			// The filled part always starts at offset 0; with a bitmap width of 200 and a fraction
			// of 0.25 it ends at 50.
			RtlUtils.setMirroredRect(bounds, 0, (int)(progressLeftMs * nocatchupBitmap.getWidth()));
			canvas.drawBitmap(nocatchupBitmap, null, bounds, paint);

		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Paired with removal in onDetachedFromWindow(), so only attached views receive changes.
		NotificationManager2.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onNotification(Notification note) {
		if (note.getType() == NotificationType.NTF_REMINDER_CHANGED) {
			Reminder item = (Reminder) ((KeyedNotification)note).getArgument(NotificationKey.item);
			// Matches with equals() on the whole item rather than by id; reminders that do not
			// match are ignored and nothing else is refreshed.
			if (getMediaItem().equals(item)) {
				this.item = item;
				AndroidUtility.getMainHandler().post(new ColumnReminderRefreshRunnable(this));
			}
		}

		// Returns false for every notification.
		return false;
	}

	@Override
	public final void onAttachToGroup(ViewGroup viewGroup) {
		// Gravity and single-line are set before super.onAttachToGroup(). The text appearance is set
		// after it.
		this.dayText.setGravity(RtlUtils.getEndGravity());
		this.dayText.setSingleLine(true);

		super.onAttachToGroup(viewGroup);
		if (!IxletecStyler.enabled) {
			serieInfoText.setTextAppearance(getContext(), R.style.view_column_item_title);
			dayText.setTextAppearance(getContext(), R.style.view_column_item_subtitle);
		} else {
			IxletecStyler.applyStyle(serieInfoText, "label", null, "title", this);
			IxletecStyler.applyStyle(dayText, "label", null, "time", this);
		}
	}
}
