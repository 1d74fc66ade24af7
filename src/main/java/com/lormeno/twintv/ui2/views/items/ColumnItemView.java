/*
 * Base row for column listings, showing an item's resolved name as a single-line title next to an
 * action view. The constructor inflates the layout through the overridable inflateLayout and then
 * runs onFinishInflate, so subclasses swap in their own layouts and find their child views during
 * construction. setSkin and applyLayoutParams size or hide parts of the row. onAttachToGroup sets
 * alignment and applies either fixed styles or IxletecStyler styles.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.vini.R;

public class ColumnItemView extends AbstractMediaItemView {
	public ColumnItemView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		// These overridable calls run inside the constructor, so subclass fields with initializers
		// are not yet assigned when a subclass override executes.
		inflateLayout();
		onFinishInflate();
	}

	@Override
	public void bind(BrowsePath browsePath, Item item) {
		super.bind(browsePath, item);
		// Placeholder names are shown as they are; other names go through VariableParser with the
		// current browse node. Any exception is printed and leaves the title as the empty string.
		String hardText = "";
		try {
			if (item instanceof PlaceholderEntity) {
				hardText = item.getName().toString();
			} else {
				hardText = VariableParser.resolveVariables(item.getName().toString(), browsePath.getCurrentNode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.titleView.setText(hardText);
		refreshAction();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The action view is forced to unselected whenever the row's selection changes, so the row
		// highlight does not carry into it.
		actionView.setSelected(false);
	}

	protected void inflateLayout() {
		inflate(getContext(), R.layout.view_column_item, this);
		onFinishInflate();
	}
	
	public void setSkin(ViewGroup.LayoutParams item, ViewGroup.LayoutParams title, ViewGroup.LayoutParams accessory) {
		setLayoutParams(item);
		applyLayoutParams(titleView, title);
		applyLayoutParams(actionView, accessory);
	}

	protected static void applyLayoutParams(View view, ViewGroup.LayoutParams layoutParams) {
		// A null params value hides the view and keeps its old layout params; this method never
		// makes a view visible again.
		if (layoutParams == null) {
			view.setVisibility(GONE);
			return;
		}
		view.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onAttachToGroup(ViewGroup aScreen) {
		super.onAttachToGroup(aScreen);
		titleView.setGravity(RtlUtils.getStartGravity());
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		if (!IxletecStyler.enabled) 
			titleView.setTextAppearance(getContext(), R.style.view_column_item_title);
		else {
			IxletecStyler.applyStyle(this, "view", IxletecStyler.describeItem(getMediaItem()), null, aScreen);
			IxletecStyler.applyStyle(titleView, "label", null, "title", this);
		}
	}
}
