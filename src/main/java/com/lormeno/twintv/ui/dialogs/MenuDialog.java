package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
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
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;
import com.lormeno.twintv.vini.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Bottom menu bar built from action items. While attached to a window it listens for content and
 * message changes to refresh the unread badges.
 */
public final class MenuDialog extends PopupDialog2 implements NotificationListener
{

	/**
	 * Static maps shared by all instances, keyed by ActionItem. In visibility, only an explicit
	 * false hides an item.
	 */
	static Map drawableCache = new HashMap();
	static Map visibility = new HashMap();
	/**
	 * Stays set across dialog instances until reset().
	 */
	public static String selectedId = null;
	public static boolean cached = false;
	boolean loaded;
	BrowsePath content;

	public MenuDialog(Context context, BrowsePath catalog) 
	{
		super(context);
		loaded = false;
		setPopupName("Menubar");
		setSourceAndName(TriggerType.key, "KEYCODE_MENU");
		requestWindowFeature(1);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.d_menu);
		content = catalog;
		// When cached, items are rebuilt by MenuRefreshTask. Otherwise they are loaded in the
		// constructor.
		if (cached) 
		{
			reload();
		} else 
		{
			loadItems();
		}
		setCanceledOnTouchOutside(true);
	}

	protected final void onStart() 
	{
		setCssName("css/default.css");
		super.onStart();
		applyPopoverStyles();
	}

	public final void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		// Registered on attach and removed on detach, so only a dialog in a window gets these
		// notifications.
		NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
	}

	public final void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationManager2.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
	}

	/**
	 * Clears the selection and the visibility rules. It does not touch drawableCache or cached.
	 */
	public final static void reset() 
	{
		selectedId = null;
		visibility.clear();
	}

	final void loadItems() 
	{
		List actionitemlist = null;
		// Without a browse path, uses the pending catalog whose getLogoUrl() equals
		// "TSettingsScrn".
		if (content == null) 
		{
			Iterator iterator = SessionData.getInstance().getProfile().getPendingList().iterator();
			com.lormeno.twintv.data.entities.ContentCatalog catalog;
			do 
			{
				if (!iterator.hasNext()) 
				{
					catalog = null;
					break;
				}
				catalog = (com.lormeno.twintv.data.entities.ContentCatalog) iterator.next();
			} 
			while (!catalog.getLogoUrl().equals("TSettingsScrn"));
			if (catalog == null)
			{
				return;
			}
			actionitemlist = catalog.getAssets();
		} else 
		{
			actionitemlist = content.getSection().getAssets();
		}
		ActionItem actionitem;
		for (Iterator iterator2 = actionitemlist.iterator(); iterator2.hasNext();) 
		{
			actionitem = (ActionItem) iterator2.next();
			// Items with no visibility entry stay in the list.
			if (visibility.get(actionitem) != null && !((Boolean) visibility.get(actionitem)).booleanValue()) 
			{
				iterator2.remove();
			}
		}
		// The selection has to be resolved before buildItems marks the selected view.
		selectCurrent(actionitemlist);
		buildItems(actionitemlist);
	}

	public static void preload() 
	{
		if (cached)
			return;
		(new MenuPreloadTask()).execute(new String[0]);
	}

	/**
	 * Keeps an existing selectedId. Otherwise it picks the first item whose action screen is the
	 * profile's main menu, and leaves the selection null when none matches.
	 */
	static void selectCurrent(List list) 
	{
		if (selectedId != null) 
		{
			return;
		}
		Application s = SessionData.getInstance().getProfile();
		Iterator iterator = list.iterator();
		ActionItem actionitem;
		while (iterator.hasNext()) 
		{
			actionitem = (ActionItem) iterator.next();
			if ( (actionitem.getAction().getScreen().getId().equals(s.getMainMenu().getId())) ) 
			{
				selectedId = actionitem.getId();
				return;
			}
		}
	}

	public final boolean onKeyUp(int i, KeyEvent keyevent) 
	{
		boolean flag = false;
		// 82 is KeyEvent.KEYCODE_MENU, so the menu key also closes the menu.
		if (i == 82) 
		{
			setPendingAction(new Trigger(TriggerType.key, "KEYCODE_MENU"));
			dismiss();
			flag = true;
		} else 
		{
			flag = super.onKeyUp(i, keyevent);
		}
		return flag;
	}

	public final void show() 
	{
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		// The attributes must be set before super.show().
		layoutparams.gravity = Gravity.BOTTOM;
		layoutparams.windowAnimations = R.style.DialogAnimation;
		getWindow().setAttributes(layoutparams);
		super.show();
	}

	void buildItems(List list) 
	{
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.d_menu_list);
		linearlayout.setMinimumWidth(DisplayUtils.getScreenWidth());
		linearlayout.removeAllViews();
		new StringBuilder("#menu items=").append(list.size());
		View menuitems[] = new View[list.size()];
		int selected = -1;
		for (int i = 0; i < list.size(); i++) 
		{
			ActionItem actionitem = (ActionItem) list.get(i);
			StateListDrawable statelistdrawable;
			if (cached) 
			{
				// When cached is true the icons are built anew. Otherwise they come from
				// drawableCache.
				statelistdrawable = createIconDrawable(actionitem);
			} else 
			{
				statelistdrawable = (StateListDrawable) drawableCache.get(actionitem);
			}
			View menuitem = View.inflate(getContext(), R.layout.d_menu_item, null);
			ImageView imageview = (ImageView) menuitem.findViewById(R.id.menu_icon);
			TextView textview = (TextView) menuitem.findViewById(R.id.menu_title);
			RelativeLayout relativelayout = (RelativeLayout) menuitem.findViewById(R.id.menubadge);
			styleItem((ViewGroup) menuitem, null);
			Action action = actionitem.getAction();
			ContentCatalog resolvedpath = action.getScreen();
			imageview.setImageDrawable(statelistdrawable);
			textview.setText(actionitem.getName());
			if ((action != null) & (action.getItem() != null) && action.getItem().getUrl() != null && action.getItem().getUrl().startsWith("zw:messages")) 
			{
				((ZWBadgeView) relativelayout).setCount(IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size());
			}
			textview.setIncludeFontPadding(false);
			menuitem.setOnClickListener(new MenuItemClickListener(this, actionitem, resolvedpath, action));
			menuitems[i] = menuitem;
			boolean selcurrent = actionitem.getId().equals(selectedId);
			menuitems[i].setSelected(selcurrent);
            // Keeps the index of the last item matching selectedId, or -1 if none does.
            selected = selcurrent ? i : selected;
		}

        int columnwidth = computeColumnWidth(getContext(), menuitems);
        
        // All items fit. Outer items get the full spacing at the screen edge and inner sides get
        // half, so neighbours end up one spacing apart.
        if (getNumColumns(columnwidth) >= list.size()) 
        {
            int count = menuitems.length;
            int spacing = computeSpacing(count, columnwidth);
            
            for (int index = 0; index < count; index++) 
            {
                // -2 is WRAP_CONTENT. The width is replaced by the column width.
                LinearLayout.LayoutParams linearlayout2 = new LinearLayout.LayoutParams(-2, -2);
                linearlayout2.width = columnwidth;
                RtlUtils.setMirroredMargins(linearlayout2, index != 0 ? spacing / 2 : spacing, 0, index != count - 1 ? spacing / 2 : spacing, 0);
                // In right-to-left layouts each item is inserted at index 0, which reverses the
                // order.
                if (RtlUtils.isRightToLeft())
                	linearlayout.addView(menuitems[index], 0, linearlayout2);
                else
                	linearlayout.addView(menuitems[index], linearlayout2);
            }

        } 
        else 
        {
            // items that do not fit are reachable through a "more" button in the last column
            int visibleCount = getNumColumns(columnwidth) - 1;
            // Spacing is computed for the full column count, including the "more" column.
            int spacing = computeSpacing(getNumColumns(columnwidth), columnwidth);
            int index = 0;
            
            while (index < visibleCount) 
            {
                LinearLayout.LayoutParams linearlayout1 = new LinearLayout.LayoutParams(-2, -2);
                linearlayout1.width = columnwidth;
                RtlUtils.setMirroredMargins(linearlayout1, index != 0 ? spacing / 2 : spacing, 0, spacing / 2, 0);
                if (RtlUtils.isRightToLeft())
                	linearlayout.addView(menuitems[index], 0, linearlayout1);
                else
                	linearlayout.addView(menuitems[index], linearlayout1);
                index++;
            }

            // The "more" badge is the sum of the badges of all hidden items.
            int badgeCount = 0;
            for (int hidden = visibleCount; hidden < menuitems.length; hidden++) 
            {
                badgeCount += ((ZWBadgeView) menuitems[hidden].findViewById(R.id.menubadge)).getCount();
            }

            ViewGroup viewgroup = (ViewGroup) View.inflate(getContext(), R.layout.d_menu_item, null);
            styleItem(viewgroup, linearlayout);
            ImageView imageview1 = (ImageView) viewgroup.findViewById(R.id.menu_icon);
            TextView textview1 = (TextView) viewgroup.findViewById(R.id.menu_title);
            RelativeLayout relativelayout1 = (RelativeLayout) viewgroup.findViewById(R.id.menubadge);
            android.graphics.drawable.Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_more_normal);
            android.graphics.drawable.Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.icon_more_selected);
            StateListDrawable statelistdrawable1 = new StateListDrawable();
            statelistdrawable1.addState(new int[]{
            			android.R.attr.state_pressed
            	}, drawable1);
            statelistdrawable1.addState(new int[]{
            			android.R.attr.state_selected
            	}, drawable1);
            statelistdrawable1.addState(StateSet.WILD_CARD, drawable);
            imageview1.setImageDrawable(statelistdrawable1);
            textview1.setText(Application.getString(UiString.genMore));
            ((ZWBadgeView) relativelayout1).setCount(badgeCount);
             // Marked selected when the selected item is one of the hidden ones. -1 never is.
             viewgroup.setSelected(selected >= visibleCount);
            viewgroup.setOnClickListener(new MoreButtonListener(this, list, columnwidth));
            LinearLayout.LayoutParams linearlayout3 = new LinearLayout.LayoutParams(-2, -2);
            linearlayout3.width = columnwidth;
            RtlUtils.setMirroredMargins(linearlayout3, spacing / 2, 0, spacing, 0);
            if (RtlUtils.isRightToLeft())
            	linearlayout.addView(viewgroup, 0, linearlayout3);
            else
            	linearlayout.addView(viewgroup, linearlayout3);
		}

	}

	/**
	 * Spreads the free width into i+1 equal gaps. For example, a 1080 px screen with 4 columns of
	 * 200 gives (1080-800)/5 = 56.
	 */
	private static int computeSpacing(int i, int j) 
	{
		return (DisplayUtils.getScreenWidth() - i * j) / (i + 1);
	}

	/**
	 * Integer division, for example 1080/200 = 5 columns.
	 */
	public static int getNumColumns(int i) 
	{
		int j = DisplayUtils.getScreenWidth();
		new StringBuilder("Menu.getNumColumns=").append(j / i);
		return j / i;
	}

	private static int computeColumnWidth(Context context, View aview[]) 
	{
		// The column width is at least menu_item_width, widened to the longest title plus 12 dp.
		int mincolwidth = (int) context.getResources().getDimension(R.dimen.menu_item_width);
		for (int k = 0; k < aview.length; k++) 
		{
			TextView textview = (TextView) aview[k].findViewById(R.id.menu_title);
			mincolwidth = (int) Math.max(mincolwidth, textview.getPaint().measureText(textview.getText().toString()) + DisplayUtils.dpToPx(12));
		}
		new StringBuilder("Menu.getColumnWidth ").append(context.getResources().getDimension(R.dimen.menu_item_width)).append("/").append(mincolwidth);
		return mincolwidth;
	}

	public static StateListDrawable createIconDrawable(ActionItem actionitem) 
	{
		StateListDrawable icondrawable = new StateListDrawable();
		Image image = actionitem.getImageFor(ItemImageType.icon, false);
		String s = image != null ? image.getUrl() : null;
		image = actionitem.getDetails();
		String s2 = image != null ? image.getUrl() : null;
		// Both icons are loaded at 48x28 dp. The ICON image is the normal state and getDetails()
		// gives the pressed and selected state.
		ImageSize acachemodelsize = new ImageSize(DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(28));
		BitmapDrawable bitmapdrawable = new BitmapDrawable(AndroidUtility.getAppContext().getResources(), ImageLoader.getInstance().loadImageSync(s, acachemodelsize));
		BitmapDrawable bitmapdrawable1 = new BitmapDrawable(AndroidUtility.getAppContext().getResources(), ImageLoader.getInstance().loadImageSync(s2, acachemodelsize));
		// StateListDrawable uses the first matching state, so WILD_CARD must be added last as the
		// fallback.
		icondrawable.addState(new int[]{
					android.R.attr.state_pressed
				}, bitmapdrawable1);
		icondrawable.addState(new int[]{
					android.R.attr.state_selected
				}, bitmapdrawable1);
		icondrawable.addState(StateSet.WILD_CARD, bitmapdrawable);
		return icondrawable;
	}

	public final void reload() 
	{
		(new MenuRefreshTask(this)).execute(new String[0]);
	}

	public final boolean isLoaded() 
	{
		return loaded;
	}

	public final boolean onNotification(Notification notification) 
	{
		// && binds tighter than ||. Every message change counts, but a content change counts only
		// when its path is named "messages". The update is posted to the main handler, and false
		// is always returned.
		if ((notification.getType() == NotificationType.NTF_MESSAGE_CHANGED) || (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) && "messages".equals(((ContentChangedNotification) notification)
				.getReference().getPath().getFirst())) 
		{
			AndroidUtility.getMainHandler().post(new MenuRunnable(this));
		}
		return false;
	}

	public final void applyPopoverStyles() 
	{
		// The popup stylesheet is loaded before super.applyPopoverStyles(), and the theme stylesheet is
		// reloaded afterwards.
		IxletecStyler.loadStyleSheet(getContext(), cssName);
		super.applyPopoverStyles();
		if (theme != null) 
		{
			IxletecStyler.loadStyleSheet(getContext(), theme);
		}
	}

	/**
	 * The second group is the styling parent and may be null.
	 */
	private void styleItem(ViewGroup viewgroup, ViewGroup viewgroup1) 
	{
		TextView textview = (TextView) viewgroup.findViewById(R.id.menu_title);
		ZWBadgeView zwbadgeview = (ZWBadgeView) viewgroup.findViewById(R.id.menubadge);
		if (! IxletecStyler.enabled) 
		{
			textview.setTextAppearance(getContext(), R.style.menu_item);
			if (zwbadgeview != null)
			{
				zwbadgeview.applyTextStyle();
			}
		} 
		else 
		{
			IxletecStyler.applyStyle(viewgroup, "tab-bar", null, null, viewgroup1);
			IxletecStyler.applyStyle(textview, "tab-bar-item", null, null, viewgroup);
		}
	}
}
