/*
 * Popup dialog for searching a catalog, with a close button, a search field and a result list. The
 * constructor starts a SearchLoadTask, which builds the list adapter through createAdapter and
 * then sets it on resultList. onStart sets and loads the popup stylesheet, styles the views and
 * fills in the texts. The search field hides the keyboard on the search action and also feeds a
 * text watcher.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.adapter.EpgSectionItem;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.adapters.MediaListAdapter;
import com.lormeno.twintv.ui2.callbacks.Callback;
import com.lormeno.twintv.vini.R;

public final class CatalogSearchPopup extends PopupDialog2 implements View.OnClickListener {
  private CatalogLevel contentHolder;
  /**
   * Package access so SearchLoadTask can set the adapter. It has no adapter until that task has
   * finished.
   */
  ListView resultList;
  BrowsePath playlistSource;
  private CatalogItemViewFactory viewBuilder;

  public CatalogSearchPopup(Context context, CatalogItemViewFactory viewFactory, BrowsePath playlistSource, CatalogLevel resultHolder, Callback selectionCallback) {
    super(context);

    setShowButtonName("Plusbutton");
    setPopupName("SectionMenu");
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    this.playlistSource = playlistSource;
    this.viewBuilder = viewFactory;
    this.contentHolder = resultHolder;
    setContentView(R.layout.d_vodsectionsearch);

    TextView button = (TextView) findViewById(R.id.d_popover_close);
    button.setOnClickListener(this);

    EditText text = (EditText) findViewById(R.id.d_popover_search);
    text.setOnEditorActionListener(new SearchEditorActionListener(this, text));

    resultList = (ListView) findViewById(R.id.d_popover_list);
    text.addTextChangedListener(new SearchTextWatcher(this, text));

    // The selection callback goes to the task, which calls its onDismiss once the adapter is in
    // place.
    new SearchLoadTask(this).execute(new Callback[] { selectionCallback });
    
    setCanceledOnTouchOutside(true);

  }

  @Override
  protected void onStart() {
    // The stylesheet name must be set before super.onStart and the loadStyleSheet call below,
    // which both read it.
    setCssName("css/popups/catalogSearchPopup.css");

    super.onStart();
    
    IxletecStyler.loadStyleSheet(getContext(), cssName);

    applyPopoverStyles();

    TextView tv = ((TextView) findViewById(R.id.d_popover_title));
    // The title text is filled in by a LoadTextTask, not set directly.
    new LoadTextTask(this, tv).execute(new String[0]);

    ((TextView) findViewById(R.id.d_popover_close)).setText(Application.getString(UiString.genClose));
    ((EditText) findViewById(R.id.d_popover_search)).setHint(Application.getString(UiString.search));
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Loads the theme stylesheet again, if there is one, after this popup's own sheet was loaded
    // in onStart.
    if (theme != null) {
      IxletecStyler.loadStyleSheet(getContext(), theme);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Adjust-resize makes the window shrink to fit above the soft keyboard, so the result list
    // stays visible.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  /**
   * playlistSource must resolve to a Catalog leaf, or the cast fails. The MediaListAdapter gets no
   * click listener and is wrapped in an EpgSectionItem with the given filter. SearchLoadTask
   * passes a null filter.
   */
  protected EntityAdapter createAdapter(String filter) {
    // show all items that match the search pattern
    MediaListAdapter vodObsoleteAdapter = new MediaListAdapter(getContext(), viewBuilder, playlistSource, (Catalog)playlistSource.resolveLeaf() , contentHolder, null);
    EpgSectionItem sectionObsolete;
    sectionObsolete = new EpgSectionItem(vodObsoleteAdapter, filter);

    return sectionObsolete;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.d_popover_close:
      // The close trigger is stored as the pending action before the dialog is dismissed.
      setPendingAction(new Trigger(TriggerType.ui, "Closebutton"));
      dismiss();
      break;
    }
  }

  public int getResultCount() {
    // Reads the count of whatever adapter resultList holds. That adapter is only set once
    // SearchLoadTask completes.
    return resultList.getAdapter().getCount();
  }

  @Override
  public void applyPopoverStyles() {
    super.applyPopoverStyles();

    EditText text = (EditText) findViewById(R.id.d_popover_search);
    text.setSingleLine(true);
    text.setEllipsize(TextUtils.TruncateAt.END);
    text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

    // Without the styler, the field falls back to a fixed text style.
    if (!IxletecStyler.enabled) {
      text.setTextAppearance(getContext(), R.style.edit_item);
    } else {

      IxletecStyler.applyStyle(resultList, "view", "vcatalog", null, null);
      applyButtonStyle((TextView) findViewById(R.id.d_popover_close));

      // This layout is never shown. It only serves as the parent context when styling the search
      // field.
      RelativeLayout searchBarView = new RelativeLayout(getContext());

      IxletecStyler.applyStyle(searchBarView, "search-bar", null, null, null);
      IxletecStyler.applyStyle(text, "text-field", null, "search", searchBarView);

    }

  }

}
