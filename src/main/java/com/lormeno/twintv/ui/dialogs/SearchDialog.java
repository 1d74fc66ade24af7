package com.lormeno.twintv.ui.dialogs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

/**
 * Search field opened from the title bar. The keyboard's search key runs the search action on a
 * "SearchResultsCatalog" whose reference carries the typed keywords, and stores them as a recent
 * search.
 */
public final class SearchDialog extends PopupDialog2 implements TextView.OnEditorActionListener, View.OnClickListener {

    private Activity activity;
    private final Action searchAction;
    private final EditText searchField;

    public SearchDialog(final Activity activity, final Action searchAction) {
        super(activity);
        this.activity = activity;
        this.searchAction = searchAction;
        setPopupName("Searchmenu");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_vodsectionsearch);
        findViewById(R.id.d_popover_list).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.d_popover_title)).setText(Application.getString(UiString.genSearch));
        TextView close = (TextView) findViewById(R.id.d_popover_close);
        close.setText(Application.getString(UiString.genClose));
        close.setOnClickListener(this);
        searchField = (EditText) findViewById(R.id.d_popover_search);
        searchField.setHint(Application.getString(UiString.search));
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener(this);
        setCanceledOnTouchOutside(true);
    }

    /** Opens the dialog, logged with the button or key that asked for it. */
    public final void startSearch(final String buttonName) {
        showWithoutButton(TriggerType.ui, buttonName);
    }

    public final String getSearchText() {
        return searchField.getText().toString();
    }

    @Override
    public final void onRestoreInstanceState(final Bundle state) {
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
            return false;
        }
        if (HandlerRegistry.getInstance().getRecentSearchInterfaces() != null
                && HandlerRegistry.getInstance().getRecentSearchInterfaces().length > 0
                && HandlerRegistry.getInstance().getRecentSearchInterfaces()[0] != null) {
            HandlerRegistry.getInstance().getRecentSearchInterfaces()[0].addRecentSearch(keywords);
        }
        // The results are searched under the action's own catalog reference, or among the assets.
        Action action = new Action(searchAction);
        String url = action.getItem() != null && action.getItem().getUrl() != null ? action.getItem().getUrl() : "zw:assets";
        url = url + (url.contains("?") ? "&" : "?") + "keywords=" + Uri.encode(keywords);
        action.setItem(new Catalog(keywords, keywords, url, "SearchResultsCatalog"));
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
