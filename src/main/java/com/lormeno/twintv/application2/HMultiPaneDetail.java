/*
 * Shows one child of a catalog at a time in a detail pane, and lets the user step through the
 * filtered children with previous and next buttons that wrap around. onCreate and onNewIntent take
 * the browse path from the intent. showCurrentItem copies its node and index and sets up the title
 * bar, then showItemAt builds a DetailedMessageView for a Reminder or a DetailedHelpItemView for a
 * ProductGroup and swaps it into the detail container. An emergency-priority Reminder turns on a
 * static detail mode that hides the back and title-bar buttons and makes back, back triggers and
 * the menu do nothing. Content-changed notifications reload the catalog, finish the screen when
 * nothing real remains and keep the index in range.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.views.items.DetailedHelpItemView;
import com.lormeno.twintv.ui2.views.items.DetailedMessageView;
import com.lormeno.twintv.vini.R;

import java.util.Map;

public class HMultiPaneDetail extends TwinTVBaseActivity implements CatalogItemViewFactory, NotificationListener {

    /**
     * Static, so the static applyDetailLayout can read it. Only setDetailMode writes it, and the
     * back, back-trigger and menu overrides all check it.
     */
    static boolean inDetailMode = false;

    /**
     * Static, so it outlives one instance. Each intent is handed to takePendingAction together
     * with the current value, and the result replaces it.
     */
    static BrowsePath paneState = null;
    /**
     * Copy of the path's node, taken in showCurrentItem. Previous and next change currentIndex
     * without touching the path; showItemAt brings the path back in step only for Reminder items.
     */
    Catalog currentContent = null;
    int currentIndex = 0;

    // Entry points for the runnables of this screen, which live in their own classes.
    static void showItem(HMultiPaneDetail detail, Catalog itemList, int index) {
        detail.showItemAt(itemList, index);
    }

    static void applyDetailMode(HMultiPaneDetail detail, boolean inDetailMode) {
        detail.setDetailMode(inDetailMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Chosen before super.onCreate runs, so the base class's onCreate already sees this sheet.
        setStyleSheet("css/screens/hMultiPaneScreen.css");

        super.onCreate(savedInstanceState);

        // When the view handler is missing, the app restarts and nothing below runs. The same
        // happens when the intent yields no path.
        if (AndroidUtility.isViewHandlerNotCreated()) {
            AndroidUtility.restartApplication();
            return;
        }

        paneState = takePendingAction(getIntent(), paneState);
        if (paneState == null) {
            AndroidUtility.restartApplication();
            return;
        }
        setContentView(R.layout.screen_hmultipane_detail);
        // The title-bar style goes into the path's extras here, and again in onNewIntent each time
        // the path is replaced.
        paneState.getExtras().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);

        showCurrentItem();

        loadPanels(savedInstanceState);

        super.styleViews();
    }

    /**
     * -1 means nothing is saved. setDetailMode stores the visibility before hiding the view and
     * puts it back on leaving detail mode.
     */
    private int savedBackVisibility = -1;
    private int savedTitlebarButtonsVisibility = -1;

    @Override
    protected void onResume() {
        // Registered on each resume and removed only in onDestroy.
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onResume();

        boolean freezeNavigation = false;

        // Detail mode is derived again on every resume from the item at currentIndex. Only an
        // emergency Reminder turns it on; any other item turns it off.
        if ((this.currentContent.getFilteredChildren().get(currentIndex) instanceof Reminder)
            && ((Reminder) this.currentContent.getFilteredChildren().get(currentIndex)).getPriority() == Priority.emergency) {
            freezeNavigation = true;
        }

        setDetailMode(freezeNavigation);
    }
    
    @Override
    protected void onDestroy() {
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onDestroy();
    }

    @Override
    protected final void initContent() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the path and redraws the title and item from it, as in onCreate.
        paneState = takePendingAction(intent, paneState);
        paneState.getExtras().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
        showCurrentItem();
        super.onNewIntent(intent);
    }

    @Override
    public final BrowsePath getCurrentScreen() {
        return paneState;
    }

    @Override
    public final View createView(View parent, BrowsePath browsePath, Item item, CatalogLevel control, Map arguments, ViewGroup viewGroup) {
        // Always returns null.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.catalog_previous:
            // Stepping back from the first child wraps to the last: with 5 children, index 0
            // becomes -1 and is reset to 4.
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = currentContent.getFilteredChildren().size() - 1;
            }
            showItemAt(this.currentContent, currentIndex);
            break;
        case R.id.catalog_next:
            // Stepping forward past the last child wraps to 0: with 5 children, index 4 becomes 5,
            // which exceeds 4, so it is reset to 0.
            currentIndex++;
            if (currentIndex > currentContent.getFilteredChildren().size() - 1) {
                currentIndex = 0;
            }
            showItemAt(this.currentContent, currentIndex);
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    private void showCurrentItem() {

        currentContent = paneState.getCurrentNode();
        currentIndex = paneState.getCurrentIndex();

        // A ProductGroup gets an empty title; every other item gets the back title.
        String title = buildBackTitle(true);
        if (this.currentContent.getFilteredChildren().get(currentIndex) instanceof ProductGroup) {
            title = "";
        }

        // A section is set only when the path has none: HelpItemSection for a ProductGroup,
        // MessageSection otherwise.
        if (paneState.getSection() == null) {
            if (this.currentContent.getFilteredChildren().get(currentIndex) instanceof ProductGroup) {
                paneState.setSection(new ContentCatalog(null, "HelpItemSection", null));
            } else {
                paneState.setSection(new ContentCatalog(null, "MessageSection", null));
            }
        }

        final TextView titleView = (TextView) findViewById(R.id.page_title);

        final RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.page_titlebar);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

        // The title is anchored beside the back button when that button is visible, otherwise
        // against the parent edge. The title-bar buttons are handled the same way on the other
        // side.
        if (findViewById(R.id.page_back).getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RtlUtils.getSecondIndex(), R.id.page_back);
        } else {
            layoutParams.addRule(RtlUtils.getAlignParentEndRule());
        }

        if (findViewById(R.id.page_titlebar_buttons).getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RtlUtils.getFirstIndex(), R.id.page_titlebar_buttons);
        } else {
            layoutParams.addRule(RtlUtils.getAlignParentStartRule());
        }

        // The rule changes take effect only once the params are handed back to the title bar.
        titlebar.updateViewLayout(titleView, layoutParams);

        titleView.setSelected(true);
        titleView.setText(title);
        showItemAt(this.currentContent, currentIndex);
    }

    private void showItemAt(Catalog itemList, int index) {
        // index must fall within the filtered children, and the cast assumes the child is an Item.
        Item selectedItem = (Item) itemList.getFilteredChildren().get(index);
        AbstractMediaItemView itemView = null;
        // Detail mode is set before the view is built, because applyDetailLayout reads the static
        // flag to decide whether to lay out buttons.
        setDetailMode(selectedItem instanceof Reminder && ((Reminder) selectedItem).getPriority() == Priority.emergency);

        ViewGroup detailTarget = (ViewGroup) findViewById(R.id.detail);
        if (itemList.getFilteredChildren().get(index) instanceof ProductGroup) {
            TextView textView = (TextView) findViewById(R.id.page_title);
            if (textView != null) {
                textView.setSelected(true);
            }

            // The id of the chosen help item is kept in the path's extras under
            // HELPITEM_SELECTION.
            paneState.getExtras().put("HELPITEM_SELECTION", ((Item) itemList.getFilteredChildren().get(index)).getId());
        }

        if (selectedItem instanceof Reminder) {
            // When the user has stepped to another Reminder, the path's last index is replaced
            // with the shown one, so the path names the item on screen.
            if (index != paneState.getCurrentIndex()) {
                paneState.pop();
                paneState.push(index);
            }

            itemView = new DetailedMessageView(this, null);

            // Only message views get these explicit layout params; help item views are bound
            // without them.
            HMultiPaneDetail.applyDetailLayout(itemView);

            itemView.bind(paneState, selectedItem);
            // The view is told of its target group before it is added to that group below.
            itemView.onAttachToGroup(detailTarget);
        } else if (selectedItem instanceof ProductGroup) {
            itemView = new DetailedHelpItemView(this, null);
            itemView.bind(paneState, selectedItem);
        }

        // For any other item type no view is built, and the pane keeps what it showed before.
        if (itemView != null) {
            detailTarget.removeAllViews();
            detailTarget.addView(itemView);
        }
    }

    @Override
    public final boolean showMessageDialog(final Reminder reminder) {
        // HMultiPaneDetailSelectRunnable handles the reminder later on the main thread, and the
        // call always reports true.
        AndroidUtility.getMainHandler().post(new HMultiPaneDetailSelectRunnable(this, reminder));
        return true;
    }

    /**
     * Builds layout params for each part of a message view and hands them over in one call; the
     * view must be a DetailedMessageView, or the final cast fails. Outside detail mode it also
     * builds button params: a 132 dp vertical button column on tablets, or a 108 dp button with an
     * icon beside it on phones. In detail mode these params stay null.
     */
    static void applyDetailLayout(View view) {

        ViewGroup.LayoutParams wrapLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams buttonsLayout = null;
        RelativeLayout.LayoutParams buttonLayout = null;
        RelativeLayout.LayoutParams buttonIconLayout = null;

        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RtlUtils.setMirroredMargins(titleLayout, DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
        titleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams infoLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RtlUtils.setMirroredMargins(infoLayout, DisplayUtils.dpToPx(28), 0, DisplayUtils.dpToPx(30), 0);

        infoLayout.addRule(RtlUtils.getAlignParentEndRule());
        infoLayout.addRule(RelativeLayout.BELOW, R.id.item_title);

        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RtlUtils.setMirroredMargins(logoParams, DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RtlUtils.setMirroredMargins(dateParams, DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
        dateParams.addRule(RelativeLayout.BELOW, R.id.item_logo);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RtlUtils.getAlignParentEndRule());
        buttonParams.addRule(RelativeLayout.BELOW, R.id.item_date);
        // On tablets these params sit left of the button column; on phones they go below the
        // single button.
        if (DisplayUtils.isTablet()) {
            buttonParams.addRule(RelativeLayout.LEFT_OF, R.id.item_buttons);
        } else {
            buttonParams.addRule(RelativeLayout.BELOW, R.id.item_button);
        }

        if (!inDetailMode) {
            if (DisplayUtils.isTablet()) {
                buttonsLayout = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(132), ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(buttonsLayout, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
                buttonsLayout.addRule(RtlUtils.getAlignParentStartRule());
                buttonsLayout.addRule(RelativeLayout.BELOW, R.id.item_title);
                ((LinearLayout) view.findViewById(R.id.item_buttons)).setOrientation(LinearLayout.VERTICAL);
            } else {
                buttonLayout = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(108), ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(buttonLayout, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(30), 0);
                buttonLayout.addRule(RtlUtils.getAlignParentStartRule());

                buttonLayout.addRule(RelativeLayout.BELOW, R.id.item_title);

                // The icon sits 4 dp to the side of the button, aligned to its top. The action
                // image becomes clickable and gets its selection background.
                buttonIconLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RtlUtils.setMirroredMargins(buttonIconLayout, 0, 0, DisplayUtils.dpToPx(4), 0);
                buttonIconLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.item_button);
                buttonIconLayout.addRule(RtlUtils.getFirstIndex(), R.id.item_button);
                ((ImageView) view.findViewById(R.id.item_action)).setClickable(true);
                ((ImageView) view.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);
            }
        }

        ((DetailedMessageView) view).applyLayoutParams(wrapLayout, logoParams, buttonsLayout, buttonLayout, buttonIconLayout, titleLayout, infoLayout, dateParams, buttonParams);
    }

    @Override
    public boolean onNotification(Notification notification) {
        // Only content changes are handled here. Every notification still reaches the base class,
        // and false is returned in all cases.
        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            ContentChangedNotification ccNotification = (ContentChangedNotification) notification;
            // The catalog decides whether the change concerns it, and only then are its children
            // reloaded.
            if (this.currentContent.handleContentChange(ccNotification)) {
                try {
                    this.currentContent.loadChildren();
                    // The screen closes when no children remain or when the only one left is a
                    // placeholder.
                    if (this.currentContent.getFilteredChildren().size() == 0
                        || (this.currentContent.getFilteredChildren().size() == 1 && this.currentContent.getFilteredChildren().get(0) instanceof PlaceholderEntity)) {
                        finish();
                    } else {
                        // An index that fell out of range moves to the last child: if the list
                        // shrinks from 6 to 3 while index 5 is shown, it becomes 2.
                        if (currentIndex < 0 || currentIndex >= this.currentContent.getFilteredChildren().size()) {
                            currentIndex = this.currentContent.getFilteredChildren().size() - 1;
                        }
                        // Only non-tablets post an update runnable. On tablets the index is
                        // adjusted but nothing is redrawn here.
                        if (!DisplayUtils.isTablet()) {
                            handler.post(new HMultiPaneDetailUpdateRunnable(HMultiPaneDetail.this));
                        }
                    }
                } catch (Exception e) {
                    // A failing reload is printed and otherwise ignored, leaving the screen as it
                    // was.
                    e.printStackTrace();
                }
            }
        }
        super.onNotification(notification);
        return false;
    }

    /*
     * Back is ignored while in detail mode.
     */
    @Override
    public void onBackPressed() {
        if (!inDetailMode) {
            super.onBackPressed();
        }
    }

    @Override
    public final void handleBackTrigger(Trigger backTrigger) {
        // Back triggers are dropped in detail mode, like the back key.
        if (!inDetailMode) {
            super.handleBackTrigger(backTrigger);
        }
    }

    @Override
    public final boolean showMenuDialog() {
        // In detail mode the menu request is reported as handled without showing anything.
        if (inDetailMode) {
            return true;
        } else {
            return super.showMenuDialog();
        }
    }


    /**
     * Hides the back and title-bar buttons in detail mode and restores them on leaving it. A
     * visibility is saved only when none is saved yet or the view is not already GONE, so repeated
     * calls keep the first value. For example, back is VISIBLE, so VISIBLE is saved and the button
     * is hidden; a second call sees GONE and keeps VISIBLE. Restoring needs both saved values,
     * then resets them to -1.
     */
    private void setDetailMode(boolean inDetailMode) {
        HMultiPaneDetail.inDetailMode = inDetailMode;
        if (HMultiPaneDetail.inDetailMode) {
            if (savedBackVisibility < 0 || findViewById(R.id.page_back).getVisibility() != View.GONE) {
                savedBackVisibility = findViewById(R.id.page_back).getVisibility();
            }
            if (savedTitlebarButtonsVisibility < 0 || findViewById(R.id.page_titlebar_buttons).getVisibility() != View.GONE) {
                savedTitlebarButtonsVisibility = findViewById(R.id.page_titlebar_buttons).getVisibility();
            }

            findViewById(R.id.page_back).setVisibility(View.GONE);
            findViewById(R.id.page_titlebar_buttons).setVisibility(View.GONE);
        } else if (savedBackVisibility >= 0 && savedTitlebarButtonsVisibility >= 0) {
            findViewById(R.id.page_back).setVisibility(savedBackVisibility);
            findViewById(R.id.page_titlebar_buttons).setVisibility(savedTitlebarButtonsVisibility);
            savedBackVisibility = -1;
            savedTitlebarButtonsVisibility = -1;
        }
        // The persistent menu's force-refresh flag always follows the new mode.
        PersistentMenu.setForceRefresh(HMultiPaneDetail.inDetailMode);
    }


    @Override
    public final void styleViews() {
        super.styleViews();
    }
}
