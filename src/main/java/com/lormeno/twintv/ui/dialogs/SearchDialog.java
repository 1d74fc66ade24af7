/*
 * Search popup for the title bar; the constructor makes this one object the listener for the list,
 * the close button, the keyboard action and text changes. Every text change calls showWords, which
 * lists the first SearchHistory's recent searches when the trimmed text is empty. Otherwise it
 * asks the first content handler for keyword suggestions on a BackgroundTask. The search key and a
 * tapped word both end in onEditorAction, which stores the keywords, dismisses the dialog and runs
 * a copy of the search action. show places the window, and release drops the activity.
 */
package com.lormeno.twintv.ui.dialogs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.SearchHistory;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

import java.util.List;

/**
 * Search field opened from the title bar. The keyboard's search key runs the search action on a
 * "SearchResultsCatalog" whose reference carries the typed keywords, and stores them as a recent
 * search. Below the field the list offers the recent searches while it is empty and the keyword
 * suggestions for what is typed; a tapped word is searched.
 */
public final class SearchDialog extends PopupDialog2 implements TextView.OnEditorActionListener, View.OnClickListener,
        TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Not final because release sets it to null; reposition then places the dialog at y 0.
     */
    private Activity activity;
    private final Action searchAction;
    private final EditText searchField;
    private final TextView title;
    private final ArrayAdapter<String> words;

    public SearchDialog(final Activity activity, final Action searchAction) {
        super(activity);
        this.activity = activity;
        this.searchAction = searchAction;
        setPopupName("Searchmenu");
        // Must come before setContentView, as Android accepts window features only before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_vodsectionsearch);
        title = (TextView) findViewById(R.id.d_popover_title);
        // Backs the list under the field; with ArrayAdapter's default notify-on-change, each clear
        // and addAll in fill refreshes the list.
        words = new ArrayAdapter<String>(activity, R.layout.voicesearch_proposals);
        ListView list = (ListView) findViewById(R.id.d_popover_list);
        list.setAdapter(words);
        list.setOnItemClickListener(this);
        TextView close = (TextView) findViewById(R.id.d_popover_close);
        close.setText(Application.getString(UiString.genClose));
        close.setOnClickListener(this);
        searchField = (EditText) findViewById(R.id.d_popover_search);
        searchField.setHint(Application.getString(UiString.search));
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener(this);
        searchField.addTextChangedListener(this);
        setCanceledOnTouchOutside(true);
    }

    /** Opens the dialog, logged with the button or key that asked for it. */
    public final void startSearch(final String buttonName) {
        // Fills the list for whatever the field already holds, for example text put back by
        // onRestoreInstanceState, before the window appears.
        showWords(getSearchText().trim());
        showWithoutButton(TriggerType.ui, buttonName);
    }

    /** The recent searches while nothing is typed, otherwise the keyword suggestions for the text. */
    private void showWords(final String typed) {
        if (typed.length() == 0) {
            title.setText(Application.getString(UiString.searchRecent));
            SearchHistory[] history = HandlerRegistry.getInstance().getRecentSearchInterfaces();
            // Only the first registered history is read; a null array, an empty one or a null
            // first entry gives an empty list.
            fill(history != null && history.length > 0 && history[0] != null ? history[0].getRecentSearches() : null);
            return;
        }
        title.setText(Application.getString(UiString.searchSuggestions));
        // Built the same way as the final search URL, so suggestions come from the catalog the
        // search will query.
        final ContentReference ref = new ContentReference(searchUrl(typed));
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object... args) {
                try {
                    // Runs off the main thread. A HandlerException is printed and becomes a null
                    // result, which clears the list.
                    return HandlerRegistry.getInstance().getContentInterfaces(ref)[0].getKeywordSuggestions(ref);
                } catch (HandlerException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // only while the text it was asked for is still there
                if (typed.equals(getSearchText().trim())) {
                    fill((List) result);
                }
            }
        }.execute();
    }

    /**
     * A null list leaves the adapter empty; the raw List goes straight into an ArrayAdapter of
     * strings, so its elements must be strings for getItem in onItemClick.
     */
    private void fill(final List list) {
        words.clear();
        if (list != null) {
            words.addAll(list);
        }
    }

    /** The search action's catalog reference, or the assets, with the keywords. */
    private String searchUrl(final String keywords) {
        // With no item or no item URL, searches fall back to zw:assets. Example: keywords rock
        // band give zw:assets?keywords=rock%20band; a URL that already has a query gets &keywords=
        // appended instead.
        String url = searchAction.getItem() != null && searchAction.getItem().getUrl() != null ? searchAction.getItem().getUrl() : "zw:assets";
        return url + (url.contains("?") ? "&" : "?") + "keywords=" + Uri.encode(keywords);
    }

    @Override
    public final void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
    }

    @Override
    public final void afterTextChanged(final Editable text) {
        // Fires for every change, including the setText calls in onItemClick and
        // onRestoreInstanceState, so those also start a list update.
        showWords(text.toString().trim());
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // The tapped word replaces the text and the search-key path runs; the null KeyEvent is
        // never read there.
        searchField.setText(words.getItem(position));
        onEditorAction(searchField, EditorInfo.IME_ACTION_SEARCH, null);
    }

    public final String getSearchText() {
        return searchField.getText().toString();
    }

    @Override
    public final void onRestoreInstanceState(final Bundle state) {
        // Restores only when the bundle holds SEARCH_TEXT; the dialog is then shown again with
        // that key as the trigger name.
        String searchText = state.getString("SEARCH_TEXT");
        if (searchText != null) {
            searchField.setText(searchText);
            startSearch("SEARCH_TEXT");
        }
    }

    @Override
    public final void show() {
        super.show();
        reposition();
    }

    /** Places the dialog at the top end, below the activity's title bar when it has one. */
    public final void reposition() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | RtlUtils.getEndGravity();
        View titleBar = activity == null ? null : activity.findViewById(R.id.page_titlebar);
        // If the title bar has not been laid out yet, getHeight returns 0 and the dialog starts at
        // the top edge.
        params.y = titleBar == null ? 0 : titleBar.getHeight();
        getWindow().setAttributes(params);
    }

    /** Closes the dialog and drops the activity. */
    public final void release() {
        if (isShowing()) {
            dismiss();
        }
        activity = null;
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        String keywords = getSearchText().trim();
        if (actionId != EditorInfo.IME_ACTION_SEARCH || keywords.length() == 0) {
            // Other editor actions and blank text return false, leaving them to the keyboard's
            // default handling.
            return false;
        }
        if (HandlerRegistry.getInstance().getRecentSearchInterfaces() != null
                && HandlerRegistry.getInstance().getRecentSearchInterfaces().length > 0
                && HandlerRegistry.getInstance().getRecentSearchInterfaces()[0] != null) {
            HandlerRegistry.getInstance().getRecentSearchInterfaces()[0].addRecentSearch(keywords);
        }
        // The results are searched under the action's own catalog reference, or among the assets.
        Action action = new Action(searchAction);
        Catalog results = new Catalog(new ContentReference(searchUrl(keywords)));
        results.setCatalogType("SearchResultsCatalog");
        results.setTitle(keywords);
        action.setItem(results);
        // The trigger is set before dismiss, and the action runs only after the dialog is gone; a
        // tapped suggestion is reported under the same Searchbutton name.
        setPendingAction(new Trigger(TriggerType.ui, "Searchbutton"));
        dismiss();
        action.execute(null, new Trigger(TriggerType.ui, "Searchbutton"), null);
        return true;
    }

    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.d_popover_close) {
            setPendingAction(new Trigger(TriggerType.ui, "Closebutton"));
            dismiss();
        }
    }
}
