/*
 * Builds a horizontal menu bar from a list of action items and rebuilds it whenever the selection,
 * the section or the message counts change. populateMenu picks the item list, drops items hidden
 * through itemVisibility, chooses a default selection, inflates one view per item and lays them
 * out in equal-width columns separated by equal gaps. When not every item fits, the last column
 * becomes a More button that stands for the remaining items. Selection, section and visibility
 * live in static fields, so every instance shares them, and while attached the view listens for
 * notifications and repopulates on the main thread when message data changes.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.ItemImageType;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;
import com.lormeno.twintv.vini.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersistentMenu extends LinearLayout implements NotificationListener
{

    /**
     * Shared by every instance; populateMenu sets it to the main-menu item when it is null, and
     * clearSelection resets it.
     */
    public static String selectedItemId = null;
    public static String selectedSection = null;
    public static boolean forceRefresh = false;

    /**
     * Icon drawables looked up by ActionItem in populateMenu; an item with no entry has null
     * passed to its icon view.
     */
    static Map menuDrawables = new HashMap();
    /**
     * Maps an ActionItem to a Boolean; only an entry of false hides the item, while a missing or
     * true entry keeps it.
     */
    static Map itemVisibility = new HashMap();

    BrowsePath menuSource;
    private boolean populated = false;

    public PersistentMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Runs before menuSource can be assigned, so the first build takes its items from the
        // session profile.
        populateMenu();
    }

    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Both registrations are removed again in onDetachedFromWindow, so a detached menu no
        // longer receives refresh notifications.
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationManager2.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
    }

    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
    }

    /**
     * Emptying itemVisibility means the next populateMenu shows every item again and picks the
     * main-menu item as the selection once more.
     */
    public static void clearSelection()
    {
        selectedItemId = null;
        selectedSection = null;
        itemVisibility.clear();

    }

    public static void setForceRefresh(boolean force)
    {
        forceRefresh = force;
    }

    final void populateMenu()
    {
        List menuItems = null;
        // Without a menu source, the items come from the first catalog in the profile's pending
        // list whose getLogoUrl equals the literal below; with no session or no such catalog the
        // method returns and leaves the current menu views as they are.
        if (menuSource == null)
        {
            SessionData localSessionData = null;
            ContentCatalog section = null;
            if ( (localSessionData = SessionData.getInstance()) != null)
            {
                Iterator iterator = localSessionData.getProfile().getPendingList().iterator();
                while (iterator.hasNext())
                {
                    ContentCatalog candidate = (ContentCatalog) iterator.next();
                    if (candidate.getLogoUrl().equals("TSettingsScrn"))
                    {   
                        section = candidate;
                        break;
                    }
                }
            }
            if (section == null)
            {
                return;
            }
            menuItems = section.getAssets();
        }
        else
        {
            menuItems = menuSource.getSection().getAssets();
        }

        {
            // Hidden items are removed through the list's own iterator, so the list object
            // returned by getAssets loses them before any view is built.
            Iterator iterator = menuItems.iterator();
            while (iterator.hasNext())
            {
                ActionItem item = (ActionItem) iterator.next();
                if (itemVisibility.get(item) != null && !(Boolean) itemVisibility.get(item))
                {
                    iterator.remove();
                }
            }
        }
        Application profile = SessionData.getInstance().getProfile();
        // Only when nothing is selected yet: the first item whose action screen has the profile
        // main menu's id becomes the selection, and the loop stops there.
        for (ActionItem item : (List<ActionItem>) menuItems) 
        {
            ContentCatalog catalog = item.getAction().getScreen();
            if (selectedItemId == null && catalog.getId().equals(profile.getMainMenu().getId())) 
            {
                selectedItemId = item.getId();
                break;
            }
        }

        LinearLayout menu = (LinearLayout) findViewById(R.id.menu_list);
        menu.setMinimumWidth(DisplayUtils.getScreenWidth());
        // Every call discards all existing item views and re-inflates each one.
        menu.removeAllViews();

        StringBuilder sb0 = new StringBuilder();
        sb0.append("#menu items=").append(menuItems.size());  
        int selectedIndex;
        // Holds one view per remaining item in list order; selectedIndex records the slot of the
        // selected item or stays -1.
        View[] redrawnViews = new View[menuItems.size()];
        selectedIndex = -1;
        for (int i = 0; i < menuItems.size(); i++) 
        {
            ActionItem item = (ActionItem) menuItems.get(i);
            StateListDrawable drawable = (StateListDrawable) menuDrawables.get(item);
            View view = inflate(getContext(), R.layout.d_menu_item, null);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.menu_icon);
            TextView textTextView = (TextView) view.findViewById(R.id.menu_title);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.menubadge);

            //Ixletec styler will dynamically assign style to views
            styleMenuItem((ViewGroup)view, null);

            Action action = item.getAction();
            ContentCatalog screen = action.getScreen();
            iconImageView.setImageDrawable(drawable);
            textTextView.setText(item.getTitle());

            // Items whose action URL starts with the messages scheme get a badge showing how many
            // unread messages IViewHandler returns.
            if (action != null & action.getItem() != null && action.getItem().getUrl() != null && action.getItem().getUrl().startsWith("zw:messages"))
            {
                if (IViewHandler.getInstance() != null && relativeLayout != null)
                {
                    List messages = IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread"));
                    ZWBadgeView badgeView = (ZWBadgeView) relativeLayout;
                    badgeView.setCount(messages.size());
                }
            }
            textTextView.setIncludeFontPadding(false);
            view.setOnClickListener(new MenuItemClickListener(this, item, screen, action));
            redrawnViews[i] = view;
            // An item is marked selected only while the More section is not active; selectedIndex
            // later decides whether More is highlighted.
            boolean sel = item.getId().equals(selectedItemId) && !"MenuMore".equals(selectedSection);
            redrawnViews[i].setSelected(sel);
            if (sel)
            {
                selectedIndex = i;
            }
        }
        // Every column gets the same width, and all items are placed directly when the screen
        // holds at least as many columns as there are items. Example: screen width 1080 and column
        // width 270 give 4 columns, so up to 4 items fit.
        int singleColumnWidth0 = com.lormeno.twintv.ui.views.components.PersistentMenu.computeColumnWidth(getContext(), redrawnViews);
        if (com.lormeno.twintv.ui.views.components.PersistentMenu.getNumColumns(singleColumnWidth0) >= menuItems.size())
        {
            int numItems = redrawnViews.length;
            Context context0 = getContext();
            // The gap is sized for exactly numItems columns: the first item has a full gap on its
            // left, the last a full gap on its right and neighbours gap/2 each, so the row spans n
            // widths plus n+1 gaps. Example: 1080 wide with 3 columns of 270 gives (1080-810)/4 =
            // 67.
            int gap = computeGap(numItems, singleColumnWidth0);
            
            for (int i = 0; i < numItems; i++) 
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = singleColumnWidth0;
                
                int left = i == 0 ? gap : gap / 2;
                int right = i == numItems - 1 ? gap : gap / 2;

                RtlUtils.setMirroredMargins(layoutParams, left, 0, right, 0);
                // Inserting each view at index 0 reverses the order, so in right-to-left mode the
                // first item ends up at the right edge.
                if (RtlUtils.isRightToLeft())
                {
                    menu.addView(redrawnViews[i], 0, layoutParams);
                }
                else
                {
                    menu.addView(redrawnViews[i], layoutParams);
                }
            }
        }
        else 
        {
            // One column is reserved for More, so all but the last column show single items.
            // Example: width 1080, column 200 and 7 items give 5 columns; items 0 to 3 are placed
            // directly, items 4 to 6 go behind More, and the gap is (1080-1000)/6 = 13.
            int itemsGroupedAsSingle = com.lormeno.twintv.ui.views.components.PersistentMenu.getNumColumns(singleColumnWidth0) - 1;
            Context context1 = getContext();
            Context context2 = getContext();
            Context context3 = getContext();
            int gap = computeGap(com.lormeno.twintv.ui.views.components.PersistentMenu.getNumColumns(singleColumnWidth0), singleColumnWidth0);

            for (int i = 0; i < itemsGroupedAsSingle; i++)
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = singleColumnWidth0;

                int left = i == 0 ? gap : gap / 2;
                // Each direct item takes only gap/2 on its right because the More button always
                // follows it and carries the closing full gap.
                int right = gap / 2;

                RtlUtils.setMirroredMargins(layoutParams, left, 0, right, 0);
                if (RtlUtils.isRightToLeft())
                {
                    menu.addView(redrawnViews[i], 0, layoutParams);
                }
                else
                {
                    menu.addView(redrawnViews[i], layoutParams);
                }
            }

            int countMore = 0;
            // Sums the badge counts of the items grouped behind More so its own badge shows their
            // total.
            for (int i = itemsGroupedAsSingle; i < redrawnViews.length; i++) 
            {
                ZWBadgeView badgeView = (ZWBadgeView) redrawnViews[i].findViewById(R.id.menubadge);
                countMore += badgeView.getCount();
            }

            View view = inflate(getContext(), R.layout.d_menu_item, null);
            
            styleMenuItem((ViewGroup)view, menu);

            ImageView iconImageView = (ImageView) view.findViewById(R.id.menu_icon);
            TextView textTextView = (TextView) view.findViewById(R.id.menu_title);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.menubadge);

            Drawable imageN = getContext().getResources().getDrawable(R.drawable.icon_more_normal);
            Drawable imageS = getContext().getResources().getDrawable(R.drawable.icon_more_selected);

            // The first matching state entry wins, so pressed and selected show the selected icon,
            // and the wildcard, added last, covers every other state.
            StateListDrawable iconDrawable = new StateListDrawable();
            iconDrawable.addState(new int[]{android.R.attr.state_pressed}, imageS);
            iconDrawable.addState(new int[]{android.R.attr.state_selected}, imageS);
            iconDrawable.addState(StateSet.WILD_CARD, imageN);

            iconImageView.setImageDrawable(iconDrawable);
            textTextView.setText(Application.getString(UiString.genMore));
            textTextView.setIncludeFontPadding(false);
            ZWBadgeView badgeView = (ZWBadgeView) relativeLayout;
            badgeView.setCount(countMore);

            // More is highlighted when the selected item is one of the grouped items or when the
            // More section itself is active.
            view.setSelected(selectedIndex >= itemsGroupedAsSingle || "MenuMore".equals(selectedSection));
            view.setOnClickListener(new MoreButtonClickListener(this, menuItems, singleColumnWidth0));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = singleColumnWidth0;
            // More is the last column, so it takes gap/2 on its left and the full gap on its
            // right.
            RtlUtils.setMirroredMargins(layoutParams, gap / 2, 0, gap, 0);
            if (RtlUtils.isRightToLeft())
            {
                menu.addView(view, 0, layoutParams);
            }
            else
            {
                menu.addView(view, layoutParams);
            }
        }
    }

    public static void reloadData()
    {
        new MenuInitTask().execute(new String[0]);
    }

    /**
     * Repopulates only when the section actually changes; the new value goes into the static field
     * shared by all menus.
     */
    public final void setSelectedSection(String section)
    {
        if (!section.equals(selectedSection))
        {
            selectedSection = section;
            populateMenu();
        }
    }

    public final void refresh()
    {
        populateMenu();
    }

    private static int computeGap(int numCols, int width)
    {
        // Integer division drops the remainder, and the gap/2 margins drop another pixel per
        // boundary when the gap is odd, so a few pixels may stay unused at the edge.
        return (DisplayUtils.getScreenWidth() - numCols * width) / (numCols + 1);
    }

    public static int getNumColumns(int singleColumnWidth0)
    {
        int screen_width = DisplayUtils.getScreenWidth();
        StringBuilder sb0 = new StringBuilder();
        sb0.append("Menu.getNumColumns=").append(screen_width / singleColumnWidth0);
        // Floors the screen width divided by the column width; for example 1080 / 250 gives 4.
        return screen_width / singleColumnWidth0;
    }

    private static int computeColumnWidth(Context context, View[] menuViews)
    {
        // fixed menu items width
        int maxWidth = (int) context.getResources().getDimension(R.dimen.menu_item_width);
        // variable menu items width
        for (int i=0; i<menuViews.length; i++)
        {
            TextView menuTitle = (TextView) menuViews[i].findViewById(R.id.menu_title);
            // Each title is measured with its own paint and padded by 12 dp, and the widest one
            // can raise the width above the fixed dimension. Example: with widthPixels 1080 the
            // cap below is 270, so a title needing 300 px still yields a 270 px column.
            maxWidth = (int) Math.max(maxWidth, menuTitle.getPaint().measureText(menuTitle.getText().toString()) + DisplayUtils.dpToPx(12));
        }
        
        // a column is at most a quarter of the screen width
        int maxColumnWidth = (int) Math.floor(context.getResources().getDisplayMetrics().widthPixels / 4.0f);
        maxWidth = Math.min(maxColumnWidth, maxWidth);
        StringBuilder sb0 = new StringBuilder();
        sb0.append("Menu.getColumnWidth ").append(context.getResources().getDimension(R.dimen.menu_item_width)).append("/").append(maxWidth);
        return maxWidth;
    }

    public static StateListDrawable createIconSelector(ActionItem item)
    {
        StateListDrawable iconDrawable = new StateListDrawable();
        // The normal state uses the item's icon image and the pressed and selected states use the
        // image from getDetails; both are loaded synchronously by the image loader at a 48 by 28
        // dp target size, and a missing image passes a null URL.
        Image normalImage = item.getImageFor(ItemImageType.icon, false);
        String menuNormalImageUrl =  normalImage != null ? normalImage.getUrl() : null;
        Image selectedImage = item.getDetails();
        String menuSelectedImageUrl = selectedImage != null ? selectedImage.getUrl() : null;
        ImageSize targetSize = new ImageSize(DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(28));
        BitmapDrawable imageN = new BitmapDrawable(AndroidUtility.getAppContext().getResources(), ImageLoader.getInstance().loadImageSync(menuNormalImageUrl, targetSize));
        BitmapDrawable imageS = new BitmapDrawable(AndroidUtility.getAppContext().getResources(), ImageLoader.getInstance().loadImageSync(menuSelectedImageUrl, targetSize));
        iconDrawable.addState(new int[]{android.R.attr.state_pressed}, imageS);
        iconDrawable.addState(new int[]{android.R.attr.state_selected}, imageS);
        iconDrawable.addState(StateSet.WILD_CARD, imageN);
        return iconDrawable;
    }

    public boolean onNotification(Notification notification)
    {
        // Since && binds tighter than ||, every message-changed notification qualifies, while a
        // content-changed one qualifies only when its reference path starts with the messages
        // segment. The refresh is posted to the main handler so the views are rebuilt on the UI
        // thread, and the method returns false in every case.
        if (notification.getType() == NotificationType.NTF_MESSAGE_CHANGED
                || notification.getType() == NotificationType.NTF_CONTENT_CHANGED
                && "messages".equals(((ContentChangedNotification) notification).getReference().getPath().getFirst()))
        {
            AndroidUtility.getMainHandler().post(new MenuRefreshRunnable(this));
        }
        return false;
    }

    /**
     * With IxletecStyler disabled, a fixed text style is used. Otherwise the "tab-bar" styles
     * apply, with menu as the parent, which is null for regular items.
     */
    private void styleMenuItem(ViewGroup itemView, ViewGroup menu)
    {
        final TextView menuTitle = (TextView) itemView.findViewById(R.id.menu_title);
        final ZWBadgeView menuBadge = (ZWBadgeView) itemView.findViewById(R.id.menubadge);
        if (!IxletecStyler.enabled)
        {
            menuTitle.setTextAppearance(getContext(), R.style.menu_item);
            //Set badge view style
            if ( menuBadge != null )
            {
                menuBadge.applyTextStyle();
            }
        }
        else
        {
            IxletecStyler.applyStyle(itemView, "tab-bar", null, null, menu);
            IxletecStyler.applyStyle(menuTitle, "tab-bar-item", null, null, itemView);
        }
    }
}
