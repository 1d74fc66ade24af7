/*
 * Popup listing the children of the browse path's root, with a search box that filters them live.
 * Each edit reaches createAdapter through SearchTextWatcher, which swaps a freshly filtered
 * adapter into list. Tapping an item maps it to its index among the root's filtered children and
 * hands that index to a ColumnDetail host.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.ColumnDetail;
import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui.adapter.EpgSectionItem;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.adapters.MediaListAdapter;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

public final class ChannelSelectorDialog extends PopupDialog2 implements android.view.View.OnClickListener
{
    /**
     * Shared with SearchTextWatcher, which replaces its adapter on every edit.
     */
    ListView list;
    
    com.lormeno.twintv.application2.CatalogItemViewFactory host;
    
    BrowsePath content;

    public ChannelSelectorDialog(com.lormeno.twintv.application2.CatalogItemViewFactory screenCallbacks, Context context, BrowsePath browsePath) 
    {
        super(context);
        host = screenCallbacks;
        setPopupName("ChannelMenu");
        setShowButtonName("Channelspinnerbutton");
        // Feature 1 is Window.FEATURE_NO_TITLE; Android requires features to be requested before
        // setContentView, so this order must stay. The zero ColorDrawable makes the window
        // background transparent.
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        content = browsePath;
        setContentView(R.layout.d_channelselector);
        setCanceledOnTouchOutside(true);
    }

    protected final void onStart() 
    {
        setCssName("css/popups/catalogSearchPopup.css");
        super.onStart();
        IxletecStyler.loadStyleSheet(getContext(), cssName);
        // list must be found before applyPopoverStyles, which styles it when the styler is
        // enabled.
        list = (ListView) findViewById(R.id.d_popover_list);
        applyPopoverStyles();
        TextView textview = (TextView) findViewById(R.id.d_popover_title);
        textview.setText(content.getRoot().getName());
        TextView textview1 = (TextView) findViewById(R.id.d_popover_close);
        textview1.setText(com.lormeno.twintv.data.entities.Application.getString(UiString.genClose));
        textview1.setOnClickListener(this);
        list = (ListView) findViewById(R.id.d_popover_list);
        EditText edittext = (EditText) findViewById(R.id.d_popover_search);
        edittext.setHint(com.lormeno.twintv.data.entities.Application.getString(UiString.genSearch));
        edittext.setOnEditorActionListener(new SearchEditorActionListener(this, edittext));
        edittext.addTextChangedListener(new SearchTextWatcher(this, edittext));
        // A null filter builds the unfiltered list.
        EntityAdapter adapter = createAdapter(null);
        list.setAdapter(adapter);
    }

    protected final void onStop() 
    {
        super.onStop();
        // Reloads the stylesheet held in theme, if any, once this popup stops.
        if (theme != null) 
        {
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }

    protected final EntityAdapter createAdapter(String s) 
    {
        // A new BrowsePath copy is built for every adapter; this dialog is passed as click
        // listener so item taps reach onClick.
        BrowsePath catalog = new BrowsePath(content, false);
        MediaListAdapter adapter = new MediaListAdapter(getContext(), host, catalog, catalog.getRoot(), 
        		CatalogLevel.LEVEL2SEARCHITEM, this);
        return new EpgSectionItem(adapter, s);
    }

    public final void onClick(View view) 
    {
    	ColumnDetail handler = null;
 
        // The close button records a "Closebutton" trigger before dismissing; other views fall
        // through to the item check below.
        switch (view.getId()) 
        {
        
        case R.id.d_popover_close: 
        	setPendingAction(new Trigger(TriggerType.ui, "Closebutton"));
        	dismiss();
        	break;
        
        default:
            break;
        }

        if (view instanceof AbstractMediaItemView && host instanceof ColumnDetail) 
        {
        	handler = (ColumnDetail) host;
        	// indexOf gives -1 when the item is not among the filtered children, and that value is
        	// passed on unchanged. Without a ColumnDetail host an item tap neither selects nor
        	// dismisses.
        	handler.selectRow(content.getRoot().getFilteredChildren().indexOf(((AbstractMediaItemView) view).getMediaItem()));
            dismiss();
        }
    }

    public final void applyPopoverStyles() 
    {
        super.applyPopoverStyles();
        EditText edittext = (EditText) findViewById(R.id.d_popover_search);
        edittext.setSingleLine(true);
        edittext.setEllipsize(TextUtils.TruncateAt.END);
        edittext.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        
        // Without the styler the field falls back to the edit_item text appearance; with it, the
        // list, close button and field are styled, the field with a RelativeLayout made only to
        // carry the search-bar style.
        if (!IxletecStyler.enabled) 
        {
            edittext.setTextAppearance(getContext(), R.style.edit_item);
        } 
        else 
        {
            IxletecStyler.applyStyle(list, "view", "vcatalog", null, null);
            applyButtonStyle((TextView) findViewById(R.id.d_popover_close));
            RelativeLayout relativelayout = new RelativeLayout(getContext());
            IxletecStyler.applyStyle(relativelayout, "search-bar", null, null, null);
            IxletecStyler.applyStyle(edittext, "text-field", null, "search", relativelayout);
        }
    }

}
