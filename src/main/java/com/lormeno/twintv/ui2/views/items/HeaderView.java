/*
 * A header row that shows a catalog's title and, on request, a count of its children, plus an
 * action button that opens a CatalogSearchPopup. The constructor builds two off-screen TextViews
 * styled as title and amount. They are kept in static fields shared by every header and rebuilt
 * only when the current style name changes. getDisplayText uses them as span templates for the
 * title and count text. The view listens for content changes while attached: it resets the catalog
 * and posts a HeaderRefreshTask to the main handler. The popup calls back into onDismiss, which
 * shows the action button only when the search found results.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogItemViewFactory;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui2.callbacks.Callback;
import com.lormeno.twintv.ui2.popups.CatalogSearchPopup;
import com.lormeno.twintv.vini.R;

import java.util.Iterator;

public class HeaderView extends ItemView implements Callback, NotificationListener {

    /**
     * Static style templates, separate from the inherited instance titleView. They are never
     * attached to the screen and only supply text appearance.
     */
    static TextView titleView;
    static TextView amountView;
    private static String lastStyle;
    CatalogSearchPopup actionHandler;
    private CatalogItemViewFactory parentView;
    private View actionButton;
    private boolean showCount;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.showCount = true;
        inflate(context, R.layout.view_header, this);
        onFinishInflate();
        // lastStyle is static too, so the templates are built once per style name for all headers.
        // They are rebuilt only after the style name changes.
        if (IxletecStyler.enabled && !IxletecStyler.getCurrentStyle().equals(lastStyle)) {
            lastStyle = IxletecStyler.getCurrentStyle();
            RelativeLayout styleRoot = new RelativeLayout(context);
            TextView itemTitle = new TextView(context);
            TextView itemAmount = new TextView(context);
            styleRoot.addView(itemTitle);
            styleRoot.addView(itemAmount);
            IxletecStyler.applyStyle(styleRoot, "view", "header catalog", null, null);
            IxletecStyler.applyStyle(itemTitle, "label", null, "title", styleRoot);
            IxletecStyler.applyStyle(itemAmount, "label", null, "amount", styleRoot);
            HeaderView.titleView = itemTitle;
            HeaderView.amountView = itemAmount;
        }
    }

    public final void bind(CatalogItemViewFactory parentView, BrowsePath path, Item item, CatalogLevel level, boolean showCount) {
        // The level is passed on, but the height is fixed at 0 and the superclass flag is set to
        // false.
        super.bind(path, item, level, 0, false);
        this.parentView = parentView;
        this.showCount = showCount;
        // Runs last, because the popup is built from the parentView and browse path set just
        // above.
        bindActions();
    }

    @Override
    protected void onFinishInflate() {
        this.actionButton = this.findViewById(R.id.item_action2);
        super.onFinishInflate();
    }

    protected final void bindActions() {
        // This header is the popup's callback, so its dismissal reaches onDismiss below.
        this.actionHandler = new CatalogSearchPopup(this.getContext(), this.parentView, this.browsePath, CatalogLevel.LEVEL2SEARCHITEM, this);
        // A button hidden with GONE by bindLayout stays GONE. Otherwise it turns INVISIBLE until a
        // search returns results.
        if (this.actionButton.getVisibility() != View.GONE) {
            this.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void refreshTitle() {
        // Uses the inherited title view, not the static style template of the same name.
        if (super.titleView != null) {
            super.titleView.setText(this.getDisplayText());
        }
    }

    @Override
    public final CharSequence getDisplayText() {
        CharSequence title = this.getMediaItem().getTitle();
        if (title == null) {
            title = "";
        }

        String amount = "";
        // The count skips a child only when it is a visible Catalog that has children but whose
        // filtered list is empty. All other children, including hidden catalogs, count as one.
        // Example: a plain item, a visible catalog with 2 filtered children, a visible catalog
        // with 0 filtered children and a hidden catalog give 3, so "Movies" becomes "Movies\n(3)".
        if (this.getMediaItem() instanceof Catalog && this.showCount) {
            Catalog cat = (Catalog) this.getMediaItem();
            // With no filtered children, amount stays empty and only the title is shown.
            if (cat.getFilteredChildren() != null && cat.getFilteredChildren().size() > 0) {
                int realAmount = 0;
                Iterator iterator = cat.getFilteredChildren().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }

                    Item obj = (Item) iterator.next();
                    if ((obj instanceof Catalog)) {
                        Catalog catalog = (Catalog) obj;
                        if (catalog.isVisible()
                                && catalog.hasChildren()) {
                            if (catalog.getFilteredChildren().size() > 0) {
                                ++realAmount;
                            }
                        } else {
                            ++realAmount;
                        }
                    } else {
                        ++realAmount;
                    }

                }
                amount = "\n(" + realAmount + ")";
            }
        }

        CharSequence result;
        // Without the styler, plain concatenation is returned. With it, each part takes the
        // appearance of the matching static template view.
        if (!IxletecStyler.enabled) {
            result = title + amount;
        } else {
            ZWTextAppearanceSpan titleAppearanceSpan = new ZWTextAppearanceSpan(titleView);
            ZWTextAppearanceSpan amountAppearanceSpan = new ZWTextAppearanceSpan(amountView);
            SpannableString titleSpan = new SpannableString(title);
            SpannableString amountSpan = new SpannableString(amount);
            titleSpan.setSpan(titleAppearanceSpan, 0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountSpan.setSpan(amountAppearanceSpan, 0, amountSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result = TextUtils.concat(titleSpan, amountSpan);
        }

        return result;
    }

    public final void bindLayout(ViewGroup.LayoutParams titleParams, ViewGroup.LayoutParams logoParams, ViewGroup.LayoutParams actionParams) {
        // Only the title and logo params are applied. The other slots passed are null.
        super.applyLayoutParams(titleParams, null, logoParams, (ViewGroup.LayoutParams) null, (ViewGroup.LayoutParams) null);
        // Null actionParams hides the button with GONE, which bindActions and onDismiss then leave
        // untouched.
        if (actionParams == null) {
            this.actionButton.setVisibility(View.GONE);
        } else {
            this.actionButton.setLayoutParams(actionParams);
            this.actionButton.setVisibility(View.VISIBLE);
        }

        // The inherited action view is always hidden here, because this header uses its own action
        // button instead.
        this.actionView.setVisibility(View.GONE);
    }

    @Override
    public final void onDismiss() {
        if (this.actionButton.getVisibility() != View.GONE) {
            // After the popup closes, the button becomes clickable only if the search found at
            // least one result.
            if (this.actionHandler.getResultCount() > 0) {
                this.actionButton.setVisibility(View.VISIBLE);
                this.actionButton.setOnClickListener(new HeaderPopoverClickListener(this));
            } else {
                this.actionButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification) {
        // The catalog is re-checked after handleContentChange below, before it is reset.
        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED && this.getMediaItem() instanceof Catalog) {
            ContentChangedNotification contentNote = (ContentChangedNotification) notification;
            // Changes relevant to me?
            if (((Catalog) this.getMediaItem()).handleContentChange(contentNote)) {
                try {
                    if (this.getMediaItem() instanceof Catalog) {
                        Catalog catalog = (Catalog) this.getMediaItem();
                        // The catalog is reset and its filtered children are asked for again
                        // before the refresh is posted, so the new count reads the list after the
                        // reset.
                        catalog.reset();
                        catalog.getFilteredChildren();
                    }

                    AndroidUtility.getMainHandler().post(new HeaderRefreshTask(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    public final void onAttachToGroup(ViewGroup mask) {
        // Aligns the inherited title view to the end edge given by RtlUtils, so right-to-left
        // layouts put it on the other side.
        super.titleView.setGravity(RtlUtils.getEndGravity());
        super.onAttachToGroup(mask);
        boolean styled = IxletecStyler.enabled;
    }

}
