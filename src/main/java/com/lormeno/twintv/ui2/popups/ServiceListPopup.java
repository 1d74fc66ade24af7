/*
 * Shows a popup for choosing, creating, editing and deleting service lists, which are catalogs of
 * channels, inside a drag-and-drop list view. The adapter is replaced whenever the ItemViewMode
 * changes. setState is the hub: it records the previous mode, installs an EditableListAdapter over
 * either the service lists (normal, edit) or the sorted full channel list (create_edit,
 * create_new), relabels the two buttons and refreshes the top-right button through handleClose.
 * onClick and onBackPressed drive the mode changes. Confirmed changes go through
 * commitServiceList, which logs the action, mirrors it into serviceLists through applyChange and
 * tells the registered ItemCallback listeners which list to select. The static fields hold the
 * tablet position and button backgrounds, so every popup in the process shares them.
 */
package com.lormeno.twintv.ui2.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaren.dragndrop.DragNDropAdapter;
import com.galsaren.dragndrop.DragNDropListView;
import com.galsaren.dragndrop.ItemMoveListener;
import com.galsaren.dragndrop.ItemRemoveListener;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.ServiceListManager;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWEditText;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;
import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks on its own two buttons and on the arrow and title views of list rows, dispatching
 * by view id in onClick.
 */
public final class ServiceListPopup extends PopupDialog2 implements
     View.OnClickListener
{
   /**
    * These start at -1 and keep the last position that show() computed, across popup instances,
    * because they are static.
    */
   private static int popupX = -1;
   private static int popupY = -1;
   /**
    * previousState is the mode that onBackPressed returns to when leaving create_edit or
    * create_new.
    */
   ItemViewMode state = ItemViewMode.normal;
   ItemViewMode previousState = ItemViewMode.normal;
   /**
    * Built in the constructor as a parent over the operator and subscriber catalogs; later code
    * treats its filtered children as the individual service lists.
    */
   Catalog serviceLists;
   /**
    * A snapshot of all channels taken at construction, sorted in place and shown in the two create
    * modes.
    */
   private Catalog channelList;
   DragNDropListView dragListView;
   private ItemMoveListener dragListener = new DragMoveListener(this);
   private ItemRemoveListener dropListener = new DragRemoveListener(this);
   private Context ownerContext;
   /**
    * Registered with the list view in onStart together with the two listeners above.
    */
   public final com.galsaren.dragndrop.a listListener = new DragStateListener(this);
   /**
    * Set only by the constructor, and only when keepPosition was true; it makes show() recompute
    * the tablet position from the service list button.
    */
   private boolean reopened;
   /**
    * The active list id last known to this popup; commitServiceList and syncActiveServiceList
    * compare against it to decide whether listeners must be told.
    */
   private String activeServiceList;
   /**
    * Holds ItemCallback instances; it stays null until addChangeListener is first called.
    */
   private List changeListeners;
   /**
    * Static, so only one original background is remembered at a time; pressing a second view
    * before releasing the first overwrites it.
    */
   private static Drawable savedBackground;
   private static Drawable pressedBackground;
   /**
    * Read and cleared by the constructor, so it affects only the next popup constructed; show()
    * also reads it to choose where to place the popup.
    */
   private static boolean keepPosition;

   /**
    * Loads the layout, builds the service list catalogs, takes the channel snapshot and shows or
    * hides the page's service list button; the context is cast to Activity, so it must be one.
    */
   public ServiceListPopup(final Context context)
   {
      // Tablets get the floating dialog theme; phones get the full theme, and show() stretches
      // them to full width.
      super(context, DisplayUtils.isTablet()
                  ? android.R.style.Theme_Dialog
                  : android.R.style.Theme);

      setCssName("css/popups/servicelistPopup.css");
      
      setPopupName("Servicelistmenu");
      setShowButtonName("Servicelistbutton");
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      setContentView(R.layout.d_servicelist_popup);
      
      setCanceledOnTouchOutside(true);
      if (serviceLists == null)
      {
         // One expandable catalog per query type, operator and subscriber, wrapped in a parent
         // whose expanded children are checked below to decide the button's visibility.
         final Catalog operatorLists = new Catalog(new ContentReference(
                     "zw:channelcatalogs?type=operator"));
         operatorLists.setExpandable(true);
         final Catalog subscriberLists = new Catalog(new ContentReference(
                     "zw:channelcatalogs?type=subscriber"));
         subscriberLists.setExpandable(true);
         final List l = new ArrayList(2);
         l.add(operatorLists);
         l.add(subscriberLists);
         serviceLists = new Catalog(l);
      }
      else
         serviceLists.reset();
      
      // Uses the first content loader registered for the channels reference; the new ArrayList
      // means that sorting in setState reorders this snapshot rather than the loader's list.
      final ContentReference channelref = new ContentReference("zw:channels");
      final List<Item> l = HandlerRegistry.getInstance().getContentInterfaces(channelref)[0]
            .getItems(channelref);
      channelList = new Catalog(new ArrayList(l));
      ownerContext = context;
      // keepPosition is consumed once: true becomes reopened for this instance and is then cleared
      // for later popups.
      if (keepPosition)
      {
         reopened = true;
      }
      keepPosition = false;
      // Recorded at construction so that later commits can tell when the active list has changed.
      activeServiceList = HandlerRegistry.getInstance().getServiceListInterfaces()[0]
            .getActiveServiceList();
      
      // Loaded once and then shared by setPressedState across all popups.
      if (pressedBackground == null)
      {
         pressedBackground = this.getContext().getResources()
               .getDrawable(android.R.drawable.list_selector_background);
      }
      
      // the service list button is hidden when there is a single operator list and no subscriber lists
      boolean addedOperator = false;
      // addedSubscriber starts true and is cleared by any subscriber-type catalog, whatever its
      // size. For example, one operator list and no subscriber catalog hides the button, while two
      // operator lists or any subscriber catalog keeps it visible.
      boolean addedSubscriber = true;
      // If there are no expanded children, addedOperator stays false and the button stays visible.
      if(serviceLists.getExpandedChildren() != null){
         for(final Item tmp : (List<Item>) serviceLists.getExpandedChildren()){
            if("operator".equals(((Catalog)tmp).getUri().getQueryParams().get("type"))){
               if(((Catalog)tmp).getFilteredChildren().size() == 1){
                  addedOperator = true;
               }
            }else if("subscriber".equals(((Catalog)tmp).getUri().getQueryParams().get("type"))){
               addedSubscriber = false;
            }
         }
      }
      // Visibility is set on the button's parent view, so its surrounding container is hidden or
      // shown along with it.
      if(addedOperator && addedSubscriber){
         ((View)((Activity)context).findViewById(R.id.page_servicelist).getParent()).setVisibility(View.GONE);
      }else{
         ((View)((Activity)context).findViewById(R.id.page_servicelist).getParent()).setVisibility(View.VISIBLE);
      }
   }
   
   @Override
   protected final void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }
   
   /**
    * Wires the buttons and list listeners and applies the phone or tablet framing; it then
    * reapplies the current mode so the list has an adapter and labels before styling.
    */
   @Override
   protected final void onStart()
   {
      // Panning keeps the popup's layout size fixed when the soft keyboard appears.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      
      ((TextView) findViewById(R.id.d_servicelist_button_topright)).setOnClickListener(this);
      ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setOnClickListener(this);
      
      dragListView = (DragNDropListView) findViewById(R.id.d_popover_list);
      
      final RelativeLayout mainContainer  = (RelativeLayout) findViewById(R.id.d_servicelist_container);
      final ListView list = dragListView;
      
      // The field is already typed as DragNDropListView, so this test is false only when
      // findViewById returned null.
      if (dragListView instanceof DragNDropListView)
      {
         dragListView.a(dragListener);
         dragListView.a(dropListener);
         dragListView.a(listListener);
      }
      // Tablets use the popover background drawable; phones get 8dp padding on the container and
      // 4dp side margins on the list, mirrored for right-to-left layouts.
      if (DisplayUtils.isTablet()){
         getWindow().setBackgroundDrawableResource(R.drawable.background_popover);
      }else{
         RtlUtils.setMirroredPadding(mainContainer, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
         
         RtlUtils.setMirroredMargins((ViewGroup.MarginLayoutParams) list.getLayoutParams(), DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4), 0); 
      }
      
      // Re-running setState with the current mode rebuilds the adapter, button labels and
      // top-right visibility; it needs dragListView, which was looked up above.
      setState(state);
      super.onStart();
      applyPopoverStyles();
   }
   
   /**
    * If the name dialog is open, dismiss it.
    */
   public final void dismissInputDialog()
   {
      if (inputDialog != null)
         if (inputDialog.dialog.isShowing())
         {
            inputDialog.dialog.dismiss();
         }
   }
   
   /**
    * Writes the popup's visibility, mode, title, the name dialog's visibility and text, and the
    * list's scroll position, then lets the adapter add its own state. It returns the bundle the
    * adapter hands back, whose keys onRestoreInstanceState reads.
    */
   public final Bundle saveInstanceState(Bundle savedInstanceState)
   {
      // This calls the overridden isShowing, so any mode other than normal counts as showing even
      // while the window is hidden.
      savedInstanceState.putBoolean("SERVICELISTPOPUP_ISSHOWING", isShowing());
      savedInstanceState.putSerializable("SERVICELISTPOPUP_STATE", state);
      savedInstanceState.putString("SERVICELISTPOPUP_TITLE", getTitle());
      savedInstanceState.putBoolean("SERVICELISTPOPUP_INPUTDIALOG_ISSHOWING", inputDialog != null && inputDialog.dialog.isShowing());
      // Text is saved only when it is non-empty; otherwise restoring passes null to showNameDialog
      // and the field opens empty.
      if (inputDialog != null && inputDialog.dialog.isShowing() && nameField != null && nameField.getText().length() > 0)
      {
         savedInstanceState.putString("SERVICELISTPOPUP_INPUTDIALOG_TEXT", nameField.getText().toString());
      }
      if (dragListView != null)
      {
         final DragNDropListView dndListView = dragListView;
         // The first visible index and that row's top offset together restore the exact scroll
         // position; with no child rows the offset is 0.
         final int index = dndListView.getFirstVisiblePosition();
         savedInstanceState.putInt("DNDLISTVIEW_INDEX", index);
         final View v = dndListView.getChildAt(0);
         final int top = v == null ? 0 : v.getTop();
         savedInstanceState.putInt("DNDLISTVIEW_TOP", top);
         final DragNDropAdapter dndAdapter = (DragNDropAdapter) dndListView.getAdapter();
         savedInstanceState = dndAdapter.saveState(savedInstanceState);
      }
      return savedInstanceState;
   }
   

   @Override
   public final void onRestoreInstanceState(final Bundle savedInstanceState)
   {
      // The title is restored after setState because the normal and edit branches of setState
      // overwrite it with the generic service list title.
      if (savedInstanceState.getBoolean("SERVICELISTPOPUP_ISSHOWING"))
      {
         state = (ItemViewMode)savedInstanceState.getSerializable("SERVICELISTPOPUP_STATE");
         showWithoutLogging();
         setState((ItemViewMode)savedInstanceState.getSerializable("SERVICELISTPOPUP_STATE"));
         setPopupTitle(savedInstanceState.getString("SERVICELISTPOPUP_TITLE"));
      }
      
      if (savedInstanceState.getBoolean("SERVICELISTPOPUP_INPUTDIALOG_ISSHOWING"))
      {
         showNameDialog(savedInstanceState.getString("SERVICELISTPOPUP_INPUTDIALOG_TEXT")) ;
      }
      
      // Scroll position is restored before the adapter's state, which acts on the adapter already
      // in place.
      if (dragListView != null)
      {
         final DragNDropListView dndListView = dragListView; 
         dndListView.setSelectionFromTop(savedInstanceState.getInt("DNDLISTVIEW_INDEX"), savedInstanceState.getInt("DNDLISTVIEW_TOP"));
         final DragNDropAdapter dndAdapter = (DragNDropAdapter) dndListView.getAdapter();
         dndAdapter.restoreState(savedInstanceState);
      }
   }
   
   // changeState: 1 = new, 2 = update, 3 = delete
   private void applyChange(final Catalog item, final int changeState)
   {
      switch (changeState)
      {
         case 3:
         {
            serviceLists.getFilteredChildren().remove(item);
            break;
         }
         case 2:
         {
            serviceLists.getFilteredChildren().set(serviceLists.getFilteredChildren().indexOf(item),
                        item);
            break;
         }
         case 1:
         {
            serviceLists.getFilteredChildren().add(item);
            break;
         }
      }
   }
   
   /**
    * In normal or edit mode, shows the top-right button only if some service list is
    * subscriber-type; otherwise it hides the button and, when setNormal is true, falls back to
    * normal. In the create modes the button is always visible.
    */
   void handleClose(final boolean setNormal)
   {
      if (state == ItemViewMode.normal
               || state == ItemViewMode.edit)
      {
         boolean foundUser = false;
         for (final Item item : (List<Item>) serviceLists.getFilteredChildren())
         {
            // Items with no URL or no query parameters are skipped before their type is read, so
            // they never count as subscriber lists.
            if(item.getUrl() == null)
            { continue; }
            if(((Catalog)item).getUri().getQueryParams() == null){
               continue;
            }
            if ("subscriber".equals(((Catalog)item).getUri().getQueryParams().get("type"))){
               foundUser = true;
               break;
            }
         }
         if (!foundUser)
         {
            findViewById(R.id.d_servicelist_button_topright).setVisibility(View.INVISIBLE);
            if(setNormal){
            setState(ItemViewMode.normal);
            }
         }
         else
         {
            findViewById(R.id.d_servicelist_button_topright).setVisibility(View.VISIBLE);
         }
      }
      else
      {
         findViewById(R.id.d_servicelist_button_topright).setVisibility(View.VISIBLE);
      }
   }
   
   /**
    * On tablets, places the window before showing it; on phones, forces full width with wrapped
    * height.
    */
   @Override
   public final void show()
   {
      final WindowManager.LayoutParams params = getWindow().getAttributes();
      if (DisplayUtils.isTablet()){
         // Tablets anchor at the top start corner. Outside create_new the popup sits at popupX and
         // popupY without dimming; create_new centres a box the size of the startover dimensions
         // and dims behind it.
         params.gravity = RtlUtils.getStartGravity() | Gravity.TOP;
         if (state != ItemViewMode.create_new)
         {
            if (reopened)
            {
               // When reopened, the position is recomputed from the service list button. With
               // keepPosition it goes just past the button's visible width, for example left edge
               // 100 plus width 80 gives x=180, and 10dp above its top; otherwise it goes at the
               // button's left edge, just below the title bar.
               final Rect r = new Rect();
               ((Activity)ownerContext).findViewById(R.id.page_servicelist).getLocalVisibleRect(r);
               final int[] arr = new int[2];
               ((Activity)ownerContext).findViewById(R.id.page_servicelist).getLocationOnScreen(arr);
               if(keepPosition){
                  popupX = r.width() + arr[0];
                  popupY = (arr[1] - DisplayUtils.dpToPx(10));
               }else{
                  popupX = arr[0];
                  popupY = ((Activity)ownerContext).findViewById(R.id.page_titlebar).getHeight();
               }              
            }
            params.y = popupY;
            params.x = popupX;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         }
         else
         {
            // Centring subtracts half the box from half the screen: on a 1280x800 screen with a
            // 400x300 box, x=640-200=440 and y=400-150=250.
            params.y = DisplayUtils.getScreenHeight() / 2
                        - (int) getContext().getResources().getDimension(R.dimen.startover_height)
                        / 2;
            params.x = DisplayUtils.getScreenWidth() / 2
                        - (int) getContext()
                                    .getResources()
                                    .getDimension(R.dimen.startover_width) / 2;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         }
                  
      }
      if (!DisplayUtils.isTablet()){
         getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
      }
      super.show();
   }
     
   /**
    * Hides the view and swaps in the shared pressed drawable, remembering the old background; the
    * release path restores that background and shows the view again.
    */
   public static void setPressedState(View p_view, boolean p_changeToPressed)
   {
      if(p_changeToPressed){
         p_view.setVisibility(View.INVISIBLE);
         savedBackground = p_view.getBackground();               
         // Padding is read first and reapplied afterwards because setting a background drawable
         // can replace the view's padding with the drawable's own.
         int paddingLeft = p_view.getPaddingLeft(); 
         int paddingTop = p_view.getPaddingTop();
         int paddingRight = p_view.getPaddingRight();
         int  paddingBottom = p_view.getPaddingBottom();
         p_view.setPressed(true);
         p_view.setBackgroundDrawable(pressedBackground);        
         RtlUtils.setMirroredPadding(p_view, paddingLeft, paddingTop, paddingRight, paddingBottom);
      }else{
         p_view.setVisibility(View.VISIBLE);
         p_view.setBackgroundDrawable(savedBackground);
      }
   }
   
   @Override
   public final void onClick(final View v)
   {
      switch (v.getId())
      {
         case R.id.listview_item_editable_arrow:
         {            
            // The row view is three parents above the arrow, and its catalog is stored as a tag
            // under the checkbox id; only selected rows open for editing.
            final Catalog item = (Catalog) ((View) v.getParent()
                        .getParent().getParent())
                        .getTag(R.id.listview_item_editable_checkbox);
            if (((ListViewItemEditable) v.getParent()
                        .getParent().getParent()).isItemSelected())
            {
               setPopupTitle(item.getTitle().toString());
               setState(ItemViewMode.create_edit);
               // The list view is given a new Catalog built from the row's item, and that object
               // is what Done later saves.
               dragListView.a(new Catalog(item));
            }           
            break;
         }
         case R.id.listview_item_editable_title:
         {
            // The title's row is its direct parent, which carries the same catalog tag as the
            // arrow's row.
            final Catalog item = (Catalog) ((View) v.getParent())
                                       .getTag(R.id.listview_item_editable_checkbox);
            switch (state)
            {
               // In normal mode a tap activates the list, logs it as a selection with code 4,
               // notifies listeners and closes with a content trigger pending; taps in the other
               // modes do nothing.
               case normal:
                  // select:
                  HandlerRegistry.getInstance()
                              .getServiceListInterfaces()[0].setActiveServiceList(item);
                  commitServiceList(item, null, 4);             
                  setPendingAction(new Trigger(TriggerType.content, item));
                  dismiss();
                  break;
               case edit:
               case create_edit:
               case create_new:
            }
            break;
         }
         case R.id.d_servicelist_button_bottom:
         {
            // The name dialog starts with the edited list's title in create_edit, the popup title
            // in create_new, and empty (null) in normal or edit.
            String serviceListTitle = null;
            if (state == ItemViewMode.create_edit)
            {
               serviceListTitle = getCurrentServiceList().getTitle().toString();
            }
            else if (state == ItemViewMode.create_new)
            {
               serviceListTitle = getTitle();
            }
            showNameDialog(serviceListTitle);

            // Mode, current list and selections are captured before dismiss because dismiss resets
            // to normal and replaces the adapter; they are then reapplied so the popup keeps its
            // mode and checked channels while the dialog is open.
            final ItemViewMode aState = state;
            final Catalog aServiceList = getCurrentServiceList();
            
            @SuppressWarnings("unchecked")
            final List<Channel> selectedChannels = ((DragNDropAdapter) dragListView.getAdapter())
                  .getSelections();
            dismiss();
            setState(aState);
            if (aServiceList != null)
            {
               dragListView.a(aServiceList);
            }
            if (selectedChannels != null)
            {
               ((DragNDropAdapter) dragListView.getAdapter())
                     .setSelections(selectedChannels);
            }
            break;
         }
         case R.id.d_servicelist_button_topright:
         {
            switch (state)
            {
               // Edit and normal toggle between each other and swap the top-right label; the two
               // create modes save.
               case edit:
                  // Leaving edit resets the catalog before setState rebuilds the adapter from it.
                  serviceLists.reset();
                  setState(ItemViewMode.normal);
                  ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application
                              .getString(UiString.genEdit));
                  break;
               case normal:
                  setState(ItemViewMode.edit);
                  ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application
                              .getString(UiString.genDone));
                  break;
               case create_edit:
               {
                  final Catalog serviceList = ((DragNDropAdapter) dragListView.getAdapter())
                              .getCurrentServiceList();
                  serviceList.getTitle();
                  // Saving requires at least one channel; otherwise hasChannels shows a notice and
                  // the mode stays unchanged.
                  if (hasChannels(serviceList.getFilteredChildren()))
                  {
                     setState(ItemViewMode.edit);
                     // fetch the stored version before updating, to log the differences
                     final ContentReference ref = new ContentReference(
                           "zw:channelcatalogs/"
                                       + serviceList.getId());
                     // The stored version comes from the first loader that returns any item,
                     // before updateServiceList runs. If no loader returns one, oldSL stays null
                     // and commitServiceList logs no per-channel differences.
                     final ContentLoader[] cis = HandlerRegistry.getInstance()
                           .getContentInterfaces(ref);
                     Catalog oldSL = null;
                     for (final ContentLoader ci : cis)
                     {
                        final List<Item> l = ci.getItems(ref);
                        if (l.size() > 0)
                        {
                           oldSL = (Catalog) l.get(0);
                           break;
                        }                            
                     }
                     HandlerRegistry.getInstance()
                                 .getServiceListInterfaces()[0].updateServiceList(serviceList);
                     
                     ((TextView) findViewById(R.id.d_servicelist_button_topright))
                                 .setText(Application
                                             .getString(UiString.genDone));
                     commitServiceList(serviceList, oldSL, 2);
                  }
                  break;
               }
               case create_new:
               {
                  // Sized from the selection count so the copy below needs no resizing.
                  final List<Channel> channels = new ArrayList<Channel>(
                              ((DragNDropAdapter) dragListView.getAdapter())
                                          .getSelections().size());
                  getTitle();
                  if (hasChannels(((DragNDropAdapter) dragListView.getAdapter())
                              .getSelections()))
                  {
                     // new serviceList
                     for (final Item c : (List<Item>) ((DragNDropAdapter) dragListView.getAdapter())
                                 .getSelections())
                     {
                        channels.add((Channel) c);
                     }
                     // The popup title becomes the new list's name, and the selected channels
                     // become its members.
                     final Catalog newServiceList = HandlerRegistry
                                 .getInstance().getServiceListInterfaces()[0]
                                 .createServiceList(getTitle(), channels);                     
                     setPendingAction(new Trigger(TriggerType.ui, "Donebutton"));
                     setState(ItemViewMode.normal);
                     // The new list is activated before the commit, because commitServiceList with
                     // code 1 reads the controller's active id rather than resolving one.
                     HandlerRegistry
                                 .getInstance().getServiceListInterfaces()[0]
                                 .setActiveServiceList(newServiceList);
                     commitServiceList(newServiceList, null, 1);
                     // handleClose(false) refreshes the top-right button now that a subscriber
                     // list may exist, without changing the mode again.
                     handleClose(false);
                     dismiss();
                  }
                  break;
               }
            }
            break;
         }
      }
   }
   
   /**
    * Create an information to the user that the new, changed or selected channel can not be saved because the
    * serviceList is empty.
    * @return boolean indicating if the user can continue with the save or not.
    */
   private boolean hasChannels(final List selections)
   {
      // The notice comes from the profile's system message when one is defined, otherwise from the
      // built-in title and description strings; it is shown on the owner context, not inside this
      // popup.
      if (selections.size() == 0)
      {
         SystemMessage sm = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_servicelistCreateNoChannel);
         if(sm == null){
            sm = new SystemMessage(Application.getString(UiString.popupSerlistOneChannelTitle), Application.getString(UiString.popupSerlistOneChannelDesc), null);
         }
         final PopupDialog dialog = new PopupDialog(new AlertDialog.Builder(ownerContext)
                     .setTitle(sm.getTitle()).setMessage(sm.getBody())
                     .setPositiveButton(Application.getString(UiString.genOk),
                                 new DismissClickListener(this))
                     .setIcon(R.drawable.icon).create());
         dialog.show(false);
         return false;
      }
      else
      {
         return true;
      }
   }
   
   /**
    * inputDialog stays referenced after it closes, so callers also check its inner dialog's
    * isShowing before treating it as open.
    */
   PopupDialog inputDialog;
   EditText nameField;
   String initialName;

   /**
    * Builds a single-line name field limited to 20 characters, sets a pending UI trigger according
    * to the mode, and shows it in an AlertDialog with Continue and Cancel buttons.
    */
   private void showNameDialog(final String name)
   {
      initialName = name;
      nameField = new ZWEditText(getContext());
      if (name != null)
      {
         nameField.setText(name);
      }
      
      final RelativeLayout layout = new RelativeLayout(getContext());
      layout.addView(nameField);
      
      final android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
               RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      RtlUtils.setMirroredMargins(params, DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
    
      nameField.setLayoutParams(params);
      nameField.setSingleLine(true);
      nameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
      // Normal and edit tag the action as creating a new list; both create modes tag it as
      // renaming.
      switch (state)
      {
         case normal:
         case edit:
            setPendingAction(new Trigger(TriggerType.ui, "Createnewservicelistbutton"));
            break;
         case create_edit:
            setPendingAction(new Trigger(TriggerType.ui, "Changeservicelistnamebutton"));
            break;
         case create_new:
            setPendingAction(new Trigger(TriggerType.ui, "Changeservicelistnamebutton"));
            break;
      }
      // Places the caret after any prefilled name.
      nameField.setSelection(nameField.getText().length());
      
      final AlertDialog dialog = new AlertDialog.Builder(getContext())
                  .setTitle(Application.getString(UiString.servicelistNameOf))
                  .setView(layout)                 
                  .setPositiveButton(Application.getString(UiString.genContinue), null)
                  .setNegativeButton(Application.getString(UiString.genCancel),
                              new CancelClickListener(this))
                  .create();
      
      // Wrapped so that dismissInputDialog and saveInstanceState can reach the inner AlertDialog
      // through the field.
      inputDialog = new PopupDialog(dialog);
      nameField.addTextChangedListener(new ButtonEnableWatcher(this));
      inputDialog.dialog.setOnShowListener(new DialogShowListener(this));
      
      inputDialog.dialog.setOnKeyListener(new BackKeyListener(this));
      
      nameField.setOnFocusChangeListener(new FocusSoftInputListener(this));
      
      inputDialog.show(false);
   }
   
   void setPopupTitle(final String text)
   {
      ((TextView) this.findViewById(R.id.d_popover_title)).setText(text);
   }
   
   /**
    * Reads the title view; in create_new its text is the name passed to createServiceList.
    */
   final String getTitle()
   {
      return ((TextView) findViewById(R.id.d_popover_title)).getText().toString();
   }
   
   /**
    * Returns the adapter's current list only in the create modes, and null if there is no adapter;
    * other modes log an error with a stack trace and return null.
    */
   final Catalog getCurrentServiceList()
   {
      if (state == ItemViewMode.create_edit
                  || state == ItemViewMode.create_new)
      {
         if (dragListView.getAdapter() != null)
         {
            return ((DragNDropAdapter) dragListView.getAdapter()).getCurrentServiceList();
         }
      }
      else
      {
         new Exception().printStackTrace();
         Log.e("TWINTV", "You should not call getCurrentServiceList() in this state: "
                     + "[" + state.name() + "]");
      }
      return null;
   }
   
   /**
    * Switches mode, installs the matching adapter and labels, passes the mode to the list view,
    * and in the create modes passes the list being edited back in.
    */
   private void setState(final ItemViewMode newState)
   {
      new StringBuilder().append("ServiceListPopup.setstate: ").append(" previous: ")
                  .append(previousState.name()).append(" newState: ")
                  .append(newState.name());
      previousState = state;
      state = newState;
      // Called after state changes but before the adapter is replaced, so in the create modes it
      // reads the list from the old adapter; that list is handed to the new one below.
      final Catalog currentServiceList = getCurrentServiceList();
      switch (newState)
      {
         case edit:
         {
            // Normal and edit both show the service lists through a new Catalog over the filtered
            // children, and both reset the title; they differ only in the top-right label.
            dragListView.setAdapter(new EditableListAdapter(this, getContext(), new Catalog(
                        serviceLists.getFilteredChildren()), this));
            
            ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application
                        .getString(UiString.genDone));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setText(Application
                        .getString(UiString.servicelistCreate));
            setPopupTitle(Application.getString(UiString.servicelistTitle));
            break;
         }
         case normal:
         {
            dragListView.setAdapter(new EditableListAdapter(this, getContext(), new Catalog(
                        serviceLists.getFilteredChildren()), this));
            
            ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application
                        .getString(UiString.genEdit));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setText(Application
                        .getString(UiString.servicelistCreate));
            setPopupTitle(Application.getString(UiString.servicelistTitle));
            break;
         }
         case create_edit:
         {
            // The create modes sort the shared channel snapshot in place and show every channel.
            // The bottom button becomes rename, and the title is left as the caller set it.
            Collections.sort(channelList.getFilteredChildren());
            dragListView.setAdapter(new EditableListAdapter(this, getContext(), channelList, this));
            ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application
                        .getString(UiString.genDone));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setText(Application
                        .getString(UiString.servicelistEditName));
            break;
         }
         case create_new:
         {
            Collections.sort(channelList.getFilteredChildren());
            dragListView.setAdapter(new EditableListAdapter(this, getContext(), channelList, this));
            ((TextView) findViewById(R.id.d_servicelist_button_topright)).setText(Application
                        .getString(UiString.genDone));
            ((TextView) findViewById(R.id.d_servicelist_button_bottom)).setText(Application
                        .getString(UiString.servicelistEditName));
            break;
         }
      }
      dragListView.a(newState);
      if (newState == ItemViewMode.create_edit
                  || newState == ItemViewMode.create_new)
      {
         dragListView.a(currentServiceList);
      }
      // false keeps handleClose from calling back into setState from within setState.
      handleClose(false);
   }
   
   /**
    * Edit goes back to normal and the create modes go back to previousState; only normal mode
    * closes the popup.
    */
   @Override
   public final void onBackPressed()
   {
      switch (state)
      {
         case edit:
            setState(ItemViewMode.normal);
            break;
         case normal:
            super.onBackPressed();
            break;
         case create_edit:
            setState(previousState);
            break;
         case create_new:
            setState(previousState);
            break;
      }
   }
   
   @Override
   public final boolean isShowing()
   {
      // During the bottom-button flow the window is dismissed but the mode is set back to
      // create_new or create_edit, so the popup still reports itself as showing.
      return super.isShowing() || this.state != ItemViewMode.normal;
   }
   
   @Override
   public final void dismiss()
   {
      // The window is closed before the mode reset; callers that need another mode set it again
      // afterwards, as the bottom-button handler does.
      super.dismiss();
      setState(ItemViewMode.normal);
   }
   
   public final void addChangeListener(final ItemCallback listener)
   {
      if (changeListeners == null)
      {
         changeListeners = new ArrayList();
      }
      changeListeners.add(listener);
   }
   
   // changeState: 1 = new, 2 = update, 3 = delete, 4 = select
   public final void commitServiceList(final Catalog item, final Catalog oldItem, final int changeState)
   {
      Catalog replacement = null;      
      String newActiveServiceList;
      // A new list was just activated by the caller, so its id is taken as it stands and
      // syncActiveServiceList informs listeners; the other codes resolve the id, which may fall
      // back to the first list.
      if(changeState == 1){
         newActiveServiceList = HandlerRegistry
                     .getInstance().getServiceListInterfaces()[0]
                     .getActiveServiceList();
         syncActiveServiceList();
      }else{
         newActiveServiceList = resolveActiveServiceList(); 
      }
      final ActionLogger logger = HandlerRegistry.getInstance()
            .getLoggingInterfaces()[0];
      Trigger t = null;
      String name = null;      
          
      // One array is reused for every log call: slots 1 and 2 are overwritten per channel, and
      // slot 3 stays null.
      String[] params = new String[4];
      params[0] = item.getId();
      switch (changeState)
      {
         case 1:
            name = "ServiceListCreate";
            t = new Trigger(TriggerType.ui, "Donebutton");
            break;
         case 4:
            name = "ServiceListSelect";
            t = new Trigger(TriggerType.content, item);
            break;
         case 2:
            name = "ServiceListUpdate";
            t = new Trigger(TriggerType.ui, "Donebutton");
            break;
         case 3:
            name = "ServiceListDelete";
            t = new Trigger(TriggerType.ui, "Deletebutton");
            break;
      }
      logger.logAction(t, name, params);
      
      // For an update, both directions are compared with contains, which uses equals: old {A,B}
      // and new {B,C} logs C as added and A as deleted. A create logs every channel as added.
      if(changeState == 2 && oldItem != null){
         for(Item channel: (List<Item>) item.getFilteredChildren()){
            if(!oldItem.getFilteredChildren().contains(channel)){
               params[1] = channel.getId();
               params[2] = channel.getTitle().toString();
               logger.logAction(t, "ServiceListAddChannel", params);
            }
         }
         for(Item channel: (List<Item>) oldItem.getFilteredChildren()){
            if(!item.getFilteredChildren().contains(channel)){
               params[1] = channel.getId();
               params[2] = channel.getTitle().toString();
               logger.logAction(t, "ServiceListDeleteChannel", params);
            }
         }
      }else if(changeState == 1){
         for(Item channel: (List<Item>) item.getFilteredChildren()){
               params[1] = channel.getId();
               params[2] = channel.getTitle().toString();
               logger.logAction(t, "ServiceListAddChannel", params);
         }
      }      
      
      // Create and select always notify; an update notifies only when the updated list is the
      // active one; a delete notifies only when the active id differs from the recorded one,
      // passing the list at index 0 before removal.
      switch (changeState)
      {
         case 1:
         {
            applyChange(item, changeState);  
            replacement = item;    
            break;
         }
         case 4:
         {
            applyChange(item, changeState);  
            replacement = item;
            break;
         }
         case 2:
         {
            if(item.getId().equals(newActiveServiceList))
            {
               replacement = item;
            }            
            applyChange(item, changeState);  
            break;
         }
         case 3:
         {
            if(!activeServiceList.equals(newActiveServiceList)){
               replacement = (Catalog) serviceLists.getFilteredChildren().get(0);
            }
            applyChange(item, changeState);  
            break;
         }
      }
      if(changeListeners != null && replacement != null){
         for (final ItemCallback listener : (List<ItemCallback>)changeListeners)
         {
            listener.select(replacement);                            
         }
      }
      // Stored last so that the next commit compares against this result.
      activeServiceList = newActiveServiceList;
   }

   /**
    * Returns the controller's active id if it matches a service list. Otherwise it activates the
    * first list and returns that list's id, or returns null when there are no lists. For example,
    * with the active list gone and lists [a,b], a becomes active.
    */
   private String resolveActiveServiceList() {
      final ServiceListManager controller = HandlerRegistry
            .getInstance().getServiceListInterfaces()[0];
      String newActiveServiceList = controller
            .getActiveServiceList();
      boolean found = false;
      if (newActiveServiceList != null)
      {
         for (final Item i : ((List<Item>) serviceLists
               .getFilteredChildren()))
         {
            if (i.getId().equals(newActiveServiceList))
            {
               found = true;
               break;
            }
         }
      }
      if (!found)
      {
         if (serviceLists.getFilteredChildren().size() > 0)
         {
            controller
                  .setActiveServiceList( (Catalog) serviceLists
                        .getFilteredChildren().get(0));
            newActiveServiceList = ((Item) serviceLists
                  .getFilteredChildren().get(0)).getId();
         }
         else
         {
            newActiveServiceList = null;
         }
      }
      return newActiveServiceList;
   }
 
   /**
    * Acts only while the page's service list button container is visible; when the resolved active
    * id differs from the recorded one, it calls select on each listener with that list and records
    * the new id.
    */
   public final void syncActiveServiceList(){
      boolean visible = ((View)((Activity)ownerContext).findViewById(R.id.page_servicelist).getParent()).getVisibility() == View.VISIBLE;
      if(visible){
         boolean found = false;
         String newActiveServiceList = resolveActiveServiceList();
         found = newActiveServiceList != null && !newActiveServiceList.equals(activeServiceList);
         
         if (newActiveServiceList != null)
         {
            if (found)
            {
               for (final Item i : ((List<Item>) serviceLists
                     .getFilteredChildren()))
               {
                  if (i.getId().equals(newActiveServiceList))
                  {
                     for (final ItemCallback listener : (List<ItemCallback>) changeListeners)
                     {
                        listener.select((Catalog) i);
                     }
                  }
               }
               this.activeServiceList = newActiveServiceList;
            }
         }     
      }
   }

   @Override
   public final void dismissPopup()
   {
   }
   
   /**
    * Loads the popup's stylesheet, applies the base styles and then the list and button styles;
    * the theme stylesheet, when set, is loaded after all of these.
    */
   @Override
   public final void applyPopoverStyles()
   {
      IxletecStyler.loadStyleSheet(this.getContext(), cssName);
      super.applyPopoverStyles();
      
      IxletecStyler.applyStyle((DragNDropListView) findViewById(R.id.d_popover_list), "view", "vcatalog", null, null);
      applyButtonStyle(((TextView) findViewById(R.id.d_servicelist_button_topright)));
      applyButtonStyle(((TextView) findViewById(R.id.d_servicelist_button_bottom)));
      
      if (theme != null)
      {
         IxletecStyler.loadStyleSheet(getContext(), theme);
      }
   }
   
}
