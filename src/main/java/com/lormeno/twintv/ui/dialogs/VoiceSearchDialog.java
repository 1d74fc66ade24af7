/*
 * Popup shown during voice input, with a list of example spoken queries. onCreate binds the views,
 * fills the list, sizes and styles the container differently for tablets and phones, and wires the
 * Retry label. onStart applies styles and attaches the item click listener; onStop and hide detach
 * it, so suggestion taps are handled only while the popup is shown. show anchors the window at the
 * top-end corner: below the page title bar on tablets, or at full screen width on phones. Tapping
 * a suggestion stores its text as a content trigger in the pending action.
 */
package com.lormeno.twintv.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.Feature;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to display suggestions and listening during voice input. If the user
 * selects an item, a trigger is saved as pending action.
 */
public final class VoiceSearchDialog extends PopupDialog2
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Cast to Activity in show and reposition to read the title bar height on tablets; after
     * clearContext sets it to null, those tablet paths cannot run.
     */
    private Context context;
    private ListView suggestionsList;
    private Feature voiceSession;
    private TextView title;
    private TextView voiceSearchLabel;
    private TextView description;
    private View audioLevel;

    public VoiceSearchDialog(final Context context) {

        // Tablets get a floating dialog theme for the popover look; phones get a translucent theme
        // for the full-width overlay set up in onCreate.
        super(context,
                        DisplayUtils.isTablet() ? android.R.style.Theme_Dialog
                                : android.R.style.Theme_Translucent);
        this.setPopupName("Searchmenu");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is set here so that bindViews in onCreate can find every view.
        setContentView(R.layout.d_voicesearchpopup);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * @param savedInstanceState
     *            Store searchtext
     * @return Bundle
     */
    public static Bundle putSearchText(final Bundle savedInstanceState) {
        savedInstanceState.putString("SEARCH_TEXT", "SearchText");
        return savedInstanceState;
    }

    @Override
    public final void onRestoreInstanceState(final Bundle state) {
        // The dialog is shown again only when the bundle holds a SEARCH_TEXT string; the string
        // itself is not used.
        String searchTxt = state.getString("SEARCH_TEXT");

        if (searchTxt != null) {
            show();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // Must run before the title and list are used below, since it assigns those fields.
        this.bindViews();
        // Takes the first registered speech-search interface, so the registry must return a
        // non-empty array.
        voiceSession = HandlerRegistry.getInstance().getSpeechSearchInterfaces()[0];
        // This local list of strings shadows the ListView field of the same name, which is reached
        // as this.suggestionsList.
        List<String> suggestionsList = new ArrayList<String>();
        suggestionsList.add("\"Program for tonight\"");
        suggestionsList.add("\"What's on air on BBC 1 at 9 pm\"");
        suggestionsList.add("\"Show me the news\"");
        suggestionsList.add("\"Comedies tomorrow\"");
        suggestionsList.add("\"Show me action movies with Bruce Willis\"");
        suggestionsList.add("\"Alice in Wonderland\"");
        suggestionsList.add("\"Movies by Quentin Tarantino\"");
        suggestionsList.add("\"American movies\"");
        suggestionsList.add("\"Find the last year's season of Breaking Bad\"");
        suggestionsList.add("\"Find Breaking Bad season 5 episode 1\"");
        suggestionsList.add("\"Switch to BBC One\"");

        // Each row uses the voicesearch_proposals layout, and onItemClick casts the clicked row to
        // TextView, so that layout's root must be a TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.voicesearch_proposals, suggestionsList);

        title.setText(Application.getString(UiString.searchSuggestions));
        this.suggestionsList.setAdapter(adapter);

        RelativeLayout container = (RelativeLayout) this.findViewById(R.id.d_popover_container);
        TextView layoutTitle = (TextView) this.findViewById(R.id.d_popover_title);
        ListView layoutList = (ListView) this.findViewById(R.id.d_popover_voicesuggestionslist);
        TextView layoutVoiceLabel = (TextView) this.findViewById(R.id.d_popover_voice_search);

        if (DisplayUtils.isTablet()) {
            // On tablets, the popover does not dim the screen, resizes for the soft keyboard, and
            // uses a 321 dp container with 4 dp padding.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getWindow().setBackgroundDrawableResource(R.drawable.background_popover);
            container.getLayoutParams().width = DisplayUtils.dpToPx(321);
            RtlUtils.setMirroredPadding(container, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4),
                    DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4));
        } else {
            // On phones, a touch anywhere on the container dismisses the dialog, and the container
            // gets a semi-transparent black background with 8 dp padding.
            container.setOnTouchListener(new DismissOnTouchListener(this));

            RtlUtils.setMirroredPadding(container, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8),
                    DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
            container.setBackgroundColor(Color.parseColor("#cc000000"));
            layoutTitle.setBackgroundResource(R.drawable.dummy);
            layoutVoiceLabel.setBackgroundResource(R.drawable.dummy);
            RtlUtils.setMirroredMargins((ViewGroup.MarginLayoutParams) layoutList.getLayoutParams(),
                    DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4), 0);

        }

        TextView tv = (TextView) this.findViewById(R.id.d_popover_retry_voice);
        tv.setText("Retry");
        tv.setOnClickListener(this);

        // The base onCreate runs only after all views are bound and configured.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onStart() {
        this.setCssName("css/popups/suggestionsPopup.css");

        // Styles are applied before the base onStart.
        this.applyPopoverStyles();

        // Attached on every start and removed in onStop and hide.
        suggestionsList.setOnItemClickListener(this);

        super.onStart();
    }

    @Override
    protected final void onStop() {
        suggestionsList.setOnItemClickListener(null);
        super.onStop();
    }

    @Override
    public final void hide() {
        suggestionsList.setOnItemClickListener(null);
        super.hide();
    }

    /**
     * Bind the widgets.
     */

    public final void bindViews() {
        // Resets the labels to the listening state and makes the description and audio level
        // visible; Retry calls it again to restore that state.
        this.title = (TextView) this.findViewById(R.id.d_popover_title);
        title.setText(Application.getString(UiString.searchSuggestions));
        this.voiceSearchLabel = (TextView) this.findViewById(R.id.d_popover_voice_search);
        this.voiceSearchLabel.setText("Voice Search");
        this.description = (TextView) this.findViewById(R.id.d_popover_description);
        this.description.setText("Listening... You can now say what you want to look for.");
        this.description.setVisibility(View.VISIBLE);
        this.suggestionsList = (ListView) this.findViewById(R.id.d_popover_voicesuggestionslist);
        this.audioLevel = this.findViewById(R.id.audiolevel);
        this.audioLevel.setVisibility(View.VISIBLE);
    }

    /**
     * @param text
     *            The voice recognized intent text to display
     */
    public final void showRecognizedText(final String text) {
        // Shows the recognized text without a button, tagged with the ui trigger type.
        this.setTitle("Voice Search");
        super.showWithoutButton(TriggerType.ui, (CharSequence) text);
    }

    @Override
    public final void show() {
        // On phones both showWithoutLogging and the base show below are called, with the width set
        // in between.
        if (!DisplayUtils.isTablet()) {
            super.showWithoutLogging();
        }
        WindowManager.LayoutParams l = this.getWindow().getAttributes();
        // Top-end means the top right corner in left-to-right layouts and the top left in
        // right-to-left layouts.
        l.gravity = (Gravity.TOP | RtlUtils.getEndGravity());

        if (DisplayUtils.isTablet()) {
            // Places the popup directly under the page title bar, which requires context to be an
            // Activity that contains page_titlebar.
            l.y = ((Activity) context).findViewById(R.id.page_titlebar).getHeight();
        } else {
            RelativeLayout t = (RelativeLayout) this.findViewById(R.id.d_popover_container);
            // The phone container is stretched to the screen width; dismissPopup sets it back to
            // MATCH_PARENT.
            t.getLayoutParams().width = DisplayUtils.getScreenWidth();
        }

        super.show();
    }

    /** Applies the position of show() again, e.g. after a rotation. */
    public final void reposition() {
        // Recomputes only the tablet y offset; the gravity set in show stays as it was.
        WindowManager.LayoutParams l = this.getWindow().getAttributes();
        if (DisplayUtils.isTablet()) {
            l.y = ((Activity) context).findViewById(R.id.page_titlebar).getHeight();
        }
        this.getWindow().setAttributes(l);
    }

    @Override
    public final void onItemClick(
            final AdapterView parent,
            final View view,
            final int position,
            final long id) {
        // The trigger text keeps the quotes shown in the row, for example "\"Show me the news\""
        // including its quote marks.
        String es = ((TextView) view).getText().toString();
        this.setPendingAction(new Trigger(TriggerType.content, es));
        es.replace("\"", "");

    }

    /**
     * Clears the stored context.
     */
    public final void clearContext() {
        this.context = null;
    }

    @Override
    public final void onClick(final View view) {
        int id = view.getId();

        switch (id) {
        // Retry only rebinds the views, which resets the labels and visibility.
        case R.id.d_popover_retry_voice:
            this.bindViews();
            break;
        }

    }

    @Override
    public final void dismissPopup() {
        // On phones the container width goes back to MATCH_PARENT, undoing the screen-width width
        // set in show.
        if (!DisplayUtils.isTablet()) {
            RelativeLayout t = (RelativeLayout) this.findViewById(R.id.d_popover_container);
            t.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    @Override
    public final void applyPopoverStyles() {

        // Loads the popup stylesheet before the base styling and the list and Retry rules, then
        // switches back to the theme stylesheet when one is set.
        IxletecStyler.loadStyleSheet(getContext(), cssName);
        super.applyPopoverStyles();

        ListView lv = (ListView) findViewById(R.id.d_popover_list);
        IxletecStyler.applyStyle(lv, "view", "vcatalog", null, null);

        TextView tv = (TextView) findViewById(R.id.d_popover_retry_voice);
        this.applyButtonStyle(tv);

        if (theme != null) {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }
}
