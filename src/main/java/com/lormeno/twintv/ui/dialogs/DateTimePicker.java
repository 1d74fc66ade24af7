package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

import java.text.DateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Date and time picker with a day spinner and a time spinner, rendered in a
 * WebView.
 */
public final class DateTimePicker extends PopupDialog2
        implements View.OnClickListener {

    /**
     * Day index of the currently viewed spinner item.
     */
    int dayIndex = 0;
    /**
     * Slot index for the currently viewed spinner item. Indexes are based on
     * 30-minutes slots since we only show times in 30-minute increments.
     */
    int slotIndex = 0;
    /**
     * Selected minute overriding the one implied by slotIndex so we can
     * show one of 60 minutes during "now". 0 - 59, or -1 for none.
     */
    int minuteOverride = -1;
    /**
     * Selected time.
     */
    Time selectedTime = null;
    /**
     * This is only a holder for the selected time to be shown from a different
     * dialog, no magic here other than transporting data from one dialog to
     * another
     */
    Time pickedTime = null;

    /**
     * Static, so one chrome client is shared by every picker instance.
     */
    static WebChromeClient chromeClient = new SilentWebChromeClient();
    WebViewClient webViewClient = new PickerWebViewClient(this);

    String channelFilter = null;

    /**
     * Exposed to the page as "AndroidFunction"; the page reports spinner changes and asks for day
     * and hour labels through it.
     */
    private DatePickerJSIntf jsInterface = new DatePickerJSIntf(this);
    WebView webView;

    /**
     * Builds the four buttons and loads the spinner page. Spinner state starts at day 0, slot 0,
     * no minute override, until handleClose() or setSpinners() runs.
     */
    public DateTimePicker(final Context context) {
        super(context);
        setPopupName("TimeMenu");
        setShowButtonName("Dayspinner");

        // Must run before setContentView(), which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Colour 0 is fully transparent, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.d_datetime_picker);
        TextView button = null;
        findViewById(R.id.d_datetime_picker);

        button = (TextView) findViewById(R.id.d_datetime_picker_now);
        button.setOnClickListener(this);
        button.setText(Application.getString(UiString.dateTimeNow));

        button = (TextView) findViewById(R.id.d_datetime_picker_cancel);
        button.setOnClickListener(this);
        button.setText(Application.getString(UiString.genCancel));

        button = (TextView) findViewById(R.id.d_datetime_picker_go);
        button.setOnClickListener(this);
        button.setText(Application.getString(UiString.genGo));

        button = (TextView) findViewById(R.id.d_datetime_picker_primetime);
        button.setOnClickListener(this);
        button.setText(Application.getString(UiString.dateTimePrimeTime));

        webView = (WebView) findViewById(R.id.d_datetime_picker_webview);
        WebSettings settings = webView.getSettings();
        // Required both for the page's spinners and for the javascript: URLs sent by
        // setSpinners().
        settings.setJavaScriptEnabled(true);

        // Use a software layer (no GPU acceleration) for Android >= ICS and < JB
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        // Registered before loadUrl() so the object is present when the page loads.
        webView.addJavascriptInterface(jsInterface, "AndroidFunction");
        webView.loadUrl("file:///android_asset/html/index.html");
        // Alpha 1 of 255 leaves the background almost fully transparent.
        webView.setBackgroundColor(Color.argb(1, 255, 255, 255));

        setCanceledOnTouchOutside(true);
    }

    @Override
    protected final void onStart() {
        // cssName must be set before applyPopoverStyles(), which loads that stylesheet.
        setCssName("css/popups/dateSelectorPopup.css");
        super.onStart();
        applyPopoverStyles();
    }

    /**
     * Tablets get the popup under the anchor and centred on it; phones get a full-width popup at
     * the bottom. After showing, the spinners are reset to the profile day offset and the current
     * half-hour slot.
     */
    public final void showAtAnchor(final View pAnchor) {

        if (DisplayUtils.isTablet()) {
            Rect location = new Rect();
            pAnchor.getGlobalVisibleRect(location);

            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            // x is measured from the left edge. For example, an anchor spanning 100 to 300 px
            // with a 200 px popup width gives x = 100 + 100 - 100 = 100.
            layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
            // Center the info popup
            layoutParams.x = (int) (location.left + (location.right - location.left) / 2 - getContext().getResources()
                    .getDimension(R.dimen.startover_width) / 2);
            // Position the popup at the bottom edge of the button
            layoutParams.y = location.bottom;

            this.getWindow().setAttributes(layoutParams);
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
        }

        if (!DisplayUtils.isTablet()) {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        show();
        // Passing false leaves minuteOverride at -1, so the minute follows the slot.
        handleClose(false);
    }

    /**
     * Safely destroys the WebView component and its kin.
     */
    public final void releaseResources() {
        findViewById(R.id.d_datetime_picker_now).setOnClickListener(null);
        findViewById(R.id.d_datetime_picker_cancel).setOnClickListener(null);
        findViewById(R.id.d_datetime_picker_go).setOnClickListener(null);
        findViewById(R.id.d_datetime_picker_primetime).setOnClickListener(null);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.addJavascriptInterface(null, "AndroidFunction");
        // pauseTimers() pauses timers for all WebViews in the process, not only this one.
        webView.pauseTimers();

        try {
            // Called by reflection; any failure is only printed, and teardown continues.
            WebView.class.getMethod("onPause").invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timers are process-wide, so they are resumed for the other WebViews in the app.
        webView.resumeTimers();

        jsInterface = null;
        webView.destroy();
        webView = null;
    }

    @Override
    public final void onClick(final View view) {
        int id = view.getId();

        switch (id) {

        case R.id.d_datetime_picker_cancel:
            this.setPendingAction(new Trigger(TriggerType.ui, "Cancelbutton"));
            dismiss();
            break;

        // Sets the spinners to now with the exact current minute as the override, then confirms.
        case R.id.d_datetime_picker_now:
            this.handleClose(true);
            this.setPendingAction(new Trigger(TriggerType.ui, "Nowbutton"));
            applySelection();
            break;

        // The day index equals |offset|. With an offset of zero or below, that index is today's
        // entry in the day list.
        case R.id.d_datetime_picker_primetime:
            Time tnow = new Time();
            tnow.setToNow();
            int hour = tnow.hour;
            int offset;
            if (channelFilter == null) {
                offset = SessionData.getInstance().getProfile().getEpgPastOffset();
            } else {
                offset = SessionData.getInstance().getProfile().getChannelEpgPastOffset(channelFilter);
            }

            // Before 20:00 this picks today's prime time; from 20:00 on it picks tomorrow's.
            if (hour < 20) {
                // Slot 40 is 20:00, since each slot is 30 minutes.
                setSpinners(Math.abs(offset), (20 * 2), -1);
            } else {
                setSpinners(Math.abs(offset) + 1, (20 * 2), -1);
            }
            this.setPendingAction(new Trigger(TriggerType.ui, "PrimeTimebutton"));
            applySelection();

            break;

        case R.id.d_datetime_picker_go:
            this.setPendingAction(new Trigger(TriggerType.ui, "Gobutton"));
            applySelection();
            break;
        }
    }

    /**
     * Confirms the selection and closes the dialog.
     */
    public final void applySelection() {
        // Builds selectedTime from the spinner state. Its date is today plus offset plus dayIndex,
        // and its hour is slotIndex / 2. For example, offset -7, dayIndex 8 and slotIndex 41 give
        // tomorrow at 20:30.
        int offset;
        if (channelFilter == null) {
            offset = SessionData.getInstance().getProfile().getEpgPastOffset();
        } else {
            offset = SessionData.getInstance().getProfile().getChannelEpgPastOffset(channelFilter);
        }

        selectedTime = new Time();
        selectedTime.setToNow();
        selectedTime.hour = slotIndex / 2;

        if (minuteOverride != -1) {
            selectedTime.minute = minuteOverride;
        } else {
            selectedTime.minute = (slotIndex % 2) * 30;
        }
        // monthDay may leave the month's range here; normalize() carries it into month and year,
        // e.g. the 31st plus 1 becomes the 1st of the next month.
        selectedTime.monthDay += offset + dayIndex;
        selectedTime.normalize(true);

        // selectedTime is set before dismissing, so listeners on dismissal can read it.
        dismiss();
    }

    /**
     * Stores a time from a different dialog for use in this one.
     */
    public final void setPickedTime(final Time time) {
        pickedTime = time;
    }

    /**
     * Sets the time index to the current time.
     * @param changeHour also keep the exact current minute
     */
    final void handleClose(final boolean changeHour) {
        int offset;
        if (channelFilter == null) {
            offset = SessionData.getInstance().getProfile().getEpgPastOffset();
        } else {
            offset = SessionData.getInstance().getProfile().getChannelEpgPastOffset(channelFilter);
        }
        Time tnow = new Time();
        tnow.setToNow();

        int si = tnow.hour * 2;
        if (tnow.minute >= 30) {
            si++;
        }
        if (changeHour) {
            setSpinners(Math.abs(offset), si, tnow.minute);
        } else {
            setSpinners(Math.abs(offset), si, -1);
        }
    }

    /**
     * Sets the spinners to the specified indexes.
     *
     * @param dayIdx
     *            Day Index
     * @param minIdx
     *            Half-hour slot index counted from midnight. The actual
     *            minute of the hour is (N % 2) * 30
     * @param minOverride
     *            overrides minute portion. Must be between 0 and 59, or -1.
     */
    final void setSpinners(final int dayIdx, final int minIdx, final int minOverride) {
        dayIndex = dayIdx;
        slotIndex = minIdx;
        minuteOverride = minOverride;
        // Cleared so an earlier confirmed time is not returned for a changed selection.
        selectedTime = null;
        // Both arguments are ints, so the script only ever holds digits, a minus sign and a comma.
        webView.loadUrl("javascript:setSpinners(" + dayIdx + "," + minIdx + ")");
    }

    /**
     * Gets the confirmed Time selected
     *
     * @return null for no selection (Cancel)
     */
    public final Time getSelectedTime() {
        return selectedTime;
    }

    @Override
    public final void applyPopoverStyles() {
        // The theme stylesheet, when set, is loaded last, after the popup's own sheet.
        IxletecStyler.loadStyleSheet(getContext(), cssName);
        super.applyPopoverStyles();
        TextView button = null;

        button = (TextView) findViewById(R.id.d_datetime_picker_now);
        TextView button2 = (TextView) findViewById(R.id.d_datetime_picker_cancel);
        TextView button3 = (TextView) findViewById(R.id.d_datetime_picker_go);
        TextView button4 = (TextView) findViewById(R.id.d_datetime_picker_primetime);

        if (!IxletecStyler.enabled) {
            button.setTextAppearance(getContext(), R.style.s14_bold_grey);
            button2.setTextAppearance(getContext(), R.style.s14_bold_grey);
            button3.setTextAppearance(getContext(), R.style.s14_bold_grey);
            button4.setTextAppearance(getContext(), R.style.s14_bold_grey);
        } else {
            this.applyButtonStyle(button);
            this.applyButtonStyle(button2);
            this.applyButtonStyle(button3);
            this.applyButtonStyle(button4);
        }
        if (theme != null) {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }

    }

    /**
     * @param channel
     *            The channel to filter on for this date time picker
     */
    public final void setChannelFilter(final String channel) {
        channelFilter = channel;
    }

    public static class DatePickerJSIntf {

        final DateTimePicker picker;

        public DatePickerJSIntf(DateTimePicker picker) {
            this.picker = picker;
        }

        @JavascriptInterface
        public void setValue(final String s) {
            StringTokenizer tok = new StringTokenizer(s, " ");
            picker.dayIndex = Integer.parseInt(tok.nextToken());
            picker.slotIndex = Integer.parseInt(tok.nextToken());
            picker.selectedTime = null;

        }

        @JavascriptInterface
        public String getDays() {
            int days;
            if (picker.channelFilter == null) {
                days = SessionData.getInstance().getProfile().getEpgWindowDays();
            } else {
                days = SessionData.getInstance().getProfile().getChannelEpgWindowDays(picker.channelFilter);
            }

            int index;
            if (picker.channelFilter == null) {
                index = SessionData.getInstance().getProfile().getEpgPastOffset();
            } else {
                index = SessionData.getInstance().getProfile().getChannelEpgPastOffset(picker.channelFilter);
            }
            StringBuilder sb = new StringBuilder("[");

            Time now = new Time();
            now.setToNow();
            now.monthDay += index;

            for (int i = 0; i < days; i++) {
                // Normalised before each format, because the previous pass advanced monthDay past the
                // month's end.
                now.normalize(true);

                if (i > 0) {
                    sb.append(",");
                }

                if ((index + i) == 0) {
                    sb.append("\"" + Application.getString(UiString.dateTimeToday).toUpperCase()
                            + "\"");
                } else {
                    sb.append("\"" + TimeFormatter.format(now, TimeFormat.dayFormat).toUpperCase()
                            + "\"");
                }
                now.monthDay++;
            }
            sb.append("]");
            return sb.toString();
        }

        @JavascriptInterface
        public String getHours() {
            StringBuilder sb = new StringBuilder("[");
            long clock = 0;
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(AndroidUtility
                    .getAppContext());
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC+0"));

            for (int i = 0; i < 48; i++) {
                if (i > 0) {
                    sb.append(",");
                }

                sb.append("\"" + timeFormat.format(clock) + "\"");
                // 1,800,000 ms is 30 minutes, so entry i is i * 30 minutes, e.g. 41 is 20:30.
                clock += 60 * 30 * 1000;
            }
            sb.append("]");
            return sb.toString();
        }

    }

}
