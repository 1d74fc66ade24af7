/*
 * Full-screen or floating popup listing content filters: a license row, an adult row and category
 * rows, each tap toggling a setting in a shared CategoryFilter. The adapter draws rows from the
 * same list and filter object, so each toggle is followed by notifyDataSetChanged. Turning off an
 * active adult filter is gated: guest households get an explanatory dialog, a locked PIN throttle
 * gets a lock message, and otherwise a PIN popup must be passed first. Pressing the close label
 * can post a change notification before dismissing.
 */
package com.lormeno.twintv.ui2.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.CategoryFilter;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.notification.SimpleNotification;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodePopup;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.ErrorThrottle;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui2.adapters.ContentFilterAdapter;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;

/**
 * Rows are String arrays whose first element is a label or a filter key and whose second is a row
 * kind.
 */
public final class ContentFilteringPopup extends PopupDialog2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    ContentFilterAdapter adapter;
    /**
     * Shared with the adapter, so changes made here appear once the adapter is notified.
     */
    CategoryFilter filterSettings;
    /**
     * Category rows are appended to the end of this list; the category index arithmetic in
     * onItemClick relies on that order.
     */
    private ArrayList filterItems;
    /**
     * Only the close label posts NTF_CONTENTFILTER_CHANGED; a tap outside cancels the dialog
     * without posting it.
     */
    boolean notifyOnClose = true;
    private ListView listView;
    /**
     * The context passed in, used for the adapter and the PIN and lock dialogs.
     */
    Context context;

    public ContentFilteringPopup(Context activity, ArrayList items, CategoryFilter filterSettings, boolean notifyOnClose) {
        // Tablets get the floating dialog theme, other devices the full-screen theme.
        super(activity, DisplayUtils.isTablet() ? android.R.style.Theme_Dialog : android.R.style.Theme);
        this.setPopupName("ContentFilteringPopup");
        this.setShowButtonName(Application.getString(UiString.genClose));
        // Feature 1 is FEATURE_NO_TITLE; the layout supplies its own title view.
        this.requestWindowFeature(1);
        // Colour 0 is fully transparent, so only the layout's own background shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.d_contentfiltering_popup);
        this.context = activity;
        this.notifyOnClose = notifyOnClose;
        this.filterSettings = filterSettings;
        this.filterItems = items;
        // With a null or empty category list no header or category rows are added.
        if(filterSettings.getCategories() != null && filterSettings.getCategories().size() > 0) {
            this.filterItems.add(new String[]{Application.getString(UiString.filterPopupCategories), "HEADER"});
            int i;
            for(i = 0; i < filterSettings.getCategories().size(); ++i) {
                // The list passed in is extended in place, so the caller's list also gains these
                // rows.
                this.filterItems.add(new String[]{((Item)filterSettings.getCategories().get(i)).getName().toString(), "ITEM"});
            }
        }

        // The close view's text becomes the OK label; its click is handled by onClick.
        TextView title = this.findViewById(R.id.d_popover_close);
        title.setText(Application.getString(UiString.genOk));
        title.setOnClickListener(this);
        this.titleView = this.findViewById(R.id.d_popover_title);
        this.titleView.setText(Application.getString(UiString.filterPopupTitle));
        this.listView = this.findViewById(R.id.d_popover_list);
        this.listView.setOnItemClickListener(this);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * The adapter is built here rather than in the constructor so that it receives cssName after
     * setCssName and the theme as it stands at start.
     */
    protected final void onStart() {
        this.setCssName("css/popups/contentFilteringPopup.css");
        super.onStart();
        // The popup sheet is loaded before the adapter and styles use it; the theme sheet, when
        // set, is loaded again afterwards, as in applyPopoverStyles.
        IxletecStyler.loadStyleSheet(this.getContext(), this.cssName);
        this.adapter = new ContentFilterAdapter(this.context, this.filterItems, this.filterSettings, this.cssName, this.theme);
        this.listView.setAdapter(this.adapter);
        if(this.theme != null) {
            IxletecStyler.loadStyleSheet(this.getContext(), this.theme);
        }

        this.applyPopoverStyles();
    }

    public final void onClick(View view) {
        switch(view.getId()) {
            case R.id.d_popover_close: {
                // Notifying before dismiss lets listeners reread the filter while the popup is
                // still open.
                if(this.notifyOnClose) {
                    SimpleNotification n = new SimpleNotification(NotificationType.NTF_CONTENTFILTER_CHANGED);
                    NotificationManager2.getInstance().post(n);
                }

                this.dismiss();
            }
        }
    }

    /**
     * Picks the branch from the tapped row's first element: a license toggle, an adult filter that
     * is gated when enabled and direct when disabled, or a category toggle.
     */
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        boolean hasHelpButton = false;
        // Positions count any list header views; for example with one header, position 1 becomes
        // row 0 of filterItems.
        index -= this.listView.getHeaderViewsCount();
        if(((String[])this.filterItems.get(index))[0].equals("LICENSE_FILTER")) {
            this.filterSettings.toggleSecondary();
            this.adapter.notifyDataSetChanged();
        }
        else if(((String[])this.filterItems.get(index))[0].equals("ADULT_FILTER") && this.filterSettings.isPrimaryEnabled()) {
            HouseholdManager householdManager = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
            // With no household loaded the user is treated as not a guest.
            boolean isHouseholdGuest = householdManager.getHousehold() != null ? householdManager.getHousehold().hasRestrictedCommunity() : false;
            if(isHouseholdGuest) {
                SystemMessage message = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_guestPinDisabled);
                if(message == null) {
                    // Built-in texts are used when the profile has no message for this notice.
                    message = new SystemMessage(Application.getString(UiString.popupGuestLoginTitle), Application.getString(UiString.popupGuestLoginDesc), null);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
                builder.setMessage(message.getBody());
                // The buttons hand off to ResetAccountClickListener and
                // ContentFilterCancelClickListener.
                builder.setPositiveButton(Application.getString(UiString.popupGuestLoginOK), new ResetAccountClickListener(this));
                builder.setNegativeButton(Application.getString(UiString.popupGuestLoginCancel), new ContentFilterCancelClickListener(this));
                if(message.getDefaultHelpButton() != null) {
                    // A null listener here is enough: PopupDialog.show attaches
                    // HelpItemClickListener to the neutral button when its second argument is
                    // true.
                    builder.setNeutralButton(message.getDefaultHelpButton().getCode(), null);
                }

                PopupDialog dialog = new PopupDialog(builder.create());
                dialog.setTitle(message.getTitle());
                dialog.setDefaultIcon();
                dialog.show(true, message.getDefaultHelpButton() != null);
            }
            else {
                ErrorThrottle errorThrottle = ErrorThrottle.getInstance();
                // While the PIN throttle is locked, no PIN entry is offered; only the lock message
                // is shown.
                if(errorThrottle.isLocked()) {
                    SystemMessage lockedMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_pincodeLocked);
                    if(lockedMessage == null) {
                        lockedMessage = new SystemMessage(Application.getString(UiString.genWarning), Application.getString(UiString.popupPincodeErrLocked), null);
                    }

                    AlertDialog.Builder lockedBuilder = new AlertDialog.Builder(this.context);
                    lockedBuilder.setMessage(lockedMessage.getBody());
                    // Not cancelable, so back or an outside tap can't close it; only OK does.
                    lockedBuilder.setCancelable(false);
                    lockedBuilder.setPositiveButton(Application.getString(UiString.genOk), new ContentFilterDismissClickListener(this));
                    if(lockedMessage.getDefaultHelpButton() != null) {
                        lockedBuilder.setNeutralButton(lockedMessage.getDefaultHelpButton().getCode(), null);
                    }

                    PopupDialog lockedDialog = new PopupDialog(lockedBuilder.create());
                    lockedDialog.setTitle(lockedMessage.getTitle());
                    // helpItem is set so the neutral help button has an item to open.
                    lockedDialog.helpItem = lockedMessage.getHelpButton();
                    lockedDialog.setDefaultIcon();
                    if(lockedMessage.getDefaultHelpButton() != null) {
                        hasHelpButton = true;
                    }

                    lockedDialog.show(true, hasHelpButton);
                }
                else {
                    PincodePopup pincodePopup = new PincodePopup(this.context);
                    // The result is handled when the PIN popup is dismissed, by a listener given
                    // this popup, the PIN popup and the throttle.
                    pincodePopup.setOnDismissListener(new PinCheckDismissListener(this, pincodePopup, errorThrottle));
                    pincodePopup.showWithoutButton(TriggerType.content, (CharSequence) Application.getString(UiString.filterPopupAdult));
                }
            }
        }
        else if(((String[])this.filterItems.get(index))[0].equals("ADULT_FILTER")) {
            this.filterSettings.togglePrimary();
            this.adapter.notifyDataSetChanged();
        }
        else {
            // Category rows are the last entries, so subtracting the index of the first one gives
            // the category index: with 6 rows and 3 categories, row 4 maps to 4 - (6 - 3) = 1.
            this.filterSettings.toggleCategory(index - (this.filterItems.size() - this.filterSettings.getCategories().size()));
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Styles the close button and title with this popup's sheet, then loads the theme sheet again
     * when one is set.
     */
    public final void applyPopoverStyles() {
        IxletecStyler.loadStyleSheet(this.getContext(), this.cssName);
        super.applyPopoverStyles();
        this.applyButtonStyle(this.findViewById(R.id.d_popover_close));
        // Without the styler a fixed bold white text style is used.
        if(!IxletecStyler.enabled) {
            this.titleView.setTextAppearance(this.getContext(), R.style.s16_bold_white_shadow_black);
        }
        else {
            // A throwaway layout styled as a "section" view serves as the parent when the title
            // label is styled.
            RelativeLayout layout = new RelativeLayout(this.getContext());
            IxletecStyler.applyStyle(layout, "view", "section", null, null );
            IxletecStyler.applyStyle(this.titleView, "label", null, "title", layout);
        }

        if(this.theme != null) {
            IxletecStyler.loadStyleSheet(this.getContext(), this.theme);
        }
    }
}
