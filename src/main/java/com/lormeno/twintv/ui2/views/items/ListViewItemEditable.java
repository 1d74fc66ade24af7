/*
 * Presents a list row whose left and right ViewSwitchers, arrow and title placement follow an
 * ItemViewMode and a selection flag. updateMode stores both values and then shows, hides or
 * switches the child views and changes the title's RelativeLayout rules. setChecked and isChecked
 * reach the remove checkbox in edit mode and the main checkbox in both create modes, and do
 * nothing in normal mode. handleCheckedChange reacts to either checkbox by its id, switching the
 * right view and, for the main checkbox, enabling or greying the row.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.vini.R;

public class ListViewItemEditable extends RelativeLayout {

    /**
     * Starts as normal, where isChecked reports false and setChecked has no effect.
     */
    private ItemViewMode mode = ItemViewMode.normal;
    /**
     * Only stored by updateMode; read there for edit mode and returned by isItemSelected.
     */
    private boolean selected;

    /**
     * The main checkbox shows the right switcher at child 0 when checked and removes it with GONE
     * when unchecked, then enables or disables the row, which recolors the title through
     * setEnabled. The remove checkbox only moves the right switcher to child 1 when checked and
     * back to 0 when unchecked, leaving its visibility alone. Any other id is ignored.
     */
    static void handleCheckedChange(ListViewItemEditable editable, CheckBox box, boolean checked) {
        switch (box.getId()) {
            case R.id.listview_item_editable_checkbox:
                {
                    ViewSwitcher rightview = (ViewSwitcher) editable.findViewById(R.id.listview_item_editable_rightviewswitcher);
                    if (checked) {
                        rightview.setVisibility(View.VISIBLE);
                    } else {
                        rightview.setVisibility(View.GONE);
                    }
                    rightview.setDisplayedChild(0);
                    editable.setEnabled(checked);
                    break;
                }
            case R.id.listview_item_editable_remove:
                {
                    ViewSwitcher rightview = (ViewSwitcher) editable.findViewById(R.id.listview_item_editable_rightviewswitcher);
                    if (checked) {
                        rightview.setDisplayedChild(1);
                        break;
                    }
                    rightview.setDisplayedChild(0);
                    break;
                }
            default:
                break;
        }
    }

    public ListViewItemEditable(Context context) {
        super(context);
    }

    public ListViewItemEditable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).setOnCheckedChangeListener(new ListViewItemCheckListener(this));
        ((CheckBox) findViewById(R.id.listview_item_editable_remove)).setOnCheckedChangeListener(new ListViewItemCheckListenerAlt(this));
        // The constructors inflate nothing, so the row must come from a layout that already
        // contains both checkboxes, or the casts above act on null.
        super.onFinishInflate();
    }

    public final void updateMode(ItemViewMode mode, boolean selected) {
        // Stored before the layout is updated, because isChecked() below reads mode to choose the
        // checkbox.
        this.mode = mode;
        this.selected = selected;
        ViewSwitcher leftview = (ViewSwitcher) findViewById(R.id.listview_item_editable_leftviewswitcher);
        ViewSwitcher rightview = (ViewSwitcher) findViewById(R.id.listview_item_editable_rightviewswitcher);
        View title = findViewById(R.id.listview_item_editable_title);
        View arrow = findViewById(R.id.listview_item_editable_arrow);
        LayoutParams params = (LayoutParams) title.getLayoutParams();
        switch (mode) {
            // Both switchers are hidden and the title is aligned to the parent's end; the arrow's
            // visibility is left unchanged.
            case normal:
                leftview.setVisibility(View.GONE);
                rightview.setVisibility(View.GONE);
                params.addRule(RtlUtils.getAlignParentEndRule());
                this.updateViewLayout(title, params);
                break;
            case edit:
                // A selected row in edit mode places the title between the two switchers and
                // clears the end alignment by adding that rule with anchor 0. The right switcher
                // shows child 1 if the remove checkbox is already checked.
                if (selected) {
                    leftview.setVisibility(View.VISIBLE);
                    leftview.setDisplayedChild(0);
                    rightview.setVisibility(View.VISIBLE);
                    rightview.setDisplayedChild(isChecked() ? 1 : 0);
                    arrow.setVisibility(View.VISIBLE);
                    params.addRule(RtlUtils.getSecondIndex(), R.id.listview_item_editable_leftviewswitcher);
                    params.addRule(RtlUtils.getFirstIndex(), R.id.listview_item_editable_rightviewswitcher);
                    params.addRule(RtlUtils.getAlignParentEndRule(), 0);
                } else {
                    leftview.setVisibility(View.GONE);
                    rightview.setVisibility(View.GONE);
                    params.addRule(RtlUtils.getAlignParentEndRule());
                    params.addRule(RtlUtils.getAlignParentStartRule());
                }
                this.updateViewLayout(title, params);
                break;
            // This branch and create_new do the same thing: the left switcher shows child 1, the
            // right switcher is visible only while the main checkbox is checked, and the arrow is
            // hidden. Both change the title's params object in place without calling
            // updateViewLayout.
            case create_edit:
                leftview.setVisibility(View.VISIBLE);
                leftview.setDisplayedChild(1);
                rightview.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
                rightview.setDisplayedChild(0);
                arrow.setVisibility(View.GONE);
                params.addRule(RtlUtils.getSecondIndex(), R.id.listview_item_editable_leftviewswitcher);
                params.addRule(RtlUtils.getFirstIndex(), R.id.listview_item_editable_rightviewswitcher);
                params.addRule(RtlUtils.getAlignParentEndRule(), 0);
                break;
            case create_new:
                leftview.setVisibility(View.VISIBLE);
                leftview.setDisplayedChild(1);
                rightview.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
                rightview.setDisplayedChild(0);
                arrow.setVisibility(View.GONE);
                params.addRule(RtlUtils.getSecondIndex(), R.id.listview_item_editable_leftviewswitcher);
                params.addRule(RtlUtils.getFirstIndex(), R.id.listview_item_editable_rightviewswitcher);
                params.addRule(RtlUtils.getAlignParentEndRule(), 0);
                break;
            default:
                break;
        }
    }

    public final void setChecked(boolean checked) {
        // Routes to the same checkbox that isChecked reads for each mode, so a value set here is
        // read back unchanged.
        switch (mode) {
            case edit:
                ((CheckBox) findViewById(R.id.listview_item_editable_remove)).setChecked(checked);
                break;
            case create_edit:
                ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).setChecked(checked);
                break;
            case create_new:
                ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).setChecked(checked);
                break;
            default:
                break;
        }
    }

    public final boolean isChecked() {
        switch (mode) {
            case edit:
                return ((CheckBox) findViewById(R.id.listview_item_editable_remove)).isChecked();
            case create_edit:
                return ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).isChecked();
            case create_new:
                return ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).isChecked();
            default:
                return false;
        }
    }

    @Override
    public void setEnabled( boolean enabled ) {
        // Enabled rows get a black title and disabled rows a grey one; the state itself is then
        // passed on to RelativeLayout.
        if (enabled) {
            ((TextView) findViewById(R.id.listview_item_editable_title)).setTextColor(Color.parseColor("#000000"));
        } else {
            ((TextView) findViewById(R.id.listview_item_editable_title)).setTextColor(Color.parseColor("#a9a9a9"));
        }
        super.setEnabled(enabled);
    }

    public final boolean isItemSelected() {
        return selected;
    }
}
