/*
 * Draws one programme as a row in a column listing. bind stores the Event, fills in the start time
 * and the recording or reminder status icons, and on first use loads bitmaps shared by all
 * instances. dispatchDraw paints a small bar showing how far the programme has run, picks catch-up
 * or no-catch-up artwork, and marks the row selected while it is on air. While attached to a
 * window, the view listens for content, recording and reminder notifications and posts refresh
 * work to the main handler when one concerns its event. onAttachToGroup applies the styles and
 * sets the start time's minimum width.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingResult;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.ReminderStatus;
import com.lormeno.twintv.data2.content.StartMode;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

public class ColumnEventView extends ColumnItemView implements NotificationListener {
	/**
	 * Assigned in onFinishInflate, which runs inside the superclass constructor; because this
	 * field has no initializer, it keeps that value after this class's own field initializers run.
	 */
	private ZWTextView startTimeView;

	private Event event;
	/**
	 * Static, so shared by every instance, and decoded together on the first bind; dispatchDraw
	 * reads them only after event has been set in bind.
	 */
	private static Bitmap shadowTopBitmap;
	private static Bitmap catchupBitmap;
	private static Bitmap noCatchupBitmap;
	private static Bitmap eventBackgroundBitmap;
	Paint paint = new StyledPaint();
	/**
	 * Reused on every draw: it first holds the box for the timeline background, then is reshaped
	 * to the progress span.
	 */
	Rect iconBounds = new Rect();
	/**
	 * Pixel offsets from dimension resources that place the mini timeline inside the row.
	 */
	int timelineYOffset;
	int timelineXOffset;

	public ColumnEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
		timelineXOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);
	}

	@Override
	public final void bind(BrowsePath aBrowsePath, Item item) {
		// event is assigned before super.bind so that updateTimeAndIcons, called next, reads the
		// new item; an item that is not an Event fails this cast.
		this.event = (Event) item;

		super.bind(aBrowsePath, item);
		updateTimeAndIcons();

		Context context = getContext().getApplicationContext();
		if (shadowTopBitmap == null) {
			shadowTopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_shadow_top);
			catchupBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_catchup);
			noCatchupBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_nocatchup);
			eventBackgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_event_timeline_mini);
		}
	}
	
	final void updateTimeAndIcons() {
		Time ts = new Time();
		// Event times are in seconds; multiplying by the long 1000L widens before the product, so
		// 1,700,000,000 s becomes 1,700,000,000,000 ms instead of overflowing int.
		ts.set(event.getStartTime() * 1000L);

		Time te = new Time();
		te.set(event.getEndTime() * 1000L);

		startTimeView.setText(TimeFormatter.format(ts, TimeFormat.TIME));

		// Old icons are removed first, so icons from an earlier bind disappear even when the new
		// event has none.
		if (iconsView != null) {
			iconsView.removeAllViews();
		}
		Recording recording = null;
		// Devices are asked in array order and the loop stops at the first non-null recording; a
		// null device array leaves recording null.
		if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
			for (int i = 0; i < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null; i++) {
				recording = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording(event);
			}
		}
		Reminder reminder = HandlerRegistry.getInstance().getReminderInterfaces()[0].getReminder(event);
		// buildStatusIcons runs only when a recording or reminder exists; it still filters by
		// entitlement and status, so its list can come back empty.
		if (recording != null || reminder != null) {
			setIcons(iconsView, buildStatusIcons());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The superclass constructor calls this, so the layout from inflateLayout is already in
		// place when these children are looked up.
		startTimeView = ((ZWTextView) findViewById(R.id.event_start));
		iconsView = (LinearLayout) findViewById(R.id.event_icons);
	}

	@Override
	protected final void inflateLayout() {
		// The superclass constructor calls this override, so view_column_event is inflated in
		// place of view_column_item.
		inflate(getContext(), R.layout.view_column_event, this);
	}
	
	@Override
	public final void setSkin(ViewGroup.LayoutParams item, ViewGroup.LayoutParams title, ViewGroup.LayoutParams accessory) {
		// The three-argument form always throws, so this view is skinned only through
		// setEventSkin, which also sizes the start time and the icon row.
		throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
	}
	
	/**
	 * A null label or iconScaffold hides the matching view through applyLayoutParams.
	 */
	public final void setEventSkin(ViewGroup.LayoutParams item, ViewGroup.LayoutParams title, ViewGroup.LayoutParams accessory, ViewGroup.LayoutParams label, ViewGroup.LayoutParams iconScaffold) {
		super.setSkin(item, title, accessory);
		applyLayoutParams(startTimeView, label);
		applyLayoutParams(iconsView, iconScaffold);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (event == null) return;
		int startTime = event.getStartTime();
		int endTime = event.getEndTime();
		// Example: start 1000, end 4600 and now 2800 give 1800 / 3600 = 0.5; before the start the
		// ratio is negative and clamps to 0, and after the end it exceeds 1 and clamps to 1.
		int now = (int)(System.currentTimeMillis() / 1000);
		float x = now - startTime;
		float y = endTime - startTime;
		float timePos = x * 1f / y;
		float minValue = 0f;
		float maxValue = 1f;
		float progress = Math.max(minValue, Math.min(maxValue, timePos));

		// Background for event mini timeline
		if (RtlUtils.isRightToLeft()) 
			iconBounds.set(getWidth() - timelineXOffset - catchupBitmap.getWidth(), timelineYOffset, getWidth() - timelineXOffset, timelineYOffset + catchupBitmap.getHeight());
		else 
			iconBounds.set(timelineXOffset, timelineYOffset, timelineXOffset + catchupBitmap.getWidth(), timelineYOffset + catchupBitmap.getHeight());
		// The box is sized from catchupBitmap and placed timelineXOffset in from the left edge, or
		// from the right edge in right-to-left layouts; the background bitmap is drawn only once
		// the event has started.
		if (event.hasStarted()) 
			canvas.drawBitmap(eventBackgroundBitmap, null, iconBounds, paint);

		// The same rect is then reshaped through RtlUtils.setMirroredRect to a span of 0 to
		// progress times the bitmap width; a 40 px bitmap at progress 0.5 gives 20 px.
		RtlUtils.setMirroredRect(iconBounds, 0, (int)(progress * catchupBitmap.getWidth()));
		// Catch-up artwork is drawn only when the browsed node is a Channel the event is available
		// on; any other node gets the no-catch-up artwork.
		if (browsePath.getCurrentNode() instanceof Channel && event.isAvailableOn((Channel) browsePath.getCurrentNode())) 
			canvas.drawBitmap(catchupBitmap, null, iconBounds, paint);
		else 
			canvas.drawBitmap(noCatchupBitmap, null, iconBounds, paint);

		// Selection follows air status on each draw, so the highlight changes as the row is
		// redrawn over time.
		if (event.isOnAir()) {
			setSelected(true);
		} else {
			setSelected(false);
		}
	}

	/**
	 * Returns a raw list of Drawables: at most one reminder icon first, then at most one recording
	 * icon, each group gated by the first licensing interface's entitlement result.
	 */
	private List buildStatusIcons() {
		List icons = new ArrayList();
		Event event = (Event) getMediaItem();
		Resources resources = getContext().getResources();
		if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fReminders) == EntitlementResult.ok) {
			Reminder reminder = null;
			reminder = HandlerRegistry.getInstance().getReminderInterfaces()[0].getReminder(event);
			if (reminder != null) {
				// Only an UPCOMING reminder adds an icon.
				switch (reminder.getStatus()) {
					case ReminderStatus.UPCOMING:
						icons.add(resources.getDrawable( R.drawable.icon_info_reminder));
						break;
					default:
						break;
				}
			}
		}
		// Either the NPVR or the remote PVR entitlement enables recording icons; the recording
		// lookup is the same first-device-wins loop as in updateTimeAndIcons.
		if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fNPVR) == EntitlementResult.ok ||
				HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok) {
			Recording recording = null;
			if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
				for (int i = 0; i < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null; i++) {
					recording = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording(event);
				}
			}
			if (recording != null) {
				switch (recording.getProgress()) {
					case Completed:
						// A recording whose alternative starts in Event mode gets series icons.
						// Only this series branch shows a conflict icon for a completed recording;
						// the single branch shows success unless the result is Failed or Stopped.
						if (recording.alternative != null && recording.alternative.startMode == StartMode.Event) {
							if (recording.getResult() == RecordingResult.Conflict)
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_conflict));
							else if (recording.getResult() == RecordingResult.Failed)
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_series_rec_failed));
							else if (recording.getResult() == RecordingResult.Stopped)
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_series_rec_stopped));
							else
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_series_rec_succes));
						}
						else {
							if (recording.getResult() == RecordingResult.Failed)
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_failed));
							else if (recording.getResult() == RecordingResult.Stopped)
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_stopped));
							else
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_succes));
						}
						break;
					// For a recording in progress, Conflict is checked first, then Event-mode
					// series, then Failed; any other result shows the ongoing icon.
					case Progress:
						if (recording.getResult() == RecordingResult.Conflict)
							icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_conflict));
						else if (recording.alternative != null && recording.alternative.startMode == StartMode.Event)
							icons.add(resources.getDrawable( R.drawable.icon_info_npvr_series_rec_ongoing));
						else if (recording.getResult() == RecordingResult.Failed)
							icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_failed));
						else
							icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_ongoing));
						break;
					// For a planned recording, Conflict wins; otherwise Event mode picks the
					// series planned icon over the single one.
					case Planned:
						if (recording.getResult() == RecordingResult.Conflict)
							icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_conflict));
						else
							if (recording.alternative != null && recording.alternative.startMode == StartMode.Event)
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_series_rec_planned));
							else
								icons.add(resources.getDrawable( R.drawable.icon_info_npvr_rec_planned));
						break;
					// Other progress values add no recording icon.
					default:
						break;
				}
			}
		}
		return icons;
	}

	@Override
	protected void onAttachedToWindow() {

		// Each listener added here is removed in onDetachedFromWindow, so a detached view stops
		// receiving these notifications.
		NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

		NotificationManager2.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);

		NotificationManager2.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);

		super.onAttachedToWindow();

	}

	@Override
	protected void onDetachedFromWindow() {
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);

		super.onDetachedFromWindow();
	}

	@Override
	public boolean onNotification(Notification notification) {
		// A content change matters only when the first segment of its reference path is recordings
		// or reminders; the literal is on the left of equals, so a null segment does not throw.
		if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {

			ContentChangedNotification contentChangedNotification = (ContentChangedNotification) notification;


			if ("recordings".equals(contentChangedNotification.getReference().getPath().getFirst()) || 
					"reminders".equals(contentChangedNotification.getReference().getPath().getFirst())) {
				// The update is posted to the main handler instead of running inside the listener
				// call.
				AndroidUtility.getMainHandler().post(new ColumnEventUpdater(this));
			}

		}
		
		else if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
			// Recording and reminder changes refresh this row only when the item's event or
			// programme id equals this event's id.
			Recording recording = (Recording) ((KeyedNotification) notification).getArgument(NotificationKey.item);

			if (recording != null && event.getId().equals(recording.getEvent().getId())) 
				AndroidUtility.getMainHandler().post(new ColumnEventRefreshRunnable(this));
		}
		else if (notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
			Reminder reminder = (Reminder) ((KeyedNotification) notification).getArgument(NotificationKey.item);

			if (reminder != null && event.getId().equals(reminder.getProgramme().getId())) 
				AndroidUtility.getMainHandler().post(new ColumnEventRefreshRunnableAlt(this));
		}
		// Returns false in every branch.
		return false;
	}
	@Override
	public final void onAttachToGroup(ViewGroup screen) {
		super.onAttachToGroup(screen);
		// The start time aligns to the end edge; without IxletecStyler, the title and time styles
		// are chosen as current, past or future from the event's air state.
		startTimeView.setGravity(RtlUtils.getEndGravity());
		if (!IxletecStyler.enabled) {
			titleView.setTextAppearance(getContext(), event.isOnAir() 
				? R.style.view_column_event_title_current 
				: event.hasEnded() ? R.style.view_column_event_title_past 
					: R.style.view_column_event_title_future);
			startTimeView.setTextAppearance(getContext(), event.isOnAir()
				? R.style.view_column_event_time_current
				: event.hasEnded() ? R.style.view_column_event_time_past
					: R.style.view_column_event_time_future);
		} else {
			IxletecStyler.applyStyle(startTimeView, "label", null, "time", this);
		}
		boolean is24hourFormat = android.text.format.DateFormat.is24HourFormat(AndroidUtility.getAppContext());
		// The minimum width fits the widest time string for the clock setting: if "12:00 pm"
		// measures 50.6 px with 6 px padding on each side, the width is 51 + 8 + 6 + 6 = 71 px, so
		// times line up across rows.
		int padding = Math.round(startTimeView.getPaint().measureText(is24hourFormat ? "00:00" : "12:00 pm")) + 8 + startTimeView.getPaddingLeft() + startTimeView.getPaddingRight();
		startTimeView.setMinWidth(padding);
	}
}
