/*
 * A catalog entry for help items. It shows the item's title after its variables are resolved
 * against the browse path's current node, hides the logo, and keeps the action view from showing a
 * selected state. The arrow is always hidden by bindLayout.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

public class HelpItemCatalogView extends ItemView {

    protected ZWTextView titleView;
    protected ImageView arrowView;

    public HelpItemCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_catalog_helpitem, this);
        onFinishInflate();
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {

        titleView = (ZWTextView) findViewById(R.id.item_title);
        arrowView = (ImageView) findViewById(R.id.item_arrow);
        super.onFinishInflate();
    }

    @Override
    public final void bind(BrowsePath path, Item item) {
        super.bind(path, item);
        String title = "";
        try {
            // If resolving fails, for example when the item has no title, the error is printed and
            // an empty title is shown.
            title = VariableParser.resolveVariables(item.getTitle().toString(), path.getCurrentNode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView.setText(title);

        logoView.setVisibility(View.GONE);

        // Called after the title is set and the logo hidden.
        refreshAction();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The item's selection is applied first, then the action view is always set back to
        // unselected.
        actionView.setSelected(false);
    }

    public final void bindLayout(ViewGroup.LayoutParams mask, ViewGroup.LayoutParams textLayout) {
        this.setLayoutParams(mask);
        setParamsOrHide(titleView, textLayout);
        // The arrow always gets null params, so it is always hidden.
        setParamsOrHide(arrowView, null);
    }

    /**
     * Null params hide the view with GONE. Otherwise the params are applied and the visibility is
     * left as it was.
     */
    private static void setParamsOrHide(View view, ViewGroup.LayoutParams lp) {
        if (lp == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setLayoutParams(lp);
        }
    }


    @Override
    public final void onAttachToGroup(ViewGroup mask) {
        super.onAttachToGroup(mask);
    }

}
