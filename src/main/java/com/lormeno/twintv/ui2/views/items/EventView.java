/*
 * Shows one programme event as a catalog item: bind resolves the channel, fills the channel and
 * start labels and adds a catch-up icon, and dispatchDraw overlays a progress bar while the event
 * is running. While attached to a window the view listens for content, recording and reminder
 * changes and reacts by posting redraw tasks to the main handler. The channel found during bind is
 * kept and later decides which progress bitmap is drawn, so bind must run before the first draw.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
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
import com.lormeno.twintv.vini.R;

import java.util.List;

public class EventView extends ItemView implements NotificationListener {
	/**
	 * Reused on every dispatchDraw for both the track and the fill bitmaps, so drawing allocates
	 * no new Rect.
	 */
	Rect progressRect;
	Paint progressPaint;
	/**
	 * The three timeline bitmaps are static and shared by all instances; the first constructor
	 * decodes them all together.
	 */
	static Bitmap noCatchupIcon;
	static Bitmap catchupIcon;
	static Bitmap timelineBackground;

	protected TextView channelView;
	protected TextView startView;

	/**
	 * Set by bind and read again in dispatchDraw to choose between the catch-up and no-catch-up
	 * progress fill; null when no channel could be resolved.
	 */
	private Channel channel;

	public EventView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.progressRect = new Rect();
		this.progressPaint = new StyledPaint();
		inflate(context, R.layout.view_event, this);
		// Called directly after inflating so channelView and startView are looked up before bind
		// uses them.
		onFinishInflate();

		// Only timelineBackground is checked because all three bitmaps are assigned together in
		// this block.
		if (EventView.timelineBackground == null) {
			EventView.catchupIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_catchup);
			EventView.noCatchupIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_nocatchup);
			EventView.timelineBackground =
					BitmapFactory.decodeResource(context.getResources(), R.drawable.background_event_timeline_mini);
		}
	}

	@Override
	protected void onFinishInflate() {
		this.channelView = (TextView) findViewById(R.id.event_channel);
		this.startView = (TextView) findViewById(R.id.event_start);
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		// Registration is tied to window attachment and undone in onDetachedFromWindow, so a
		// detached view receives no notifications.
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
	public boolean onNotification(final Notification ntf) {
		if (ntf.getType() == NotificationType.NTF_RECORDING_CHANGED) {
			final Recording recording = (Recording) ((KeyedNotification) ntf).getArgument(NotificationKey.item);
			if (recording != null && getMediaItem().getId().equals(recording.getEvent().getId())) {
				AndroidUtility.getMainHandler().post(new EventViewInvalidator(this));
			}
		} else if (ntf.getType() == NotificationType.NTF_REMINDER_CHANGED) {
			final Reminder reminder = (Reminder) ((KeyedNotification) ntf).getArgument(NotificationKey.item);
			if (getMediaItem().getId().equals(reminder.getProgramme().getId())) {
				AndroidUtility.getMainHandler().post(new EventViewRedrawTask(this));
			}
		} else if (ntf.getType() == NotificationType.NTF_CONTENT_CHANGED) {
			AndroidUtility.getMainHandler().post(new EventViewRedrawer(this));
		}

		return false;
	}

	@Override
	public final void bind(final BrowsePath bPath, final Item item, final CatalogLevel level, final int itemHeight, final boolean selected) {
		bind(bPath, item, level, itemHeight, selected, true);
	}

	@Override
	public final void bind(final BrowsePath bPath, final Item item, final CatalogLevel level, final int itemHeight, final boolean selected,
			final boolean showImage) {
		super.bind(bPath, item, level, itemHeight, selected, showImage);

		// Icons, channel and channel text are cleared first because a reused view may still hold
		// the previous item's values.
		this.iconsContainer.removeAllViews();
		this.channel = null;
		this.channelView.setText("");
		final Event event = (Event) item;
		// Channel lookup order: start-time data builds a "zw:channels/" reference and the first
		// item from the first content interface is taken, otherwise a ChannelEvent supplies its
		// own channel, otherwise the current browse node is used if it is a Channel.
		if (event.getStartTimeData() != null) {
			final ContentReference contentReference = new ContentReference("zw:channels/" + event.getStartTimeData());
			final List<?> channels = HandlerRegistry.getInstance().getContentInterfaces(contentReference)[0].getItems(contentReference);

			if (channels != null && channels.size() > 0) {
				this.channel = (Channel) channels.get(0);
			}
		} else if (event instanceof ChannelEvent) {
			this.channel = ((ChannelEvent) event).getChannel();
		} else if (bPath.getCurrentNode() instanceof Channel) {
			this.channel = (Channel) bPath.getCurrentNode();
		}

		if (this.channel != null) {
			this.channelView.setText(this.channel.getName());
			
			if (event.isAvailableOn(channel)) {
				final Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.bttn_catchup_selected);
				final ImageView catchupImageView = new ImageView(this.getContext());
				catchupImageView.setImageDrawable(drawable);
				this.iconsContainer.addView(catchupImageView);
			}
		}

		final Time startTime = new Time();
		// start time is in seconds
		startTime.set(event.getStartTime() * 1000L);
		// Shows date and time joined by "//".
		this.startView.setText(TimeFormatter.format(startTime, TimeFormat.DATE) + "//" + TimeFormatter.format(startTime, TimeFormat.TIME));
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);

		final Event event = (Event) this.getMediaItem();
		final float progress = event.getProgress();
		// Only a running event gets a progress bar
		if (!((progress < 1) && (progress > 0))) {
			return;
		}

		int left;
		int right;

		final int width = (int) getResources().getDimension(R.dimen.eventview_image_width);
		// The track is centred horizontally: with a clip width of 301 and an image width of 200,
		// left is floor(50.5) = 50 and the right edge is 50 + 200 = 250.
		left = (int) Math.floor((canvas.getClipBounds().width() - width) / 2.0);
		// Vertically the track sits 26dp above the bottom of the clip and is as tall as the
		// background bitmap.
		this.progressRect.set(left, canvas.getClipBounds().height() - timelineBackground.getHeight() - DisplayUtils.dpToPx(26),
				(int) Math.ceil((canvas.getClipBounds().width() - width) / 2) + width, canvas.getClipBounds().height() - DisplayUtils.dpToPx(26));
		canvas.drawBitmap(timelineBackground, null, this.progressRect, this.progressPaint);

		// The fill ends at left plus progress times width; for left 50, width 200 and progress
		// 0.25 the end is 50 + 50 = 100, and RtlUtils.setMirroredRect then rewrites the rect from
		// that value before the fill is drawn.
		right = this.progressRect.left + Math.round(progress * width);
		RtlUtils.setMirroredRect(this.progressRect, 0, right);

		if (event.isAvailableOn(channel)) {
			canvas.drawBitmap(catchupIcon, null, this.progressRect, this.progressPaint);
		} else {
			canvas.drawBitmap(noCatchupIcon, null, this.progressRect, this.progressPaint);
		}
	}

	@Override
	public final void applyLayoutParams(final ViewGroup.LayoutParams title, final ViewGroup.LayoutParams subTitle,
			final ViewGroup.LayoutParams asset, final ViewGroup.LayoutParams desc, final ViewGroup.LayoutParams bg) {
		// This form always throws; callers must use applyChildLayoutParams, which also supplies
		// params for the channel and start labels.
		throw new RuntimeException();
	}

	public final void applyChildLayoutParams(final ViewGroup.LayoutParams title, final ViewGroup.LayoutParams subTitle,
			final ViewGroup.LayoutParams asset, final ViewGroup.LayoutParams channel, final ViewGroup.LayoutParams start,
			final ViewGroup.LayoutParams desc, final ViewGroup.LayoutParams bg) {
		// Passes the five shared params up to the superclass, then places both extra labels and
		// makes them visible.
		super.applyLayoutParams(title, subTitle, asset, desc, bg);

		this.channelView.setLayoutParams(channel);
		this.channelView.setVisibility(View.VISIBLE);
		this.startView.setLayoutParams(start);
		this.startView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAttachToGroup(final ViewGroup parent) {
		super.onAttachToGroup(parent);
		// Without Ixletec, title, channel and start share one text appearance. With Ixletec, only
		// channel and start are styled here.
		if (!IxletecStyler.enabled) {
			this.titleView.setTextAppearance(this.getContext(), R.style.view_item_title);
			this.channelView.setTextAppearance(this.getContext(), R.style.view_item_title);
			this.startView.setTextAppearance(this.getContext(), R.style.view_item_title);
		} else {
			IxletecStyler.applyStyle(this.channelView, "label", null, "channel", this);
			IxletecStyler.applyStyle(this.startView, "label", null, "date", this);
		}
	}
}
