/*
 * Shows a popup of action buttons, one per item, under a title taken from the browse path, plus a
 * cancel button. The constructor sets up the window and layout. onStart sets the stylesheet,
 * applies popover styles and then builds the buttons, so each button is styled after the popup
 * styles are loaded. showAnchoredTo sizes and places the window before showing it: below the
 * anchor on tablets, or as a full-width bottom sheet on phones. When the window detaches, the
 * drawable callbacks of the buttons are cleared.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class ActionMenuDialog extends PopupDialog2 {

    /**
     * Raw list whose elements are cast to ActionItem in populateItems, so any other element type
     * throws ClassCastException there.
     */
    protected List items;

    /**
     * Its resolved leaf supplies the popup title shown in populateItems.
     */
    BrowsePath menuModel;

    public ActionMenuDialog(final Context context, BrowsePath menuModel,
            final List items) {
        super(context);
        setPopupName("ActionMenu");
        setShowButtonName("Plusbutton");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of color 0 is fully transparent, so only the layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        this.items = items;
        this.menuModel = menuModel;

        setContentView(R.layout.d_action_menu);

        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        setCssName("css/popups/actionMenuPopup.css");
        super.onStart();

        this.applyPopoverStyles();

        // Runs on every start, so the button list is rebuilt each time the dialog is shown.
        populateItems();
    }

    /**
     * Creates a menu button for each of the provided action items.
     */
    protected void populateItems() {
        LinearLayout container = (LinearLayout) this.findViewById(R.id.d_action_menu_list);
        // Clearing first keeps buttons from piling up when onStart runs again.
        container.removeAllViews();
        Drawable btn = null;
        TextView btn2;
        ActionItem listItem;
        TextView cButton = null;
        TextView titleView = (TextView) findViewById(R.id.d_popover_title);
        cButton = (TextView) findViewById(R.id.d_action_menu_cancel);

        for (int i = 0; i < items.size(); i++) {
            listItem = (ActionItem) items.get(i);
            // Each button needs its own drawable instance, because onDetachedFromWindow later
            // clears the callback on each background separately.
            btn = getContext().getResources().getDrawable(R.drawable.btn_popover_bg_sel);
            btn2 = new ZWTextView(getContext());

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gives a 2 dp margin on all four sides; start and end are swapped for right-to-left
            // layouts.
            RtlUtils.setMirroredMargins(p, DisplayUtils.dpToPx(2),
                    DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2),
                    DisplayUtils.dpToPx(2));
            btn2.setLayoutParams(p);

            styleButton(btn2);
            // Selected items get a check-mark suffix, so an item named "English" that is selected
            // reads "English ✓".
            btn2.setText(listItem.getDisplayName()
                    + (listItem.isSelected() ? " \u2713" : ""));
            btn2.setBackgroundDrawable(btn);
            btn2.setOnClickListener(new TrackSelectListener(this, listItem));
            // Only the first button starts in the selected state.
            if (i == 0) {
                btn2.setSelected(true);
            }

            container.addView(btn2);
        }
        // The title and cancel button are filled only when both views exist in the layout; if
        // either is missing, neither is set.
        if (titleView != null && cButton != null) {
            titleView.setText(this.menuModel.resolveLeaf().getTitle());

            cButton.setText(Application.getString(UiString.genCancel));
            cButton.setOnClickListener(new CancelClickListener(this));
        }
    }

    public void showAnchoredTo(final View anchor) {
        if (DisplayUtils.isTablet()) {
            //Get anchor button absolute position
            Rect location = new Rect();
            WindowManager.LayoutParams l = this.getWindow().getAttributes();

            if (anchor != null) {
                anchor.getGlobalVisibleRect(location);
                // Gravity TOP plus the start edge makes x and y offsets from the top-start corner.
                // For example, with a 260 dp popup of 520 px and an anchor spanning 100 to 300 px,
                // x = 300 - 260 + 100 = 140 left-to-right, and on a 1080 px screen x = 1080 - (100
                // + 260 - 100) = 820 right-to-left.
                l.gravity = (Gravity.TOP | RtlUtils.getStartGravity());

                //Horizontal position relative to the anchor, mirrored for right-to-left layouts
                l.x = RtlUtils.isRightToLeft() ? DisplayUtils.getScreenWidth()
                        - (location.left + DisplayUtils.dpToPx(260) / 2 - location.width() / 2)
                        : location.right - DisplayUtils.dpToPx(260) / 2 + location.width() / 2;
                // The popup's top edge meets the anchor's bottom edge.
                l.y = location.bottom; //Below button
            } else { // No anchor, so center the popup
                l.gravity = Gravity.CENTER;
            }

            this.getWindow().setAttributes(l);
            // The tablet width is the same 260 dp used in the x calculation above.
            this.getWindow().setLayout(DisplayUtils.dpToPx(260),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Phones ignore the anchor and show a full-width sheet pinned to the bottom.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
        }
        show();
    }

    @Override
    public void onDetachedFromWindow() {
        LinearLayout container = (LinearLayout) this
                .findViewById(R.id.d_action_menu_list);

        // Every child was added by populateItems with its own background, and clearing the
        // callbacks stops those drawables from referring back to views of the closed dialog.
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).getBackground().setCallback(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void applyPopoverStyles() {
        // Loads the popup stylesheet around the base styling, then switches back to the theme
        // stylesheet when one is set.
        IxletecStyler.loadStyleSheet(getContext(), cssName);
        super.applyPopoverStyles();
        if (theme != null) {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }

    /**
     * Uses the btn_popover text appearance when the styler is off; otherwise it applies the
     * styler's button rules. Either way, it restores the theme stylesheet afterwards.
     */
    protected final void styleButton(final TextView button) {
        IxletecStyler.loadStyleSheet(getContext(), cssName);
        button.setGravity(Gravity.CENTER);

        if (!IxletecStyler.enabled) {
            button.setTextAppearance(getContext(), R.style.btn_popover);
        } else {
            IxletecStyler.applyStyle(button, "button", "not-an-actionButton",
                    "action", null);
        }

        if (theme != null) {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }
}
