/*
 * Shows a programme guide grid: a vertical list of channel rows, each a horizontal list of events,
 * with a separate now-line list, a floating now button and a vertical now line on top. A single
 * selected time, held between startTime and endTime computed in onCreate, drives the grid.
 * scrollToTime stores it, preloads events for one row and aligns each visible row and the now-line
 * list so that time sits at the screen centre. A drag on one row reaches onScroll, which moves the
 * other rows, turns the pixel distance into minutes and re-centres. Timer and notification
 * listeners exist only between onResume and onPause.
 */
package com.lormeno.twintv.application;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.notification.SimpleNotification;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.ScrollListener;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.items.ItemViewType;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class EpgOverview extends TwinTVBaseActivity implements NotificationListener, ScrollListener {
    /**
     * Static, so it outlives the activity; onCreate takes the pending path from the intent, and
     * setService wraps it in a new BrowsePath each time.
     */
    static BrowsePath state;
    /**
     * startTime and endTime bound the guide window; selectedTime stays null until the first
     * scrollToTime and is kept inside that window.
     */
    Time startTime, endTime, selectedTime = null;
    int eventViewHeight;
    
    /**
     * Read from the persistent "nowline" setting; it only takes effect in updateNowLine when the
     * line is drawn fully opaque.
     */
    private boolean showNowLine;

    private int dummyViewWidthLeft;
   
    /**
     * Compared with the current state's change count in onResume and onNotification; a difference
     * counts as a filter change.
     */
    int lastFilterId;
    
    /**
     * Created in onCreate and released in onDestroy.
     */
    DateTimePicker dateTimePicker;
    /**
     * Created in onResume and cancelled in onPause, because a cancelled Timer cannot schedule
     * again.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Set by showDatePicker and saved in the bundle so onCreate can reopen the picker.
     */
    boolean pickerVisible = false;
        
    /**
     * Vertical list of channel rows; each row holds a horizontal list with id
     * row_horizontallistview.
     */
    ListView pageListView;
    TextView timeMenu;
    private HListView nowLineListView;
    
    /**
     * Cached drawable left (smaller/left to larger/right situation)
     */
    private Drawable nowLeftDrawable;
    
    /**
     * Cached drawable at right (smaller/left to larger at right situation)
     */
    private Drawable nowRightDrawable;
       
    /**
     * Cached drawable in middle
     */
    private Drawable nowDrawable;
    
    /**
     * Creates the program list adapter for the row of the given channel.
     */
    android.support.v4.widget.CursorAdapter createProgramListAdapter(BrowsePath path, Channel channel) {
        // Built with the guide window from onCreate and the time last stored by scrollToTime.
        return new ProgramListAdapter(getApplicationContext(), path, channel,
                ItemViewType.VIEWTYPE_OVERVIEW, startTime, endTime, selectedTime, true);
    }
    
    /**
     * Styles an item of the time line and its date label.
     */
    void styleTimelineItem(View view, ViewGroup parent) {
        TextView dateLabel = (TextView) view.findViewById(R.id.nowline_text);
        // Both styling paths end with start gravity, so date labels follow the layout direction.
        if (!IxletecStyler.enabled) {
            dateLabel.setTextAppearance(this, R.style.epg_time_ticks);
            dateLabel.setGravity(RtlUtils.getStartGravity());
        } else {
            IxletecStyler.applyStyle(view, "view", "timeline", null, parent);
            IxletecStyler.applyStyle(dateLabel, "label", null, "date", (ViewGroup) view);
            dateLabel.setGravity(RtlUtils.getStartGravity());
        }
    }
    
    @Override
    public void onCreate(Bundle icicle) {
		setStyleSheet("css/screens/epgScreen.css");		
        super.onCreate(icicle);
        state = takePendingAction(getIntent(), state);
        if (state == null) {
            // Without a browse path the screen has nothing to show, so the whole application
            // restarts.
            AndroidUtility.restartApplication();
        } else {
            Splash.logStartup(">>>EpgOverview.onCreate()");
        
            if (AndroidUtility.isViewHandlerNotCreated()) {
                AndroidUtility.restartApplication();
            } else {
    	        
                setContentView(R.layout.epgoverview);
                
                // Set time interval
                int epgOffset = SessionData.getInstance().getProfile().getEpgWindowDays(); 
                // The past offset moves the window start by whole days from midnight; the window
                // length is added to that start. With offset -1 and length 8, the window runs from
                // midnight yesterday to midnight seven days ahead.
                int startOffset = SessionData.getInstance().getProfile().getEpgPastOffset(); 
                
                // Set eventview height
                eventViewHeight = (int) getResources().getDimensionPixelSize(R.dimen.epgeventview_height);
                // Width of the left column that the now button and line must not enter in
                // left-to-right layouts.
                dummyViewWidthLeft = (int) getResources().getDimension(R.dimen.epgdummyview_widthleft);
                
                startTime = new Time();
                // An "epg.date.stub" config value replaces today as the base day; it is given as
                // yyyyMMdd digits and " 00:00" is appended to fit the parse pattern.
                String stub = Settings2.getConfig("epg.date.stub", null);
                Date dateStub = new Date(System.currentTimeMillis());
                if (stub != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    sdf.applyPattern("yyyyMMdd HH:mm");
                    try {
                        dateStub = sdf.parse(stub + " 00:00" );
                    } catch (ParseException e) {
                        // On a parse failure dateStub keeps the current time, so the window is
                        // based on today.
                        e.printStackTrace();
                    }
                }
                // startOfDayEpoch works in seconds, so milliseconds are divided by 1000 and
                // multiplied back with 1000L to keep the result a long.
                startTime.set(DateUtils.startOfDayEpoch((int) (dateStub.getTime() / 1000), 0, TimeZone.getDefault()) * 1000L);
                startTime.monthDay += startOffset;
                // normalize carries overflowing days into the month, so day 31 plus 1 becomes the
                // first of the next month.
                startTime.normalize(false);
                
                // Copied so that moving the end does not move the start.
                endTime = new Time(startTime);
                endTime.monthDay += epgOffset;
                endTime.normalize(false);
            
                // Cache drawables
                nowLeftDrawable = getResources().getDrawable(R.drawable.btn_now_l_sel);
                // Cached for updateNowLine, which picks one of the three by where the button
                // lands.
                nowRightDrawable = getResources().getDrawable(R.drawable.btn_now_r_sel);
                nowDrawable = getResources().getDrawable(R.drawable.btn_now_sel);
                
                showNowLine = Boolean.parseBoolean(Settings2.getPersistent("nowline", "true"));
                
                pageListView = (ListView)findViewById(R.id.page_listview);
                timeMenu = (TextView)findViewById(R.id.page_timemenu);
                nowLineListView = (HListView) findViewById(R.id.page_nowline);
                // Scrolling cache is switched off for the channel list.
                pageListView.setScrollingCacheEnabled(false);
                
                pageListView.setOnScrollListener(new EpgScrollListener(this));
                
                // Adjust width for time menu text
                Paint paint = timeMenu.getPaint();
                // Minimum width fits the sample text "WW 30 WWW" plus 8 px, so the label width
                // does not jump as the time changes.
                timeMenu.setMinWidth((int) paint.measureText("WW 30 WWW") + 8);
    
                setupServiceList(new EpgItemSelectionListener(this));
		
                // Loads the root catalog and sets the row adapter; it must run before setSelection
                // below, which needs an adapter.
                setService((Catalog) null);
                
                // The now-line list is disabled, not clickable and not focusable. It only follows
                // the rows, through onScroll() and alignNowLineList().
                EpgNowLineAdapter adapter = new EpgNowLineAdapter(this, getApplicationContext(), state, ItemViewType.VIEWTYPE_OVERVIEW, startTime, endTime, selectedTime);
                nowLineListView.setEnabled(false);
                nowLineListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                nowLineListView.a((int) getResources().getDimension(R.dimen.epgdummyview_widthleft));
                nowLineListView.setAdapter(adapter);
                nowLineListView.setClickable(false);
                nowLineListView.setFocusable(false);
                nowLineListView.setSelected(false);
                
                
                // A non-negative last index restores the vertical position from the browse path.
                int last = state.getLastIndex();
                if (last >= 0) {
                    pageListView.setSelection(last);
                }
    
                // Comes from the saved bundle on re-creation, otherwise from the clock.
                Time initialTime = new Time();
                dateTimePicker = new DateTimePicker(this);
                if (icicle != null) {
                    initialTime.set(icicle.getLong("currentTime"));
                    initialTime.normalize(false);
    
                    pickerVisible = icicle.getBoolean("dateTimePickerVisible");
    
                    if (pickerVisible) {
                        
                        // fetch necessary saved fields
                        boolean hasPickerTime = icicle.getBoolean("hasPickerTime");
                        long pickerTimeMillis = icicle.getLong("pickerTimeMillis");
                        
                        // Restore the picker once the time menu has been laid out
                        timeMenu.getViewTreeObserver().addOnGlobalLayoutListener(new EpgLayoutListener(this, hasPickerTime, pickerTimeMillis));
                    }
                } else {
                    initialTime.setToNow();
                }
                
                // Delayed mode posts the load and reload runnables to the handler instead of
                // updating controls and the now-line list at once.
                scrollToTime(initialTime, true, true);
                
                Splash.logStartup("<<<EpgOverview.onCreate()");
                loadPanels(icicle);
                
                styleViews();
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
            
        // Widths of the now button and line are read in updateNowLine, so it is repeated when
        // focus changes.
        updateNowLine();
    }
    
    /**
     * Reloads the channel rows for a catalog, or for the current root when given null; the
     * previous path becomes the parent of the new one.
     */
    void setService(Catalog service) {
        if ( service == null ) {
            service = state.getRoot();
        }
        
        state = new BrowsePath(state.getSection(), service, state);
        // The root is reset, its children loaded and then filtered before the adapter is built on
        // it.
        state.getRoot().reset();
        
        state.getRoot().loadChildren();
        state.getRoot().getFilteredChildren();
        
        EpgChannelRowAdapter adapter;
        if (state.getRoot() != null) {
            adapter = new EpgChannelRowAdapter(this, state.getRoot());
            ((CatalogAdapter) adapter).setShowEmpty(false);
            // Replacing the adapter drops all rows, so row positions must be realigned by a later
            // scrollToTime.
            pageListView.setAdapter(adapter);
            
            if (HandlerRegistry.getInstance().getCurrentState() != null) {
                TextView empty = (TextView) findViewById(R.id.empty_view);
                // The empty view is only shown or hidden when a current handler state exists,
                // using the filterEmpty text.
                if ((empty != null) && (pageListView.getAdapter().getCount() == 0)) {
                    empty.setText(Application.getString(UiString.filterEmpty));
                    empty.setVisibility(View.VISIBLE);
                } else if (empty != null) {
                    empty.setVisibility(View.GONE);
                }
            }
        }

        // Set channel group name
        TextView channelGroupName = (TextView) findViewById(R.id.page_servicelist);
        channelGroupName.setText(state.getRoot().getDisplayName());
    }
    
    @Override
    protected final void initContent() {
        // Refreshes the time label and day buttons and sets the localised now label.
        updateTimeControls();
        TextView nowButton = (TextView)findViewById(R.id.page_nowbutton);
        nowButton.setText(Application.getString(UiString.epgScreenNow));
    }
 
    @Override
    public final BrowsePath getCurrentScreen() {
    	return state;
    }
    
	/**
	 * Moves every visible row except the one being dragged by the same amount, then shifts the
	 * selected time by the dragged distance and repositions the now marker.
	 */
	@Override
	public final boolean onScroll(int h, int v, AbsHListView view) {
		// Stays true only while each row accepts the scroll; the call comes first in the
		// expression so every row is moved even after one refuses.
		boolean res = true;
		// Scroll rows
		for (int i = 0; i < pageListView.getChildCount(); i++) {
		    HListView pageListViewHListView = (HListView) pageListView.getChildAt(i).findViewById(R.id.row_horizontallistview);
		    if ( pageListViewHListView != null && pageListViewHListView != view) {
		        res = pageListViewHListView.trackMotionScroll(h, v) && res;
		    }
		}
		
		// The now-line list is only moved here when some row refused the scroll.
		if (!res) {
		    nowLineListView.trackMotionScroll(h, v);
		}
		
		// Adjust time
		long timePassed = Math.abs(v) * 60l * 1000l / DisplayUtils.getMinutesPx();
		// Pixels turn into minutes with getMinutesPx as pixels per minute: at 4 px per minute, 120
		// px gives 120 × 60000 / 4 = 1,800,000 ms, so 30 minutes. A positive v moves the time
		// back, any other value forward.
		if (v > 0) {
			selectedTime.set(selectedTime.toMillis(false) - timePassed);
		} else {
			selectedTime.set(timePassed + selectedTime.toMillis(false));
		}
		// view is false because the rows were already moved by trackMotionScroll; only clamping,
		// preloading and the time controls are needed.
		scrollToTime(selectedTime, false, false);
		
		// Adjust timeline
		updateNowLine();
		
		// Always returns false, whatever the rows reported.
		return false;
	}
	
    /**
     * Shows the selected time and disables the day button that would leave the window.
     */
    final void updateTimeControls() {
        if (selectedTime != null) {
            timeMenu.setText(TimeFormatter.format(selectedTime, TimeFormat.TIME_ONLY));
            View leftButton = (View)findViewById(R.id.page_dayspinner_left);
            View rightButton = (View)findViewById(R.id.page_dayspinner_right);
            if (leftButton != null && rightButton != null) {
                // Disable previous or next button according to start and end time
                Time nextTimeTest = new Time(selectedTime);

                // Reset hours to 0 so that the day is considered valid
                nextTimeTest.hour = 0;
                // Minutes are kept, so from day 6 14:30 the test is day 7 00:30; with an end of
                // day 7 00:00 that is after the end and the right button is disabled.
                nextTimeTest.monthDay += 1;
                Time prevTimeTest = new Time(selectedTime);
                prevTimeTest.monthDay -= 1;
                // If the window is so short that both tests hold, only the first branch applies.
                if (nextTimeTest.after(endTime)) {
                    leftButton.setEnabled(true);
                    rightButton.setEnabled(false);
                } else if (prevTimeTest.before(startTime)) {
                    leftButton.setEnabled(false);
                    rightButton.setEnabled(true);
                } else {
                    leftButton.setEnabled(true);
                    rightButton.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Places the now button and vertical line at the clock's distance from the selected time,
     * which sits at the screen centre, keeping the button on screen and fading the line near the
     * edge.
     */
    @SuppressLint("NewApi")
	protected final void updateNowLine() {
        TextView nowButton = (TextView)findViewById(R.id.page_nowbutton);
        
        // The button may be absent, for example before the layout is set, so nothing is
        // positioned.
        if (nowButton == null) {
            Log.w("TWINTV", "EpgOverview.updateNowLine findViewById(R.id.page_nowbutton) == null!");
            return;
        }
        
        ImageView nowLine = (ImageView)findViewById(R.id.page_nowverticalline);
        Time now = new Time();
        now.setToNow();
        
        float nowLineXPos;
        // In right-to-left layouts the sign is flipped so later times lie to the left.
        if (RtlUtils.isRightToLeft()) {
        	nowLineXPos = (selectedTime.toMillis(false) - now.toMillis(false)) / 1000.0f / 60.0f;
        }
        else {
	        nowLineXPos = (now.toMillis(false) - selectedTime.toMillis(false)) / 1000.0f / 60.0f;
        }
        nowLineXPos *= DisplayUtils.getMinutesPx();
        // Example left-to-right: now 30 minutes after the selected time at 4 px per minute gives
        // 120 px; on a 1280 px screen with an 80 px button the button's left edge is 120 + 640 −
        // 40 = 720.
        float nowButtonPos = nowLineXPos + DisplayUtils.getScreenWidth() / 2.0f - (nowButton.getWidth() / 2.0f);
        nowLineXPos += DisplayUtils.getScreenWidth() / 2.0f - nowLine.getWidth() / 2.0f;
        
        int dummyWidthLeft = (int) getResources().getDimension(R.dimen.epgdummyview_widthleft);
        // Left-to-right layouts reserve the left column for channel names; right-to-left layouts
        // reserve it on the right instead.
        int minPosScreenLeft = dummyWidthLeft;
        if (RtlUtils.isRightToLeft()) {
        	minPosScreenLeft = 0; 
        }

        int maxPosScreenRight = DisplayUtils.getScreenWidth() - nowButton.getWidth(); 
        if (RtlUtils.isRightToLeft()) {
        	maxPosScreenRight -= dummyWidthLeft;
        }

        // Outside the bounds the button is pinned to the edge and uses an edge-shaped background;
        // Build version checks pick setBackground, available from API 16, over the older
        // setBackgroundDrawable.
        if (nowButtonPos < minPosScreenLeft) {
            // Smaller left
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            	nowButton.setBackgroundDrawable(nowLeftDrawable);
            else
            	nowButton.setBackground(nowLeftDrawable);
            
            nowButtonPos = minPosScreenLeft;
        } else if (nowButtonPos > maxPosScreenRight) {
            // Smaller right
            nowButton.setHeight(nowRightDrawable.getIntrinsicHeight());
            // The right-edge case also fixes the button height to that drawable's intrinsic
            // height.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                nowButton.setBackgroundDrawable(nowRightDrawable);
            else
                nowButton.setBackground(nowRightDrawable);
            nowButtonPos = maxPosScreenRight;
        } else {
            // normal
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                nowButton.setBackgroundDrawable(nowDrawable);
            else
                nowButton.setBackground(nowDrawable);
        }
        // The button is placed by its left margin in the RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)nowButton.getLayoutParams();
        params.setMargins((int)nowButtonPos, 0, 0, 0);
        nowButton.setLayoutParams(params);
        
        // Within half a button width of the left bound the line fades linearly: bound 200 and
        // button 80 give a threshold of 240, so a line at 220 gets 255 × (1 − 20/40) = 127, and at
        // 200 or less it gets 0.
        if ((!RtlUtils.isRightToLeft()) && (nowLineXPos < minPosScreenLeft + nowButton.getWidth() / 2)) {
            int alpha = (int) (255.0 * (1.0 - ((minPosScreenLeft + nowButton.getWidth() / 2 - nowLineXPos) / (nowButton.getWidth() / 2.0f))));
            // Clamped because the ratio exceeds 1 once the line passes the bound, which would give
            // a negative alpha.
            alpha = (int) Math.max(0.0, alpha);
            nowLine.getBackground().setAlpha(alpha);
        } else if (RtlUtils.isRightToLeft() && (nowLineXPos > maxPosScreenRight + nowButton.getWidth() / 2 - nowLine.getWidth() / 2)) {
            int alpha = (int) (255.0 * (1.0 - ((nowLineXPos - (maxPosScreenRight + nowButton.getWidth() / 2 - nowLine.getWidth() / 2)) / (nowButton.getWidth() / 2.0f))));
            alpha = (int) Math.max(0.0, alpha);
            nowLine.getBackground().setAlpha(alpha);             
        } else {
            nowLine.getBackground().setAlpha(255);
            // Visibility from the setting is only applied here; in the fading branches it is left
            // as it was.
            nowLine.setVisibility(showNowLine ? View.VISIBLE : View.INVISIBLE);
        }
        // Top padding centres the text vertically within the right drawable's height, mirrored for
        // right-to-left layouts.
        RtlUtils.setMirroredPadding(nowButton, 0, (int) ((nowRightDrawable.getIntrinsicHeight() - nowButton.getTextSize()) / 2.0f), 0, 0);
            
        RelativeLayout.LayoutParams paramsNowLine = (RelativeLayout.LayoutParams)nowLine.getLayoutParams();
        paramsNowLine.setMargins((int)nowLineXPos, 0, 0, 0);
        nowLine.setLayoutParams(paramsNowLine);
    }
    
    /**
     * Stores a clamped copy of the time, preloads events around it, then updates the controls and,
     * when view is true, realigns the rows either now or through runnables posted to the handler.
     */
    void scrollToTime(Time time, boolean delayed, boolean view) {
        // Set selected time
        if (time.after(endTime)) {
            // Clamping assigns the window object itself, which is why a copy is made below.
            time = endTime;
        } else if (time.before(startTime)) {
            time = startTime;
        }
        // A fresh copy matters because onScroll changes selectedTime in place; if it were
        // startTime or endTime, dragging would move the window bounds.
        selectedTime = new Time(time);
        
        // Preload
        int count = pageListView.getLastVisiblePosition() - pageListView.getFirstVisiblePosition() + 1;
        // Visible children are counted from the first visible position, so index i is a child
        // index and not an adapter position.
        for (int i = 0; i < count; i++) {
            HListView listView = (HListView) ((OneRow) pageListView.getChildAt(i)).findViewById(R.id.row_horizontallistview);
            if (listView != null && listView.getAdapter() != null) {
                // Preload events 7 hours before and after the selected time
                Channel channel = ((ProgramListAdapter) listView.getAdapter()).getChannel();
                // The service id is the second path segment of the channel reference.
                String serviceId = channel.getContentReference().getPath().getSecond();
                Time from = new Time();
                from.set(selectedTime.toMillis(false) - 7 * 3600 * 1000L);
                from.normalize(false);
                // The "source" query parameter of the channel reference, when present, is passed
                // on to the events reference.
                String source = "zw:events";
                if (channel.getContentReference().getQueryParams().get("source") != null) {
                    source += "?source="+channel.getContentReference().getQueryParams().get("source");                    
                }
                // The first content interface for the reference preloads from 7 hours before the
                // selected time.
                listView.a(HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(source))[0]
                        .preload(listView.c(), serviceId, from));
                
                from.set(selectedTime.toMillis(false) + 7 * 3600 * 1000L);
                from.normalize(false);
                
                listView.a(HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(source))[0]
                        .preload(listView.c(), serviceId, from));
                
                // Stops after the first row with an adapter, so only one channel is preloaded per
                // call.
                break;
            }
        }
        
        if (delayed) {
            // EpgLoadRunnable runs later on the handler, after layout.
            handler.post(new EpgLoadRunnable(this));
        } else {
            updateTimeControls();
        }
        
        if (view) {
	        // Adjust positions for all rows
	        count = pageListView.getLastVisiblePosition() - pageListView.getFirstVisiblePosition() + 1;
	        // Each row is placed so the selected time is at the screen centre: v = width − (offset
	        // of selected time − offset of its event's start) − width/2. On a 1280 px screen, 20
	        // minutes into an event at 4 px per minute gives 1280 − 80 − 640 = 560.
	        for(int i = 0; i < count; i++) {
	            HListView listView = (HListView) ((OneRow) pageListView.getChildAt(i)).findViewById(R.id.row_horizontallistview);
	            // a row whose events have not come (yet) has no event to align on
	            if (listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
	                ((ProgramListAdapter) listView.getAdapter()).setCurrentTime(selectedTime.toMillis(false) / 1000);
	                // pos is the event containing the selected time; getEntityAt(pos) must return
	                // an Event for its start offset.
	                int pos = ((ProgramListAdapter) listView.getAdapter()).positionForTime(selectedTime.toMillis(false) / 1000);
	                int v = (DisplayUtils.getScreenWidth() - (((ProgramListAdapter) listView.getAdapter()).getOffsetForTime(selectedTime.toMillis(false) / 1000) 
	                        - ((ProgramListAdapter) listView.getAdapter()).getOffsetForTime(((Event) ((ProgramListAdapter) listView.getAdapter()).getEntityAt(pos)).getStartTime())));
	                v -= DisplayUtils.getScreenWidth() / 2;
	                listView.setSelectionFromLeft(pos, v);
	            }
	        }
	        
	        // The marker is moved after the rows so it matches their new position.
	        updateNowLine();
	        
	        // Delayed mode leaves the now-line list to EpgReloadRunnable; otherwise it is aligned
	        // immediately.
	        if (delayed) {
	            handler.post(new EpgReloadRunnable(this));
	        } else {
				alignNowLineList();
	        }
        }
    }

	/**
	 * Uses the same centring formula as the rows in scrollToTime; selectedTime must be set and the
	 * now-line adapter must be a ProgramListAdapter.
	 */
	final void alignNowLineList() {
		((ProgramListAdapter) nowLineListView.getAdapter()).setCurrentTime(selectedTime.toMillis(false) / 1000);
		int pos = ((ProgramListAdapter) nowLineListView.getAdapter()).positionForTime(selectedTime.toMillis(false) / 1000);
		int v = (DisplayUtils.getScreenWidth() - (((ProgramListAdapter) nowLineListView.getAdapter()).getOffsetForTime(selectedTime.toMillis(false) / 1000) 
		        - ((ProgramListAdapter) nowLineListView.getAdapter()).getOffsetForTime(((Event) ((ProgramListAdapter) nowLineListView.getAdapter()).getEntityAt(pos)).getStartTime())));
		v -= DisplayUtils.getScreenWidth() / 2;
		nowLineListView.setSelectionFromLeft(pos, v);
	}
    
    /**
     * Opens the date/time picker under the anchor and marks it visible for onSaveInstanceState.
     */
    void showDatePicker(View anchor) {
    	dateTimePicker.showAtAnchor(anchor);
        pickerVisible = true;
        
        // EpgDismissListener is attached after showing.
        dateTimePicker.setOnDismissListener(new EpgDismissListener(this));
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Works on a copy, so the selected time only changes through scrollToTime, which clamps to
		// the window.
		Time t = new Time(selectedTime);
		
		switch (id) {

		// Day steps change monthDay by one and keep the time of day.
		case R.id.page_dayspinner_left:
			t.monthDay--;
			scrollToTime(t, false, true);
			break;
		case R.id.page_dayspinner_right:
			t.monthDay++;
			scrollToTime(t, false, true);
			break;
		case R.id.page_nowbutton:
			t.setToNow();
			scrollToTime(t, false, true);
			break;
		// The time label opens the date/time picker instead of scrolling.
		case R.id.page_timemenu:
			showDatePicker(v);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
    @Override
    protected void onDestroy() {
    	// The picker exists only if onCreate got past its restart checks.
    	if (dateTimePicker != null) {
    		dateTimePicker.releaseResources();
    	}
    	
		super.onDestroy();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
       
        // A new Timer each time, as the one from onPause is cancelled and cannot be reused.
        timer = new Timer("EpgOverview timer");
        timerTask = new EpgUpdateTask(this);
        
        // EpgUpdateTask runs every 5 seconds, first after 5 seconds, until onPause.
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
        
	    Splash.logStartup("EpgOverView.onResume()");
	
	    // Listeners are registered before the notification below is posted, so this screen can
	    // receive it.
	    NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
	    NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
	    
	    // A filter change made while paused is replayed as a filter-changed notification, which
	    // onNotification turns into an adapter refresh.
	    if ((HandlerRegistry.getInstance().getCurrentState() != null) && (HandlerRegistry.getInstance().getCurrentState().getChangeCount() != lastFilterId)) {
	        NotificationManager2.getInstance().post(new SimpleNotification(NotificationType.NTF_CONTENTFILTER_CHANGED));
	    }
	    
    	updateNowLine();
    }
    
    @Override
	protected void onPause() {
        super.onPause();
        
        // Task and timer are both cancelled; the timer object is kept but is not reused.
        if (timerTask != null) {
	        timerTask.cancel();
	        timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        
        // Removes both listeners added in onResume, so no notification reaches a paused screen.
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);        
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);        
	}
    
	@Override
	public void finish() {
	    TextView nowButton = (TextView) findViewById(R.id.page_nowbutton);
	    // Detaches the button's background from its view before finishing, so the drawable no
	    // longer calls back into it.
	    if (nowButton != null && nowButton.getBackground() != null) nowButton.getBackground().setCallback(null);
		super.finish();
	}
    
	/**
	 * Ignored while finishing; content or filter changes refresh one visible channel row or, after
	 * a filter change, the whole adapter.
	 */
	@Override
	public boolean onNotification(Notification notification) {
	    if (!isFinishing()) {
		    super.onNotification(notification);    
		    
		    new StringBuilder("EpgOverview.onNotification: ").append(notification);
		    
		    if ((notification.getType() == NotificationType.NTF_CONTENT_CHANGED || notification.getType() == NotificationType.NTF_CONTENTFILTER_CHANGED)
		            && state != null && state.getRoot() != null) {	    
	            // The filter is treated as changed only when a current state exists and its change
	            // count differs from lastFilterId.
	            boolean filterChanged = (HandlerRegistry.getInstance().getCurrentState() != null) && (HandlerRegistry.getInstance().getCurrentState().getChangeCount() != lastFilterId);
		        // A "channels/<id>" reference refreshes just that channel, and only when its row
		        // is on screen.
		        if (notification instanceof ContentChangedNotification && "channels".equals(((ContentChangedNotification) notification).getReference().getPath().getFirst()) && ((ContentChangedNotification) notification).getReference().getPath().getSecond() != null) {
		            String id = ((ContentChangedNotification) notification).getReference().getPath().getSecond();
		            
		            int pos = ((CatalogAdapter) pageListView.getAdapter()).findChannelPosition(id);
		            boolean visible = pos >= pageListView.getFirstVisiblePosition() && pos <= pageListView.getLastVisiblePosition();
	                if (visible) {
	                    // Refreshes go through runOnUiThread, so views are touched on the UI
	                    // thread whichever thread delivered the notification.
	                    runOnUiThread(new EpgRowRefreshRunnable(this, pos));
	                }
		        } else if (filterChanged && ((notification instanceof ContentChangedNotification && "channels".equals(((ContentChangedNotification) notification).getReference().getPath().getFirst())) || (notification instanceof SimpleNotification))) {
		            // A channel-list change without an id, or a plain notification, rebuilds the
		            // whole adapter, but only after a filter change.
		            runOnUiThread(new EpgAdapterRefreshRunnable(this));
		        }
		    }
	    }
	
	    // Always returns false.
	    return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle data) {
		// Keys here are read back in onCreate; selectedTime must already be set by scrollToTime.
		data.putLong("currentTime", selectedTime.toMillis(false));
		data.putBoolean("dateTimePickerVisible", pickerVisible);
	    
	    if (pickerVisible) {
	        // The picker's pending choice is applied first so getSelectedTime reflects it.
	        dateTimePicker.applySelection();
	        if (dateTimePicker.getSelectedTime() != null) {
	        	data.putBoolean("hasPickerTime", true);
	        	data.putLong("pickerTimeMillis", dateTimePicker.getSelectedTime().toMillis(false));
	        } else {
	        	data.putBoolean("hasPickerTime", false);
	        	data.putLong("pickerTimeMillis", 0L);
	        }
	    }
		
		super.onSaveInstanceState(data);
	}
	
	@Override
	public final void styleViews() {
		super.styleViews();
		
		TextView nowButton = (TextView)findViewById(R.id.page_nowbutton);
		
		// Without the styler a fixed text appearance is used; with it the now-line list is styled
		// first and serves as the button's parent.
		if (!IxletecStyler.enabled) {
	        nowButton.setTextAppearance(this, R.style.now_button);
		} else {
	        IxletecStyler.applyStyle(nowLineListView, "view", "timeline", null, null);
	        IxletecStyler.applyStyle(nowButton, "button", null, "now", nowLineListView);
		}
	}
}
