/*
 * Popup for picking one day from a list. A subtitle header sits above rows from a
 * ChecklistAdapter. Taps change selectedDay and the adapter's checked row. The choice is written
 * to dayConfig's extras only when the close button is pressed, so closing by touching outside
 * leaves the extras as they were.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.adapters.ChecklistAdapter;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;

public final class CheckListPopup extends PopupDialog2 implements View.OnClickListener, AdapterView.OnItemClickListener {
  private TextView subtitleView;
  private BrowsePath dayConfig;
  private ListView listView;
  private ChecklistAdapter dayAdapter;
  /**
   * Zero-based index into daysList. The header row is not counted.
   */
  private int selectedDay;

  public CheckListPopup(Context context, BrowsePath dayConfig, CharSequence title, ArrayList daysList, int selectedDay) {
    // Uses the dialog theme on tablets and the full-screen theme otherwise.
    super(context, DisplayUtils.isTablet() ? android.R.style.Theme_Dialog : android.R.style.Theme);
    setPopupName("CheckListmenu");
    setShowButtonName(Application.getString(UiString.genClose));
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    setContentView(R.layout.d_checklist_popup);

    this.selectedDay = selectedDay;
    this.dayConfig = dayConfig;

    TextView button = (TextView) findViewById(R.id.d_popover_close);
    button.setText(Application.getString(UiString.genClose));
    button.setOnClickListener(this);

    TextView headerView = (TextView) findViewById(R.id.d_popover_title);
    headerView.setText(title);

    // add list
    listView = (ListView) findViewById(R.id.d_popover_list);
    subtitleView = (TextView) View.inflate(context, R.layout.listheader, null);
    subtitleView.setText(Application.getString(UiString.popupDSSelectADaySubtitle));
    // The header is added before setAdapter, as older ListView versions require. This shifts every
    // row position by one.
    listView.addHeaderView(subtitleView);

    // create and set adapter
    dayAdapter = new ChecklistAdapter(context, daysList, this.selectedDay);
    listView.setAdapter(dayAdapter);
    // highlight the selected option
    listView.setSelection(this.selectedDay);
    // listen for a day being selected
    listView.setOnItemClickListener(this);

    setCanceledOnTouchOutside(true);

  }

  @Override
  protected void onStart() {
    // The stylesheet name is set before super.onStart, which may read it.
    setCssName("css/popups/checkMarkPopup.css");
    super.onStart();

    applyPopoverStyles();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.d_popover_close:
      // Stores the current zero-based selection under "DAY_SELECTION" for whoever holds dayConfig.
      dayConfig.getExtras().put("DAY_SELECTION", selectedDay);
      dismiss();
      break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // One header, third day tapped: position 3 gives day 2. Taps on the header are ignored.
    if (position < listView.getHeaderViewsCount()) {
      return;
    }
    selectedDay = position - listView.getHeaderViewsCount();

    // Moves the check mark and redraws the rows to show it.
    dayAdapter.setSelectedPosition(selectedDay);
    dayAdapter.notifyDataSetChanged();
  }

  @Override
  public void applyPopoverStyles() {
    // This popup's sheet is loaded first, and the theme sheet is loaded again at the end, so other
    // views are styled with the theme afterwards.
    IxletecStyler.loadStyleSheet(getContext(), cssName);
    super.applyPopoverStyles();
    applyButtonStyle((TextView) findViewById(R.id.d_popover_close));
    if (!IxletecStyler.enabled) {
      subtitleView.setTextAppearance(getContext(), R.style.s16_bold_white_shadow_black);
    } else {
      RelativeLayout sectionView = new RelativeLayout(getContext());
      IxletecStyler.applyStyle(sectionView, "view", "section", null, null);
      IxletecStyler.applyStyle(subtitleView, "label", null, "title", sectionView);

    }
    if (theme != null) {
      IxletecStyler.loadStyleSheet(getContext(), theme);
    }
  }

}
