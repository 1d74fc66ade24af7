/*
 * List adapter that shows a window of the shared MenuMore.menuItems list. Row position maps to
 * offset plus position, and count fixes how many rows appear. Each row is inflated from the menu
 * item layout, styled through MenuMore, and filled with the item's icon and title. Rows whose
 * action links to messages also show a count badge.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;
import com.lormeno.twintv.vini.R;

final class MenuMoreAdapter extends EntityAdapter
	{
		final MenuMore menuMore;
		final int offset;
		final int count;

		MenuMoreAdapter(final MenuMore menuMore, final int offset, final int count)
			{
				this.menuMore = menuMore;
				this.offset = offset;
				this.count = count;
			}

		@Override
		public final int getCount()
			{
				return this.count;
			}

		@Override
		protected final Item getEntityAt(final int pos)
			{
				return null;
			}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent)
			{
				// For example, with offset 4, row 0 shows menuItems entry 4 and row 2 shows entry
				// 6. Offset plus count must therefore stay within the list.
				final ActionItem itemMore = (ActionItem) MenuMore.menuItems.get(this.offset + position);
				final View view = View.inflate(this.menuMore, R.layout.d_menumore_item, null);
				MenuMore.styleMenuItem(this.menuMore, (ViewGroup) view, parent);
				final ImageView image = (ImageView) view.findViewById(R.id.menu_icon);
				final TextView title = (TextView) view.findViewById(R.id.menu_title);
				final RelativeLayout zwbadgeView = (RelativeLayout) view.findViewById(R.id.menubadge);
				final Action action = itemMore.getAction();
				
				// Only actions whose item URL starts with "zw:messages" get a badge. The badge
				// value is the number of items the view handler returns for a new content
				// reference, and the badge layout must be a ZWBadgeView for the cast to succeed.
				if (action != null && action.getItem() != null && action.getItem().getUrl() != null && action.getItem().getUrl().startsWith("zw:messages"))
					{
						int badgeValue = IViewHandler.getInstance().getItems(new ContentReference("")).size();
						((ZWBadgeView) zwbadgeView).setCount(badgeValue);
					}
				
				
				image.setImageDrawable(MenuDialog.createIconDrawable(itemMore));
				title.setText(itemMore.getTitle());
				return view;
			}

	}
