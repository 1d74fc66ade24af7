/*
 * Shows the detail panel for one programme event, which may arrive as an Event, a Recording or a
 * Reminder; getEvent unwraps it. startLoading hands the view to ItemInfoTask. The static
 * updateLoadingText and the instance method updateDetailText fill infoView with spanned text,
 * styled either by XML text styles or by static template labels that onAttachToGroup builds once
 * per theme name. getAgeRatingIcons adds feature, rating, reminder and recording icons to the
 * parent's list. dispatchDraw paints a progress timeline over the children, sized by the width
 * that onMeasure records, and while the view is attached it turns content, recording and reminder
 * notifications into work posted to the main thread.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingResult;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.ReminderStatus;
import com.lormeno.twintv.data2.content.StartMode;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.vini.R;

import java.util.List;

public final class EventDetailView extends DetailedItemView {

    boolean extraFlag = false;
    /**
     * Timeline bitmaps are shared by every instance. The first constructor call decodes all four
     * together, so a non-null shadowTopBitmap means the other three are loaded as well.
     */
    static Bitmap shadowTopBitmap;
    static Bitmap blueTimelineBitmap;
    static Bitmap greyTimelineBitmap;
    static Bitmap whiteTimelineBitmap;
    /**
     * The paint and the rect are reused by every dispatchDraw call instead of being allocated on
     * each frame.
     */
    Paint paint = new StyledPaint();
    Rect timelineRect = new Rect();
    /**
     * Top edge, in pixels, of the timeline bar inside this view. The shadow is always drawn from y
     * = 0.
     */
    int timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset);
    /**
     * Resolved lazily in dispatchDraw and guarded by channelResolved. Until the first timeline
     * draw it stays null, and getAgeRatingIcons passes it to isAvailableOn as it is.
     */
    private Channel channel;
    /**
     * Set to true after the first lookup even when no channel was found, so a failed lookup is not
     * repeated on later frames.
     */
    private boolean channelResolved;
    /**
     * Width recorded by onMeasure. While it is 0 (before the first measure pass), dispatchDraw
     * skips the timeline.
     */
    private int timelineWidth;
    /**
     * These views are static and so shared across all instances. They are replaced whenever
     * onAttachToGroup sees a new style name.
     */
    protected static TextView timeView;
    protected static TextView dateView;
    /**
     * Filled on the first getTitle call; later calls return the stored name without asking the
     * event again.
     */
    private String cachedTitle = null;

    /**
     * Static, so a theme name seen by any instance stops every other instance from rebuilding the
     * template labels. It starts as null, so the first onAttachToGroup always builds them, as long
     * as getCurrentStyle is not null.
     */
    private static String cachedThemeName = null;

    // Shows the basic event details followed by a loading text.
    static void updateLoadingText(EventDetailView view, CharSequence series, String synopsis, List icons) {
        // With no infoView there is nowhere to show the text, so nothing is done, not even setting
        // the icons.
        if (view.infoView != null) {
            String title = view.getTitle();
            Time time = new Time();
            // Event times are in seconds and Time.set takes milliseconds; for example, 3600
            // becomes 3,600,000 ms.
            time.set(view.getEvent().getStartTime() * 1000L);
            Time end = new Time();
            end.set(view.getEvent().getEndTime() * 1000L);
            String eventTime = TimeFormatter.format(time, TimeFormat.TIME) + " - " + TimeFormatter.format(end, TimeFormat.TIME);

            String eventDate = TimeFormatter.format(view.getEvent().getStartTimeAsTime(), TimeFormat.DATE);

            // A value must have at least two characters to count; a one-character synopsis or
            // series is treated as absent and leaves its section out.
            boolean hasSynopsis = synopsis != null && synopsis.length() > 1;
            boolean hasSeries = series != null && series.length() > 1;

            // Three blank lines in the time style, used only on non-tablet layouts to push the
            // text down.
            SpannableString spaceString = new SpannableString("\n\n\n");
            // With series "S2" and times 20:00 and 21:00 the line reads "S2 / 20:00 - 21:00";
            // without a series it is just the time range.
            SpannableString timeString = new SpannableString((hasSeries ? series + " / " : "") + eventTime + "\n");
            SpannableString dateString = new SpannableString(eventDate + "\n\n");
            SpannableString titleString = new SpannableString(title + "\n\n");
            SpannableString synopsisString = new SpannableString(hasSynopsis ? synopsis + "\n\n" : "");
            SpannableString loadingString = new SpannableString(Application.getString(UiString.genLoading));

            ZWTextAppearanceSpan titleSpan;
            ZWTextAppearanceSpan spaceSpan;
            ZWTextAppearanceSpan timeSpan;
            ZWTextAppearanceSpan dateSpan;
            ZWTextAppearanceSpan headerSpan;
            ZWTextAppearanceSpan contentSpan;

            // Without styling, the spans come from XML text styles. With styling, they copy the
            // appearance of the template labels built in onAttachToGroup.
            if (!IxletecStyler.enabled) {
                titleSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_title);
                spaceSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_time);
                timeSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_time);
                dateSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_time);
                headerSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_label);
                contentSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_text);
            } else {
                titleSpan = new ZWTextAppearanceSpan(labelTitleView);
                spaceSpan = new ZWTextAppearanceSpan(timeView);
                timeSpan = new ZWTextAppearanceSpan(timeView);
                dateSpan = new ZWTextAppearanceSpan(timeView);
                headerSpan = new ZWTextAppearanceSpan(labelSubtitleView);
                contentSpan = new ZWTextAppearanceSpan(labelNormalView);
            }

            // Each string gets its own span object. When TextUtils.concat copies spans into one
            // Spannable, setting the same span object twice moves it instead of adding a second
            // range.
            spaceString.setSpan(spaceSpan, 0, spaceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeString.setSpan(timeSpan, 0, timeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateString.setSpan(dateSpan, 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleString.setSpan(titleSpan, 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            synopsisString.setSpan(headerSpan, 0, synopsisString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            loadingString.setSpan(contentSpan, 0, loadingString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // On tablets the leading blank lines are left out; otherwise the order of the parts is
            // the same.
            if (DisplayUtils.isTablet()) {
                view.infoView.setText(TextUtils.concat(timeString, dateString, titleString, synopsisString, loadingString));
            } else {
                view.infoView.setText(TextUtils.concat(spaceString, timeString, dateString, titleString, synopsisString,
                        loadingString));
            }
            // The icon list comes from the caller, typically built by getAgeRatingIcons.
            view.setIcons(icons);
        }
    }

    public EventDetailView(Context context, boolean isPromo) {
        // isPromo is passed on to the parent unchanged.
        super(context, isPromo);

        // Only the first instance decodes the drawables; later instances reuse the static bitmaps.
        if (shadowTopBitmap == null) {
            shadowTopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_shadow_top);
            blueTimelineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_blue);
            greyTimelineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_grey);
            whiteTimelineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_white);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void startLoading() {
        // The view itself is handed to the task; the empty Void array is the task's argument list.
        new ItemInfoTask(this).execute(new Void[0]);
    }

    @Override
    public List getAgeRatingIcons() {
        // Starts from the parent's icons and appends to that same list, so the order of the checks
        // below is the order the icons appear in.
        List icons = super.getAgeRatingIcons();

        Event event = getEvent();

        Resources resources = getContext().getResources();
        if (event.isFlag400()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_subtitles));
        }
        if (event.isFlagTwo()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_audio_tracks));
        }
        if (event.isFlag20()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_hd));
        }
        if (event.isFlag800()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_720));
        }
        if (event.isFlag1000()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_1080));
        }
        // A single flag adds two icons, widescreen and then 16:9.
        if (event.isFlag100()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_widescreen));
            icons.add(resources.getDrawable(R.drawable.icon_info_16_9));
        }
        if (event.isFlagEight()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_dolby));
        }
        if (event.isFlag10()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_digital_plus));
        }
        if (event.hasExtraData()) {
            icons.add(resources.getDrawable(R.drawable.icon_info_series));
        }
        // Depends on channel, which dispatchDraw fills in; before the first timeline draw the
        // check runs with a null channel.
        if (event.isAvailableOn(channel)) {
            icons.add(resources.getDrawable(R.drawable.icon_info_catchup));
        }

        if (event.isFlag80000()) {
            icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_eng));
        }
        if (event.isFlag200000()) {
            icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_discriminatie));
        }
        if (event.isFlag400000()) {
            icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_drugs));
        }
        if (event.isFlag40000()) {
            icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_geweld));
        }
        if (event.isFlag800000()) {
            icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_groftaalgebruik));
        }
        if (event.isFlag100000()) {
            icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_seks));
        }

        // Only the first licensing interface and the first reminder interface are consulted. A
        // reminder icon is shown only for the UPCOMING status.
        if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fReminders) == EntitlementResult.ok) {
            Reminder reminder = HandlerRegistry.getInstance().getReminderInterfaces()[0].getReminder(event);
            if (reminder != null) {
                switch (reminder.getStatus()) {
                    case ReminderStatus.UPCOMING:
                        icons.add(resources.getDrawable(R.drawable.icon_info_reminder));
                        break;
                    default:
                        break;
                }
            }
        }

        // Recording icons need either the fNPVR or the fRemotePVR entitlement from the first
        // licensing interface.
        if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fNPVR) == EntitlementResult.ok || HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok) {

            Recording recording = null;

            // Take the first recording device that knows a recording for this event.
            if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
                // The loop condition stops at the first device that returns a recording, so later
                // devices are not queried. A null device array leaves recording null and shows no
                // recording icon.
                for (int i = 0; i < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null; i++) {
                    recording = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording(event);
                }
            }

            if (recording != null) {
                // Progress selects planned, ongoing or finished icons; any other progress value
                // adds nothing.
                switch (recording.getProgress()) {
                    case Completed:
                        // An alternative whose start mode is Event selects the series_ drawables.
                        // A conflict uses the same icon in both branches. For example, a Stopped
                        // result gives icon_info_npvr_series_rec_stopped here and
                        // icon_info_npvr_rec_stopped when alternative is null, and any other
                        // result falls through to the succes drawable.
                        if (recording.alternative != null && recording.alternative.startMode == StartMode.Event) {
                            if (recording.getResult() == RecordingResult.Conflict) {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                            } else if (recording.getResult() == RecordingResult.Failed) {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_series_rec_failed));
                            } else if (recording.getResult() == RecordingResult.Stopped) {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_series_rec_stopped));
                            } else {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_series_rec_succes));
                            }
                        } else {
                            if (recording.getResult() == RecordingResult.Conflict) {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                            } else  if (recording.getResult() == RecordingResult.Failed) {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_failed));
                            } else if (recording.getResult() == RecordingResult.Stopped) {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_stopped));
                            } else {
                                icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_succes));
                            }
                        }
                        break;
                    case Progress:
                        // When a recording is in Progress, a conflict is checked before the series
                        // case. A failure is shown only for non-series recordings, because the
                        // series branch takes precedence.
                        if (recording.getResult() == RecordingResult.Conflict) {
                            icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                        } else if (recording.alternative != null && recording.alternative.startMode == StartMode.Event) {
                            icons.add(resources.getDrawable(R.drawable.icon_info_npvr_series_rec_ongoing));
                        } else  if (recording.getResult() == RecordingResult.Failed) {
                            icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_failed));
                        } else {
                            icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_ongoing));
                        }
                        break;
                    case Planned:
                        // Conflict wins over the series check, so a conflicting Event-start
                        // alternative still shows the plain conflict icon.
                        if (recording.getResult() == RecordingResult.Conflict) {
                            icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_conflict));
                        } else if (recording.alternative != null && recording.alternative.startMode == StartMode.Event) {
                            icons.add(resources.getDrawable(R.drawable.icon_info_npvr_series_rec_planned));
                        } else  {
                            icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_planned));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return icons;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the timeline is painted on top of them.
        super.dispatchDraw(canvas);

        if (this.timelineWidth != 0) {
            // Fraction of the event already elapsed; it scales the split point between the two
            // timeline parts.
            float progress = getEvent().getProgress();

            // The timeline is drawn only while the logo is visible.
            if (this.logoView.getVisibility() == View.VISIBLE) {
                // Timeline shadow at the top, stretched to the full width.
                timelineRect.set(0, 0, timelineWidth, shadowTopBitmap.getHeight());
                // A null source rect draws the whole bitmap scaled into timelineRect.
                canvas.drawBitmap(shadowTopBitmap, null, timelineRect, paint);

                // Elapsed part of the timeline.
                timelineRect.set(0, timelineYOffset, timelineWidth, timelineYOffset + blueTimelineBitmap.getHeight());
                // setMirroredRect narrows the rect horizontally to [0, width × progress]. For
                // example, width 400 and progress 0.25 give 0 to 100.
                RtlUtils.setMirroredRect(timelineRect, 0, Math.round(this.timelineWidth * progress));

                // Resolve the channel once, from the channel id of the event or from the EPG event itself.
                if (!this.channelResolved) {
                    // A non-empty getStartTimeData string is appended to "zw:channels/" to build a
                    // reference, and the first item from the first matching content interface
                    // becomes the channel. Otherwise a ChannelEvent supplies its own channel.
                    if (getEvent().getStartTimeData() != null && getEvent().getStartTimeData().length() > 0) {
                        ContentReference reference = new ContentReference("zw:channels/" + getEvent().getStartTimeData());
                        List channels = HandlerRegistry.getInstance().getContentInterfaces(reference)[0].getItems(reference);
                        if (channels != null && channels.size() > 0) {
                            this.channel = (Channel) channels.get(0);
                        }
                    } else if (getEvent() instanceof ChannelEvent) {
                        this.channel = ((ChannelEvent)getEvent()).getChannel();
                    }
                    this.channelResolved = true;
                }

                // Blue marks an elapsed part on a channel where the event is available; grey is
                // used when the channel is unknown or the event is not available on it.
                if (channel != null && getEvent().isAvailableOn(channel)) {
                    canvas.drawBitmap(blueTimelineBitmap, null, timelineRect, paint);
                } else {
                    canvas.drawBitmap(greyTimelineBitmap, null, timelineRect, paint);
                }

                // Remaining part of the timeline.
                timelineRect.set(0, timelineYOffset, timelineWidth, timelineYOffset + blueTimelineBitmap.getHeight());
                // Continues from the same rounded split point up to the full width; in the example
                // above that is 100 to 400, so the two parts meet without a gap.
                RtlUtils.setMirroredRect(timelineRect, Math.round(this.timelineWidth * progress), this.timelineWidth);
                canvas.drawBitmap(whiteTimelineBitmap, null, timelineRect, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always forced to getItemWidth with EXACTLY, ignoring the parent's width
        // spec. The height spec is passed through unchanged.
        this.timelineWidth = getItemWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.timelineWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    final Event getEvent() {
        // Recording yields its event and Reminder yields its programme; any other media item is
        // cast to Event and must be one, or the cast throws ClassCastException.
        return getMediaItem() instanceof Recording ? ((Recording)getMediaItem()).getEvent() : (getMediaItem() instanceof Reminder ? ((Reminder) getMediaItem()).getProgramme() : (Event)getMediaItem());
    }

    final String getTitle() {
        if (cachedTitle == null) {
            cachedTitle = getEvent().getName();
        }
        return cachedTitle;
    }

    /**
     * Builds the full detail text in the order time, date, title, synopsis, description, actors
     * and directors. Each optional section, together with its header, is left out when its value
     * has fewer than two characters.
     */
    protected void updateDetailText(CharSequence series, String synopsis, String description, String actors, String directors) {
        if (this.infoView != null) {
            String detailActors = Application.getString(UiString.detailActors);
            String detailDirectors = Application.getString(UiString.detailDirectors);

            String title = getTitle();
            Time time = new Time();
            time.set(getEvent().getStartTime() * 1000L);
            Time end = new Time();
            end.set(getEvent().getEndTime() * 1000L);
            String eventTime = TimeFormatter.format(time, TimeFormat.TIME) + " - " + TimeFormatter.format(end, TimeFormat.TIME);

            String eventDate = TimeFormatter.format(getEvent().getStartTimeAsTime(), TimeFormat.DATE);

            boolean hasSynopsis = synopsis != null && synopsis.length() > 1;
            boolean hasDescription = description != null && description.length() > 1;
            boolean hasActors = actors != null && actors.length() > 1;
            boolean hasDirectors = directors != null && directors.length() > 1;
            boolean hasSeries = series != null && series.length() > 1;

            // Empty here, unlike the three newlines in updateLoadingText, so on non-tablets it
            // adds nothing but still carries a span.
            SpannableString spaceString = new SpannableString("");
            SpannableString timeString = new SpannableString((hasSeries ? series + " / " : "") + eventTime + "\n");
            SpannableString dateString = new SpannableString(eventDate + "\n\n");
            SpannableString titleString = new SpannableString(title + "\n\n");
            SpannableString synopsisString = new SpannableString(hasSynopsis ? synopsis + "\n\n" : "");
            SpannableString descriptionString = new SpannableString(hasDescription ? description + "\n\n" : "");
            // Headers are upper-cased localized strings, followed by one newline so that the names
            // start on the next line.
            SpannableString actorsHeaderString = new SpannableString(hasActors ? detailActors.toUpperCase() + "\n" : "");
            SpannableString actorsString = new SpannableString(hasActors ? actors + "\n\n" : "");
            SpannableString directorsHeaderString = new SpannableString(hasDirectors ? detailDirectors.toUpperCase() + "\n" : "");
            // Without directors a single newline is still added, so the text always ends with a
            // line break.
            SpannableString directorsString = new SpannableString(hasDirectors ? directors + "\n" : "\n");

            ZWTextAppearanceSpan titleSpan;
            ZWTextAppearanceSpan timeSpan;
            ZWTextAppearanceSpan dateSpan1;
            ZWTextAppearanceSpan dateSpan2;
            ZWTextAppearanceSpan headerSpan1;
            ZWTextAppearanceSpan headerSpan2;
            ZWTextAppearanceSpan headerSpan3;
            ZWTextAppearanceSpan contentSpan1;
            ZWTextAppearanceSpan contentSpan2;
            ZWTextAppearanceSpan contentSpan3;

            if (!IxletecStyler.enabled) {
                titleSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title);
                timeSpan = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time);
                dateSpan1 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time);
                dateSpan2 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time);
                headerSpan1 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
                headerSpan2 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
                headerSpan3 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
                contentSpan1 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
                contentSpan2 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
                contentSpan3 = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
            } else {
                // In styled mode the time line copies timeView (the "time" template), the date
                // line copies dateView (the "date" template), and the leading spacer also copies
                // dateView. This does not follow the variable names.
                titleSpan = new ZWTextAppearanceSpan(labelTitleView);
                timeSpan = new ZWTextAppearanceSpan(dateView);
                dateSpan1 = new ZWTextAppearanceSpan(timeView);
                dateSpan2 = new ZWTextAppearanceSpan(dateView);
                headerSpan1 = new ZWTextAppearanceSpan(labelSubtitleView);
                headerSpan2 = new ZWTextAppearanceSpan(labelSubtitleView);
                headerSpan3 = new ZWTextAppearanceSpan(labelSubtitleView);
                contentSpan1 = new ZWTextAppearanceSpan(labelNormalView);
                contentSpan2 = new ZWTextAppearanceSpan(labelNormalView);
                contentSpan3 = new ZWTextAppearanceSpan(labelNormalView);
            }

            // Each string keeps its own span instance for the same reason as in updateLoadingText;
            // the three header and three content spans are separate objects for that purpose.
            spaceString.setSpan(timeSpan, 0, spaceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeString.setSpan(dateSpan1, 0, timeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateString.setSpan(dateSpan2, 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleString.setSpan(titleSpan, 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            synopsisString.setSpan(headerSpan3, 0, synopsisString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionString.setSpan(contentSpan1, 0, descriptionString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actorsHeaderString.setSpan(headerSpan1, 0, actorsHeaderString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actorsString.setSpan(contentSpan2, 0, actorsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            directorsHeaderString.setSpan(headerSpan2, 0, directorsHeaderString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            directorsString.setSpan(contentSpan3, 0, directorsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (DisplayUtils.isTablet()) {
                infoView.setText(TextUtils.concat(timeString, dateString, titleString, synopsisString, descriptionString,
                        actorsHeaderString, actorsString, directorsHeaderString, directorsString));
            } else {
                infoView.setText(TextUtils.concat(spaceString, timeString, dateString, titleString, synopsisString, descriptionString,
                        actorsHeaderString, actorsString, directorsHeaderString, directorsString));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The three registrations match the three removals in onDetachedFromWindow, so a detached
        // view stops receiving notifications.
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

    // Refreshes this view on the main thread when its recording, its reminder or the content changes.
    @Override
    public boolean onNotification(final Notification ntf) {
        if (ntf.getType() == NotificationType.NTF_RECORDING_CHANGED) {
            // Only a recording whose id equals this view's media item id triggers a refresh; a
            // null argument is ignored.
            Recording rcd = (Recording)((KeyedNotification)ntf).getArgument(NotificationKey.item);
            if (rcd != null) {
                if (getMediaItem().getId().equals(rcd.getId())) {
                    // The view work is posted to the main handler because Android views must be
                    // changed on the main thread.
                    AndroidUtility.getMainHandler().post(new ItemRefreshRunnable(this));
                }
            }
        } else if (ntf.getType() == NotificationType.NTF_REMINDER_CHANGED) {
            Reminder reminder = (Reminder)((KeyedNotification)ntf).getArgument(NotificationKey.item);
            // The match is on the reminder's programme id, and it leads to a reload rather than a
            // refresh.
            if (getMediaItem().getId().equals(reminder.getProgramme().getId())) {
                AndroidUtility.getMainHandler().post(new ItemReloadRunnable(this));
            }
        } else if (ntf.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            // Any content change reaches every attached view, without checking whether it concerns
            // this item.
            AndroidUtility.getMainHandler().post(new ItemUpdateRunnable(this));
        }
        // Returns false in every case.
        return false;
    }

    @Override
    public void onAttachToGroup(ViewGroup viewGroup) {
        // The parent's attach logic always runs, even when the template labels below are already
        // current.
        super.onAttachToGroup(viewGroup);

        final Context context = getContext();

        // Templates are rebuilt only when the theme name changes. The style also depends on
        // describeItem for the current event, but later events under the same theme reuse the
        // templates built for the first one.
        if (IxletecStyler.getCurrentStyle().equals(cachedThemeName)) {
            return;
        }
        cachedThemeName = IxletecStyler.getCurrentStyle();

        // Styled template labels whose appearance is copied into the detail text spans.
        RelativeLayout shim = new RelativeLayout(context);
        TextView label1 = new TextView(context);
        TextView label2 = new TextView(context);
        TextView label3 = new TextView(context);
        TextView label4 = new TextView(context);
        TextView label5 = new TextView(context);
        shim.addView(label1);
        shim.addView(label2);
        shim.addView(label3);
        shim.addView(label4);
        shim.addView(label5);

        // The view style is "detail " followed by describeItem of the event.
        IxletecStyler.applyStyle(shim, "view", "detail " + IxletecStyler.describeItem(getEvent()), null, null);
        IxletecStyler.applyStyle(label1, "label", null, "title", shim);
        IxletecStyler.applyStyle(label3, "label", "subtitle", null, shim);
        IxletecStyler.applyStyle(label4, "label", "normal", null, shim);
        // label2 takes the "time" style and label5 the "date" style; they become timeView and
        // dateView below.
        IxletecStyler.applyStyle(label2, "label", null, "time", shim);
        IxletecStyler.applyStyle(label5, "label", null, "date", shim);

        // These labels are the style sources for the span constructors used when
        // IxletecStyler.enabled is set. In that mode they have to be assigned before any
        // detail text is built.
        labelTitleView = label1;
        timeView = label2;
        labelSubtitleView = label3;
        labelNormalView = label4;
        dateView = label5;
    }
}
