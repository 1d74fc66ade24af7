/*
 * Lists a channel's programs for today and a number of past days in a popup, grouped by day under
 * a strip of day controls and a search field. The constructor reads how many past days the profile
 * allows, wires either four fixed day buttons or a left/selector/right strip, and calls showDay.
 * showDay labels the strip, preloads that day's events and builds an EpgSectionAdapter through
 * createAdapter. createAdapter adds a header and a ProgramListAdapter section per day, applies
 * category filters from HandlerRegistry and starts a loader for each section. Day changes come
 * from onClick, and from onDismiss after the day list popup closes; content-changed notifications
 * reset the channel and post a scroll task.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Section;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.DateUtils;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.adapter.EpgHeaderItem;
import com.lormeno.twintv.ui.adapter.EpgSectionAdapter;
import com.lormeno.twintv.ui.adapter.EpgSectionItem;
import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.ItemViewType;
import com.lormeno.twintv.ui2.popups.CheckListPopup;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Listens to its own close and day views, to dismissal of the day popup it opens, and to
 * content-changed notifications; the notification listener registered in the constructor is
 * removed in onDetachedFromWindow.
 */
public final class StartOverDialog extends PopupDialog2 implements DialogInterface.OnDismissListener, View.OnClickListener, NotificationListener
{
    /**
     * Mode flag: any positive value makes createAdapter build only selectedDay and makes showDay
     * rebuild the adapter on every call; the value 1 also lets a non-empty search text reach the
     * new adapter and keeps showDay from clearing the search field.
     */
    int         filterState = 1;
    /**
     * Four slots hold the day1 to day4 views when -daysBack is 3 or less; otherwise slots 0 to 2
     * hold left, selector and right, and slot 3 stays null.
     */
    TextView[]  dayViews    = new ZWTextView[4];
    /**
     * Used as zero or negative: -daysBack is the number of past days, so with daysBack = -7 the
     * dialog spans eight days.
     */
    int         daysBack;
    /**
     * Index of the shown day, from 0 for the oldest day to -daysBack for today; its calendar
     * offset from today is daysBack + selectedDay.
     */
    int         selectedDay;
    /**
     * Channel instance id, added to each section's day-start seconds to form the id passed to
     * setChannelId.
     */
    int         timeOffset;
    BrowsePath  item;
    ListView    listView;
    ZWTextView  emptyView;

    // Scrolls to the selected day and toggles the empty view.
    static void scrollToSelectedDay(StartOverDialog dialog)
    {
        EpgSectionAdapter adapter = (EpgSectionAdapter) dialog.listView.getAdapter();

        // The adapter holds a header and then a section for each day, so day d's header sits at
        // section index 2*d; in single-day mode the only day is at index 0.
        int groupPos = adapter.getPositionForSection(dialog.filterState > 0 ? 0 : dialog.selectedDay * 2);

        dialog.listView.setSelection(groupPos);

        // Only for today: the section after the header reports the row of the program airing now,
        // and the list scrolls two rows above it, clamped at the header; e.g. position 5 with
        // groupPos 0 selects row 3.
        if (dialog.selectedDay == -dialog.daysBack && (EpgSectionItem) adapter.getSection(groupPos + 1) != null)
        {
            Time clip = new Time();
            clip.setToNow();

            int broadcastPosition = ((ProgramListAdapter) ((EpgSectionItem) adapter.getSection(groupPos + 1)).getAdapter()).positionForTime(clip.toMillis(true) / 1000L);

            dialog.listView.setSelection(Math.max(broadcastPosition - 2, 0) + groupPos);
        }

        // The empty view is toggled only when a category filter state exists; it shows when the
        // day's section is missing, has no adapter or has no rows.
        if (HandlerRegistry.getInstance().getCurrentState() != null)
        {
            if ((EpgSectionItem) adapter.getSection(groupPos + 1) != null
                    && ((EpgSectionItem) adapter.getSection(groupPos + 1)).getAdapter() != null
                    && ((ProgramListAdapter) ((EpgSectionItem) adapter.getSection(groupPos + 1)).getAdapter()).getCount() > 0)
            {
                dialog.emptyView.setVisibility(View.GONE);
            }
            else
            {
                dialog.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes first = true, so showDay always builds a new adapter for the given day.
     */
    static void reloadDay(StartOverDialog dialog, int offset)
    {
        dialog.showDay(offset, true);
    }

    public StartOverDialog(Context context, BrowsePath item)
    {
        super(context);

        this.selectedDay   = -this.daysBack;

        setPopupName("StartOverMenu");
        setShowButtonName("StartOverButton");

        // No title bar and a transparent window background, so only the layout's own background
        // draws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.item = item;

        setContentView(R.layout.d_startover_menu);

        // The past offset is looked up per "source" query parameter of the resolved channel; it is
        // read here because the day strip layout chosen below depends on it.
        daysBack = SessionData.getInstance().getProfile().getChannelEpgPastOffset((String) ((Channel) this.item.resolveLeaf()).getContentReference().getQueryParams().get("source"));
        // onNotification only acts on changes under "channels".
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

        // Initialize header.
        TextView titleView = (TextView)findViewById(R.id.d_popover_title);
        final Channel channel = (Channel) this.item.resolveLeaf();
        titleView.setText(channel.getTitle());
        TextView closeButton = (TextView)findViewById(R.id.d_popover_close);
        closeButton.setText(Application.getString(UiString.genClose));

        // Initialize days strip.

        if (-daysBack <= 3)
        {
            // Up to three past days fit as four fixed buttons; longer ranges use two arrows around
            // a selector that opens a list of dates.
            dayViews[0] = (TextView)findViewById(R.id.d_startover_day1);
            dayViews[1] = (TextView)findViewById(R.id.d_startover_day2);
            dayViews[2] = (TextView)findViewById(R.id.d_startover_day3);
            dayViews[3] = (TextView)findViewById(R.id.d_startover_day4);
        }
        else
        {
            dayViews[0] = (TextView)findViewById(R.id.d_startover_left);
            dayViews[1] = (TextView)findViewById(R.id.d_startover_dayselector);
            dayViews[2] = (TextView)findViewById(R.id.d_startover_right);
        }
        

        closeButton.setOnClickListener(this);

        dayViews[0].setOnClickListener(this);
        dayViews[0].setVisibility(View.VISIBLE);

        dayViews[1].setOnClickListener(this);
        dayViews[1].setVisibility(View.VISIBLE);

        dayViews[2].setOnClickListener(this);
        dayViews[2].setVisibility(View.VISIBLE);

        // Slot 3 is null in the arrow layout.
        if (dayViews[3] != null)
        {
            dayViews[3].setOnClickListener(this);
            dayViews[3].setVisibility(View.VISIBLE);
        }

        // Initialize list view.

        listView = (ListView)findViewById(R.id.d_popover_list);
        listView.setSelector(R.drawable.dummy);
        listView.setFocusable(true);
        listView.requestFocus();

        // Init search field.

        EditText searchField = (EditText)findViewById(R.id.d_popover_search);
        
        searchField.setHint(Application.getString(UiString.genSearch));   
        emptyView = (ZWTextView) findViewById(R.id.d_empty_view);
        // The empty view may be absent from the layout, hence the null check here and in
        // applyPopoverStyles.
        if (emptyView != null)
            emptyView.setText(Application.getString(UiString.filterEmpty));
        
        // Hide the fast scroll section overlay below API 19.

        ListView newEPGList = listView;
        try
        {
            // A new FastScroller is built through its (Context, AbsListView) constructor, its
            // overlay size and paint are replaced, and only then is it swapped into the list's
            // private mFastScroller field.
            if (Build.VERSION.SDK_INT < 19)
            {
                Class<?>     fastScrollerClass = Class.forName("android.widget.FastScroller");
                Constructor  fastScrollerCtor  = fastScrollerClass.getConstructor(Context.class, AbsListView.class);

                // Get FastScroller.
                Object fastScroller = fastScrollerCtor.newInstance(getContext(), newEPGList);

                // Set mOverlaySize to 0.
                Field overlaySize = fastScrollerClass.getDeclaredField("mOverlaySize");
                overlaySize.setAccessible(true);
                overlaySize.set(fastScroller, Integer.valueOf(0));

                Paint newPaint = new Paint();
                newPaint.setAntiAlias(false);
                newPaint.setTextSize(0);
                newPaint.setAlpha(0); // Text is transparent.

                // Initialize mPaint.
                Field paint = fastScrollerClass.getDeclaredField("mPaint");
                paint.setAccessible(true);
                paint.set(fastScroller, newPaint);

                Field fastScrollerField = AbsListView.class.getDeclaredField("mFastScroller");
                fastScrollerField.setAccessible(true);
                fastScrollerField.set(newEPGList, fastScroller);
            }
        }
        catch (Exception e)
        {
            // A reflection failure, such as a missing field, is only printed; the list's own fast
            // scroller is left in place because the swap is the last step.
            e.printStackTrace();
        }

        timeOffset = channel.getInstanceId();

        // The dialog opens on today, the highest index.
        selectedDay = -daysBack;

        // The day headers of the first build below are styled from the popup's sheet.
        setCssName("css/popups/startOverPopup.css");

        // first = true forces an adapter build, since none is set on the list yet.
        showDay(selectedDay, true);

        // The search listeners are attached after the first build, so the first showDay call runs
        // before they exist.
        searchField.setOnEditorActionListener(new StartOverSearchActionListener(this, searchField));
        searchField.addTextChangedListener(new StartOverSearchTextWatcher(this, searchField));

        setCanceledOnTouchOutside(true);
    }

    @Override
    protected final void onStart()
    {
        // The popup sheet is named before super.onStart and loaded before applyPopoverStyles, so
        // the styles are read from it.
        setCssName("css/popups/startOverPopup.css");

        super.onStart();

        IxletecStyler.loadStyleSheet(getContext(), cssName);
        applyPopoverStyles();
    }

    @Override
    protected final void onStop()
    {
        super.onStop();

        // On stop the theme sheet, when one is set, is loaded again in place of the popup sheet.
        if (theme != null)
        {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }

    /**
     * Shows the day at index offset (0 is the oldest, -daysBack is today): updates the strip,
     * preloads that day's events, builds or reuses the list adapter and scrolls to the day, and
     * for today to the program airing now.
     */
    private void showDay(int offset, boolean first)
    {
        // Clearing the field below fires StartOverSearchTextWatcher, which builds its own adapter
        // before this method may build another.
        EditText searchField = (EditText)findViewById(R.id.d_popover_search);

        // Clear text in search field when changing day.

        if (filterState != 1) searchField.setText("");

        // Fixed buttons: all four slots get the label for calendar offset daysBack + day, and only
        // view index offset is marked selected.
        if (-daysBack <= 3)
        {
            for (int 
                    day = 0; 
                    day < dayViews.length; 
                    day++)
            {
                dayViews[day].setText(TimeFormatter.formatDay(daysBack + day));
                dayViews[day].setSelected(false);
            }
            
            dayViews[offset].setSelected(true);
        }
        else
        {
            // Arrow layout: the selector shows a date for two or more days back and the relative
            // day name for yesterday and today; e.g. daysBack = -7 and offset 4 give -3, so a
            // date.
            if (daysBack + offset < -1)
            {
                Time clip = new Time();
                clip.setToNow();
                clip.monthDay += daysBack + offset;
                dayViews[1].setText(TimeFormatter.format(clip, TimeFormat.DATE));
            }
            else
                dayViews[1].setText("" + TimeFormatter.formatDay(daysBack + offset));
                               
            // The right arrow is off on today and the left arrow off on the oldest day; both are
            // on in between.
            if (daysBack + offset == 0)
            {
                dayViews[0].setEnabled(true);
                dayViews[2].setEnabled(false);
            }
            else if (offset == 0)
            {
                dayViews[0].setEnabled(false);
                dayViews[2].setEnabled(true);
            }
            else
            {   
                dayViews[0].setEnabled(true);
                dayViews[2].setEnabled(true);
            }
        } 

        Time now  = new Time();

        now.setToNow();
        // now becomes the current time shifted by the day's offset; normalize carries a monthDay
        // below 1 back into the previous month.
        now.monthDay += daysBack + offset;
        now.normalize(false);

        // Preload the selected day.

        Channel channel = (Channel)item.resolveLeaf();
        String channelId = channel.getContentReference().getPath().getSecond();
        // Without a "source" parameter the events reference is plain zw:events; otherwise the
        // source is appended as a query.
        String ref = channel.getContentReference().getQueryParams().get("source") == null ? "zw:events" : "zw:events?source=" + (String) channel.getContentReference().getQueryParams().get("source");

        // Only the first content interface for that reference is asked to preload this channel's
        // events for that day.
        HandlerRegistry.getInstance().getContentInterfaces(new ContentReference(ref))[0].preload(null, channelId, now);   

        EpgSectionAdapter adapter = null;

        // A new adapter is built on the first call and in single-day mode; otherwise the all-days
        // adapter already on the list is reused and only scrolled.
        boolean changed = first || filterState > 0;
        
        // Update adapter.
        
        if (changed)
        {
            // Search text is passed only when filterState is 1 and the field is not empty.
            if (filterState == 1 && searchField.getText().length() > 0)
                adapter = (EpgSectionAdapter)createAdapter(searchField.getText().toString());
            else
                adapter = (EpgSectionAdapter)createAdapter(null);
                
                listView.setAdapter(adapter);
         }
        else
        {
            adapter = (EpgSectionAdapter) listView.getAdapter();
        }

        // Same position rule as scrollToSelectedDay: header index 2*offset when all days are
        // shown, 0 for a single day.
        int groupPos = adapter.getPositionForSection(filterState > 0 ? 0 : offset * 2);

        listView.setSelection(groupPos);

        // For today the selection moves on to two rows above the program airing now.
        if (offset == -daysBack)
        {
            EpgSectionItem section = (EpgSectionItem) adapter.getSection(groupPos + 1);
            if (section != null)
            {
                // Get current broadcast group position.
                
                Time clip = new Time();
                clip.setToNow();
                
                long          time    = clip.toMillis(true);
                ProgramListAdapter sectionAdapter = (ProgramListAdapter)section.getAdapter();
                int           broadcastPosition = sectionAdapter.positionForTime(time / 1000L);
                
                // Calculate top broadcast group position.
                
                listView.setSelection(Math.max(broadcastPosition - 2, 0) + groupPos);
            }
        }
    }

    /**
     * Builds a section adapter holding a header and a program section per day, each section fed by
     * its own loader.
     */
    protected final ListAdapter createAdapter(String searchString)
    {
        EpgSectionAdapter adapter = new EpgSectionAdapter();
        Time clip    = new Time();
        
        // By default every day from 0 to -daysBack is built; in single-day mode only selectedDay.
        int dayStart = 0, dayEnd = -daysBack;
        if (filterState > 0)
        {
            dayStart = selectedDay;
            dayEnd = selectedDay;
        }

        for (int day = dayStart; day <= dayEnd; day++)
        {
            Time howMany = new Time();
            // The anchor is the start of the current day in the default time zone, taken as epoch
            // seconds and turned back into milliseconds.
            howMany.set(1000L * DateUtils.startOfDayEpoch((int) (System.currentTimeMillis() / 1000L), 0, TimeZone.getDefault()));
            howMany.normalize(false);

            Time low = new Time(howMany);
            Time high = new Time(howMany);

            // Each section spans low to high: e.g. daysBack = -7 and day 5 give low at 00:00 two
            // days ago and high at 00:00 yesterday.
            low.monthDay += daysBack + day;
            high.monthDay += daysBack + day + 1;
            low.normalize(false);
            high.normalize(false);

            Channel channel = (Channel) item.resolveLeaf();
            String  channelId = new ContentReference(channel.getUrl()).getPath().getSecond();

            ProgramListAdapter programsAdapter = new ProgramListAdapter(getContext(), item, channel, ItemViewType.VIEWTYPE_FULL, low, high, howMany, false);

            List filter  = null;
            List filter2 = null;
            // This local CategoryFilter shadows the int field filterState for the rest of the loop
            // body.
            CategoryFilter   filterState = HandlerRegistry.getInstance().getCurrentState();
            // Both filters stay null when there is no state or every category is selected; with no
            // category selected they are two empty lists.
            if (HandlerRegistry.getInstance().getCurrentState() != null && !HandlerRegistry.getInstance().getCurrentState().allSelected() && !filterState.noneSelected())
            {
                filter = new ArrayList();
                // The last category acts as a top switch: when selected, filter2 gathers items of
                // every other category, while filter gathers items of the selected ones only; e.g.
                // with three categories and 0 and 2 selected, filter holds category 0's items and
                // filter2 those of 0 and 1.
                boolean topFilter = filterState.isCategorySelected(filterState.getCategories().size() - 1);
                if (topFilter)
                    filter2 = new ArrayList();
                for (int j = 0; j < filterState.getCategories().size() - 1; j++)
                {
                    if (filterState.isCategorySelected(j) || topFilter)
                        for (int k = 0; k < ((Catalog) filterState.getCategories().get(j)).getFilteredChildren().size(); k++)
                        {
                            Section section = (Section) ((Catalog) filterState.getCategories().get(j)).getFilteredChildren().get(k);
                            // Sections whose item list is null add nothing.
                            for (int l = 0; section.getItems() != null && l < section.getItems().size(); l++)
                            {
                                if (filterState.isCategorySelected(j)) filter.add(section.getItems().get(l));
                                if (topFilter) filter2.add(section.getItems().get(l));
                            }
                        }
                }
            }
            else if (HandlerRegistry.getInstance().getCurrentState() != null && filterState.noneSelected())
            {
                filter = new ArrayList();
                filter2 = new ArrayList();
            }
            programsAdapter.setFilters(filter, filter2);

            // The loader id: epoch seconds of the day start, shifted by timeOffset.
            programsAdapter.setChannelId(timeOffset + (int) (low.toMillis(true) / 1000L));

            // The loader is started under the adapter's request id with the channel id and events
            // reference as arguments, and the adapter serves as its callbacks.
            Bundle args = new Bundle();
            String ref = channel.getContentReference().getQueryParams().get("source") == null ? "zw:events" : "zw:events?source=" + (String) channel.getContentReference().getQueryParams().get("source");
            args.putSerializable("channelId", channelId);
            args.putSerializable("contentRef", ref);
            
            AndroidUtility.getCurrentActivity().getSupportLoaderManager().initLoader(programsAdapter.getRequest(), args, programsAdapter);

            EpgSectionItem section = new EpgSectionItem(programsAdapter, searchString);

            String dayString = TimeFormatter.formatDay(daysBack + day);

            // Long ranges label days two or more back with a date, the same text showDay puts on
            // the selector.
            if (-daysBack > 3 && daysBack + day < -1)
            {
                clip.setToNow();
                clip.monthDay += daysBack + day;
                dayString = TimeFormatter.format(clip, TimeFormat.DATE);
            }

            // The header goes in before its section, which the 2*d position rule relies on.
            adapter.add(new EpgHeaderItem(getContext(), dayString, cssName, theme));

            adapter.add(section);
        }

        adapter.setFilterText((String)null);

        adapter.registerDataSetObserver(new AdapterObserver(this, (byte) 0));

        return adapter;
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.d_popover_close:
            // The close trigger is set as the pending action before the dialog is dismissed.
            setPendingAction(new Trigger(TriggerType.ui, "Closebutton"));
            dismiss();
            break;

        // The popup lists days from today backwards, so entry i is i days ago; the current day
        // goes in as index -(selectedDay + daysBack), e.g. 0 for today.
        case R.id.d_startover_dayselector:
        {
            Channel          channel = (Channel)item.resolveLeaf();
            ArrayList        days   = new ArrayList();
            Time             time   = new Time();
            
            for (int day = 0; day >= daysBack; day--)
            {
                String dayString;
                
                if (day < -1)
                {
                    time.setToNow();
                    time.monthDay += day;
                    dayString = TimeFormatter.format(time, TimeFormat.DATE);
                }
                else
                    dayString = TimeFormatter.formatDay(day);
                
                
                days.add(dayString);
            }
            
            CheckListPopup popup = new CheckListPopup(getContext(), item, channel.getTitle(), days, -(selectedDay + daysBack));
            
            // This dialog hears the popup's dismissal in onDismiss, where any choice is applied.
            popup.setOnDismissListener(this);
            popup.show();
       
            break;
        }
        
        case R.id.d_startover_day1:
            // The fixed buttons map straight to day indexes 0 to 3.
            selectedDay = 0;
            showDay(selectedDay, false);
            break;

        case R.id.d_startover_day2:
            selectedDay = 1;
            showDay(selectedDay, false);
            break;

        case R.id.d_startover_day3:
            selectedDay = 2;
            showDay(selectedDay, false);
            break;

        case R.id.d_startover_day4:
            selectedDay = 3;
            showDay(selectedDay, false);
            break;

        case R.id.d_startover_left:
            // Left moves one day older and stops at index 0; right moves toward today and stops at
            // -daysBack.
            if (selectedDay > 0) showDay(--selectedDay, false);
            break;

        case R.id.d_startover_right:
            if (selectedDay < -daysBack) showDay(++selectedDay, false);
            break;
        }
    }
  
    @Override
    public final boolean onNotification(Notification notification)
    {
        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED)
        {
            ContentChangedNotification contentChangedNotification = (ContentChangedNotification) notification;

                ContentReference reference =  contentChangedNotification.getReference();
                // Only changes whose reference path starts with "channels" matter: the channel is
                // reset and a ScrollTask is posted to the list, so it runs later on the UI thread.
                if ("channels".equals(reference.getPath().getFirst()))
                {
                    ((Channel)item.resolveLeaf()).reset(); 
                    listView.post(new ScrollTask(this));
                }
        }
        // Returns false for every notification.
        return false;
    }
   
   @Override
   public final void onDetachedFromWindow()
   {
       // Pairs with the listener added in the constructor.
       NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
       super.onDetachedFromWindow();
   }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {    
        // A DAY_SELECTION extra is read as an index in the popup's list, turned back into a day
        // index and removed, so a later dismissal does not apply it again; e.g. daysBack = -7 and
        // index 2 give selectedDay 5, two days ago.
        if (item.getExtras().containsKey("DAY_SELECTION"))
        {
            selectedDay = -((Integer)item.getExtras().get("DAY_SELECTION")) - daysBack;
            showDay(selectedDay, false);
            
            item.getExtras().remove("DAY_SELECTION");
        }
     }

    @Override
    public final void applyPopoverStyles()
    {
        super.applyPopoverStyles();
        
        TextView lblDaySelector = (TextView)findViewById(R.id.d_startover_dayselector);
        EditText edtSearch = (EditText)findViewById(R.id.d_popover_search);
        
        // The search field is kept to one ellipsized line, left aligned and vertically centred, in
        // both styling modes.
        edtSearch.setSingleLine(true);
        edtSearch.setEllipsize(TextUtils.TruncateAt.END);      
        edtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // With the styler off, fixed text appearances from resources are used; with it on, the
        // selector gets the segmented-control style.
        if (!IxletecStyler.enabled)
        {
            lblDaySelector.setTextAppearance(getContext(), R.style.page_title);
            edtSearch.setTextAppearance(getContext(), R.style.edit_item);
        }
        else
        {
            styleTextView(lblDaySelector);
        }
        
        IxletecStyler.applyStyle(listView, "view", "vcatalog", null, null);
        
        TextView btnClose = (TextView)findViewById(R.id.d_popover_close);        
        applyButtonStyle(btnClose);
        
        // All six day and arrow views are looked up and styled here, whichever strip layout the
        // constructor chose.
        TextView lblDay1 = (TextView)findViewById(R.id.d_startover_day1);
        TextView lblDay2 = (TextView)findViewById(R.id.d_startover_day2);
        TextView lblDay3 = (TextView)findViewById(R.id.d_startover_day3);
        TextView lblDay4 = (TextView)findViewById(R.id.d_startover_day4);
        TextView lblLeft = (TextView)findViewById(R.id.d_startover_left);
        TextView lblRight = (TextView)findViewById(R.id.d_startover_right);
        
        styleTextView(lblDay1);
        styleTextView(lblDay2);
        styleTextView(lblDay3);
        styleTextView(lblDay4);
        styleTextView(lblLeft);
        styleTextView(lblRight);
        
        // A new RelativeLayout styled as search-bar is passed as the last argument when the search
        // field is styled; it is not added to the dialog here.
        RelativeLayout rl = new RelativeLayout(getContext());
        
        IxletecStyler.applyStyle(rl, "search-bar", null, null, null);
        IxletecStyler.applyStyle(edtSearch, "text-field", null, "search", rl);
        
        if (emptyView != null)
            IxletecStyler.applyStyle(emptyView, "view", null, "filterEmpty", null);
    }

    /**
     * Gives a day or arrow label the bold grey text appearance when the styler is off, and the
     * segmented-control title style when it is on.
     */
    private void styleTextView(TextView textView)
    {
        if (!IxletecStyler.enabled)
        {
            textView.setTextAppearance(getContext(), R.style.s14_bold_grey);
        }
        else
        {
            IxletecStyler.applyStyle(textView, "segmented-control", null, "title", null);
        }        
    }

}
