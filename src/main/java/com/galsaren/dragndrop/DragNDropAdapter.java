/*
 * Backs an editable list with the filtered children of one Catalog, and reorders that same list in
 * place as items are checked, moved or removed. Rows are inflated anew on each getView and tagged
 * with their item. Taps on a row's controls come back to onClick, which updates the selections
 * list and moves checked items into a block at the front. The mode decides which controls act,
 * which rows are enabled, and where changes go. In edit mode moves and removals are sent to the
 * first ServiceListManager from HandlerRegistry; in create_edit the selections are copied into
 * currentServiceList. saveState and restoreState carry the selections and the current list through
 * a Bundle.
 */
package com.galsaren.dragndrop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.ServiceListManager;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui2.popups.ServiceListPopup;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;
import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;
import com.lormeno.twintv.vini.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DragNDropAdapter extends EntityAdapter implements android.view.View.OnClickListener, ItemMoveListener, ItemRemoveListener
{
    /**
     * Current display mode; setMode clears the selections whenever it really changes, and getView
     * tolerates null here.
     */
    private ItemViewMode mode;
    /**
     * Row drawn as pressed; -1 matches no position, so no row is highlighted.
     */
    private int highlightedPosition;
    /**
     * Its filtered-children list is both what is shown and what every move, check and removal
     * rearranges.
     */
    private Catalog serviceList;
    /**
     * List being built in the create modes; it receives the selections through setChildren.
     */
    private Catalog currentServiceList;
    /**
     * Checked items; setSelections and setCurrentServiceList replace this reference with the list
     * they receive instead of copying into it.
     */
    private List selections;
    private LayoutInflater inflater;
    /**
     * One-element arrays; getView only reads index 0.
     */
    private int layoutIds[];
    private int titleIds[];
    private ItemRemoveListener removeListener;
    private android.view.View.OnClickListener clickListener;
    private Drawable itemBackground;
    private Context context;

    public DragNDropAdapter(final Context context, Catalog catalog, android.view.View.OnClickListener onclicklistener)
    {
        mode = ItemViewMode.normal;
        highlightedPosition = -1;
        int[] _tmp = new int[1];
        _tmp[0] = R.layout.listview_item_editable;
        layoutIds = _tmp;
        int[] _tmp1 = new int[1];
        _tmp1[0] = R.id.listview_item_editable_title;
        titleIds = _tmp1;
        inflater = LayoutInflater.from(context);
        serviceList = catalog;
        selections = new ArrayList();
        clickListener = onclicklistener;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return serviceList.getFilteredChildren().size();
    }

    @Override
    public Object getItem(int i)
    {
        return (Item)serviceList.getFilteredChildren().get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is just the position, so an item's id changes when it moves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        // The recycled view is ignored, so every row gets its listeners and tags set up again.
        view = inflater.inflate(layoutIds[0], null);
        if(itemBackground == null)
        {
            itemBackground = view.getBackground();
        }
        ViewHolder viewholder = new ViewHolder();
        viewholder.title = (TextView)view.findViewById(titleIds[0]);
        // The holder goes under the title id and the item under the checkbox id (at 105); onClick
        // reads the item back from that tag.
        view.setTag(R.id.listview_item_editable_title, viewholder);
        view.findViewById(R.id.listview_item_editable_remove).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.listview_item_editable_delete)).setText(Application.getString(UiString.genDelete));
        ((TextView)view.findViewById(R.id.listview_item_editable_delete)).setOnClickListener(this);
        view.findViewById(R.id.listview_item_editable_checkbox).setOnClickListener(this);
        // In the create modes a title tap goes to onClick, which clicks the checkbox; otherwise it
        // goes to the outside listener.
        if(mode != null && (mode.equals(ItemViewMode.create_edit) || mode.equals(ItemViewMode.create_new)))
        {
            view.findViewById(R.id.listview_item_editable_title).setOnClickListener(this);
        } else
        {
            view.findViewById(R.id.listview_item_editable_title).setOnClickListener(clickListener);
        }
        view.findViewById(R.id.listview_item_editable_arrow).setOnClickListener(clickListener);
        view.setTag(R.id.listview_item_editable_checkbox, serviceList.getFilteredChildren().get(i));
        // Subscriber service lists and channels are flagged for the item view
        boolean flag = false;
        // Because of short-circuit evaluation, the Catalog cast and URI lookup run only for items
        // with a non-null URL; items without one fall through to the Channel check.
        if(((Item)serviceList.getFilteredChildren().get(i)).getUrl() != null && "subscriber".equals(((Catalog)serviceList.getFilteredChildren().get(i)).getUri().getQueryParams().get("type")))
        {
            flag = true;
        } else
        if(serviceList.getFilteredChildren().get(i) instanceof Channel)
        {
            flag = true;
        }
        ((ListViewItemEditable)view).updateMode(mode, flag);
        ((ListViewItemEditable)view).setChecked(selections.contains(serviceList.getFilteredChildren().get(i)));
        // In the create modes an unchecked row is disabled; for example, in create_new a row whose
        // item is not in selections gets setEnabled(false).
        if((mode == ItemViewMode.create_edit || mode == ItemViewMode.create_new) && !((ListViewItemEditable)view).isChecked())
        {
            ((ListViewItemEditable)view).setEnabled(false);
        } else
        {
            ((ListViewItemEditable)view).setEnabled(true);
        }
        if(mode == ItemViewMode.normal || mode == ItemViewMode.edit)
        {
            ((TextView)view.findViewById(R.id.listview_item_editable_title)).setEllipsize(android.text.TextUtils.TruncateAt.END);
        } else
        {
            ((TextView)view.findViewById(R.id.listview_item_editable_title)).setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
        }
        viewholder.title.setText(((Item)serviceList.getFilteredChildren().get(i)).getTitle());
        // Only the row equal to highlightedPosition shows as pressed.
        ServiceListPopup.setPressedState(view, highlightedPosition == i);
        return view;
    }

    /**
     * onClick sends delete taps to this listener, not straight to removeItem, so it has to be set
     * before a delete tap.
     */
    public final void setRemoveListener(ItemRemoveListener itemremovelistener)
    {
        removeListener = itemremovelistener;
    }

    @Override
    public final void removeItem(int i)
    {
        // A negative index, such as the -1 that indexOf gives for an unknown item, returns without
        // changes.
        if(i < 0 || i > serviceList.getFilteredChildren().size())
        {
            return;
        }
        Catalog catalog = (Catalog)serviceList.getFilteredChildren().get(i);
        serviceList.getFilteredChildren().remove(i);
        notifyDataSetChanged();
        // In edit mode the removal is also sent to the first service list manager.
        if(mode == ItemViewMode.edit)
        {
            ServiceListManager servicelistmanager = HandlerRegistry.getInstance().getServiceListInterfaces()[0];
            servicelistmanager.deleteServiceList(catalog);
            int k = HandlerRegistry.getInstance().getPersistentStorageInterfaces().length;
            int j = 0;
            while(j < k)
            {
                // The deleted list was active: fall back to the first available list
                if(catalog.getId().equals(servicelistmanager.getActiveServiceList()))
                {
                    // The first item that the first content interface returns for an empty
                    // reference becomes the new active list.
                    ContentReference contentreference = new ContentReference("");
                    Catalog catalog1 = (Catalog)HandlerRegistry.getInstance().getContentInterfaces(contentreference)[0].getItems(contentreference).get(0);
                    servicelistmanager.setActiveServiceList(catalog1);
                }
                j++;
            }
        }
    }

    @Override
    public final void moveItem(int i, int j)
    {
        // Moves the item at i to j by removing it and inserting it at j; for example, [A,B,C,D]
        // with (0,2) becomes [B,C,D], then [B,C,A,D].
        if(i == j)
        {
            return;
        }
        Catalog catalog = (Catalog)serviceList.getFilteredChildren().get(i);
        if(i > j)
        {
            if(j > 0)
            {
                serviceList.getFilteredChildren().get(j - 1);
            } else
            {
                serviceList.getFilteredChildren().get(0);
            }
        } else
        {
            serviceList.getFilteredChildren().get(j);
        }
        serviceList.getFilteredChildren().remove(i);
        serviceList.getFilteredChildren().add(j, catalog);
        // Selections are only rearranged when i is inside the selected block. The reinsertion is
        // capped at its size, so with selections [A,B] a call (1,3) removes B and inserts it at
        // min(3,1)=1.
        if(i < selections.size())
        {
            selections.remove(i);
            selections.add(Math.min(j, selections.size()), catalog);
        }
        if(mode == ItemViewMode.create_edit)
        {
            currentServiceList.setChildren(selections);
        } else
        if(mode == ItemViewMode.edit)
        {
            // Only subscriber service lists are sent with the new order
            Catalog catalog2 = new Catalog(serviceList);
            // Removing through the iterator lets entries be dropped while iterating without a
            // ConcurrentModificationException.
            Iterator channelsIter = catalog2.getFilteredChildren().iterator();     
            while (channelsIter.hasNext()) {
              Item entity = (Item) channelsIter.next();
              if(entity.getUrl() != null && "subscriber".equals(((Catalog) entity).getUri().getQueryParams().get("type"))) {}
              else channelsIter.remove();
            }
            ServiceListManager servicelistmanager = HandlerRegistry.getInstance().getServiceListInterfaces()[0];
            servicelistmanager.updateServiceListsOrder(catalog2);
        }
    }

    /**
     * Selections survive only when the same mode is set again; the list is refreshed either way.
     */
    public final void setMode(ItemViewMode itemviewmode)
    {
        if(mode != itemviewmode)
        {
            selections.clear();
        }
        mode = itemviewmode;
        notifyDataSetChanged();
    }

    /**
     * Same lookup as getItem, typed as Item for the EntityAdapter base.
     */
    @Override
    protected final Item getEntityAt(int i)
    {
        return (Item)serviceList.getFilteredChildren().get(i);
    }

    @Override
    public void onClick(View v){
        new StringBuilder("SELECTIONS Onclick: ").append(v.getId());
        // Each control is matched by its view id; the row is the clicked view's grandparent, which
        // carries the item tag set in getView.
        switch(v.getId())
        {
        case R.id.listview_item_editable_delete:
            View view = (View)v.getParent().getParent();
            // If the item is no longer in the list, indexOf gives -1 and removeItem ignores it.
            removeListener.removeItem(serviceList.getFilteredChildren().indexOf(view.getTag(R.id.listview_item_editable_checkbox)));
            break;

        // Only toggles membership in selections, with no reordering and no refresh.
        case R.id.listview_item_editable_remove:
            View view1 = (View)v.getParent().getParent();
            Item item = (Item)view1.getTag(R.id.listview_item_editable_checkbox);
            if(((CheckBox)v).isChecked())
            {
                selections.add(item);
            } else
            {
                selections.remove(item);
            }
            break;

        case R.id.listview_item_editable_checkbox:
            View view2 = (View)v.getParent().getParent();
            Item checkedItem = (Item)view2.getTag(R.id.listview_item_editable_checkbox);
            if(((CheckBox)v).isChecked())
            {
                // Move the checked item to the end of the selected block
                int j = serviceList.getFilteredChildren().indexOf(checkedItem);
                // The checked item is reinserted just past the current block; for example, with
                // two selected and the item at 5, it goes to index 2 and selections grows to 3.
                int k = selections.size();
                Catalog catalog2 = (Catalog)serviceList.getFilteredChildren().get(j);
                serviceList.getFilteredChildren().remove(j);
                serviceList.getFilteredChildren().add(k, catalog2);
                selections.add(catalog2);
                notifyDataSetChanged();
                if(mode == ItemViewMode.create_edit)
                {
                    currentServiceList.setChildren(selections);
                }
            } else
            {
                // The target is found before the removal, so it is based on indices that still
                // include this item.
                int i = serviceList.getFilteredChildren().indexOf(checkedItem);
                int l = findTargetPosition(checkedItem);
                Catalog catalog1 = (Catalog)serviceList.getFilteredChildren().get(i);
                serviceList.getFilteredChildren().remove(i);
                serviceList.getFilteredChildren().add(l, catalog1);
                selections.remove(catalog1);
                notifyDataSetChanged();
                if(mode == ItemViewMode.create_edit)
                {
                    currentServiceList.setChildren(selections);
                }
            }
            break;
        case R.id.listview_item_editable_title:
            // Clicking the checkbox runs the checkbox case above; control then falls through to
            // the default break.
            CheckBox box =(CheckBox) ((ViewGroup)v.getParent()).findViewById(R.id.listview_item_editable_checkbox);
            box.performClick();
        default:
            break;
        }
    }

    // Position among the unselected items where an unchecked item goes back to
    private int findTargetPosition(Item item){
        // The scan starts at selections.size(), which still counts this item. It returns one less
        // than the first later item that compares >= to it, because removing the item shifts that
        // one left. If that item is at 3, the result is 2, just before it.
        for(int i = selections.size(); i < serviceList.getFilteredChildren().size(); i++)
        {
            if(((Item)serviceList.getFilteredChildren().get(i)).compareTo(item) >= 0)
            {
                return i - 1;
            }
        }
        // With no such item the result is the last index, which is the end of the list once the
        // item is removed.
        return serviceList.getFilteredChildren().size() - 1;
    }

    public final Bundle saveState(Bundle bundle){
        // The cast needs the runtime list to be Serializable, as the constructor's ArrayList is.
        bundle.putSerializable("DNDADAPTER_SELECTIONS", (Serializable)selections);
        bundle.putSerializable("DNDADAPTER_CURRENTSERVICELIST", currentServiceList);
        return bundle;
    }

    public final void restoreState(Bundle bundle){
        // Expects a Bundle filled by saveState. The selections are restored first; a non-null
        // current list then replaces them with its own children.
        setSelections((ArrayList) bundle.getSerializable("DNDADAPTER_SELECTIONS"));
        setCurrentServiceList((Catalog)bundle.getSerializable("DNDADAPTER_CURRENTSERVICELIST"));
    }

    public final void setCurrentServiceList(Catalog catalog){
        currentServiceList = catalog;
        // With null, only the reference is cleared and the selections stay as they are.
        if(currentServiceList == null)
        {
            return;
        }
        selections = currentServiceList.getFilteredChildren();
        // Moves each child j to position j, so the front of the list matches its order. For
        // example, [A,B,C] with children [C,A] becomes [C,A,B]. Every child must be in
        // serviceList, or get(-1) throws.
        for(int j = 0; j < selections.size(); j++)
        {
            int k = serviceList.getFilteredChildren().indexOf(selections.get(j));
            Catalog catalog3 = (Catalog)serviceList.getFilteredChildren().get(k);
            serviceList.getFilteredChildren().remove(k);
            serviceList.getFilteredChildren().add(j, catalog3);
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    public final Catalog getCurrentServiceList()
    {
        return currentServiceList;
    }

    public final List getSelections()
    {
        // Returns the live list, not a snapshot.
        return selections;
    }

    public final void setSelections(List selection){
        selections = selection;
        Item item;
        // Takes every selected item out, then puts them all back at the front in selection order;
        // [A,B,C,D] with [C,A] becomes [B,D], then [C,A,B,D].
        for(Iterator<Item> iterator = selections.iterator(); iterator.hasNext(); serviceList.getFilteredChildren().remove(item)){
            item = iterator.next();
        }
        serviceList.getFilteredChildren().addAll(0, selections);
        notifyDataSetChanged();
    }

    public final void setHighlightedPosition(int i)
    {
       // There is no refresh; the change shows on the next getView.
       highlightedPosition = i;
    }

    public final int getPositionOf(Item item)
    {
        // Gives -1 if the item is not among the filtered children.
        return serviceList.getFilteredChildren().indexOf(item);
    }
}
