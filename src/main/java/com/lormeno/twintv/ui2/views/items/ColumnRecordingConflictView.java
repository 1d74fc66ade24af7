/*
 * Shows a recording conflict, a Catalog whose children are Recordings, as a row holding the
 * conflict's name and a day label. bind fills in the title and, only when the day label is
 * visible, formats the smallest child getPriority value, read as seconds, into a date and time.
 * setConflictSkin sizes the row and can hide the day label. onAttachToGroup styles the title and
 * day with fixed styles or through IxletecStyler.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class ColumnRecordingConflictView extends ColumnItemView {
	private ZWTextView dayView;
	/**
	 * Static, so shared by all instances, and separate from the inherited titleView; the row's
	 * text is written to super.titleView.
	 */
	private static TextView titleView;
	
	private Catalog conflict;

	Rect bounds = new Rect();
	private int timelineYOffset;
	private int timelineXOffset;


	public ColumnRecordingConflictView(Context context, AttributeSet attrs) {
		super(context, attrs);
		timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
		timelineXOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);
	}

	@Override
	public final void bind(BrowsePath aBrowsePath, Item item) {
		super.bind(aBrowsePath, item);

		this.conflict = (Catalog) item;
		// Overwrites the title set by super.bind with the raw catalog name, so variables in the
		// name are not resolved here.
		super.titleView.setText(conflict.getName());

		// A day label hidden by a null iconScaffold in setConflictSkin skips this step; when it is
		// visible, at least one filtered child is needed, because get(0) throws on an empty list.
		if (dayView.getVisibility() == View.VISIBLE) {

			List filteredChildren = conflict.getFilteredChildren();
			int earliestPriority = ((Recording) filteredChildren.get(0)).getPriority();
			// A linear scan that keeps the minimum: priorities 300, 120 and 450 leave 120.
			for (int i = 1; i < conflict.getFilteredChildren().size(); i++) {
				if (((Recording) conflict.getFilteredChildren().get(i)).getPriority() < earliestPriority) 
					earliestPriority = ((Recording) conflict.getFilteredChildren().get(i)).getPriority();
			}

			Time ts = new Time();
			// The minimum is treated as seconds since the epoch; 1000L widens the value to long
			// before multiplying.
			ts.set(earliestPriority * 1000L);

			dayView.setText(TimeFormatter.format(ts, TimeFormat.DATE) + " " + TimeFormatter.format(ts, TimeFormat.TIME));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		dayView = ((ZWTextView) findViewById(R.id.recording_day));
	}

	@Override
	protected final void inflateLayout() {
		// Called from the superclass constructor in place of its version, so view_column_recording
		// is inflated instead of view_column_item.
		inflate(getContext(), R.layout.view_column_recording, this);
	}
	
	@Override
	public final void setSkin(ViewGroup.LayoutParams item, ViewGroup.LayoutParams title, ViewGroup.LayoutParams accessory) {
		// Always throws, so this view is skinned only through setConflictSkin.
		throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
	}

	public final void setConflictSkin(ViewGroup.LayoutParams item, ViewGroup.LayoutParams title, ViewGroup.LayoutParams accessory, ViewGroup.LayoutParams iconScaffold) {
		super.setSkin(item, title, accessory);
		applyLayoutParams(dayView, iconScaffold);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	@Override
	public final void onAttachToGroup(ViewGroup aScreen) {
		// super.onAttachToGroup is not called, so gravity, single-line mode and ellipsis for the
		// inherited title are set here directly.
		Context context = getContext();
		titleView = new TextView(context);
		titleView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		if (!IxletecStyler.enabled) 
			titleView.setTextAppearance(context, R.style.s18_bold_white);
		else
			IxletecStyler.applyStyle(titleView, "label", null, "title", null);
		super.titleView.setGravity(RtlUtils.getStartGravity());
		super.titleView.setSingleLine(true);
		super.titleView.setEllipsize(TextUtils.TruncateAt.END);
		if (!IxletecStyler.enabled) 
			dayView.setTextAppearance(getContext(), R.style.s18_bold_grey);
		else {
			IxletecStyler.applyStyle(this, "view", "item", null, aScreen);
			IxletecStyler.applyStyle(super.titleView, null, null, "title", this);
			IxletecStyler.applyStyle(dayView, null, null, "date", this);
		}
		// Applied in both styling branches, so the date always stays on one line.
		dayView.setSingleLine(true);
	}
}
