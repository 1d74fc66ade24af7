/*
 * Edits one recording in a popup and then saves it to the recording device that the recording
 * names. populateItems fills a list with the settings that fit the recording's type, progress and
 * mode. Tapping a row swaps the list for a checklist, a text field or a date-time picker. The
 * top-right button then either applies that editor's value and returns to the list, or, from the
 * list, sends the recording to the device and closes. The int state field tracks which view is
 * showing, and setState keeps the view and the button label in step with it.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.content.RecordingProgress;
import com.lormeno.twintv.data2.content.RecordingType;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RepeatMode;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWEditText;
import com.lormeno.twintv.ui2.adapters.ChecklistAdapter;
import com.lormeno.twintv.ui2.adapters.RecordingSettingsAdapter;
import com.lormeno.twintv.vini.R;

import it.sephiroth.android.library.widget.AbsHListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RecordingSettingsPopup extends PopupDialog2 implements
    View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * Position in displayedItems of the main-list row tapped last; onClick reads it to know which
     * setting the open checklist or text field belongs to.
     */
    private int                 selectedIndex = 0;
    private ListView            listView;
    private TextView            saveButton;
    private RecordingSettingsAdapter adapter;
    /**
     * The filtered settings shown in the main list, the same list object handed to its adapter, so
     * a row position (after headers) indexes it directly; SaveDateTimeListener reads it too.
     */
    ArrayList               displayedItems;
    /**
     * With RecordingMode.first, saving calls updateRecording and the RPC update; any other value
     * saves through addRecording. It also decides which rows populateItems keeps.
     */
    private int                 mode         = RecordingMode.first;
    /**
     * Which view fills settingsBody: the main list, a checklist (CHOICE), a text field (TEXT) or
     * the date-time picker (DATE_TIME); changed only through setState.
     */
    private int                 state;
    RelativeLayout          settingsBody;

    Context                 context;
    /**
     * The recording all edits are written to; SaveDateTimeListener also writes its start and end
     * times here.
     */
    Recording               recording;
    /**
     * Holds the constructor argument until save is pressed on the main list, then points at
     * recording; that is the object sent to the device.
     */
    Recording               editedRecording;
    private TextView            titleView;

    public RecordingSettingsPopup(Context ctx, Recording recording, int recordingMode)
    {
        // Tablets get the dialog theme so the popup floats; other devices use the plain
        // full-window theme.
        super(ctx, DisplayUtils.isTablet() ? android.R.style.Theme_Dialog : android.R.style.Theme);
        context = ctx;
        setPopupName(Application.getString(UiString.recSettingsTitle));
        setShowButtonName(Application.getString(UiString.genDone));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.d_recordingsettings_popup);
        // Edits go to a new Recording built from the argument rather than to the argument itself.
        this.recording = new Recording(recording);
        editedRecording = recording;
        mode = recordingMode;
        // Must run after setContentView, since populateItems looks up the layout's title, button
        // and body views.
        populateItems();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Handles the top-right button only. In CHOICE or TEXT it applies the open editor's value to
     * recording and returns to the list; in MAIN it saves to the device and closes.
     */
    public final void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.d_popover_button_topright:
            if (state == SettingsState.CHOICE) {
                // Each case maps the checklist's checked position back onto the same source
                // onItemClick built its labels from, so both must keep the same order.
                switch ((RecordingSetting) displayedItems.get(selectedIndex)) {
                case channel:
                    new StringBuilder("Set some Channel property for the Recording ")
                            .append(listView.getSelectedItemPosition());
                    ContentReference uri = new ContentReference("zw:channels");
                    // Channels are fetched again from the first content interface for zw:channels;
                    // the checked position is an index into this list.
                    List channels = HandlerRegistry.getInstance().getContentInterfaces(uri)[0].getItems(uri);
                    recording.getEvent().setChannel((Channel) channels.get(((ChecklistAdapter) listView.getAdapter()).getSelectedPosition()));
                    break;

                case frequency:
                    // Labels were added in RepeatMode.values() order, so the checked position is
                    // used as an ordinal.
                    recording.alternative.repeatMode =
                            RepeatMode.values()[((ChecklistAdapter) listView.getAdapter()).getSelectedPosition()];
                    break;

                case platform:
                    // Device labels were listed in getRecordingDevices() order, so the position
                    // picks the device whose id becomes recordingId.
                    recording.recordingId = ((RemoteDevice) HandlerRegistry.getInstance().getRecordingDevices()[
                            ((ChecklistAdapter) listView.getAdapter()).getSelectedPosition()]).getId();
                    break;

                case beforeTime:
                    // Same device and list as the before-time choices, so the checked position
                    // indexes it directly.
                    recording.setMarginBefore(findRecordingDevice().getRecordingDevice().getSettings().preferredChannels[
                            ((ChecklistAdapter) listView.getAdapter()).getSelectedPosition()]);
                    break;

                case afterTime:
                    // afterTime reads excludedChannels, the array onItemClick listed for
                    // afterTime.
                    recording.setMarginAfter(findRecordingDevice().getRecordingDevice().getSettings().excludedChannels[
                            ((ChecklistAdapter) listView.getAdapter()).getSelectedPosition()]);
                    break;
                }
                // Restores the main adapter before setState(MAIN), which casts the list's adapter
                // to RecordingSettingsAdapter.
                listView.setAdapter(adapter);
            }
            else
                if (state == SettingsState.TEXT) {
                    // Text editing replaced the list with this field in settingsBody, so it is
                    // found by id; the list returns in setState(MAIN).
                    ZWEditText edittext = (ZWEditText) findViewById(R.id.listview_recSettings_input);
                    switch ((RecordingSetting) displayedItems.get(selectedIndex)) {
                    case name:
                        new StringBuilder("Set some Name property for the Recording ").append(edittext.getText());
                        recording.getEvent().setName(edittext.getText());
                        break;

                    case weeks:
                        // An empty field leaves the week count unchanged; the field takes at most
                        // two characters.
                        if (edittext.getText() != null && edittext.getText().length() > 0) {
                            recording.alternative.setWeeks(Integer.parseInt(edittext.getText().toString()));
                        }
                        break;
                    }
                }
                else
                    if (state == SettingsState.MAIN) {
                        // From the main list the button saves: editedRecording now points at the
                        // edited recording.
                        editedRecording = recording;
                        RemoteDevice myRecorder = null;
                        RecordingManager[] recorders = HandlerRegistry.getInstance().getRecordingDevices();
                        // Keeps the device whose id equals recordingId; the last match wins, and
                        // null means none matched.
                        for (RecordingManager mgr : recorders) {
                            myRecorder = ((RemoteDevice) mgr).getId().equals(recording.recordingId) ? (RemoteDevice) mgr : myRecorder;
                        }

                        // With no matching device nothing is saved, but the popup still closes.
                        if (myRecorder != null) {
                            if (mode == RecordingMode.first) {
                                // A HandlerException from the query or the update is shown to the
                                // user, and the popup stays open.
                                try {
                                    myRecorder.getRecordingDevice().updateRecording(editedRecording);
                                    HandlerRegistry.getInstance().getRpcInterfaces()[0].update(myRecorder, editedRecording);
                                } catch (HandlerException e) {
                                    Log.w("ROBIN", e);
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            else {
                                // Modes other than first add the recording to the device instead
                                // of updating it.
                                myRecorder.addRecording(editedRecording);
                            }
                        }
                        dismiss();
                    }
            // After dismiss the state is already MAIN, so this call changes nothing; after CHOICE
            // or TEXT it brings the list back.
            setState(SettingsState.MAIN);
            break;
        }
    }

    protected final void onStart()
    {
        // cssName is set first because applyPopoverStyles loads the style sheet it names.
        setCssName("css/popups/recordingSettingsPopup.css");
        super.onStart();
        applyPopoverStyles();
    }

    /**
     * Wires the top-right button and title, creates the main ListView inside settingsBody, then
     * keeps only the settings that apply. Called once, from the constructor.
     */
    private void populateItems()
    {
        saveButton = (TextView)findViewById(R.id.d_popover_button_topright);
        saveButton.setText(Application.getString(UiString.genSave));
        saveButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.d_popover_title);
        if (mode == RecordingMode.first) {
            titleView.setText(Application.getString(UiString.recSettingsTitle));
        } else {
            titleView.setText(Application.getString(UiString.recManualTitle));
        }
        settingsBody = (RelativeLayout)findViewById(R.id.d_recordingsettings_body);
        listView = new ListView(context);
        listView.setId(R.id.d_popover_list);
        AbsHListView.LayoutParams floatLayoutParams = new AbsHListView.LayoutParams(
                android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                android.widget.AbsListView.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(floatLayoutParams);
        listView.setBackgroundResource(R.drawable.rounded_list_view);
        // No built-in choice mode; checked rows are tracked by ChecklistAdapter's selected
        // position instead.
        listView.setChoiceMode(0);
        listView.setFastScrollEnabled(false);
        // The list is added here and re-added by setState(MAIN) after an editor has replaced it.
        settingsBody.addView(listView);
        ArrayList<RecordingSetting> allItems = new ArrayList<RecordingSetting>();
        allItems.add(RecordingSetting.channel);
        allItems.add(RecordingSetting.start);
        allItems.add(RecordingSetting.end);
        allItems.add(RecordingSetting.beforeTime);
        allItems.add(RecordingSetting.afterTime);
        allItems.add(RecordingSetting.name);
        allItems.add(RecordingSetting.episodeOrSeries);
        allItems.add(RecordingSetting.frequency);
        allItems.add(RecordingSetting.weeks);
        allItems.add(RecordingSetting.platform);
        allItems.add(RecordingSetting.protectThis);
        allItems.add(RecordingSetting.protectAll);
        // Drop the settings that do not apply to this recording and mode
        Iterator<RecordingSetting> it = allItems.iterator();
        while (it.hasNext()) {
            RecordingSetting recordingSetting = (RecordingSetting)it.next();
            boolean shouldDisplay = false;
            // Example: in mode first with a planned Time recording, channel, start, end,
            // beforeTime, afterTime, name, frequency, weeks and platform stay, while
            // episodeOrSeries and the protect rows hinge on alternative. In mode second the margin
            // and episode rows always go.
            switch (recordingSetting) {
            case channel:
                shouldDisplay = (mode == RecordingMode.second) || (recording.getRecordingType() == RecordingType.Time && recording.getProgress() == RecordingProgress.Planned);
                break;
            case start:
                shouldDisplay = (mode == RecordingMode.second) || (recording.getRecordingType() == RecordingType.Time && recording.getProgress() == RecordingProgress.Planned);
                break;
            case end:
                // Unlike start, end stays editable while a Time recording is in progress.
                shouldDisplay = (mode == RecordingMode.second) || (recording.getRecordingType() == RecordingType.Time && (recording.getProgress() == RecordingProgress.Planned || recording.getProgress() == RecordingProgress.Progress));
                break;
            case beforeTime:
                shouldDisplay = (mode == RecordingMode.first) && (recording.getRecordingType() == RecordingType.Time);
                break;
            case afterTime:
                shouldDisplay = (mode == RecordingMode.first) && (recording.getRecordingType() == RecordingType.Time);
                break;
            case name:
                shouldDisplay = true;
                break;
            case episodeOrSeries:
                shouldDisplay = (mode == RecordingMode.first) && (recording.getProgress() != RecordingProgress.Completed) && ((recording.alternative == null && recording.getEvent().getExtraData() != null) || recording.getRecordingType() == RecordingType.Event);
                break;
            case frequency:
                shouldDisplay = (mode == RecordingMode.second) || (recording.getRecordingType() == RecordingType.Time && recording.getProgress() != RecordingProgress.Completed);
                break;
            case weeks:
                shouldDisplay = (mode == RecordingMode.second) || (recording.getRecordingType() == RecordingType.Time && recording.getProgress() != RecordingProgress.Completed);
                break;
            case platform:
                shouldDisplay = true;
                break;
            case protectThis:
                // protectThis and protectAll split on whether alternative exists or, for Time
                // recordings, on whether it repeats once.
                shouldDisplay = (mode == RecordingMode.first && recording.alternative == null) || (recording.getRecordingType() == RecordingType.Time && recording.alternative.repeatMode == RepeatMode.once);
                break;
            case protectAll:
                shouldDisplay = (mode == RecordingMode.first && recording.alternative != null) || (recording.getRecordingType() == RecordingType.Time && recording.alternative.repeatMode != RepeatMode.once);
                break;
            default:
                shouldDisplay = false;
            }

            if (!shouldDisplay) {
                it.remove();
            }
        }

        // The same list object goes to the adapter, keeping row positions and displayedItems
        // indexes aligned.
        displayedItems = allItems;
        adapter = new RecordingSettingsAdapter(context, allItems, recording);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Handles taps on whichever adapter the list holds. On the main list it opens the editor for
     * the tapped setting and records selectedIndex; on a checklist it only moves the check, which
     * onClick applies later.
     */
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        int textLengthName = 22;
        int textLengthWeeks = 2;
        // Header rows are not settings, so positions are shifted to index displayedItems and the
        // choice lists.
        position -= listView.getHeaderViewsCount();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (listView.getAdapter() instanceof RecordingSettingsAdapter) {
            selectedIndex = position;
            ArrayList choices = new ArrayList();
            switch ((RecordingSetting)displayedItems.get(position)) {
            case channel:
                ContentReference uri = new ContentReference("zw:channels");
                List channels = HandlerRegistry.getInstance().getContentInterfaces(uri)[0].getItems(uri);
                choices = new ArrayList();
                // The loop body is empty; the update clause adds each item's title, so labels
                // follow the order of channels.
                for (Iterator channelIterator = channels.iterator(); channelIterator.hasNext(); choices.add(((Item)channelIterator.next()).getTitle().toString())) {
                    ;
                }

                // The checked row is the current channel's index in the list, or -1 from indexOf
                // when it is absent.
                listView.setAdapter(new ChecklistAdapter(context, choices, channels.indexOf(recording.getEvent().getChannel())));
                setState(SettingsState.CHOICE);
                break;

            case platform:
                choices = new ArrayList();
                RecordingManager recordingDevices[] = HandlerRegistry.getInstance().getRecordingDevices();
                int selectedRec = 0;
                for (int i = 0; i < recordingDevices.length; i++) {
                    choices.add(((RemoteDevice) recordingDevices[i]).getLabel());
                    // Checks the device matching recordingId. The last match wins, and it falls back
                    // to index 0 when none match.
                    selectedRec = ((RemoteDevice) recordingDevices[i]).getId().equals(recording.recordingId) ? i : selectedRec;
                }

                listView.setAdapter(new ChecklistAdapter(context, choices, selectedRec));
                setState(SettingsState.CHOICE);
                break;

            case frequency:
                choices = new ArrayList();
                RepeatMode repeatModes[] = RepeatMode.values();
                int modeCount = repeatModes.length;
                for (int j = 0; j < modeCount; j++) {
                    RepeatMode repeatMode = repeatModes[j];
                    // Only these five repeat modes get a label, added in values() order.
                    if (repeatMode == RepeatMode.once) {
                        choices.add(Application.getString(UiString.recSettingsFreqOnce));
                    }
                    else
                        if (repeatMode == RepeatMode.weekly) {
                            choices.add(Application.getString(UiString.recSettingsFreqWeekly));
                        }
                        else
                            if (repeatMode == RepeatMode.daily) {
                                choices.add(Application.getString(UiString.recSettingsFreqDaily));
                            }
                            else
                                if (repeatMode == RepeatMode.weekdays) {
                                    choices.add(Application.getString(UiString.recSettingsFreqWeekdays));
                                }
                                else
                                    if (repeatMode == RepeatMode.weekend) {
                                        choices.add(Application.getString(UiString.recSettingsFreqWeekends));
                                    }

                }

                listView.setAdapter(new ChecklistAdapter(context, choices, recording.alternative.repeatMode.ordinal()));
                setState(SettingsState.CHOICE);
                break;

            case protectThis:
                ImageView imageview = (ImageView)view.findViewById(R.id.listview_recSettings_option);
                // Toggles take effect at once and keep the main list showing; only the row's
                // switch image is redrawn.
                recording.selected = !recording.selected;
                imageview.setBackgroundResource(recording.selected ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
                break;

            case name:
                // Text settings replace the whole body with one input field, which onClick finds
                // by id when the button is pressed.
                settingsBody.removeAllViews();
                ZWEditText edittext = (ZWEditText) View.inflate(context, R.layout.listview_recordingsettings_input, null);
                applyEditTextTheme(edittext);
                edittext.setText(recording.getEvent().getName());
                edittext.setFilters(new InputFilter[] {
                    new android.text.InputFilter.LengthFilter(textLengthName)
                });
                edittext.setInputType(0x80000);
                settingsBody.addView(edittext);
                setState(SettingsState.TEXT);
                edittext.requestFocus();
                imm.showSoftInput(edittext, 1);
                break;

            case weeks:
                settingsBody.removeAllViews();
                ZWEditText weeksspinner = (ZWEditText) View.inflate(context, R.layout.listview_recordingsettings_input, null);
                applyEditTextTheme(weeksspinner);
                weeksspinner.setText(String.valueOf(recording.alternative.getWeekCount()));
                weeksspinner.setFilters(new InputFilter[] {
                    new android.text.InputFilter.LengthFilter(textLengthWeeks)
                });
                weeksspinner.setInputType(2);
                settingsBody.addView(weeksspinner);
                setState(SettingsState.TEXT);
                weeksspinner.requestFocus();
                imm.showSoftInput(weeksspinner, 1);
                break;

            case protectAll:
                ImageView checkbox = (ImageView)view.findViewById(R.id.listview_recSettings_option);
                // protectAll toggles the enabled flag of alternative, not of the recording itself.
                recording.alternative.setEnabled(!recording.alternative.isEnabled());
                checkbox.setBackgroundResource(recording.alternative.isEnabled() ? R.drawable.bttn_on_off_on
                        : R.drawable.bttn_on_off_off);
                break;

            case afterTime:
            case beforeTime:
                choices = new ArrayList();
                RemoteDevice device = findRecordingDevice();
                // With no device matching recordingId, no list opens and the state stays MAIN.
                if (device != null) {
                    int times[];
                    if (displayedItems.get(position) == RecordingSetting.beforeTime) {
                        times = device.getRecordingDevice().getSettings().preferredChannels;
                    } else {
                        times = device.getRecordingDevice().getSettings().excludedChannels;
                    }
                    int selectedTime = 0;
                    // Each value becomes a label of the number followed by the detailMinutes
                    // string; the row equal to the current margin is checked. Example: values {0,
                    // 5, 10} with margin 5 check row 1, and an unlisted margin checks row 0.
                    for (int i = 0; i < times.length; i++) {
                        final int time = times[i];
                        choices.add((new StringBuilder(String.valueOf(time))).append(" ").append(Application.getString(UiString.detailMinutes)).toString());
                        if (time == (displayedItems.get(position) == RecordingSetting.beforeTime ? recording.getMarginBefore() : recording.getMarginAfter())) {
                            selectedTime = i;
                        }
                    }

                    listView.setAdapter(new ChecklistAdapter(context, choices, selectedTime));
                    setState(SettingsState.CHOICE);
                }
                break;

            case start:
            case end:
                settingsBody.removeAllViews();
                // The picker's set button is handled by SaveDateTimeListener, which gets position
                // so it can tell start from end.
                final View dateTimePickerView = View.inflate(context, R.layout.listview_recordingsettings_datetimepicker, null);
                dateTimePickerView.findViewById(R.id.listview_recSettings_datetimeset).setOnClickListener(
                        new SaveDateTimeListener(this, dateTimePickerView, position));
                dateTimePickerView.setLayoutParams(new AbsHListView.LayoutParams(
                        android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                        android.widget.AbsListView.LayoutParams.MATCH_PARENT));
                DatePicker datePicker = (DatePicker)dateTimePickerView.findViewById(R.id.listview_recSettings_datepicker);
                TimePicker timePicker = (TimePicker)dateTimePickerView.findViewById(R.id.listview_recSettings_timepicker);
                Time time = new Time();
                Time date = new Time();
                time.setToNow();
                date.setToNow();
                // The pickers open on the event's current start or end time.
                if (displayedItems.get(position) == RecordingSetting.start) {
                    date = recording.getEvent().getStartTimeAsTime();
                }
                else
                if (displayedItems.get(position) == RecordingSetting.end) {
                    date = recording.getEvent().getEndTimeAsTime();
                }
                datePicker.updateDate(date.year ,date.month, date.monthDay);
                timePicker.setCurrentHour(date.hour);
                timePicker.setCurrentMinute(date.minute);
                // On API 11 and up the minimum date is set 2000 ms before now, and the pickers are
                // restyled and recoloured.
                if (Build.VERSION.SDK_INT >= 11) {
                    datePicker.setMinDate(time.toMillis(true) - 2000);
                    styleDatePicker(datePicker);
                    styleTimePicker(timePicker);
                    Resources systemResources = Resources.getSystem();
                    // Inner spinners are found through platform view ids looked up by name;
                    // colorNumberPicker returns at once for a null picker.
                    int hourId = systemResources.getIdentifier("hour", "id", "android");
                    int minuteId = systemResources.getIdentifier("minute", "id", "android");
                    int amPmId = systemResources.getIdentifier("amPm", "id", "android");
                    NumberPicker hourPicker = (NumberPicker)timePicker.findViewById(hourId);
                    NumberPicker minutePicker = (NumberPicker)timePicker.findViewById(minuteId);
                    NumberPicker amPmPicker = (NumberPicker)timePicker.findViewById(amPmId);
                    colorNumberPicker(hourPicker);
                    colorNumberPicker(minutePicker);
                    colorNumberPicker(amPmPicker);
                    int dayId = systemResources.getIdentifier("day", "id", "android");
                    int monthId = systemResources.getIdentifier("month", "id", "android");
                    int yearId = systemResources.getIdentifier("year", "id", "android");
                    NumberPicker dayPicker = (NumberPicker)datePicker.findViewById(dayId);
                    NumberPicker monthPicker = (NumberPicker)datePicker.findViewById(monthId);
                    NumberPicker yearPicker = (NumberPicker)datePicker.findViewById(yearId);
                    colorNumberPicker(dayPicker);
                    colorNumberPicker(monthPicker);
                    colorNumberPicker(yearPicker);
                }
                settingsBody.addView(dateTimePickerView);
                setState(SettingsState.DATE_TIME);
                break;

            // Tapping episodeOrSeries does nothing.
            case episodeOrSeries:
                break;
            }

        }
        else
            if (listView.getAdapter() instanceof ChecklistAdapter) {
                // Only the check moves; the value is written when the top-right button is pressed.
                listView.setSelection(position);
                ((ChecklistAdapter) listView.getAdapter()).setSelectedPosition(position);
                ((ChecklistAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
    }

    /**
     * Returns the last device whose id equals the recording's recordingId, or null when none match.
     */
    private RemoteDevice findRecordingDevice()
    {
        RecordingManager recordingDevices[] = HandlerRegistry.getInstance().getRecordingDevices();
        RemoteDevice selectedRec = null;
        for (int i = 0; i < recordingDevices.length; i++) {
            selectedRec = ((RemoteDevice) recordingDevices[i]).getId().equals(recording.recordingId) ? (RemoteDevice) recordingDevices[i]
                    : selectedRec;
        }

        return selectedRec;
    }

    /**
     * Switches what settingsBody shows and the button label; a call with the current state does
     * nothing. MAIN puts the list back and refreshes it, which needs the main adapter already in
     * place, while editor states only relabel the button because the caller has already shown the
     * editor.
     */
    void setState(int state)
    {
        if (this.state != state) {
            this.state = state;
            switch (this.state) {
            case SettingsState.MAIN:
                settingsBody.removeAllViews();
                settingsBody.addView(listView);
                ((RecordingSettingsAdapter) listView.getAdapter()).notifyDataSetChanged();
                saveButton.setText(Application.getString(UiString.genDone));
                return;

            case SettingsState.TEXT:
            case SettingsState.DATE_TIME:
            case SettingsState.CHOICE:
                saveButton.setText(Application.getString(UiString.genBack));
                return;
            }
        }
    }

    // Restyles the dividers of the DatePicker's internal spinners, reached through reflection
    private void styleDatePicker(DatePicker datePicker){
        // Any exception is swallowed; if mSpinners is absent nothing changes.
        try {
            Class<?> classForid = datePicker.getClass();
            Field[] f = classForid.getDeclaredFields() ;

            for(Field field : f){
                if("mSpinners".equals(field.getName())){
                    field.setAccessible(true);
                    Object dayPicker = new Object();
                    dayPicker = field.get(datePicker);
                    // The spinner layout's children are taken by index as month, year and day.
                    NumberPicker month = (NumberPicker)((LinearLayout)dayPicker).getChildAt(0);
                    NumberPicker year  = (NumberPicker)((LinearLayout)dayPicker).getChildAt(1);
                    NumberPicker day  = (NumberPicker)((LinearLayout)dayPicker).getChildAt(2);
                    styleDivider(month);
                    styleDivider(year);
                    styleDivider(day);
                    break;
                }
            }
        }catch (Exception ignored) {
        }
    }

    // Restyles the dividers of the TimePicker's internal spinners, reached through reflection
    private void styleTimePicker(TimePicker timePicker){

        try {
            Class<?> classForid = timePicker.getClass();
            Field[] f = classForid.getDeclaredFields() ;

            boolean found1,found2,found3;
            found1=found2=found3 = false;
            // Stops once all three spinner fields are found; a missing one leaves that spinner
            // unstyled.
            for(Field field : f){
                if("mHourSpinner".equals(field.getName())){
                    field.setAccessible(true);
                    Object dayPicker = new Object();
                    dayPicker= field.get(timePicker);
                    styleDivider((NumberPicker)dayPicker);
                    found1=true;
                }else
                if("mMinuteSpinner".equals(field.getName())){
                    field.setAccessible(true);
                    Object dayPicker = new Object();
                    dayPicker= field.get(timePicker);
                    styleDivider((NumberPicker)dayPicker);
                    found2=true;
                }
                else
                if("mAmPmSpinner".equals(field.getName())){
                    field.setAccessible(true);
                    Object dayPicker = new Object();
                    dayPicker= field.get(timePicker);
                    styleDivider((NumberPicker)dayPicker);
                    found3=true;
                }
                if(found1 && found2 && found3){
                    break;
                }
            }
        }catch (Exception ignored) {

        }
    }

    // Replaces the hidden selection divider drawable of a NumberPicker
    private void styleDivider(NumberPicker picker) {
        // The field is looked up on NumberPicker itself, whatever the picker's runtime class.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    Resources resources = context.getResources();
                    // API 21 added the getDrawable overload that takes a theme; null passes no
                    // theme.
                    if (Build.VERSION.SDK_INT >= 21) {
                        pf.set(picker, resources.getDrawable(R.drawable.customdatepickerdivider, null));
                    } else {
                        pf.set(picker, resources.getDrawable(R.drawable.customdatepickerdivider));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void colorNumberPicker(NumberPicker picker)
    {
        // Spinner lookups by platform id can yield null; such pickers are skipped.
        if (picker == null) {
            return;
        }
        int count = picker.getChildCount();
        Resources systemResources = context.getResources();
        int color = systemResources.getColor(R.color.epgeventview_startover_textcolor);
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            try {
                // Sets the wheel paint and the child's text colour, then redraws.
                Field field = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                field.setAccessible(true);
                ((Paint) field.get(picker)).setColor(color);
                ((EditText) child).setTextColor(color);
                picker.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("ROBIN", e);
            } catch (IllegalAccessException e) {
                Log.w("ROBIN", e);
            } catch (IllegalArgumentException e) {
                Log.w("ROBIN", e);
            }
        }
    }

    @Override
    public final void applyPopoverStyles()
    {
        // Loads this popup's sheet before the base styling, then reloads the theme sheet if one is
        // set, so the styler ends on the theme.
        IxletecStyler.loadStyleSheet(getContext(), cssName);

        super.applyPopoverStyles();
        // Without Ixletec the title gets a fixed text style instead.
        if (!IxletecStyler.enabled) {
            titleView.setTextAppearance(getContext(), R.style.s16_bold_white_shadow_black);
        }

        if (theme != null) {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }

    private void applyEditTextTheme(View editText)
    {
        IxletecStyler.loadStyleSheet(getContext(), cssName);

        // A throwaway parent styled as search-bar is passed as the text field's parent, so the
        // text-field rule is applied in that context without a real parent.
        RelativeLayout dummyParent = new RelativeLayout(getContext());
        IxletecStyler.applyStyle(dummyParent, "search-bar", null, null, null);
        IxletecStyler.applyStyle(editText, "text-field", null, null, dummyParent);

        if (theme != null) {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }
}
